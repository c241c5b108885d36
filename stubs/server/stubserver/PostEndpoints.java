// Part of the stand-in for the app's backend: the post endpoints.
package stubserver;

class PostEndpoints {

    static void register(StubServer server) {
    }
}
