// Part of the stand-in for the app's backend: the room endpoints (room info, viewers, shows, gifts,
// admins, bans and kicks, contribution ranking) and the luxury-gift packages the app downloads.
package stubserver;

import stubserver.StubServer.ApiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class RoomEndpoints {

    static void register(StubServer server) {
        final State state = server.state;

        server.action("get_room_info", (p, me) -> {
            State.User anchor = anchorOf(state, p.get("roomnumber"));
            Map<String, Object> room = state.row("rooms", "anchor", anchor.id);
            boolean live = room != null && Boolean.TRUE.equals(room.get("live"));
            Map<String, Object> answer = StubServer.ok();
            answer.put("userid", anchor.id);
            answer.put("nickname", anchor.nickname);
            answer.put("update_avatar_time", anchor.update_avatar_time);
            answer.put("endtime", live ? "" : room == null ? "0" : State.text(room.get("endtime")));
            answer.put("blocklevel", me == null ? "0" : relayBlockLevel(anchor.haoma, me.id));
            answer.put("isfav", me != null && me.follows.contains(anchor.id) ? "1" : "0");
            answer.put("showid", room == null ? "" : State.text(room.get("starttime")));
            answer.put("showtitle", room == null ? "" : State.text(room.get("title")));
            answer.put("totalpoint", String.valueOf(anchor.total_ticket));
            answer.put("viplevel", anchor.vip_util * 1000 > System.currentTimeMillis() ? "1" : "0");
            answer.put("richlevel", anchor.rank_id);
            answer.put("upload_cover", cover(room));
            answer.put("download_video_add", "rtmp://127.0.0.1/live/" + anchor.haoma);
            // The live rooms before and after this one in the list, for the vertical swipe.
            List<Map<String, Object>> lives = new ArrayList<>();
            for (Map<String, Object> row : state.table("rooms")) {
                if (Boolean.TRUE.equals(row.get("live")) || row == room) {
                    lives.add(row);
                }
            }
            int at = lives.indexOf(room);
            Map<String, Object> top = at > 0 ? lives.get(at - 1) : null;
            Map<String, Object> bottom = at >= 0 && at + 1 < lives.size() ? lives.get(at + 1) : null;
            answer.put("room_top", top == null ? "" : state.userById(State.text(top.get("anchor"))).haoma);
            answer.put("room_bottom", bottom == null ? "" : state.userById(State.text(bottom.get("anchor"))).haoma);
            answer.put("room_top_upload_cover", cover(top));
            answer.put("room_bottom_upload_cover", cover(bottom));
            return answer;
        });

        server.action("getuserlist", (p, me) -> {
            State.User anchor = anchorOf(state, p.get("roomnumber"));
            RoomRelay relay = RoomRelay.running();
            List<String> ids = relay == null ? Collections.<String>emptyList() : relay.members(anchor.haoma);
            int size = number(p.get("pagesize"), 10);
            int page = Math.max(1, number(p.get("page"), 1));
            List<Map<String, Object>> users = new ArrayList<>();
            for (String id : page(ids, (page - 1) * size, size)) {
                State.User u = state.userById(id);
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("userid", u.id);
                user.put("viplevel", u.vip_util * 1000 > System.currentTimeMillis() ? "1" : "0");
                user.put("richlevel", u.rank_id);
                user.put("update_avatar_time", u.update_avatar_time);
                users.add(user);
            }
            Map<String, Object> answer = StubServer.ok();
            answer.put("code", "200");
            answer.put("num", String.valueOf(ids.size()));
            answer.put("user", users);
            return answer;
        });

        server.action("startshow", (p, me) -> {
            State.User anchor = owner(me, p.get("roomnumber"));
            Map<String, Object> room = state.row("rooms", "anchor", anchor.id);
            if (room == null) {
                room = new LinkedHashMap<>();
                room.put("anchor", anchor.id);
                room.put("tagid", "");
                room.put("top", false);
                room.put("location", anchor.hometown_city);
                room.put("viewhistory", 0);
                room.put("banner", anchor.live_banner);
                state.table("rooms").add(room);
            }
            String title = p.get("title");
            room.put("title", title == null || title.isEmpty() ? anchor.nickname + "的直播间" : title);
            // A topic "#name#" naming a live tag files the room under that tag.
            Map<String, Object> tag = title == null ? null : state.row("tags", "name", title.replace("#", ""));
            if (tag != null) {
                room.put("tagid", tag.get("id"));
            }
            long now = System.currentTimeMillis() / 1000;
            room.put("live", true);
            room.put("starttime", now);
            room.put("endtime", "");
            // The show runs (end null) until endshow.
            Map<String, Object> show = new LinkedHashMap<>();
            show.put("user", anchor.id);
            show.put("start", now);
            show.put("end", null);
            state.table("shows").add(show);
            Map<String, Object> answer = StubServer.ok();
            answer.put("code", "200");
            return answer;
        });

        server.action("endshow", (p, me) -> {
            State.User anchor = owner(me, p.get("roomnumber"));
            Map<String, Object> room = state.row("rooms", "anchor", anchor.id);
            if (room == null || !Boolean.TRUE.equals(room.get("live"))) {
                throw new ApiError("500", "没有正在进行的直播");
            }
            long now = System.currentTimeMillis() / 1000;
            room.put("live", false);
            room.put("endtime", now);
            Map<String, Object> show = null;
            for (Map<String, Object> row : state.table("shows")) {
                if (anchor.id.equals(State.text(row.get("user"))) && row.get("end") == null) {
                    show = row;
                }
            }
            if (show == null) {
                show = new LinkedHashMap<>();
                show.put("user", anchor.id);
                show.put("start", room.get("starttime"));
                state.table("shows").add(show);
            }
            show.put("end", now);
            Map<String, Object> answer = StubServer.ok();
            answer.put("code", "200");
            return answer;
        });

        server.route("gift/list", (p, me) -> {
            List<Map<String, Object>> gifts = new ArrayList<>();
            for (Map<String, Object> row : state.table("gifts")) {
                if (!Boolean.TRUE.equals(row.get("hidden"))) {
                    gifts.add(row);
                }
            }
            int num = number(p.get("num"), 1000);
            Map<String, Object> answer = StubServer.ok();
            answer.put("data", page(gifts, number(p.get("page"), 0) * num, num));
            return answer;
        });

        server.route("live/tag/list", (p, me) -> {
            Map<String, Object> answer = StubServer.ok();
            answer.put("data", state.table("tags"));
            return answer;
        });

        // live/{room}/guard/list and live/{room}/ban/kick/list
        server.route("live/", (p, me) -> {
            String[] rest = p.get(StubServer.PATH_REST).split("/", 2);
            State.User anchor = anchorOf(state, rest[0]);
            Map<String, Object> answer = StubServer.ok();
            if (rest.length > 1 && rest[1].equals("guard/list")) {
                List<Map<String, Object>> admins = new ArrayList<>();
                int num = number(p.get("num"), 1000);
                for (String id : page(roomUsers(state, "room_admins", anchor.haoma), number(p.get("page"), 0) * num, num)) {
                    Map<String, Object> admin = new LinkedHashMap<>();
                    admin.put("guard", State.listRow(state.userById(id)));
                    admins.add(admin);
                }
                answer.put("data", admins);
            } else if (rest.length > 1 && rest[1].equals("ban/kick/list")) {
                manager(state, me, anchor);
                answer.put("bans", briefs(state, roomUsers(state, "room_bans", anchor.haoma)));
                answer.put("kicks", briefs(state, roomUsers(state, "room_kicks", anchor.haoma)));
            } else {
                throw new ApiError("404", "unknown");
            }
            return answer;
        });

        server.route("live/unkickout/", (p, me) -> {
            String[] rest = p.get(StubServer.PATH_REST).split("/");
            State.User anchor = anchorOf(state, rest[0]);
            manager(state, me, anchor);
            Map<String, Object> kick = null;
            for (Map<String, Object> row : state.table("room_kicks")) {
                if (anchor.haoma.equals(State.text(row.get("room"))) && rest.length > 1 && rest[1].equals(State.text(row.get("user")))) {
                    kick = row;
                }
            }
            if (kick == null) {
                throw new ApiError("500", "该用户未被踢出");
            }
            state.table("room_kicks").remove(kick);
            return StubServer.ok();
        });

        server.route("share/success", (p, me) -> {
            signedIn(me);
            Map<String, Object> share = new LinkedHashMap<>();
            share.put("user", me.id);
            share.put("time", System.currentTimeMillis() / 1000);
            state.table("shares").add(share);
            return StubServer.ok();
        });

        // The users who gave user "id" the most coins in gifts today, this month or in total.
        server.route("rankinglist/person", (p, me) -> {
            String to = p.get("id");
            Calendar since = Calendar.getInstance();
            since.set(Calendar.HOUR_OF_DAY, 0);
            since.set(Calendar.MINUTE, 0);
            since.set(Calendar.SECOND, 0);
            if ("month".equals(p.get("type"))) {
                since.set(Calendar.DAY_OF_MONTH, 1);
            }
            long from = "total".equals(p.get("type")) ? 0 : since.getTimeInMillis() / 1000;
            final Map<String, Long> sums = new HashMap<>();
            for (Map<String, Object> row : state.table("gift_records")) {
                if (State.text(row.get("to")).equals(to) && ((Number) row.get("time")).longValue() >= from) {
                    String giver = State.text(row.get("from"));
                    sums.put(giver, (sums.containsKey(giver) ? sums.get(giver) : 0) + ((Number) row.get("coins")).longValue());
                }
            }
            List<String> givers = new ArrayList<>(sums.keySet());
            givers.sort((a, b) -> Long.compare(sums.get(b), sums.get(a)));
            int num = number(p.get("num"), 15);
            List<Map<String, Object>> data = new ArrayList<>();
            for (String id : page(givers, number(p.get("page"), 0) * num, num)) {
                Map<String, Object> consumer = State.listRow(state.userById(id));
                consumer.put("is_follow", me != null && me.follows.contains(id) ? "1" : "0");
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("total", String.valueOf(sums.get(id)));
                item.put("consumer", consumer);
                data.add(item);
            }
            Map<String, Object> answer = StubServer.ok();
            answer.put("data", data);
            return answer;
        });

        // The luxury-gift packages (static_data/gift/<id>.zip) of the gifts whose flash is a "swf".
        for (Map<String, Object> gift : state.table("gifts")) {
            String flash = State.text(gift.get("flash"));
            if (flash != null && flash.contains("swf")) {
                String id = State.text(gift.get("id"));
                server.uploads.put("static_data/gift/" + id + ".zip", luxPackage(id, State.text(gift.get("uptime"))));
            }
        }
    }

    /** The user whose room number (haoma) it is. */
    private static State.User anchorOf(State state, String roomnumber) {
        for (State.User u : state.users) {
            if (u.haoma.equals(roomnumber)) {
                return u;
            }
        }
        throw new ApiError("404", "房间不存在");
    }

    /** The signed-in user, who must own the room. */
    private static State.User owner(State.User me, String roomnumber) {
        signedIn(me);
        if (!me.haoma.equals(roomnumber)) {
            throw new ApiError("403", "只能在自己的房间开播");
        }
        return me;
    }

    /** Only the anchor and the room's admins manage its bans and kicks. */
    private static void manager(State state, State.User me, State.User anchor) {
        signedIn(me);
        if (!me.id.equals(anchor.id) && !roomUsers(state, "room_admins", anchor.haoma).contains(me.id)) {
            throw new ApiError("403", "您没有权限进行此操作");
        }
    }

    private static void signedIn(State.User me) {
        if (me == null) {
            throw new ApiError("401", "请先登录");
        }
    }

    private static String relayBlockLevel(String room, String userid) {
        RoomRelay relay = RoomRelay.running();
        return relay == null ? "0" : relay.blockLevel(room, userid);
    }

    private static List<String> roomUsers(State state, String table, String room) {
        List<String> users = new ArrayList<>();
        for (Map<String, Object> row : state.table(table)) {
            if (room.equals(State.text(row.get("room")))) {
                users.add(State.text(row.get("user")));
            }
        }
        return users;
    }

    private static List<Map<String, Object>> briefs(State state, List<String> ids) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (String id : ids) {
            users.add(State.listRow(state.userById(id)));
        }
        return users;
    }

    /** The cover file name under static_data/showcover/ of a room row (its banner), or "". */
    private static String cover(Map<String, Object> room) {
        String banner = room == null ? null : State.text(room.get("banner"));
        return banner == null ? "" : banner.substring(banner.lastIndexOf('/') + 1);
    }

    private static int number(String text, int otherwise) {
        return text != null && text.matches("\\d{1,9}") ? Integer.parseInt(text) : otherwise;
    }

    private static <T> List<T> page(List<T> all, int from, int size) {
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + size));
    }

    /**
     * A gift package as the room unpacks it into DIR.ROOM/<id>/: config.ini (mode plist, version =
     * the gift's uptime), <id>.plist listing four 64x64 frames of <id>.png, a 128x128 sprite sheet.
     */
    private static byte[] luxPackage(String id, String uptime) {
        StringBuilder frames = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            frames.append("<dict><key>name</key><string>").append(id).append("_").append(i).append("</string>")
                    .append("<key>textureRect</key><string>{{").append(i % 2 * 64).append(",").append(i / 2 * 64)
                    .append("},{64,64}}</string><key>spriteOffset</key><string>{0,0}</string>")
                    .append("<key>spriteSourceSize</key><string>{64,64}</string>")
                    .append("<key>textureRotated</key><false/></dict>");
        }
        String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict><key>images</key><array>"
                + "<dict><key>path</key><string>" + id + ".png</string><key>size</key><string>{128,128}</string>"
                + "<key>subimages</key><array>" + frames + "</array></dict></array></dict></plist>\n";
        String config = "{\"mode\":\"plist\",\"repeat\":1,\"size_x\":\"\",\"version\":\"" + uptime + "\"}";
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(128, 128, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = img.createGraphics();
            java.awt.Color[] colors = {java.awt.Color.RED, java.awt.Color.ORANGE, java.awt.Color.YELLOW, java.awt.Color.PINK};
            for (int i = 0; i < 4; i++) {
                g.setColor(colors[i]);
                g.fillOval(i % 2 * 64 + 8, i / 2 * 64 + 8, 48, 48);
            }
            g.dispose();
            javax.imageio.ImageIO.write(img, "png", png);
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                put(out, "config.ini", config.getBytes(StandardCharsets.UTF_8));
                put(out, id + ".plist", plist.getBytes(StandardCharsets.UTF_8));
                put(out, id + ".png", png.toByteArray());
            }
            return zip.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void put(ZipOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }
}
