// Part of the stand-in for the app's backend: the post endpoints (trade posts "post", showcase
// posts "post2", video posts "post3", their likes and comments), news, games and the shop (VIP
// plans and mounts). Tables (seed-posts.json): post_cates, post2_cates, posts (kind 1/2/3),
// post_likes, post_comments, post_reports, news, games, vips, horse_groups, horses, user_horses.
package stubserver;

import stubserver.StubServer.ApiError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PostEndpoints {
    private static final long DAY = 24 * 3600;
    /** Where the app's file store client puts the videos: bucket "lgwz", addressed path-style at this server. */
    private static final String VIDEOS = "lgwz/static_data/uploaddata/photo3/";

    static void register(StubServer server) {
        State state = server.state;
        // Addresses the app opens as they are (video, news and game pages, news pictures).
        String base = "http://127.0.0.1:" + server.port + "/";
        family(server, 1, "post", "comment", base);
        family(server, 2, "post2", "comment2", base);
        family(server, 3, "post3", "comment3", base);

        server.route("post/cate", (p, me) -> list(state.table("post_cates")));
        server.route("post2/cate", (p, me) -> list(state.table("post2_cates")));

        server.route("post2/sethot", (p, me) -> {
            Map<String, Object> post = ownPost(state, 2, need(p, "id"), me);
            post.put("ishot", "1".equals(p.get("hot")) ? "1" : "0");
            return StubServer.ok();
        });

        server.route("news/list", (p, me) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : state.table("news")) {
                if (empty(p.get("cateid")) || p.get("cateid").equals(State.text(row.get("cateid")))) {
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparing((Map<String, Object> r) -> State.text(r.get("time")))
                    .thenComparing(r -> Long.parseLong(State.text(r.get("id")))).reversed());
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> row : page(rows, p)) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("num", number(row.get("num")));
                json.put("title", row.get("title"));
                json.put("pic", base + row.get("pic"));
                json.put("http_address", base + row.get("http_address"));
                json.put("time", row.get("time"));
                data.add(json);
            }
            return list(data);
        });

        server.route("game/list", (p, me) -> {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> row : state.table("games")) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("online", number(row.get("online")));
                json.put("name", row.get("name"));
                json.put("icon", base + row.get("icon"));
                json.put("http_address", base + row.get("http_address"));
                data.add(json);
            }
            return list(data);
        });

        server.route("vip/list", (p, me) -> {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> row : state.table("vips")) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("id", State.text(row.get("id")));
                json.put("name", row.get("name"));
                json.put("price", State.text(row.get("price")));
                data.add(json);
            }
            return list(data);
        });

        // Buys a plan for oneself or, with bb_id (a user id or room number), for another user.
        server.route("vip/buy/", (p, me) -> {
            Map<String, Object> vip = found(state.row("vips", "id", p.get(StubServer.PATH_REST)), "该VIP不存在");
            State.User to = receiver(state, p, login(me));
            pay(me, vip.get("price"));
            long now = now();
            to.vip_util = Math.max(to.vip_util, now) + number(vip.get("days")) * DAY;
            return StubServer.ok();
        });

        server.route("horse/list", (p, me) -> {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> group : state.table("horse_groups")) {
                List<Map<String, Object>> horses = new ArrayList<>();
                for (Map<String, Object> horse : state.table("horses")) {
                    if (State.text(group.get("id")).equals(State.text(horse.get("group")))) {
                        horses.add(horseJson(horse));
                    }
                }
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("id", State.text(group.get("id")));
                json.put("name", group.get("name"));
                json.put("type", State.text(group.get("type")));
                json.put("horses", horses);
                data.add(json);
            }
            return list(data);
        });

        // Buys a mount for its aging in days, for oneself or for bb_id; buying an owned mount
        // extends it. A first mount becomes the active one.
        server.route("horse/buy/", (p, me) -> {
            Map<String, Object> horse = found(state.row("horses", "id", p.get(StubServer.PATH_REST)), "该座驾不存在");
            State.User to = receiver(state, p, login(me));
            pay(me, horse.get("price"));
            long days = number(horse.get("aging"));
            Map<String, Object> owned = null;
            boolean hasActive = false;
            for (Map<String, Object> row : state.table("user_horses")) {
                if (to.id.equals(State.text(row.get("user")))) {
                    hasActive |= number(row.get("active")) == 1;
                    if (State.text(horse.get("id")).equals(State.text(row.get("horse")))) {
                        owned = row;
                    }
                }
            }
            if (owned == null) {
                owned = new LinkedHashMap<>();
                owned.put("id", String.valueOf(state.nextId("user_horses")));
                owned.put("user", to.id);
                owned.put("horse", State.text(horse.get("id")));
                owned.put("active", hasActive ? 0 : 1);
                owned.put("expiration", now());
                state.table("user_horses").add(owned);
            }
            owned.put("expiration", Math.max(number(owned.get("expiration")), now()) + days * DAY);
            return StubServer.ok();
        });
    }

    /** The routes of one post family: list, detail, likes, delete, report, publish, comments. */
    private static void family(StubServer server, int kind, String post, String comment, String base) {
        State state = server.state;

        server.route(post + "/list/", (p, me) -> {
            String userid = p.get(StubServer.PATH_REST);
            List<Map<String, Object>> hot = new ArrayList<>();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : posts(state, kind)) {
                if (("0".equals(userid) || userid.equals(State.text(row.get("user"))))
                        && (empty(p.get("cateid")) || p.get("cateid").equals(State.text(row.get("cateid"))))) {
                    rows.add(row);
                }
            }
            for (Map<String, Object> row : rows) {
                if ("1".equals(State.text(row.get("ishot"))) && hot.size() < 3) {
                    hot.add(row);
                }
            }
            // isshow=no: the hot posts come only in data_hot
            if ("no".equals(p.get("isshow"))) {
                rows.removeAll(hot);
            }
            List<Map<String, Object>> data = postsJson(state, page(rows, p), base);
            // A live user's trade posts start, on page 0, with the live show: no id, the stream as
            // vod_id, the show cover as its picture.
            Map<String, Object> room = state.row("rooms", "anchor", userid);
            if (kind == 1 && room != null && Boolean.TRUE.equals(room.get("live")) && number(p.get("page")) == 0) {
                Map<String, Object> user = userJson(state, userid);
                Map<String, Object> live = new LinkedHashMap<>();
                live.put("id", "");
                live.put("vod_id", "rtmp://127.0.0.1/live/" + user.get("haoma"));
                live.put("user", user);
                live.put("imgs", Collections.singletonList(user.get("live_banner")));
                live.put("imgs_thumb", Collections.singletonList(base + user.get("live_banner")));
                live.put("content", room.get("title"));
                live.put("created_at", number(room.get("starttime")));
                live.put("view_num", State.text(room.get("viewhistory")));
                data.add(0, live);
            }
            Map<String, Object> answer = StubServer.ok();
            answer.put("data", data);
            answer.put("data_hot", postsJson(state, hot, base));
            return answer;
        });

        server.route(post + "/detail/", (p, me) -> {
            Map<String, Object> answer = StubServer.ok();
            answer.putAll(postJson(state, post(state, kind, p.get(StubServer.PATH_REST)), base));
            return answer;
        });

        server.route(post + "/isstar/", (p, me) -> {
            Map<String, Object> row = post(state, kind, p.get(StubServer.PATH_REST));
            Map<String, Object> answer = StubServer.ok();
            answer.put("data", me != null && like(state, row, me) != null ? 1 : 0);
            return answer;
        });

        server.route(post + "/star/", (p, me) -> {
            Map<String, Object> row = post(state, kind, p.get(StubServer.PATH_REST));
            if (like(state, row, login(me)) != null) {
                throw new ApiError("500", "您已经赞过了");
            }
            Map<String, Object> like = new LinkedHashMap<>();
            like.put("id", String.valueOf(state.nextId("post_likes")));
            like.put("post", State.text(row.get("id")));
            like.put("user", me.id);
            like.put("created_at", now());
            state.table("post_likes").add(like);
            return StubServer.ok();
        });

        server.route(post + "/unstar/", (p, me) -> {
            Map<String, Object> like = like(state, post(state, kind, p.get(StubServer.PATH_REST)), login(me));
            if (like == null) {
                throw new ApiError("500", "您还没有赞过");
            }
            state.table("post_likes").remove(like);
            return StubServer.ok();
        });

        server.route(post + "/likelist/", (p, me) -> {
            String id = State.text(post(state, kind, p.get(StubServer.PATH_REST)).get("id"));
            List<Map<String, Object>> likes = newest(state.table("post_likes"), "post", id);
            List<Map<String, Object>> people = new ArrayList<>();
            for (Map<String, Object> like : page(likes, p)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("user", userJson(state, State.text(like.get("user"))));
                people.add(item);
            }
            Map<String, Object> answer = StubServer.ok();
            answer.put("number", String.valueOf(likes.size()));
            answer.put("likepeople", people);
            return answer;
        });

        server.route(post + "/delete/", (p, me) -> {
            Map<String, Object> row = ownPost(state, kind, p.get(StubServer.PATH_REST), me);
            String id = State.text(row.get("id"));
            state.table("posts").remove(row);
            state.table("post_likes").removeIf(r -> id.equals(State.text(r.get("post"))));
            state.table("post_comments").removeIf(r -> id.equals(State.text(r.get("post"))));
            return StubServer.ok();
        });

        server.route("report/" + post + "/", (p, me) -> {
            Map<String, Object> row = post(state, kind, p.get(StubServer.PATH_REST));
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("id", String.valueOf(state.nextId("post_reports")));
            report.put("post", State.text(row.get("id")));
            report.put("user", login(me).id);
            report.put("created_at", now());
            state.table("post_reports").add(report);
            return StubServer.ok();
        });

        // Publishing: trade posts need text, price and photos, showcase posts text and photos
        // (img0..img8, stored uploads), video posts text and the name of the file uploaded to
        // the file store.
        server.route(post, (p, me) -> {
            login(me);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(state.nextId("posts")));
            row.put("kind", kind);
            row.put("user", me.id);
            row.put("cateid", p.get("cateid") == null ? "" : p.get("cateid"));
            row.put("content", need(p, "content"));
            row.put("created_at", now());
            row.put("view_num", 0);
            row.put("ishot", "0");
            if (kind == 1) {
                row.put("price", need(p, "price"));
            }
            if (kind == 3) {
                String video = VIDEOS + need(p, "video_address");
                if (!server.uploads.containsKey(video)) {
                    throw new ApiError("404", "视频文件不存在");
                }
                row.put("video", video);
            } else {
                List<String> imgs = new ArrayList<>();
                for (int i = 0; i < 9 && p.get("img" + i) != null; i++) {
                    imgs.add(p.get("img" + i));
                }
                if (imgs.isEmpty()) {
                    throw new ApiError("400", "缺少参数 img0");
                }
                row.put("imgs", imgs);
            }
            state.table("posts").add(row);
            Map<String, Object> answer = StubServer.ok();
            answer.put("id", row.get("id"));
            return answer;
        });

        server.route(comment + "/list/post/", (p, me) -> {
            Map<String, Object> row = post(state, kind, p.get(StubServer.PATH_REST));
            return list(commentsJson(state, page(newest(state.table("post_comments"), "post", State.text(row.get("id"))), p)));
        });

        // Answers the fresh first page of comments.
        server.route(comment + "/add/post/", (p, me) -> {
            Map<String, Object> row = post(state, kind, p.get(StubServer.PATH_REST));
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", String.valueOf(state.nextId("post_comments")));
            c.put("post", State.text(row.get("id")));
            c.put("user", login(me).id);
            c.put("content", need(p, "content"));
            c.put("created_at", now());
            state.table("post_comments").add(c);
            List<Map<String, Object>> first = newest(state.table("post_comments"), "post", State.text(row.get("id")));
            return list(commentsJson(state, first.subList(0, Math.min(15, first.size()))));
        });

        server.route(comment + "/delete/", (p, me) -> {
            Map<String, Object> c = found(state.row("post_comments", "id", p.get(StubServer.PATH_REST)), "评论不存在");
            post(state, kind, State.text(c.get("post")));
            if (!login(me).id.equals(State.text(c.get("user")))) {
                throw new ApiError("403", "只能删除自己的评论");
            }
            state.table("post_comments").remove(c);
            return StubServer.ok();
        });
    }

    /** The posts of a kind, newest first. */
    private static List<Map<String, Object>> posts(State state, int kind) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : state.table("posts")) {
            if (number(row.get("kind")) == kind) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((Map<String, Object> r) -> number(r.get("created_at")))
                .thenComparing(r -> number(r.get("id"))).reversed());
        return rows;
    }

    private static Map<String, Object> post(State state, int kind, String id) {
        Map<String, Object> row = state.row("posts", "id", id);
        if (row == null || number(row.get("kind")) != kind) {
            throw new ApiError("404", "该内容不存在或已删除");
        }
        return row;
    }

    private static Map<String, Object> ownPost(State state, int kind, String id, State.User me) {
        Map<String, Object> row = post(state, kind, id);
        if (!login(me).id.equals(State.text(row.get("user")))) {
            throw new ApiError("403", "您没有权限进行此操作");
        }
        return row;
    }

    private static Map<String, Object> like(State state, Map<String, Object> post, State.User me) {
        for (Map<String, Object> like : state.table("post_likes")) {
            if (State.text(post.get("id")).equals(State.text(like.get("post"))) && me.id.equals(State.text(like.get("user")))) {
                return like;
            }
        }
        return null;
    }

    /** The rows whose field equals value, newest first. */
    private static List<Map<String, Object>> newest(List<Map<String, Object>> table, String field, String value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table) {
            if (value.equals(State.text(row.get(field)))) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((Map<String, Object> r) -> number(r.get("created_at")))
                .thenComparing(r -> number(r.get("id"))).reversed());
        return rows;
    }

    /** Page "page" (from 0) of "num" rows; all rows when num is not given. */
    private static <T> List<T> page(List<T> rows, Map<String, String> p) {
        if (empty(p.get("num"))) {
            return rows;
        }
        int num = Integer.parseInt(p.get("num"));
        int from = Math.min(rows.size(), (empty(p.get("page")) ? 0 : Integer.parseInt(p.get("page"))) * num);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + num)));
    }

    private static List<Map<String, Object>> postsJson(State state, List<Map<String, Object>> rows, String base) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            data.add(postJson(state, row, base));
        }
        return data;
    }

    /** A post as DynamicListResponse.DynamicItem reads it; a video post's picture is the author's cover. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> postJson(State state, Map<String, Object> row, String base) {
        String id = State.text(row.get("id"));
        Map<String, Object> user = userJson(state, State.text(row.get("user")));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id);
        List<String> imgs = (List<String>) row.get("imgs");
        if (row.get("video") != null) {
            json.put("vod_id", base + row.get("video"));
            imgs = new ArrayList<>();
            imgs.add(String.valueOf(user.get("live_banner")));
        }
        json.put("user", user);
        json.put("content", row.get("content"));
        json.put("price", State.text(row.get("price")));
        // thumbnails are full addresses: the lists show them as they come
        List<String> thumbs = new ArrayList<>();
        for (String img : imgs) {
            thumbs.add(base + img);
        }
        json.put("imgs", imgs);
        json.put("imgs_thumb", thumbs);
        json.put("created_at", number(row.get("created_at")));
        json.put("like_num", newest(state.table("post_likes"), "post", id).size());
        json.put("comment_num", newest(state.table("post_comments"), "post", id).size());
        json.put("view_num", State.text(row.get("view_num")));
        json.put("ishot", State.text(row.get("ishot")));
        return json;
    }

    private static List<Map<String, Object>> commentsJson(State state, List<Map<String, Object>> rows) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", State.text(row.get("id")));
            json.put("user", userJson(state, State.text(row.get("user"))));
            json.put("created_at", number(row.get("created_at")));
            json.put("content", row.get("content"));
            data.add(json);
        }
        return data;
    }

    /** An author, commenter or liker; the cover defaults to the user's show cover. */
    private static Map<String, Object> userJson(State state, String id) {
        State.User u = state.userById(id);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id);
        if (u != null) {
            json.put("nickname", u.nickname);
            json.put("gender", u.gender);
            json.put("update_avatar_time", u.update_avatar_time);
            json.put("vip_util", u.vip_util);
            json.put("rank_id", u.rank_id);
            json.put("live_banner", empty(u.live_banner) ? "static_data/showcover/" + u.id + ".jpg" : u.live_banner);
            json.put("haoma", u.haoma);
        }
        return json;
    }

    private static Map<String, Object> horseJson(Map<String, Object> horse) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", State.text(horse.get("id")));
        json.put("name", horse.get("name"));
        json.put("images", horse.get("images"));
        json.put("price", State.text(horse.get("price")));
        json.put("aging", State.text(horse.get("aging")));
        json.put("aging_unit", horse.get("aging_unit"));
        json.put("need_exp", number(horse.get("need_exp")));
        json.put("uptime", State.text(horse.get("uptime")));
        return json;
    }

    /** Who a purchase is for: the user bb_id names (id or room number), else the buyer. */
    private static State.User receiver(State state, Map<String, String> p, State.User me) {
        String to = p.get("bb_id");
        if (empty(to)) {
            return me;
        }
        for (State.User u : state.users) {
            if (to.equals(u.id) || to.equals(u.haoma)) {
                return u;
            }
        }
        throw new ApiError("404", "用户不存在");
    }

    private static void pay(State.User me, Object price) {
        long cost = number(price);
        if (me.balance < cost) {
            throw new ApiError("500", "余额不足");
        }
        me.balance -= cost;
    }

    private static Map<String, Object> list(List<Map<String, Object>> data) {
        Map<String, Object> answer = StubServer.ok();
        answer.put("data", data);
        return answer;
    }

    private static State.User login(State.User me) {
        if (me == null) {
            throw new ApiError("401", "请先登录");
        }
        return me;
    }

    private static Map<String, Object> found(Map<String, Object> row, String msg) {
        if (row == null) {
            throw new ApiError("404", msg);
        }
        return row;
    }

    private static String need(Map<String, String> p, String key) {
        if (empty(p.get(key))) {
            throw new ApiError("400", "缺少参数 " + key);
        }
        return p.get(key);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static long number(Object value) {
        return value == null ? 0 : Long.parseLong(State.text(value));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
