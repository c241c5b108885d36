// Part of the stand-in for the app's backend: the in-memory data, loaded from seed.json (users,
// levels, config) and from every seed-*.json (other tables: a JSON object of table name -> rows).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State {

    public static class Config {
        public int RMB_XNB;
    }

    public static class Oauth {
        public String type;
        public String external_uid;
        public String external_name;
    }

    public static class User {
        public String id;
        public String mobile;
        public String password;
        public String nickname;
        public int gender;
        public String avatar;
        public String haoma;
        public long balance;
        public String rank_id = "1";
        public String update_avatar_time = "0";
        public long vip_util;
        public int person_verify;
        public String summary = "";
        /** Points received (ticket) and their total, coins spent on gifts. */
        public long ticket;
        public long total_ticket;
        public long total_send_gift;
        public String birthday = "";
        public String emotion = "";
        public String job = "";
        public String hometown_province = "";
        public String hometown_city = "";
        public String live_banner = "";
        /** Experience (MyLevelActivity); sign-ins add to it. */
        public long exp;
        /** Ids of the users this one has blocked. */
        public List<String> blacklist = new ArrayList<>();
        /** Ids of the users this one follows. */
        public List<String> follows = new ArrayList<>();
        public List<Oauth> oauths = new ArrayList<>();
        /** The push switch (user/switch/push): 1 on, 0 off. */
        public int push_on = 1;
    }

    public Config config;
    /** Level table rows: id, img, level, max, min, name, type. */
    public List<Map<String, String>> levels;
    public List<User> users;
    /** The other data by table name (rooms, posts, ...): rows of plain JSON values. */
    public final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    /** token -> user id; every login adds a token, older ones stay valid. */
    public final Map<String, String> tokens = new HashMap<>();
    /** mobile -> last code sent, whether used or not. */
    public final Map<String, String> sentCodes = new HashMap<>();
    /** mobile -> code that is still usable. */
    public final Map<String, String> pendingCodes = new HashMap<>();

    void load(File seedFile) {
        try (Reader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            State seed = new Gson().fromJson(in, State.class);
            config = seed.config;
            levels = seed.levels;
            users = seed.users;
            tables.clear();
            File[] extra = seedFile.getParentFile().listFiles((dir, name) -> name.matches("seed-.*\\.json"));
            for (File file : extra == null ? new File[0] : extra) {
                try (Reader more = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    Map<String, List<Map<String, Object>>> rows = new Gson().fromJson(more,
                            new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
                    tables.putAll(rows);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        tokens.clear();
        sentCodes.clear();
        pendingCodes.clear();
    }

    /** The rows of a table, created empty when it has none. */
    public List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row of the table whose field equals value (compared as text), or null. */
    public Map<String, Object> row(String table, String field, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(value).equals(text(row.get(field)))) {
                return row;
            }
        }
        return null;
    }

    /** A JSON value as text; whole numbers without ".0". */
    public static String text(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? null : String.valueOf(value);
    }

    /** One more than the largest numeric "id" in the table (at least 1). */
    public long nextId(String table) {
        long max = 0;
        for (Map<String, Object> row : table(table)) {
            max = Math.max(max, Long.parseLong(text(row.get("id"))));
        }
        return max + 1;
    }

    public User userById(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : users) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    public User userByToken(String token) {
        return token == null ? null : userById(tokens.get(token));
    }

    /** Creates a user with the next free id and room number. */
    public User addUser(String nickname) {
        long max = 10000;
        for (User u : users) {
            max = Math.max(max, Long.parseLong(u.id));
        }
        User u = new User();
        u.id = String.valueOf(max + 1);
        u.haoma = String.valueOf(max + 1);
        u.nickname = nickname;
        u.avatar = "apis/avatar.php?uid=" + u.id;
        users.add(u);
        return u;
    }

    public String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        XmppAccounts.register(u.id, token);
        return token;
    }

    /** Uses up the pending code for the mobile; false if it does not match. */
    public boolean consumeCode(String mobile, String code) {
        if (code == null || !code.equals(pendingCodes.get(mobile))) {
            return false;
        }
        pendingCodes.remove(mobile);
        return true;
    }

    /**
     * The user as users/detail answers it (UserDetailResponse, flat beside api_code): the login
     * fields plus the profile, points and the relation to the asking user (me, may be null).
     */
    public Map<String, Object> userDetail(User u, User me) {
        Map<String, Object> json = userJson(u);
        json.put("gender", String.valueOf(u.gender));
        json.put("person_verify", u.person_verify);
        json.put("ticket", String.valueOf(u.ticket));
        json.put("total_ticket", String.valueOf(u.total_ticket));
        json.put("total_send_gift", String.valueOf(u.total_send_gift));
        json.put("unique_id", u.id);
        json.put("birthday", u.birthday);
        json.put("emotion", u.emotion);
        json.put("job", u.job);
        json.put("hometown_province", u.hometown_province);
        json.put("hometown_city", u.hometown_city);
        json.put("live_banner", u.live_banner);
        json.put("exp", u.exp);
        json.put("JF_XNB", config.RMB_XNB);
        json.put("is_follow", me != null && me.follows.contains(u.id) ? "1" : "0");
        json.put("isblock", me != null && me.blacklist.contains(u.id) ? "1" : "0");
        json.put("push_video_add", "rtmp://127.0.0.1/live/" + u.haoma);
        return json;
    }

    /**
     * The user as a row of the app's user lists: UserListResponse, and the room's
     * AdminListResponse / BlackListResponse / ContributionResponse.User.
     */
    public static Map<String, Object> listRow(User u) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", u.id);
        row.put("nickname", u.nickname);
        row.put("gender", String.valueOf(u.gender));
        row.put("update_avatar_time", u.update_avatar_time);
        row.put("vip_util", u.vip_util);
        row.put("rank_id", u.rank_id);
        row.put("summary", u.summary);
        return row;
    }

    /** The user as the app's LoginResponse.User reads it. */
    public Map<String, Object> userJson(User u) {
        long fans = 0;
        for (User other : users) {
            fans += other.follows.contains(u.id) ? 1 : 0;
        }
        Map<String, Integer> switchs = new LinkedHashMap<>();
        switchs.put("push_on", u.push_on);
        switchs.put("push_live_on", 1);
        switchs.put("im_private_letter_on", 1);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", u.id);
        json.put("nickname", u.nickname);
        json.put("avatar", u.avatar);
        json.put("balance", String.valueOf(u.balance));
        json.put("gender", u.gender);
        json.put("haoma", u.haoma);
        json.put("rank_id", u.rank_id);
        json.put("update_avatar_time", u.update_avatar_time);
        json.put("vip_util", u.vip_util);
        json.put("person_verify", (long) u.person_verify);
        json.put("fans_num", fans);
        json.put("follow_num", (long) u.follows.size());
        json.put("summary", u.summary);
        json.put("switchs", switchs);
        json.put("oauths", oauthsJson(u));
        return json;
    }

    /** The user's external accounts as the app reads them: the mobile as type "1", then u.oauths. */
    public List<Object> oauthsJson(User u) {
        List<Object> oauths = new ArrayList<>();
        if (u.mobile != null) {
            Map<String, String> mobile = new LinkedHashMap<>();
            mobile.put("type", "1");
            mobile.put("external_uid", u.mobile);
            mobile.put("external_name", u.mobile);
            oauths.add(mobile);
        }
        oauths.addAll(u.oauths);
        return oauths;
    }
}
