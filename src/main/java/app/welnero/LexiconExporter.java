/*
 * Background task that writes the text as UTF-8 to a content URI, then posts true or false to the
 * callback through the activity's main handler.
 */
package app.welnero;

import channel.ResultCallback;

import util.IoUtils;

import android.net.Uri;

import com.soldatix.inputmethod.zhuo.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.io.OutputStream;

import kotlin.text.Charsets;

public final class LexiconExporter implements Runnable {
   public final MainActivity activity;
   public final Uri uri;
   public final String text;
   public final ResultCallback callback;

   public LexiconExporter(MainActivity activity, Uri uri, String text, ResultCallback callback) {
      this.activity = activity;
      this.uri = uri;
      this.text = text;
      this.callback = callback;
   }

   @Override
   public final void run() {
      boolean success = true;
      try {
         OutputStream outputStream = activity.getContentResolver().openOutputStream(uri);
         if(outputStream != null) {
            try {
               byte[] bytes = text.getBytes(Charsets.UTF_8);
               Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
               outputStream.write(bytes);
            } catch (Throwable error) {
               // Closes the stream without losing the write error, then rethrows so the outer
               // catch reports false.
               IoUtils.closeFinally(outputStream, error);
               throw error;
            }
            outputStream.close();
         } else {
            // A provider that returns no stream counts as a failure.
            success = false;
         }

      }
      catch(Exception ignored) {
         success = false;
      }

      // Posted rather than called directly, so the callback runs on the main handler's thread.
      activity.mainHandler.post(new BooleanResultTask(callback, success));
   }
}
