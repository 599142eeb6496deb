// Stand-in for the Flutter embedding's host activity: no Dart UI runs here.
package base;

import android.app.Activity;

import channel.ResultCallback;
import invocation.MethodCall;
import messaging.MethodCallHandler;

/**
 * Keeps the platform-channel handler that the app registers and hands it the calls that the Dart
 * UI would send.
 */
public class BaseActivity extends Activity {
    private MethodCallHandler methodCallHandler;

    public void setMethodCallHandler(MethodCallHandler handler) {
        methodCallHandler = handler;
    }

    public void invokeMethod(MethodCall call, ResultCallback result) {
        if (methodCallHandler == null) {
            result.notImplemented();
        } else {
            // Runs on the caller's thread; Flutter dispatches channel calls on the main thread.
            methodCallHandler.onMethodCall(call, result);
        }
    }
}
