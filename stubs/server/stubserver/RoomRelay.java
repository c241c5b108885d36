// Part of the stand-in for the app's backend: the live-room relay, the room server that the app's RTMP client stand-in (stubs/sdk/com/smaxe/uv/client/NetConnection.java) talks to.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The room server on 127.0.0.1:port. Wire format: one JSON object per line, UTF-8. A client's
 * first line joins a room: {"connect":"rtmp://host:port/app/ROOM","args":[nick, token, usernumber,
 * userid]}, answered by {"status":{"code":"NetConnection.Connect.Success"|"...Rejected",...}};
 * then the client sends {"call":name,"args":[...],"id"?} (answered by {"result":id} when an id is
 * given) and the relay calls the client's methods with {"call":name,"args":[...]}, in the string
 * formats com.bratetix.live.BaseConnectActivity parses. A room's number is its anchor's
 * usernumber (haoma). All state is guarded by one monitor: the backend's State when one is given
 * (so balances move under synchronized (state)), else a private lock. A room's admins, muted and
 * kicked-out users are rows {room, user} of the tables room_admins, room_bans and room_kicks; a
 * paid gift moves the sender's coins to the receiver's points and adds a row to gift_records.
 */
public class RoomRelay {

    /** What the relay needs of a gift from the backend's gift catalogue. */
    public static final class Gift {
        public final long price;
        /** Image name under static_data/gift/. */
        public final String icon;
        /** Animation name; one containing "swf" makes the app play the luxury animation. */
        public final String flash;

        public Gift(long price, String icon, String flash) {
            this.price = price;
            this.icon = icon;
            this.flash = flash;
        }
    }

    /** The backend's gift catalogue: the gift with that id, or null when there is none. */
    public interface Gifts {
        Gift find(String giftid);
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Random RANDOM = new Random();
    /** Likes one user may give in one room. */
    private static final int MAX_LIKES = 100;
    private static final String FLY_GIFT = "3";
    private static final String ANNOUNCE_GIFT = "65";
    private static final String DEFAULT_WORD = "恭喜发财，大吉大利";
    /** Link-mic has one seat. */
    private static final String MIC_INDEX = "1";

    private static RoomRelay instance;

    public final int port;
    private final State state;
    /** Where the room tables live: the state, or a private one without it. */
    private final State data;
    private final Gifts gifts;
    private final Object lock;
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Packet> packets = new HashMap<>();

    /** The room's users in one table of the state: rows {room, user}, so they last as long as the state does. */
    private static final class RoomSet {
        final State data;
        final String table, room;

        RoomSet(State data, String table, String room) {
            this.data = data;
            this.table = table;
            this.room = room;
        }

        boolean contains(String user) {
            return row(user) != null;
        }

        boolean add(String user) {
            if (contains(user)) {
                return false;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("room", room);
            row.put("user", user);
            data.table(table).add(row);
            return true;
        }

        boolean remove(String user) {
            return data.table(table).remove(row(user));
        }

        List<String> list() {
            List<String> users = new ArrayList<>();
            for (Map<String, Object> row : data.table(table)) {
                if (room.equals(State.text(row.get("room")))) {
                    users.add(State.text(row.get("user")));
                }
            }
            return users;
        }

        private Map<String, Object> row(String user) {
            for (Map<String, Object> row : data.table(table)) {
                if (room.equals(State.text(row.get("room"))) && user.equals(State.text(row.get("user")))) {
                    return row;
                }
            }
            return null;
        }
    }

    private static final class Room {
        final String number;
        final List<Conn> members = new ArrayList<>();
        /** Tables room_admins, room_bans (muted) and room_kicks (kicked out). */
        final RoomSet admins, muted, kicked;
        final Map<String, Integer> likes = new HashMap<>();
        /** Usernumbers waiting for the anchor's answer to a link-mic request. */
        final Set<String> applicants = new LinkedHashSet<>();
        /** Usernumber the anchor agreed to link with, until it goes on mic. */
        String approved;
        /** Usernumber on mic. */
        String micUser;

