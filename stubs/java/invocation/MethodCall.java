// Stand-in for the Flutter embedding's method call: a method name and its arguments.
package invocation;

import java.util.Map;

public final class MethodCall {
    public final String method;
    /**
     * Typed as a map, whereas Flutter's MethodCall allows any arguments object.
     */
    public final Map<String, Object> arguments;

    public MethodCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
