package keyboard;

import android.view.View;

import kotlin.jvm.functions.Function1;

/**
 * Forwards the stored text to onFilterT9Syllable. Nothing is committed to the field here.
 */
public final class CommitTextClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        Function1 stringListener = panel.onFilterT9Syllable;
        if (stringListener != null) {
            stringListener.invoke(text);
        }
    }

    public final KeyboardView panel;
    public final String text;

    public CommitTextClickListener(KeyboardView keyboardView, String str) {
        this.panel = keyboardView;
        this.text = str;
    }
}