        Room(String number, State data) {
            this.number = number;
            admins = new RoomSet(data, "room_admins", number);
            muted = new RoomSet(data, "room_bans", number);
            kicked = new RoomSet(data, "room_kicks", number);
        }
    }

    private static final class Packet {
        final String room;
        /** The sender's nickname. */
        final String from;
        long left;
        int count;
        final Set<String> takers = new LinkedHashSet<>();

        Packet(String room, String from, long total, int count) {
            this.room = room;
            this.from = from;
            this.left = total;
            this.count = count;
        }
    }

    /** One client connection; writes go through a queue so a slow client never blocks the relay. */
    private static final class Conn {
        final Socket socket;
        final Writer writer;
        final ExecutorService out = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "RoomRelay-writer");
            t.setDaemon(true);
            return t;
        });
        String room, nick = "", token = "", usernumber = "", userid = "";
        String level = "1", vip = "0", avatarTime = "0";

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void send(String method, Object... args) {
            JsonObject m = new JsonObject();
            m.addProperty("call", method);
            m.add("args", GSON.toJsonTree(args));
            write(m);
        }

        void status(String code, String level, String description) {
            JsonObject s = new JsonObject();
            s.addProperty("code", code);
            s.addProperty("level", level);
            s.addProperty("description", description);
            JsonObject m = new JsonObject();
            m.add("status", s);
            write(m);
        }

        void result(JsonElement id) {
            JsonObject m = new JsonObject();
            m.add("result", id);
            m.add("value", null);
            write(m);
        }

        private void write(JsonObject m) {
            String line = GSON.toJson(m) + "\n";
            try {
                out.execute(() -> {
                    try {
                        writer.write(line);
                        writer.flush();
                    } catch (IOException ignored) {
                        // the reader sees the broken connection and ends it
                    }
                });
            } catch (RejectedExecutionException ignored) {
                // already closed
            }
        }

