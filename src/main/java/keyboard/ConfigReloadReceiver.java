/*
 * Broadcast receiver tied to one input method service; it reloads that service's configuration
 * when a single custom action arrives.
 */
package keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldatix.inputmethod.zhuo.ime.ZhuoInputMethodService;

import kotlin.jvm.internal.Intrinsics;

public final class ConfigReloadReceiver extends BroadcastReceiver {
    public final ZhuoInputMethodService service;

    public ConfigReloadReceiver(ZhuoInputMethodService service) {
        this.service = service;
    }

    // Reloads the service's configuration when the reload broadcast arrives.
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or an intent with a null or different action, compares unequal and is
        // ignored.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.soldatix.inputmethod.zhuo.RELOAD_CONFIG")) {
            service.loadConfig();
        }
    }
}
