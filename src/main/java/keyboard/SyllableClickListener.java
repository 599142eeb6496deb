/*
 * Click handler for one syllable button: it passes its stored syllable to the panel's
 * onFilterT9Syllable function, and does nothing when that function is null.
 */
package keyboard;

import android.view.View;

import kotlin.jvm.functions.Function1;

/**
 * Forwards the stored text to onFilterT9Syllable. Nothing is committed to the field here.
 */
public final class SyllableClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        Function1 stringListener = panel.onFilterT9Syllable;
        if (stringListener != null) {
            stringListener.invoke(text);
        }
    }

    public final KeyboardView panel;
    public final String text;

    public SyllableClickListener(KeyboardView keyboardView, String str) {
        this.panel = keyboardView;
        this.text = str;
    }
}
