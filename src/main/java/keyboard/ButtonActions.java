/*
 * Turns each on-screen key of the keyboard view into a no-argument callback chosen by an integer
 * kind, so one class can back every button. Most kinds pass the event to a listener field on the
 * panel: mode, charset, layout, hide, character or key-code callbacks. When that listener is null,
 * the tap does nothing. A few kinds change the panel's own state instead: shift re-cases every key
 * label, three kinds set or clear symbol mode, and one toggles the candidate grid and rebuilds its
 * buttons from the peeked candidate list. Each call returns Unit.INSTANCE, as a Kotlin Function0
 * must.
 */
package keyboard;

import android.widget.Button;
import android.widget.GridLayout;

import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ButtonActions implements Function0 {
    @Override
    public Object invoke() {
        // The kind is fixed at construction and picks one branch per call. Several kinds behave
        // the same: 1, 7 and 12 send key code 6; 2, 9 and 15 send 3; 4, 13 and 19 send 1. Kinds 5
        // and 11 both enter symbol mode, and any kind outside 0 to 19 leaves it.
        switch (kind) {
            case 0:
                Function0 actionListener = panel.onToggleMode;
                if (actionListener != null) {
                    actionListener.invoke();
                }
                return Unit.INSTANCE;
            case 1:
                Function1 stringListener = panel.onMobileKeyTap;
                if (stringListener != null) {
                    stringListener.invoke(6);
                }
                return Unit.INSTANCE;
            case 2:
                Function1 stringListener2 = panel.onMobileKeyTap;
                if (stringListener2 != null) {
                    stringListener2.invoke(3);
                }
                return Unit.INSTANCE;
            case 3:
                KeyboardView keyboardView = panel;
                // Shift works as a toggle here: the flag flips and every key label is rewritten to
                // match, so pressing it twice brings back lowercase labels.
                keyboardView.shifted = !keyboardView.shifted;
                for (Object obj : keyboardView.keyButtons) {
                    Button button = (Button) obj;
                    if (keyboardView.shifted) {
                        // Locale.ROOT keeps the case mapping independent of the device language.
                        // For example, "i" becomes "I" even under a Turkish default locale, which
                        // would give a dotted capital.
                        String upperCase = button.getText().toString().toUpperCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                        button.setText(upperCase);
                    } else {
                        String lowerCase = button.getText().toString().toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                        button.setText(lowerCase);
                    }
                }
                return Unit.INSTANCE;
            case 4:
                Function1 stringListener3 = panel.onMobileKeyTap;
                if (stringListener3 != null) {
                    stringListener3.invoke(1);
                }
                return Unit.INSTANCE;
            case 5:
                // Kinds 5 and 11 set symbol mode and the default branch clears it. Each of them
                // calls updateVisibility right after writing the flag.
                panel.symbolMode = true;
                panel.updateVisibility();
                return Unit.INSTANCE;
            case 6:
                Function1 stringListener4 = panel.onCharacterTap;
                if (stringListener4 != null) {
                    stringListener4.invoke(",");
                }
                return Unit.INSTANCE;
            case 7:
                Function1 stringListener5 = panel.onMobileKeyTap;
                if (stringListener5 != null) {
                    stringListener5.invoke(6);
                }
                return Unit.INSTANCE;
            case 8:
                Function1 stringListener6 = panel.onCharacterTap;
                if (stringListener6 != null) {
                    stringListener6.invoke(".");
                }
                return Unit.INSTANCE;
            case 9:
                Function1 stringListener7 = panel.onMobileKeyTap;
                if (stringListener7 != null) {
                    stringListener7.invoke(3);
                }
                return Unit.INSTANCE;
            case 10:
                Function0 actionListener2 = panel.onToggleCharset;
                if (actionListener2 != null) {
                    actionListener2.invoke();
                }
                return Unit.INSTANCE;
            case 11:
                panel.symbolMode = true;
                panel.updateVisibility();
                return Unit.INSTANCE;
            case 12:
                Function1 stringListener8 = panel.onMobileKeyTap;
                if (stringListener8 != null) {
                    stringListener8.invoke(6);
                }
                return Unit.INSTANCE;
            case 13:
                Function1 stringListener9 = panel.onMobileKeyTap;
                if (stringListener9 != null) {
                    stringListener9.invoke(1);
                }
                return Unit.INSTANCE;
            case 14:
                Function1 stringListener10 = panel.onMobileKeyTap;
                if (stringListener10 != null) {
                    stringListener10.invoke(4);
                }
                return Unit.INSTANCE;
            case 15:
                Function1 stringListener11 = panel.onMobileKeyTap;
                if (stringListener11 != null) {
                    stringListener11.invoke(3);
                }
                return Unit.INSTANCE;
            case 16:
                Function0 actionListener3 = panel.onToggleLayout;
                if (actionListener3 != null) {
                    actionListener3.invoke();
                }
                return Unit.INSTANCE;
            case 17:
                Function0 actionListener4 = panel.onHideRequested;
                if (actionListener4 != null) {
                    actionListener4.invoke();
                }
                return Unit.INSTANCE;
            case 18:
                KeyboardView keyboardView4 = panel;
                // The flag flips first, and the grid is rebuilt only when candidates turn on.
                // Turning them off skips the rebuild, and both paths end in updateVisibility.
                boolean z2 = !keyboardView4.candidatesVisible;
                keyboardView4.candidatesVisible = z2;
                if (z2) {
                    // Old buttons are removed before new ones are added, so opening the grid again
                    // does not stack duplicate candidates.
                    keyboardView4.candidateGrid.removeAllViews();
                    Function0 actionListener5 = panel.onPeekCandidates;
                    Iterable iterable;
                    // A missing listener and a null list both fall back to an empty list, which
                    // leaves the grid empty.
                    if (actionListener5 == null || (iterable = (List) actionListener5.invoke()) == null) {
                        iterable = EmptyList.INSTANCE;
                    }
                    int i = 0;
                    for (Object obj : iterable) {
                        int i2 = i + 1;
                        // The counter turns negative only after Integer.MAX_VALUE items. This
                        // check raises an exception instead of passing a negative index to the
                        // listeners.
                        if (i < 0) {
                            throw new ArithmeticException("Index overflow has happened.");
                        }
                        CandidateItem candidate = (CandidateItem) obj;
                        Button button2 = new Button(panel.getContext());
                        button2.setText(candidate.text);
                        button2.setAllCaps(false);
                        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the label is 15 scaled pixels
                        // and follows the user's font-size setting.
                        button2.setTextSize(2, 15.0f);
                        button2.setTextColor(panel.textColor);
                        button2.setBackground(panel.roundedBackground(panel.keyColor, 8));
                        // The loop position i becomes the candidate index. A tap goes through
                        // CandidateClickListener kind 0, which hides candidates and reports to the
                        // global selection callback. A long press goes to the suppress callback.
                        button2.setOnClickListener(new CandidateClickListener(panel, i, 0));
                        button2.setOnLongClickListener(new CandidateLongClickListener(panel, i));
                        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                        // Width 0, together with an undefined start and a column weight of 1.0,
                        // gives every candidate an equal share of the row width.
                        layoutParams.width = 0;
                        layoutParams.height = panel.dp(40);
                        layoutParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1.0f);
                        layoutParams.setMargins(panel.dp(3), panel.dp(3), panel.dp(3), panel.dp(3));
                        panel.candidateGrid.addView(button2, layoutParams);
                        i = i2;
                    }
                }
                panel.updateVisibility();
                return Unit.INSTANCE;
            case 19:
                Function1 stringListener12 = panel.onMobileKeyTap;
                if (stringListener12 != null) {
                    stringListener12.invoke(1);
                }
                return Unit.INSTANCE;
            default:
                panel.symbolMode = false;
                panel.updateVisibility();
                return Unit.INSTANCE;
        }
    }

    public final int kind;
    public final KeyboardView panel;

    public ButtonActions(KeyboardView panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }
}
