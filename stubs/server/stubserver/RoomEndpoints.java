// Part of the stand-in for the app's backend: the room endpoints.
package stubserver;

class RoomEndpoints {

    static void register(StubServer server) {
    }
}
