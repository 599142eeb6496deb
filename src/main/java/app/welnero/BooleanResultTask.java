package app.welnero;

import channel.ResultCallback;

import com.soldatix.inputmethod.zhuo.MainActivity;

/**
 * Delivers a boolean result; a null callback is skipped.
 */
public final class BooleanResultTask implements Runnable {
   public final ResultCallback callback;
   public final boolean success;

   public BooleanResultTask(ResultCallback callback, boolean success) {
      this.callback = callback;
      this.success = success;
   }

   @Override
   public final void run() {
      byte[] fileMagic = MainActivity.fileMagic;
      if (callback != null) {
         callback.success(success);
      }
   }
}
