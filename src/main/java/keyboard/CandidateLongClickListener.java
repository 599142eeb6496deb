/*
 * Long-press handler for a candidate button: it marks candidates hidden and sends the candidate's
 * index to the panel's global suppress callback, if one is set.
 */
package keyboard;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class CandidateLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        panel.candidatesVisible = false;
        Function1 stringListener = panel.onSuppressCandidateGlobal;
        if (stringListener != null) {
            stringListener.invoke(index);
            // Returning true consumes the long press, so Android does not also deliver a click to
            // the same button.
            return true;
        }
        return true;
    }

    public final KeyboardView panel;
    public final int index;

    public CandidateLongClickListener(KeyboardView keyboardView, int index) {
        this.panel = keyboardView;
        this.index = index;
    }
}
