// Stand-in for the Flutter embedding's method-call handler.
package messaging;

import channel.ResultCallback;
import invocation.MethodCall;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, ResultCallback result);
}
