/*
 * Runnable that, when run, gives the callback a path string, which may be null, and skips a null
 * callback.
 */
package app.welnero;

import channel.ResultCallback;

public final class StringResultTask implements Runnable {
   public final ResultCallback callback;
   public final String path;

   public StringResultTask(ResultCallback callback, String path) {
      this.callback = callback;
      this.path = path;
   }

   @Override
   public final void run() {
      if (callback != null) {
         callback.success(path);
      }
   }
}
