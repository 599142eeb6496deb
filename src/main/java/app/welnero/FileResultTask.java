/*
 * Runnable that hands a callback the file's absolute path when success is true, or null otherwise.
 */
package app.welnero;

import channel.ResultCallback;

import java.io.File;

public final class FileResultTask implements Runnable {
   public final ResultCallback callback;
   public final boolean success;
   public final File file;

   public FileResultTask(ResultCallback callback, boolean success, File file) {
      this.callback = callback;
      this.success = success;
      this.file = file;
   }

   @Override
   public final void run() {
      // On failure the file is not read, so it may be null in that case.
      String result = success ? file.getAbsolutePath() : null;
      callback.success(result);
   }
}
