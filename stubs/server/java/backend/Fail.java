// Part of the stand-in for the app's backend (see StubServer): a refused request.
package backend;

/** Thrown by a route; becomes a reply whose head carries this code and message (21: stale token). */
public class Fail extends Exception {
    public final int code;

    public Fail(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
