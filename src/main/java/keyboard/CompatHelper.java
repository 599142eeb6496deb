/*
 * Each method wraps exactly one platform call and adds no logic of its own.
 */
package keyboard;

import android.view.View;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.ColorSpace;

import com.soldatix.inputmethod.zhuo.ime.ZhuoInputMethodService;

import java.util.Locale;

// Calls to APIs of specific levels, kept out of their callers.
public abstract class CompatHelper {
    public static ColorSpace srgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static Locale.LanguageRange languageRange(String range) {
        return new Locale.LanguageRange(range);
    }

    public static void noop() {}

    public static void makeImportantForAutofill(View target) {
        // Marks the view as important, so autofill services take it into account.
        target.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static void registerReceiverCompat(ZhuoInputMethodService service, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED stops the receiver from getting broadcasts sent by other apps.
        service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
