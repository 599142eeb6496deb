/*
 * Binds a service action to a no-argument callback chosen by kind. Each native toggle returns a
 * result that is parsed and applied to the service at once, while hiding calls the service
 * directly without an engine call.
 */
package keyboard;

import com.soldatix.inputmethod.zhuo.ime.ZhuoInputMethodService;
import com.soldatix.inputmethod.zhuo.ime.ZhuoNativeBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import util.IoUtils;

public final class ModeToggleAction implements Function0 {
    // Kind 0 toggles the charset, 1 hides the keyboard, and any other kind toggles the input mode.
    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                service.applyResult(IoUtils.parseKeyOutcome(ZhuoNativeBridge.INSTANCE.nativeToggleCharset()));
                break;
            case 1:
                // Flag 0 asks for the hide with no extra hide flags.
                service.requestHideSelf(0);
                break;
            default:
                service.applyResult(IoUtils.parseKeyOutcome(ZhuoNativeBridge.INSTANCE.nativeToggleInputMode()));
                break;
        }
        return Unit.INSTANCE;
    }

    public final int kind;
    public final ZhuoInputMethodService service;

    public ModeToggleAction(ZhuoInputMethodService service, int kind) {
        this.kind = kind;
        this.service = service;
    }
}
