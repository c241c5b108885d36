package com.bratetix.Ultranet;

import com.smaxe.uv.client.NetConnection;

/**
 * The app's connection to the room server: the RTMP client's NetConnection. connect takes the
 * room address (rtmp://host[:port]/app/room) and the join arguments nick, token, usernumber and
 * userid; the server's calls run as public methods of the object given to client(Object).
 */
public class UltraNetConnection extends NetConnection {
}