        /** Closes after everything queued so far has been written. */
        void close() {
            try {
                out.execute(() -> {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                });
            } catch (RejectedExecutionException ignored) {
            }
            out.shutdown();
        }
    }

    public static synchronized RoomRelay ensureStarted(int port) {
        return ensureStarted(port, null, null);
    }

    /**
     * Starts the relay once. With a state, joins need a valid token, names and levels come from the
     * state's users, and gifts and red packets move their balances; gifts cost gifts.find(id).price
     * each (free when gifts is null).
     */
    public static synchronized RoomRelay ensureStarted(int port, State state, Gifts gifts) {
        if (instance == null) {
            instance = new RoomRelay(port, state, gifts);
        }
        return instance;
    }

    /** The relay started in this process, or null (for the HTTP endpoints that count viewers). */
    public static synchronized RoomRelay running() {
        return instance;
    }

    private RoomRelay(int port, State state, Gifts gifts) {
        this.port = port;
        this.state = state;
        this.data = state != null ? state : new State();
        this.gifts = gifts;
        this.lock = state != null ? state : new Object();
        ServerSocket server;
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", port));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "RoomRelay-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "RoomRelay-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    // ---- queries and changes for the HTTP endpoints (room info, user lists, ban/kick lists) ----

    /** User ids in the room, in joining order. */
    public List<String> members(String room) {
        synchronized (lock) {
            List<String> ids = new ArrayList<>();
            for (Conn c : room(room).members) {
                ids.add(c.userid);
            }
            return ids;
        }
    }

    public List<String> admins(String room) {
        synchronized (lock) {
            return room(room).admins.list();
        }
    }

    public List<String> muted(String room) {
        synchronized (lock) {
            return room(room).muted.list();
        }
    }

    public List<String> kicked(String room) {
        synchronized (lock) {
            return room(room).kicked.list();
        }
    }

    /** RoomInfo.blocklevel / black_level: "1" kicked out, "2" muted, "0" neither. */
    public String blockLevel(String room, String userid) {
        synchronized (lock) {
            Room r = room(room);
            return r.kicked.contains(userid) ? "1" : r.muted.contains(userid) ? "2" : "0";
        }
    }

    /** Lets a kicked user in again; false if the user was not kicked. */
    public boolean unkick(String room, String userid) {
        synchronized (lock) {
            return room(room).kicked.remove(userid);
        }
    }

    /** The platform closes the room: everyone in it is told (END) and let go. */
    public void forceClose(String room) {
        synchronized (lock) {
            Room r = room(room);
            for (Conn m : new ArrayList<>(r.members)) {
                m.send("sendGiftResult", "END" + r.number);
                leave(m);
                m.close();
            }
        }
    }

    // ---- connections ----

    private void serve(Socket socket) {
        Conn c;
        try {
            c = new Conn(socket);
        } catch (IOException e) {
            return;
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null || !join(c, JsonParser.parseString(line).getAsJsonObject())) {
                return;
            }
            while ((line = in.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                JsonObject msg = JsonParser.parseString(line).getAsJsonObject();
                synchronized (lock) {
                    dispatch(c, msg.get("call").getAsString(), strings(msg.getAsJsonArray("args")));
                }
                if (msg.has("id")) {
                    c.result(msg.get("id"));
                }
            }
        } catch (IOException ignored) {
            // connection gone
        } catch (RuntimeException e) {
            System.err.println("RoomRelay: bad message from " + c.userid + ": " + e);
        } finally {
            synchronized (lock) {
                leave(c);
            }
            c.close();
        }
    }

    private boolean join(Conn c, JsonObject hello) {
        List<String> a = strings(hello.getAsJsonArray("args"));
        c.nick = arg(a, 0);
        c.token = arg(a, 1);
        c.usernumber = arg(a, 2);
        c.userid = arg(a, 3);
        String path = URI.create(hello.get("connect").getAsString()).getPath();
        path = path == null ? "" : path.replaceAll("/+$", "");
        String number = path.substring(path.lastIndexOf('/') + 1);
        synchronized (lock) {
            if (number.isEmpty() || c.userid.isEmpty()) {
                return reject(c, "No room or user given.");
            }
            if (state != null) {
                State.User u = state.userByToken(c.token);
                if (u == null || !u.id.equals(c.userid)) {
                    return reject(c, "Invalid token.");
                }
                c.nick = u.nickname;
                c.usernumber = u.haoma;
                c.level = u.rank_id;
                c.vip = u.vip_util * 1000 > System.currentTimeMillis() ? "1" : "0";
                c.avatarTime = u.update_avatar_time;
            }
            if (c.nick == null || c.nick.isEmpty()) {
                c.nick = c.userid;
            }
            Room r = room(number);
            if (r.kicked.contains(c.userid)) {
                c.send("kickOut");
                return reject(c, "Kicked out of room " + number + ".");
            }
            // The same account elsewhere: another login (other token) is cut off, the same one replaced.
            for (Conn other : allConns()) {
                if (other.userid.equals(c.userid) && (!other.token.equals(c.token) || other.room.equals(number))) {
                    if (!other.token.equals(c.token)) {
                        other.send("userInfoUpdate", "UAA", other.userid + "-" + dashless(other.nick));
                    }
                    leave(other);
                    other.close();
                }
            }
            c.room = number;
            r.members.add(c);
            c.status("NetConnection.Connect.Success", "status", "Connection succeeded.");
            Map<String, Object> userinfo = new LinkedHashMap<>();
            userinfo.put("userid", c.userid);
            userinfo.put("nickname", c.nick);
            userinfo.put("usernumber", c.usernumber);
            userinfo.put("viplevel", c.vip);
            userinfo.put("richlevel", c.level.matches("\\d+") ? Integer.parseInt(c.level) : 1);
            userinfo.put("update_avatar_time", c.avatarTime);
            Map<String, Object> welcome = new LinkedHashMap<>();
            welcome.put("userinfo", userinfo);
            broadcast(r, "welcome", c.nick, GSON.toJson(welcome), online(r));
            return true;
        }
    }

    private boolean reject(Conn c, String why) {
        c.status("NetConnection.Connect.Rejected", "error", why);
        c.close();
        return false;
    }

    private void leave(Conn c) {
        Room r = c.room == null ? null : rooms.get(c.room);
        if (r == null || !r.members.remove(c)) {
            return;
        }
        r.applicants.remove(c.usernumber);
        if (isOwner(c)) {
            r.applicants.clear();
            r.approved = null;
        } else if (c.usernumber.equals(r.approved)) {
            r.approved = null;
        }
        if (r.micUser != null && (isOwner(c) || r.micUser.equals(c.usernumber))) {
            endMic(r);
        }
        broadcast(r, "bye", c.userid, c.usernumber, online(r));
    }

    // ---- client calls (BaseConnectActivity's send methods); the caller's room is its connection's ----

    private void dispatch(Conn c, String call, List<String> a) {
        Room r = room(c.room);
        switch (call) {
            case "sendMessage":
                if (r.muted.contains(c.userid)) {
                    c.send("infoAlert", "您已被禁言");
                } else if (!arg(a, 1).isEmpty()) {
                    broadcast(r, "getMessage", c.userid + "-" + dashless(c.nick) + "-" + c.level, arg(a, 0), arg(a, 1), new HashMap<String, Object>());
                }
                break;
            case "sendPrivateMessage":
                privateMessage(c, arg(a, 0), arg(a, 1));
                break;
            case "switchChat":
                mute(c, r, arg(a, 1));
                break;
            case "kickOut":
                kick(c, r, arg(a, 1));
                break;
            case "clientAction":
                clientAction(c, r, arg(a, 0));
                break;
            case "hongbao":
                if ("fa".equals(arg(a, 0))) {
                    sendPacket(c, r, arg(a, 2), arg(a, 3), arg(a, 4), arg(a, 5));
                } else if ("qiang".equals(arg(a, 0))) {
                    takePacket(c, r, arg(a, 2));
                }
                break;
            case "sendGift":
                sendGift(c, r, arg(a, 0), arg(a, 1), arg(a, 2), arg(a, 3), arg(a, 5), arg(a, 6));
                break;
            case "micOpt":
                micOpt(c, r, arg(a, 0), arg(a, 2), arg(a, 3));
                break;
            case "sendKickback":
                like(c, r);
                break;
            case "setadmin":
                toggleAdmin(c, r, arg(a, 2));
                break;
            default:
                System.err.println("RoomRelay: unknown call " + call);
        }
    }

    private void privateMessage(Conn c, String to, String content) {
        boolean sent = false;
        for (Conn other : allConns()) {
            if (other.userid.equals(to)) {
                other.send("getPrivateMessage", c.userid, content, new HashMap<String, Object>());
                sent = true;
            }
        }
        if (!sent) {
            c.send("infoAlert", "对方不在线");
        }
    }

    /** Anchor or admin over a user who is neither the anchor nor, for admins, another admin. */
    private boolean mayManage(Conn c, Room r, String target) {
        boolean ok = !target.isEmpty() && !target.equals(ownerId(r))
                && (isOwner(c) || r.admins.contains(c.userid) && !r.admins.contains(target));
        if (!ok) {
            c.send("infoAlert", "您没有权限进行此操作");
        }
        return ok;
    }

    private void mute(Conn c, Room r, String target) {
        if (!mayManage(c, r, target)) {
            return;
        }
        boolean muted = r.muted.add(target);
        if (!muted) {
            r.muted.remove(target);
        }
        for (Conn m : new ArrayList<>(r.members)) {
            if (m.userid.equals(target)) {
                m.send("switchChat");
            }
        }
        system(r, nicknameOf(target) + (muted ? " 被禁言" : " 被解除禁言"));
    }

    private void kick(Conn c, Room r, String target) {
        if (!mayManage(c, r, target)) {
            return;
        }
        r.kicked.add(target);
        for (Conn m : new ArrayList<>(r.members)) {
            if (m.userid.equals(target)) {
                m.send("kickOut");
                leave(m);
                m.close();
            }
        }
        system(r, nicknameOf(target) + " 被踢出房间");
    }

    private void clientAction(Conn c, Room r, String action) {
        switch (action) {
            case "video_start":
            case "video_stop":
                if (isOwner(c)) {
                    for (Conn m : r.members) {
                        if (m != c) {
                            m.send("userInfoUpdate", action, "");
                        }
                    }
                }
                break;
            case "add_fav":
                String owner = ownerId(r);
                if (owner == null || owner.equals(c.userid)) {
                    break;
                }
                if (state != null) {
                    State.User me = state.userById(c.userid);
                    if (me != null && !me.follows.contains(owner)) {
                        me.follows.add(owner);
                    }
                }
                system(r, c.nick + " 关注了主播");
                break;
            default:
                break;
        }
    }

    private void sendPacket(Conn c, Room r, String totalArg, String numArg, String type, String word) {
        long total;
        int num;
        try {
            total = Long.parseLong(totalArg.trim());
            num = Integer.parseInt(numArg.trim());
        } catch (NumberFormatException e) {
            total = 0;
            num = 0;
        }
        if (num < 1 || total < num) {
            c.send("infoAlert", "红包金额不能少于红包个数");
            return;
        }
        if (!pay(c.userid, null, total)) {
            c.send("infoAlert", "余额不足");
            return;
        }
        String uuid = UUID.randomUUID().toString().replace("-", "");
        packets.put(uuid, new Packet(r.number, c.nick, total, num));
        boolean broadcast = "1".equals(type);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("code", 200);
        json.put("ann", clean(c.nick) + ",|" + c.avatarTime + ",|" + c.userid + ",|" + clean(word.trim().isEmpty() ? DEFAULT_WORD : word));
        json.put("balance", balanceOf(c.userid));
        json.put("uuid", uuid);
        json.put("isbroadcast", broadcast ? "1" : "0");
        json.put("roomnumber", r.number);
        String info = (System.currentTimeMillis() / 1000) + ",|" + GSON.toJson(json);
        for (Conn m : broadcast ? allConns() : r.members) {
            m.send("userInfoUpdate", "HBF", info);
        }
    }

    private void takePacket(Conn c, Room r, String uuid) {
        Packet p = packets.get(uuid);
        if (p == null) {
            c.send("infoAlert", "红包不存在");
        } else if (p.takers.contains(c.userid)) {
            c.send("infoAlert", "您已经抢过这个红包了");
        } else if (p.count == 0) {
            c.send("infoAlert", "手慢了，红包已被抢完");
        } else {
            // A random share of at most twice the average, leaving at least 1 for each share still to come.
            long max = Math.max(1, Math.min(p.left - (p.count - 1), 2 * p.left / p.count));
            long amount = p.count == 1 ? p.left : 1 + (long) (RANDOM.nextDouble() * max);
            p.left -= amount;
            p.count--;
            p.takers.add(c.userid);
            pay(null, c.userid, amount);
            broadcast(r, "userInfoUpdate", "HBQ", clean(c.nick) + ",|" + amount + ",|" + c.userid);
            system(r, c.nick + " 抢到了 " + p.from + " 的红包 " + amount + " 金币");
        }
    }

    private void sendGift(Conn c, Room r, String giftid, String countArg, String word, String toId, String showid, String toName) {
        int count;
        try {
            count = Integer.parseInt(countArg.trim());
        } catch (NumberFormatException e) {
            count = 0;
        }
        Gift gift = gifts == null ? new Gift(0, giftid + ".png", "") : gifts.find(giftid);
        if (gift == null || count < 1) {
            c.send("infoAlert", "礼物不存在");
            return;
        }
        if (state != null && state.userById(toId) == null) {
            c.send("infoAlert", "用户不存在");
            return;
        }
        if (!pay(c.userid, null, gift.price * count)) {
            c.send("sendGiftFail", "1");
            return;
        }
        credit(c.userid, toId, giftid, count, gift.price * count);
        String fromyue = balanceOf(c.userid);
        String toyue = pointsOf(toId);
        String msg = clean(word);
        if (FLY_GIFT.equals(giftid)) {
            for (Conn m : allConns()) {
                m.send("sendGiftResult", "SFM" + r.number + ",|" + msg + ",|" + toId + ",|" + c.userid + ",|" + clean(c.nick) + ",|" + fromyue + ",|" + toyue);
            }
        } else if (ANNOUNCE_GIFT.equals(giftid)) {
            for (Conn m : allConns()) {
                m.send("announce", "SAN" + r.number + ",|" + msg + ",|" + clean(c.nick) + ",|" + c.userid + ",|" + toId + ",|" + fromyue + ",|" + toyue);
            }
        } else {
            String name = toName.isEmpty() ? nicknameOf(toId) : toName;
            broadcast(r, "sendGiftResult", "SGG" + r.number + ",|" + gift.icon + ",|" + count + ",|" + toId + ",|" + clean(name)
                    + ",|" + c.userid + "-" + c.level + ",|" + clean(c.nick) + ",|0|0,|" + giftid + ",|" + gift.flash + ",|" + msg
                    + ",|" + showid + ",|" + (System.currentTimeMillis() / 1000) + ",|" + fromyue + ",|" + toyue);
            broadcast(r, "userInfoUpdate", "gettoptoday", "");
        }
    }

    private void micOpt(Conn c, Room r, String op, String number, String answer) {
        Conn owner = null;
        for (Conn m : r.members) {
            if (isOwner(m)) {
                owner = m;
            }
        }
        switch (op) {
            case "lianmai_apply":
                // The anchor invites the viewer with that number, or a viewer asks the anchor; the
                // one asked answers with lianmai_info. Only a viewer goes on mic.
                Conn asked = c == owner ? memberByNumber(r, number) : owner;
                if (asked == null || asked == c) {
                    c.send("infoAlert", c == owner ? "对方已离开房间" : "主播不在房间");
                } else if (r.micUser != null || r.approved != null) {
                    c.send("infoAlert", "主播正在连麦，请稍后再试");
                } else {
                    r.applicants.add(c == owner ? asked.usernumber : c.usernumber);
                    asked.send("userInfoUpdate", "lianmai_message", c.userid + ",|" + c.usernumber + ",|" + clean(c.nick));
                }
                break;
            case "lianmai_info":
                // number is the asker's: a viewer's when the anchor answers, the anchor's when a viewer does.
                String viewer = isOwner(c) ? number : c.usernumber;
                if (!(isOwner(c) || number.equals(r.number)) || !r.applicants.remove(viewer)) {
                    break;
                }
                Conn other = memberByNumber(r, number);
                Conn onMic = memberByNumber(r, viewer);
                if (other == null || onMic == null) {
                    c.send("infoAlert", "对方已离开房间");
                } else if (!"agree".equals(answer)) {
                    other.send("infoAlert", "对方拒绝了您的连麦请求");
                } else if (r.micUser != null || r.approved != null) {
                    c.send("infoAlert", "已有用户在连麦");
                } else {
                    r.approved = viewer;
                    onMic.send("userInfoUpdate", "lianmai_success", "");
                }
                break;
            case "lianmai_ann":
                // The caller goes on mic once agreed; its video comes over RTC on the channel named by the room.
                if (c.usernumber.equals(r.approved)) {
                    r.approved = null;
                    r.micUser = c.usernumber;
                    broadcast(r, "userInfoUpdate", "lianmai_user", c.usernumber + ",|" + r.number + ",|" + MIC_INDEX);
                }
                break;
            case "lianmai_end":
                if (isOwner(c) || c.usernumber.equals(r.micUser) || c.usernumber.equals(r.approved)) {
                    r.approved = null;
                    if (r.micUser != null) {
                        endMic(r);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void endMic(Room r) {
        r.micUser = null;
        broadcast(r, "userInfoUpdate", "lianmai_user", ",|,|" + MIC_INDEX);
    }

    private void like(Conn c, Room r) {
        int n = r.likes.containsKey(c.userid) ? r.likes.get(c.userid) : 0;
        if (n >= MAX_LIKES) {
            c.send("sendKickbackFail", "SKK" + r.number);
            return;
        }
        r.likes.put(c.userid, n + 1);
        broadcast(r, "kickbackResult", "SKK" + r.number + ",|" + c.userid + ",|" + clean(c.nick) + ",|" + c.level);
    }

    private void toggleAdmin(Conn c, Room r, String target) {
        if (!isOwner(c) || target.isEmpty() || target.equals(c.userid)) {
            c.send("infoAlert", "只有主播可以设置管理员");
            return;
        }
        if (r.admins.add(target)) {
            broadcast(r, "userInfoUpdate", "setadminadd", target);
        } else {
            r.admins.remove(target);
            broadcast(r, "userInfoUpdate", "setadmindel", target);
        }
    }

    // ---- helpers (called with the lock held) ----

    private Room room(String number) {
        Room r = rooms.get(number);
        if (r == null) {
            r = new Room(number, data);
            rooms.put(number, r);
        }
        return r;
    }

    private List<Conn> allConns() {
        List<Conn> all = new ArrayList<>();
        for (Room r : rooms.values()) {
            all.addAll(r.members);
        }
        return all;
    }

    private static void broadcast(Room r, String method, Object... args) {
        for (Conn m : r.members) {
            m.send(method, args);
        }
    }

    private static void system(Room r, String msg) {
        broadcast(r, "sendGiftResult", "SYS,|" + clean(msg));
    }

    private static String online(Room r) {
        return String.valueOf(r.members.size());
    }

    private static boolean isOwner(Conn c) {
        return c.room != null && c.room.equals(c.usernumber);
    }

    private static Conn memberByNumber(Room r, String number) {
        for (Conn m : r.members) {
            if (m.usernumber.equals(number)) {
                return m;
            }
        }
        return null;
    }

    /** The anchor's user id: the user whose number is the room number. */
    private String ownerId(Room r) {
        if (state != null) {
            for (State.User u : state.users) {
                if (r.number.equals(u.haoma)) {
                    return u.id;
                }
            }
        }
        Conn owner = memberByNumber(r, r.number);
        return owner == null ? null : owner.userid;
    }

    private String nicknameOf(String userid) {
        State.User u = state == null ? null : state.userById(userid);
        if (u != null) {
            return u.nickname;
        }
        for (Conn m : allConns()) {
            if (m.userid.equals(userid)) {
                return m.nick;
            }
        }
        return userid;
    }

    private String balanceOf(String userid) {
        State.User u = state == null ? null : state.userById(userid);
        return u == null ? "0" : String.valueOf(u.balance);
    }

    /**
     * A paid gift: the coins become the receiver's points (ticket, and total_ticket, the room's
     * totalpoint) and the sender's spending, and the gift goes into the table gift_records.
     */
    private void credit(String fromId, String toId, String giftid, int count, long coins) {
        if (state == null) {
            return;
        }
        State.User from = state.userById(fromId);
        State.User to = state.userById(toId);
        from.total_send_gift += coins;
        to.ticket += coins;
        to.total_ticket += coins;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("from", fromId);
        row.put("to", toId);
        row.put("giftid", giftid);
        row.put("count", count);
        row.put("coins", coins);
        row.put("time", System.currentTimeMillis() / 1000);
        state.table("gift_records").add(row);
    }

    private String pointsOf(String userid) {
        State.User u = state == null ? null : state.userById(userid);
        return u == null ? "0" : String.valueOf(u.total_ticket);
    }

    /** Moves amount from payer to payee (either may be null); false when the payer cannot pay. */
    private boolean pay(String payerId, String payeeId, long amount) {
        if (state == null) {
            return true;
        }
        State.User payer = payerId == null ? null : state.userById(payerId);
        if (payerId != null && (payer == null || payer.balance < amount)) {
            return false;
        }
        if (payer != null) {
            payer.balance -= amount;
        }
        State.User payee = payeeId == null ? null : state.userById(payeeId);
        if (payee != null) {
            payee.balance += amount;
        }
        return true;
    }

    private static List<String> strings(JsonArray args) {
        List<String> list = new ArrayList<>();
        if (args != null) {
            for (JsonElement e : args) {
                list.add(e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString());
            }
        }
        return list;
    }

    private static String arg(List<String> a, int i) {
        return i < a.size() ? a.get(i) : "";
    }

    /** Free text inside a ",|"-separated message must not contain the separator. */
    private static String clean(String s) {
        return s == null ? "" : s.replace(",|", ", |");
    }

    /** Names inside "-"-separated fields must not contain "-". */
    private static String dashless(String s) {
        return s.replace('-', '－');
    }
}
