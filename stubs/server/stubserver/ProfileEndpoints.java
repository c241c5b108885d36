// Part of the stand-in for the app's backend: fans and follows, the blacklist, reports on users,
// the push switch and the app update check (the "app_versions" table of seed-users.json).
package stubserver;

import stubserver.StubServer.ApiError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ProfileEndpoints {

    static void register(StubServer server) {
        final State state = server.state;

        server.route("fans", (p, me) -> {
            List<String> fans = new ArrayList<>();
            for (State.User u : state.users) {
                if (u.follows.contains(signedIn(me).id)) {
                    fans.add(u.id);
                }
            }
            return page(state, fans, p);
        });

        server.route("follows", (p, me) -> page(state, newestFirst(signedIn(me).follows), p));

        server.route("follow/", (p, me) -> {
            State.User user = other(state, p, me, "您不能关注自己");
            if (me.follows.contains(user.id)) {
                throw new ApiError("500", "已关注");
            }
            me.follows.add(user.id);
            return StubServer.ok();
        });

        server.route("unfollow/", (p, me) -> {
            State.User user = other(state, p, me, "您不能取消关注自己");
            if (!me.follows.remove(user.id)) {
                throw new ApiError("500", "未关注");
            }
            return StubServer.ok();
        });

        server.route("blacklist/list", (p, me) -> page(state, newestFirst(signedIn(me).blacklist), p));

        server.route("blacklist/add/", (p, me) -> {
            State.User user = other(state, p, me, "您不能拉黑自己");
            if (me.blacklist.contains(user.id)) {
                throw new ApiError("500", "已在黑名单中");
            }
            me.blacklist.add(user.id);
            return StubServer.ok();
        });

        server.route("blacklist/delete/", (p, me) -> {
            if (!signedIn(me).blacklist.remove(p.get(StubServer.PATH_REST))) {
                throw new ApiError("500", "不在黑名单中");
            }
            return StubServer.ok();
        });

        server.route("report/person/", (p, me) -> {
            State.User user = other(state, p, me, "您不能举报自己");
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("from", me.id);
            report.put("user", user.id);
            report.put("time", System.currentTimeMillis() / 1000);
            state.table("reports").add(report);
            return StubServer.ok();
        });

        server.route("user/switch/push", (p, me) -> {
            String onOff = p.get("on_off");
            if (!"1".equals(onOff) && !"0".equals(onOff)) {
                throw new ApiError("400", "缺少参数 on_off");
            }
            signedIn(me).push_on = Integer.parseInt(onOff);
            return StubServer.ok();
        });

        // AppUpdate: code "200" with url, version and version_must when the table holds a newer version.
        server.action("app_update", (p, me) -> {
            Map<String, Object> newest = null;
            for (Map<String, Object> row : state.table("app_versions")) {
                if (String.valueOf(p.get("platform")).equals(row.get("platform"))
                        && newer(State.text(row.get("version")), newest == null ? p.get("version") : State.text(newest.get("version")))) {
                    newest = row;
                }
            }
            Map<String, Object> answer = StubServer.ok();
            if (newest == null) {
                answer.put("code", "201");
                answer.put("msg", "当前是最新版本");
            } else {
                answer.put("code", "200");
                answer.put("url", newest.get("url"));
                answer.put("version", State.text(newest.get("version")));
                answer.put("version_must", State.text(newest.get("version_must")));
            }
            return answer;
        });
    }

    /**
     * users/bind from a signed-in user: adds the external account (type "1" the mobile, with the SMS
     * code as token; "4" WeChat) to that user, which then logs in with it. Answers the user
     * detail, flat (as WithDrawActivity reads it) and as data (BindResponse).
     */
    static Map<String, Object> bind(State state, Map<String, String> p, State.User me) {
        String type = p.get("type");
        String uid = p.get("external_uid");
        if (uid == null || uid.isEmpty()) {
            throw new ApiError("400", "缺少参数 external_uid");
        }
        if (type.equals("1")) {
            State.User owner = state.userByMobile(uid);
            if (owner != null && owner != me) {
                throw new ApiError("500", "该手机号已绑定其他账号");
            }
            if (!state.consumeCode(uid, p.get("token"))) {
                throw new ApiError("500", "验证码错误");
            }
            me.mobile = uid;
        } else {
            // WeChat logins name the account by its unionid, which binding sends as "other".
            String account = p.get("other") == null || p.get("other").isEmpty() ? uid : p.get("other");
            for (State.User u : state.users) {
                for (State.Oauth o : u.oauths) {
                    if (u != me && o.type.equals(type) && o.external_uid.equals(account)) {
                        throw new ApiError("500", "该账号已绑定其他用户");
                    }
                }
            }
            me.oauths.removeIf(o -> o.type.equals(type));
            State.Oauth oauth = new State.Oauth();
            oauth.type = type;
            oauth.external_uid = account;
            oauth.external_name = p.get("external_name");
            me.oauths.add(oauth);
        }
        Map<String, Object> answer = StubServer.ok();
        answer.putAll(state.userDetail(me, me));
        answer.put("data", state.userDetail(me, me));
        return answer;
    }

    private static State.User signedIn(State.User me) {
        if (me == null) {
            throw new ApiError("401", "请先登录");
        }
        return me;
    }

    /** The user named by the rest of the path, refused when it is the signed-in user. */
    private static State.User other(State state, Map<String, String> p, State.User me, String selfMsg) {
        State.User user = state.userById(p.get(StubServer.PATH_REST));
        if (user == null) {
            throw new ApiError("404", "用户不存在");
        }
        if (user == signedIn(me)) {
            throw new ApiError("500", selfMsg);
        }
        return user;
    }

    private static List<String> newestFirst(List<String> ids) {
        List<String> copy = new ArrayList<>(ids);
        Collections.reverse(copy);
        return copy;
    }

    /** One page (0-based "page", "num" rows) of the users, as UserListResponse.User reads them. */
    private static Map<String, Object> page(State state, List<String> ids, Map<String, String> p) {
        int num = number(p.get("num"), 15);
        int from = number(p.get("page"), 0) * num;
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = from; i < Math.min(ids.size(), from + num); i++) {
            data.add(State.listRow(state.userById(ids.get(i))));
        }
        Map<String, Object> answer = StubServer.ok();
        answer.put("data", data);
        return answer;
    }

    private static int number(String value, int otherwise) {
        return value != null && value.matches("\\d{1,6}") ? Integer.parseInt(value) : otherwise;
    }

    /** Whether version a ("1.2.10") is above b, comparing the dotted parts as numbers. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(i < x.length ? x[i] : "0", 0) - number(i < y.length ? y[i] : "0", 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }
}
