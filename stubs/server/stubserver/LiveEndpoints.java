// Part of the stand-in for the app's backend: the live endpoints.
package stubserver;

class LiveEndpoints {

    static void register(StubServer server) {
    }
}
