// Stand-in for the Flutter embedding's method-channel result.
package channel;

/**
 * Has no error method, unlike Flutter's MethodChannel.Result.
 */
public interface ResultCallback {
    void success(Object result);

    void notImplemented();
}
