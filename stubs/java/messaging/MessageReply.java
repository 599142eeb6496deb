// Stand-in for the Flutter embedding's reply to a key-event message.
package messaging;

public interface MessageReply {
    void onKeyEventReply(Object message);
}
