/*
 * Click handler for one candidate button; it holds the candidate's index and a kind that picks
 * which panel callback it reports to. Kind 0 first marks candidates hidden and then sends the
 * index to the global selection callback. Any other kind sends the index to the in-page selection
 * callback and leaves visibility as it is. A null callback means nothing further happens.
 */
package keyboard;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class CandidateClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                panel.candidatesVisible = false;
                Function1 stringListener = panel.onSelectCandidateGlobal;
                if (stringListener != null) {
                    stringListener.invoke(index);
                    return;
                }
                return;
            default:
                Function1 stringListener2 = panel.onSelectCandidateInPage;
                if (stringListener2 != null) {
                    stringListener2.invoke(index);
                }
        }
    }

    public final int index;
    public final int kind;
    public final KeyboardView panel;

    public CandidateClickListener(KeyboardView keyboardView, int index, int kind) {
        this.kind = kind;
        this.panel = keyboardView;
        this.index = index;
    }
}
