/*
 * Adapts a Kotlin no-argument function into a click listener. Every click calls the stored
 * function, whatever the kind, and the clicked view is ignored.
 */
package keyboard;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ForwardClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                listener.invoke();
                return;
            default:
                listener.invoke();
        }
    }

    public final int kind;
    public final Function0 listener;

    public ForwardClickListener(Function0 action, int kind) {
        this.kind = kind;
        this.listener = action;
    }
}
