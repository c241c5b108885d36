// Part of the stand-in for the app's backend: the user endpoints.
package stubserver;

class UserEndpoints {

    static void register(StubServer server) {
        ProfileEndpoints.register(server);
    }
}
