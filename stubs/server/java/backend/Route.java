// Part of the stand-in for the app's backend (see StubServer): one request path's handler.
package backend;

/** Answers one path; the returned object becomes the reply's "data" (serialized with Gson). */
@FunctionalInterface
public interface Route {
    Object handle(Req req) throws Fail;
}
