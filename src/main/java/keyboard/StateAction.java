/*
 * Per-key actions run when a key of the keyboard view is tapped, chosen by an integer kind fixed
 * at construction. Character kinds read a string payload and hand it to the panel's character or
 * direct-commit callback; kinds 0 and 2 first use up a one-shot shift. The second constructor
 * builds kind 4, whose payload is the service. Kind 4 switches between T9 and the full layout in
 * both the engine and the panel.
 */
package keyboard;

import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.soldatix.inputmethod.zhuo.ime.ZhuoInputMethodService;
import com.soldatix.inputmethod.zhuo.ime.ZhuoNativeBridge;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import util.IoUtils;

public final class StateAction implements Function0 {
    // A character tap applies and clears shift, then notifies the service; kind 4 toggles the T9
    // layout and reactivates the engine for the current app.
    @Override
    public Object invoke() {
        // Kinds 0 and 2 run the same steps. Kind 1 ignores shift, sending the character unchanged
        // and leaving shift as it was. Kind 3 sends through onDirectCommit instead of
        // onCharacterTap.
        switch (kind) {
            case 0:
                String effectiveCh = (String) payload;
                KeyboardView keyboardView = panel;
                // Shift applies to one character only. For example, "a" with shift on sends
                // "A", and the keys then return to lowercase.
                if (keyboardView.shifted) {
                    String upperCase = effectiveCh.toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                    effectiveCh = upperCase;
                }
                // Shift is cleared even if it was already off, and every label is lowercased, so
                // the keys always read lowercase after a tap of these kinds.
                panel.shifted = false;
                KeyboardView keyboardView2 = panel;
                for (Object obj : keyboardView2.keyButtons) {
                    Button button = (Button) obj;
                    String lowerCase = button.getText().toString().toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    button.setText(lowerCase);
                }
                Function1 stringListener = panel.onCharacterTap;
                if (stringListener != null) {
                    stringListener.invoke(effectiveCh);
                }
                return Unit.INSTANCE;
            case 1:
                String ch2 = (String) payload;
                Function1 stringListener2 = panel.onCharacterTap;
                if (stringListener2 != null) {
                    stringListener2.invoke(ch2);
                }
                return Unit.INSTANCE;
            case 2:
                String ch3 = (String) payload;
                KeyboardView keyboardView3 = panel;
                if (keyboardView3.shifted) {
                    String upperCase2 = ch3.toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(upperCase2, "toUpperCase(...)");
                    ch3 = upperCase2;
                }
                panel.shifted = false;
                KeyboardView keyboardView4 = panel;
                for (Object obj2 : keyboardView4.keyButtons) {
                    Button button2 = (Button) obj2;
                    String lowerCase2 = button2.getText().toString().toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                    button2.setText(lowerCase2);
                }
                Function1 stringListener3 = panel.onCharacterTap;
                if (stringListener3 != null) {
                    stringListener3.invoke(ch3);
                }
                return Unit.INSTANCE;
            case 3:
                String punct = (String) payload;
                Function1 stringListener4 = panel.onDirectCommit;
                if (stringListener4 != null) {
                    stringListener4.invoke(punct);
                }
                return Unit.INSTANCE;
            default:
                ZhuoInputMethodService zhuoInputMethodService = (ZhuoInputMethodService) payload;
                zhuoInputMethodService.t9Mode = !zhuoInputMethodService.t9Mode;
                // The selected syllable is reset on every switch, in either direction.
                zhuoInputMethodService.selectedSyllable = null;
                // The engine is told the new mode before nativeActivate, so the outcome applied
                // below is produced after the switch.
                ZhuoNativeBridge.INSTANCE.nativeSetT9(zhuoInputMethodService.t9Mode);
                panel.setLayoutT9(zhuoInputMethodService.t9Mode);
                EditorInfo info = zhuoInputMethodService.getCurrentInputEditorInfo();
                String pkg = info != null ? info.packageName : null;
                // When there is no editor info or package name, an empty string is passed so that
                // nativeActivate still runs.
                if (pkg == null) {
                    pkg = "";
                }
                zhuoInputMethodService.applyResult(IoUtils.parseKeyOutcome(ZhuoNativeBridge.INSTANCE.nativeActivate(pkg)));
                return Unit.INSTANCE;
        }
    }

    public final int kind;
    public final KeyboardView panel;
    /**
     * Holds a String for kinds 0 to 3 and the service for kind 4; each case casts it to the type
     * it expects.
     */
    public final Object payload;

    public StateAction(KeyboardView panel, String ch, int kind) {
        this.kind = kind;
        this.panel = panel;
        this.payload = ch;
    }

    /**
     * This constructor sets kind to 4, so it always builds the T9 toggle.
     */
    public StateAction(ZhuoInputMethodService t9Service, KeyboardView view) {
        this.kind = 4;
        this.payload = t9Service;
        this.panel = view;
    }
}
