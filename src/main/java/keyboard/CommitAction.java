/*
 * Routes keyboard events to the input method service as Kotlin one-argument callbacks, with an
 * integer kind choosing both the handler and the argument type. Kinds 0 and 1 take a string (a T9
 * syllable to filter by, or a typed character), and kind 2 takes text to commit directly. Kind 3
 * takes an integer key code. Kinds 4 and up take candidate indexes for global selection, in-page
 * selection or in-page suppression. Native results are parsed into a KeyOutcome and handed to the
 * service's applyResult.
 */
package keyboard;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.soldatix.inputmethod.zhuo.ime.ZhuoInputMethodService;
import com.soldatix.inputmethod.zhuo.ime.ZhuoNativeBridge;

import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import util.IoUtils;

public final class CommitAction implements Function1 {
    // Forwards keys and candidates to the native engine; when the engine is not ready or does not
    // consume the key, it writes straight into the text field.
    @Override
    public Object invoke(Object arg) {
        switch (kind) {
            case 0:
                String syl = (String) arg;
                Intrinsics.checkNotNullParameter(syl, "syl");
                // Tapping the selected syllable again clears the selection, and any other syllable
                // replaces it. The filter call runs in both cases; for example, tapping "ni" twice
                // leaves selectedSyllable null after the second tap.
                service.selectedSyllable = Intrinsics.areEqual(service.selectedSyllable, syl) ? null : syl;
                service.applyResult(IoUtils.parseKeyOutcome(ZhuoNativeBridge.INSTANCE.nativeFilterT9Syllable(syl)));
                break;
            case 1:
                String ch = (String) arg;
                Intrinsics.checkNotNullParameter(ch, "ch");
                if (!service.engineReady) {
                    InputConnection conn = service.getCurrentInputConnection();
                    if (conn != null) {
                        // commitText with a cursor position of 1 puts the cursor after the
                        // inserted text. Without an input connection, the character is dropped.
                        conn.commitText(ch, 1);
                        break;
                    }
                } else {
                    // Only the first code point is sent, so a character outside the Basic
                    // Multilingual Plane still reaches the engine as a single value.
                    int codepoint = ch.codePointAt(0);
                    // getOffset includes daylight saving for the current moment, and dividing by
                    // 60000 turns milliseconds into minutes. For UTC+8, 28800000 / 60000 = 480.
                    int tz = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
                    KeyOutcome out = IoUtils.parseKeyOutcome(ZhuoNativeBridge.INSTANCE.nativeProcessKey(0, 0, codepoint, 0, System.currentTimeMillis(), tz));
                    if (out.consumed) {
                        service.applyResult(out);
                        break;
                    } else {
                        InputConnection conn2 = service.getCurrentInputConnection();
                        if (conn2 != null) {
                            conn2.commitText(ch, 1);
                            break;
                        }
                    }
                }
                break;
            case 2:
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "text");
                InputConnection conn3 = service.getCurrentInputConnection();
                if (conn3 != null) {
                    conn3.commitText(text, 1);
                    break;
                }
                break;
            case 3:
                // Without the engine, three codes have fixed meanings: 1 deletes one UTF-16 unit
                // before the cursor, 3 sends an Enter down/up pair, and 6 types a space. Any other
                // code does nothing.
                int key = ((Integer) arg).intValue();
                if (!service.engineReady) {
                    if (key != 1) {
                        if (key != 3) {
                            if (key == 6) {
                                InputConnection conn4 = service.getCurrentInputConnection();
                                if (conn4 != null) {
                                    conn4.commitText(" ", 1);
                                }
                            }
                        } else {
                            service.sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
                        }
                    } else {
                        InputConnection conn5 = service.getCurrentInputConnection();
                        if (conn5 != null) {
                            conn5.deleteSurroundingText(1, 0);
                        }
                    }
                } else {
                    int tz2 = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
                    // Here the key code goes in the second argument and no code point is sent,
                    // unlike kind 1. If the engine does not consume it, the same fallbacks as in
                    // the engine-not-ready path apply.
                    KeyOutcome out2 = IoUtils.parseKeyOutcome(ZhuoNativeBridge.INSTANCE.nativeProcessKey(0, key, 0, 0, System.currentTimeMillis(), tz2));
                    if (out2.consumed) {
                        service.applyResult(out2);
                    } else if (key == 1) {
                        InputConnection conn6 = service.getCurrentInputConnection();
                        if (conn6 != null) {
                            conn6.deleteSurroundingText(1, 0);
                        }
                    } else if (key == 6) {
                        InputConnection conn7 = service.getCurrentInputConnection();
                        if (conn7 != null) {
                            conn7.commitText(" ", 1);
                        }
                    } else if (key == 3) {
                        service.sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
                    }
                }
                break;
            case 4:
                int indexGlobal = ((Integer) arg).intValue();
                // Kinds 4, 5 and the default differ only in which native call they make. Each
                // applies the returned outcome as it is, with no fallback.
                service.applyResult(IoUtils.parseKeyOutcome(ZhuoNativeBridge.INSTANCE.nativeSelectCandidate(indexGlobal)));
                break;
            case 5:
                int indexInPage = ((Integer) arg).intValue();
                service.applyResult(IoUtils.parseKeyOutcome(ZhuoNativeBridge.INSTANCE.nativeSelectCandidateAt(indexInPage)));
                break;
            default:
                int indexInPage2 = ((Integer) arg).intValue();
                service.applyResult(IoUtils.parseKeyOutcome(ZhuoNativeBridge.INSTANCE.nativeSuppressCandidateAt(indexInPage2)));
                break;
        }
        return Unit.INSTANCE;
    }

    public final int kind;
    public final ZhuoInputMethodService service;

    public CommitAction(ZhuoInputMethodService service, int kind) {
        this.kind = kind;
        this.service = service;
    }
}
