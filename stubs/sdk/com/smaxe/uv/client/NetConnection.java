/*
 * Stand-in for the juv RTMP client's NetConnection (com.smaxe.uv.client), not real RTMP: it opens
 * a TCP connection to the host and port of the rtmp:// address (port 1935 when none is given) and
 * exchanges one JSON object per line (UTF-8) with the room relay stand-in
 * (stubs/server/stubserver/RoomRelay.java):
 *   client -> server  {"connect":"rtmp://host:port/app/room","args":[...]}
 *                     {"call":"name","args":[...],"id":n}  (id only when a Responder is given)
 *   server -> client  {"status":{"code":"NetConnection.Connect.Success","level":"status","description":"..."}}
 *                     {"call":"name","args":[...]}  runs public method "name" with as many
 *                                                   parameters on the client object
 *                     {"result":n,"value":...}      Responder.onResult
 * Server calls run one after another on the connection's reader thread, as they arrive.
 */
package com.smaxe.uv.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smaxe.uv.Responder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NetConnection implements INetConnection {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final List<IListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Responder> mResponders = new ConcurrentHashMap<>();
    private final AtomicInteger mNextId = new AtomicInteger();
    private volatile Object mClient;
    private volatile Socket mSocket;
    private volatile Writer mOut;
    private volatile boolean mConnected;

    public void addEventListener(IListener listener) {
        mListeners.add(listener);
    }

    /** The object whose public methods the server calls. */
    public void client(Object client) {
        mClient = client;
    }

    /** Opens the connection and sends the join; the outcome arrives as a net status. */
    public void connect(String url, Object... args) {
        final Socket socket = new Socket();
        try {
            URI uri = URI.create(url);
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()), 10000);
            mSocket = socket;
            mOut = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            JsonObject hello = new JsonObject();
            hello.addProperty("connect", url);
            hello.add("args", GSON.toJsonTree(args));
            send(hello);
        } catch (IOException | IllegalArgumentException e) {
            closeQuietly(socket);
            netStatus("NetConnection.Connect.Failed", "error", String.valueOf(e));
            for (IListener l : mListeners) {
                l.onIOError(this, String.valueOf(e));
            }
            return;
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(socket);
            }
        }, "NetConnection-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public boolean connected() {
        return mConnected;
    }

    public void close() {
        mConnected = false;
        Socket socket = mSocket;
        if (socket != null) {
            closeQuietly(socket);
        }
    }

    /** Calls procedureName on the server; responder (may be null) gets the returned value. */
    public void call(String procedureName, Responder responder, Object... args) {
        if (!mConnected) {
            for (IListener l : mListeners) {
                l.onIOError(this, "call " + procedureName + ": not connected");
            }
            return;
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("call", procedureName);
        msg.add("args", GSON.toJsonTree(args == null ? new Object[0] : args));
        if (responder != null) {
            int id = mNextId.incrementAndGet();
            mResponders.put(id, responder);
            msg.addProperty("id", id);
        }
        try {
            send(msg);
        } catch (IOException e) {
            for (IListener l : mListeners) {
                l.onIOError(this, String.valueOf(e));
            }
        }
    }

    private void send(JsonObject msg) throws IOException {
        Writer out = mOut;
        synchronized (out) {
            out.write(GSON.toJson(msg));
            out.write('\n');
            out.flush();
        }
    }

    private void read(Socket socket) {
        String error = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                try {
                    handle(JsonParser.parseString(line).getAsJsonObject());
                } catch (RuntimeException e) {
                    for (IListener l : mListeners) {
                        l.onAsyncError(this, "Bad message: " + line, e);
                    }
                }
            }
        } catch (IOException e) {
            if (!socket.isClosed()) {
                error = String.valueOf(e);
            }
        }
        boolean wasConnected = mConnected;
        mConnected = false;
        closeQuietly(socket);
        if (error != null) {
            for (IListener l : mListeners) {
                l.onIOError(this, error);
            }
        }
        if (wasConnected || error == null) {
            netStatus("NetConnection.Connect.Closed", "status", "");
        }
    }

    private void handle(JsonObject msg) {
        if (msg.has("status")) {
            JsonObject status = msg.getAsJsonObject("status");
            String code = status.get("code").getAsString();
            mConnected = "NetConnection.Connect.Success".equals(code);
            netStatus(code, status.get("level").getAsString(), status.has("description") ? status.get("description").getAsString() : "");
        } else if (msg.has("call")) {
            invoke(msg.get("call").getAsString(), msg.has("args") ? msg.getAsJsonArray("args") : new JsonArray());
        } else if (msg.has("result")) {
            Responder responder = mResponders.remove(msg.get("result").getAsInt());
            if (responder != null) {
                responder.onResult(GSON.fromJson(msg.get("value"), Object.class));
            }
        }
    }

    /** Runs the public method of the client object with the call's name and number of arguments. */
    private void invoke(String name, JsonArray args) {
        Object client = mClient;
        Method target = null;
        if (client != null) {
            for (Method m : client.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.size()) {
                    target = m;
                    break;
                }
            }
        }
        if (target == null) {
            for (IListener l : mListeners) {
                l.onAsyncError(this, "Client method not found: " + name + "/" + args.size(), new NoSuchMethodException(name));
            }
            return;
        }
        Class<?>[] types = target.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(args.get(i), types[i]);
        }
        try {
            target.invoke(client, values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            for (IListener l : mListeners) {
                l.onAsyncError(this, "Client method invocation exception: " + name, cause instanceof Exception ? (Exception) cause : e);
            }
        } catch (IllegalAccessException | IllegalArgumentException e) {
            for (IListener l : mListeners) {
                l.onAsyncError(this, "Client method invocation exception: " + name, e);
            }
        }
    }

    private static Object convert(JsonElement value, Class<?> type) {
        if (type == String.class) {
            return value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
        return GSON.fromJson(value, type);
    }

    private void netStatus(String code, String level, String description) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("code", code);
        info.put("level", level);
        info.put("description", description);
        for (IListener l : mListeners) {
            l.onNetStatus(this, info);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
