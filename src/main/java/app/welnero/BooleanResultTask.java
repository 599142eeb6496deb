/*
 * Runnable that, when run, passes its stored boolean outcome to the callback, and does nothing if
 * the callback is null.
 */
package app.welnero;

import channel.ResultCallback;

public final class BooleanResultTask implements Runnable {
   public final ResultCallback callback;
   public final boolean success;

   public BooleanResultTask(ResultCallback callback, boolean success) {
      this.callback = callback;
      this.success = success;
   }

   @Override
   public final void run() {
      if (callback != null) {
         callback.success(success);
      }
   }
}
