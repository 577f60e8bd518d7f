// Part of the stand-in for the app's backend (see StubServer): a success with a message.
package backend;

/** Returned by a route whose screen shows the reply's message (head.msg) on success. */
public class Msg {
    public final String msg;
    public final Object data;

    public Msg(String msg, Object data) {
        this.msg = msg;
        this.data = data;
    }
}
