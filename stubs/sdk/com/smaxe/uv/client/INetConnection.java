/*
 * Stand-in for the juv RTMP client's connection interface (com.smaxe.uv.client.INetConnection):
 * the connection event listener and its adapter.
 */
package com.smaxe.uv.client;

import java.util.Map;

public interface INetConnection {

    interface IListener {
        /** A call from the server could not be run on the client object. */
        void onAsyncError(INetConnection source, String info, Exception e);

        /** The connection failed or broke. */
        void onIOError(INetConnection source, String info);

        /** Connection status: "code" NetConnection.Connect.Success / Rejected / Failed / Closed, "level", "description". */
        void onNetStatus(INetConnection source, Map<String, Object> info);

        /** Security failures; the stand-in has none to report. */
        void onSecurityError(INetConnection source, String info);
    }

    class ListenerAdapter implements IListener {
        @Override
        public void onAsyncError(INetConnection source, String info, Exception e) {
        }

        @Override
        public void onIOError(INetConnection source, String info) {
        }

        @Override
        public void onNetStatus(INetConnection source, Map<String, Object> info) {
        }

        @Override
        public void onSecurityError(INetConnection source, String info) {
        }
    }
}
