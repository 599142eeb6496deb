/*
 * Background task with two jobs, picked by mode: mode 0 copies a picked document into the cache
 * directory, and any other mode extracts the bundled system dictionary into a given file. payload
 * holds a Uri for mode 0 and a File otherwise. Each job finishes by posting its result to the main
 * handler, either a path string or null.
 */
package app.welnero;

import channel.ResultCallback;

import util.IoUtils;

import android.net.Uri;

import com.soldatix.inputmethod.zhuo.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class LexiconImporter implements Runnable {
   public final int mode;
   public final MainActivity activity;
   public final Comparable payload;
   public final ResultCallback callback;

   public LexiconImporter(MainActivity activity, Comparable payload, ResultCallback callback, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.payload = payload;
      this.callback = callback;
   }

   @Override
   public final void run() {
      switch(this.mode) {
         case 0: {
            // Copies the picked document into the cache dir and reports its path, or null on failure
            Uri uri = (Uri)this.payload;
            String importedPath = null;
            try {
               // Named by the current time in milliseconds, so two imports in the same millisecond
               // write the same file.
               File importFile = new File(this.activity.getCacheDir(), "import_" + System.currentTimeMillis() + ".lexicon");
               InputStream inputStream = this.activity.getContentResolver().openInputStream(uri);
               // If the provider returns no stream, importedPath stays null and the callback
               // receives null.
               if (inputStream != null) {
                  try {
                     FileOutputStream outputStream = new FileOutputStream(importFile);
                     try {
                        IoUtils.copyTo(inputStream, outputStream);
                     } catch (Throwable error) {
                        IoUtils.closeFinally(outputStream, error);
                        throw error;
                     }
                     outputStream.close();
                  } catch (Throwable error) {
                     IoUtils.closeFinally(inputStream, error);
                     throw error;
                  }
                  inputStream.close();
                  // The path is set only after both streams have closed without error.
                  importedPath = importFile.getAbsolutePath();
               }
            }
            catch(Exception ignored) {
               importedPath = null;
            }

            this.activity.mainHandler.post(new StringResultTask(callback, importedPath));
            break;
         }
         default: {
            // Extracts the bundled system dictionary into the given file
            File targetFile = (File)this.payload;
            this.activity.copyAssetToFile(targetFile, "flutter_assets/assets/dict/system.zdict");
            // Validity is checked on the file itself after the copy; if that check fails,
            // FileResultTask replies null instead of the path.
            boolean valid = MainActivity.isValidDictionary(targetFile);
            this.activity.mainHandler.post(new FileResultTask(callback, valid, targetFile));
            break;
         }
      }
   }
}
