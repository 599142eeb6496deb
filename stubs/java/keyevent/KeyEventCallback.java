// Stand-in for the Flutter embedding's key-event callback.
package keyevent;

public interface KeyEventCallback {
    void onKeyEventHandled(boolean handled);
}
