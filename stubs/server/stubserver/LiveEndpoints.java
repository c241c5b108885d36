// Part of the stand-in for the app's backend: the live endpoints (tags, ad strip, the room lists),
// the user search (regions, star signs) and the platform gift rankings.
package stubserver;

import stubserver.StubServer.ApiError;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LiveEndpoints {

    /** search? "time" codes 1..5: last online within 5 min, 15 min, 1 h, 1 day, 3 days (seconds). */
    private static final long[] ONLINE_WITHIN = {300, 900, 3600, 86400, 3 * 86400};
    /** search? "age" codes 1..5: 18-20, 21-24, 25-28, 29-35, 36 and over (inclusive bounds). */
    private static final int[][] AGES = {{18, 20}, {21, 24}, {25, 28}, {29, 35}, {36, 200}};
    /** Pairs of star-sign elements that suit each other, and that clash. */
    private static final Set<String> FRIENDLY = new HashSet<>(Arrays.asList("火风", "风火", "土水", "水土"));
    private static final Set<String> HOSTILE = new HashSet<>(Arrays.asList("火水", "水火", "风土", "土风"));

    static void register(StubServer server) {
        final State state = server.state;

        server.route("tags/anchor", (p, me) -> {
            List<Map<String, Object>> tags = new ArrayList<>();
            for (Map<String, Object> tag : state.table("tags")) {
                tags.add(fields(tag, "id", "name"));
            }
            return data(tags);
        });

        // The ads for every tag plus those of the asked tag (tagid), in seed order.
        server.route("adbanner", (p, me) -> {
            List<Map<String, Object>> ads = new ArrayList<>();
            for (Map<String, Object> ad : state.table("adbanners")) {
                String tag = State.text(ad.get("tagid"));
                if (empty(tag) || tag.equals(p.get("tagid"))) {
                    Map<String, Object> row = fields(ad, "banner", "url", "title");
                    // The app opens a page address as it is: a page of this server.
                    if (!empty(State.text(ad.get("url")))) {
                        row.put("url", "http://127.0.0.1:" + server.port + "/" + ad.get("url"));
                    }
                    row.put("rank", Integer.parseInt(State.text(ad.get("rank"))));
                    ads.add(row);
                }
            }
            return data(ads);
        });

        // The tag's top anchors (rooms marked top), live ones first.
        server.route("live/list/anchor-tag-top/", (p, me) -> {
            List<Map<String, Object>> rooms = new ArrayList<>();
            for (Map<String, Object> room : state.table("rooms")) {
                if (p.get(StubServer.PATH_REST).equals(State.text(room.get("tagid"))) && "true".equals(State.text(room.get("top")))) {
                    rooms.add(room);
                }
            }
            return rooms(state, rooms, hottest(state), null);
        });

        // All rooms of the tag, live ones first, then by viewers and views; paged.
        server.route("live/list/anchor-tag/", (p, me) -> {
            List<Map<String, Object>> rooms = new ArrayList<>();
            for (Map<String, Object> room : state.table("rooms")) {
                if (p.get(StubServer.PATH_REST).equals(State.text(room.get("tagid")))) {
                    rooms.add(room);
                }
            }
            return rooms(state, rooms, hottest(state), p);
        });

        // Rooms live now, the latest started first; paged.
        server.route("live/list/new", (p, me) -> {
            List<Map<String, Object>> rooms = new ArrayList<>();
            for (Map<String, Object> room : state.table("rooms")) {
                if (live(room)) {
                    rooms.add(room);
                }
            }
            return rooms(state, rooms, Comparator.comparingDouble(room -> -number(room.get("starttime"))), p);
        });

        // The rooms of the anchors the user follows, live ones first, then the latest started; paged.
        server.route("live/list/follow", (p, me) -> {
            State.User user = signedIn(me);
            List<Map<String, Object>> rooms = new ArrayList<>();
            for (Map<String, Object> room : state.table("rooms")) {
                if (user.follows.contains(State.text(room.get("anchor")))) {
                    rooms.add(room);
                }
            }
            Comparator<Map<String, Object>> liveFirst = Comparator.comparing(room -> !live(room));
            return rooms(state, rooms, liveFirst.thenComparingDouble(room -> -number(room.get("starttime"))), p);
        });

        server.route("region/province", (p, me) -> {
            List<Map<String, Object>> provinces = new ArrayList<>();
            for (Map<String, Object> province : state.table("region_provinces")) {
                provinces.add(fields(province, "region_id", "region_name"));
            }
            return data(provinces);
        });

        server.route("region/cities", (p, me) -> {
            List<Map<String, Object>> cities = new ArrayList<>();
            for (Map<String, Object> city : state.table("region_cities")) {
                cities.add(fields(city, "region_id", "parent_id", "region_name"));
            }
            return data(cities);
        });

        // Users by nickname part, id or room number (not the asking user); paged.
        server.route("search-friend", (p, me) -> {
            String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
            if (keyword.isEmpty()) {
                throw new ApiError("400", "请输入搜索内容");
            }
            List<State.User> found = new ArrayList<>();
            for (State.User u : state.users) {
                if (!isMe(u, me) && (u.nickname.contains(keyword) || u.id.equals(keyword) || keyword.equals(u.haoma))) {
                    found.add(u);
                }
            }
            return users(found, p);
        });

        // Users (not the asking user) by gender, last online time, age, hometown city and star sign,
        // the most recently online first; paged. An empty or "-1" value leaves that filter out.
        server.route("search", (p, me) -> {
            long now = System.currentTimeMillis() / 1000;
            Set<String> online = online(state);
            String gender = p.get("gender");
            String time = p.get("time");
            String age = p.get("age");
            String city = empty(p.get("city")) ? null : cityName(state, p.get("city"));
            String star = p.get("star");
            final Map<String, Long> seen = new HashMap<>();
            List<State.User> found = new ArrayList<>();
            for (State.User u : state.users) {
                String birthday = profile(state, u, u.birthday, "birthday");
                seen.put(u.id, lastOnline(state, u, online, now));
                if (isMe(u, me)
                        || !empty(gender) && !gender.equals("-1") && !gender.equals(String.valueOf(u.gender))
                        || !empty(time) && now - seen.get(u.id) > ONLINE_WITHIN[code(time, ONLINE_WITHIN.length)]
                        || !empty(age) && !inAges(birthday, AGES[code(age, AGES.length)])
                        || city != null && !city.equals(profile(state, u, u.hometown_city, "hometown_city"))
                        || !empty(star) && !star.equals(star(state, birthday))) {
                    continue;
                }
                found.add(u);
            }
            found.sort(Comparator.comparing(u -> -seen.get(u.id)));
            return users(found, p);
        });

        // The twelve signs, each with how well it matches the user's own (from the birthday; 0 without one).
        server.route("auto-match", (p, me) -> {
            State.User user = signedIn(me);
            Map<String, Object> own = starRow(state, profile(state, user, user.birthday, "birthday"));
            List<Map<String, Object>> stars = new ArrayList<>();
            for (Map<String, Object> sign : state.table("stars")) {
                Map<String, Object> row = fields(sign, "id", "name");
                row.put("match", own == null ? 0 : match(own, sign));
                stars.add(row);
            }
            return data(stars);
        });

        server.route("rankinglist/platform", (p, me) -> board(state, p, me, "from"));
        server.route("rankinglist/plateformreceive", (p, me) -> board(state, p, me, "to"));
    }

    // ---- live lists ----

    private static boolean live(Map<String, Object> room) {
        return "true".equals(State.text(room.get("live")));
    }

    private static double number(Object value) {
        return value == null ? 0 : Double.parseDouble(State.text(value));
    }

    /** Viewers in the room's relay room now (its anchor left out); 0 when no relay runs. */
    private static int viewers(State state, Map<String, Object> room) {
        RoomRelay relay = RoomRelay.running();
        State.User anchor = state.userById(State.text(room.get("anchor")));
        if (relay == null || anchor == null || !live(room)) {
            return 0;
        }
        List<String> members = relay.members(anchor.haoma);
        members.remove(anchor.id);
        return members.size();
    }

    /** Live rooms first, then more viewers, then more views. */
    private static Comparator<Map<String, Object>> hottest(State state) {
        Comparator<Map<String, Object>> liveFirst = Comparator.comparing(room -> !live(room));
        return liveFirst.thenComparing(room -> -viewers(state, room))
                .thenComparingDouble(room -> -number(room.get("viewhistory")));
    }

    /** A LiveListResponse of the rooms in that order, one page of them when p is given. */
    private static Map<String, Object> rooms(State state, List<Map<String, Object>> rooms,
                                             Comparator<Map<String, Object>> order, Map<String, String> p) {
        rooms.sort(order);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> room : p == null ? rooms : page(rooms, p)) {
            State.User u = state.userById(State.text(room.get("anchor")));
            if (u == null) {
                continue;
            }
            Map<String, Object> anchor = new LinkedHashMap<>();
            anchor.put("id", u.id);
            anchor.put("nickname", u.nickname);
            anchor.put("live_banner", empty(u.live_banner) ? str(room.get("banner")) : u.live_banner);
            anchor.put("rank_id", u.rank_id);
            anchor.put("haoma", u.haoma);
            anchor.put("gender", String.valueOf(u.gender));
            anchor.put("update_avatar_time", u.update_avatar_time);
            anchor.put("vip_util", u.vip_util);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("anchor", anchor);
            item.put("location", str(room.get("location")));
            item.put("endtime", live(room) ? "" : str(room.get("endtime")));
            item.put("people_num", String.valueOf(viewers(state, room)));
            item.put("viewhistory", str(room.get("viewhistory")));
            items.add(item);
        }
        return data(items);
    }

    // ---- search ----

    private static boolean isMe(State.User u, State.User me) {
        return me != null && me.id.equals(u.id);
    }

    /** The user's own value, else the one in the search_profiles seed. */
    private static String profile(State state, State.User u, String own, String field) {
        if (!empty(own)) {
            return own;
        }
        Map<String, Object> row = state.row("search_profiles", "user", u.id);
        return row == null ? "" : State.text(row.get(field));
    }

    /** Anchors of live rooms and the users in those rooms now. */
    private static Set<String> online(State state) {
        Set<String> ids = new HashSet<>();
        RoomRelay relay = RoomRelay.running();
        for (Map<String, Object> room : state.table("rooms")) {
            State.User anchor = state.userById(State.text(room.get("anchor")));
            if (anchor != null && live(room)) {
                ids.add(anchor.id);
                if (relay != null) {
                    ids.addAll(relay.members(anchor.haoma));
                }
            }
        }
        return ids;
    }

    /**
     * When the user was last online (epoch s): now if online, else the profile's "active", which
     * the seed gives as "idle" seconds before the first look; 0 when unknown.
     */
    private static long lastOnline(State state, State.User u, Set<String> online, long now) {
        if (online.contains(u.id)) {
            return now;
        }
        Map<String, Object> row = state.row("search_profiles", "user", u.id);
        if (row == null) {
            return 0;
        }
        if (row.get("active") == null) {
            row.put("active", now - (long) number(row.get("idle")));
        }
        return (long) number(row.get("active"));
    }

    /** A 1-based filter code as an index below size. */
    private static int code(String value, int size) {
        try {
            int index = Integer.parseInt(value) - 1;
            if (index >= 0 && index < size) {
                return index;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new ApiError("400", "筛选条件错误");
    }

    private static LocalDate date(String birthday) {
        try {
            return empty(birthday) ? null : LocalDate.parse(birthday);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static boolean inAges(String birthday, int[] range) {
        LocalDate born = date(birthday);
        if (born == null) {
            return false;
        }
        int age = Period.between(born, LocalDate.now()).getYears();
        return age >= range[0] && age <= range[1];
    }

    private static String cityName(State state, String cityId) {
        Map<String, Object> city = state.row("region_cities", "region_id", cityId);
        if (city == null) {
            throw new ApiError("400", "城市不存在");
        }
        return State.text(city.get("region_name"));
    }

    /** The sign row of a birthday: the one with the latest start ("MM-dd") not after it. */
    private static Map<String, Object> starRow(State state, String birthday) {
        LocalDate born = date(birthday);
        if (born == null) {
            return null;
        }
        String day = String.format("%02d-%02d", born.getMonthValue(), born.getDayOfMonth());
        Map<String, Object> sign = null;
        Map<String, Object> last = null;
        for (Map<String, Object> row : state.table("stars")) {
            String start = State.text(row.get("start"));
            if (start.compareTo(day) <= 0 && (sign == null || start.compareTo(State.text(sign.get("start"))) > 0)) {
                sign = row;
            }
            if (last == null || start.compareTo(State.text(last.get("start"))) > 0) {
                last = row;
            }
        }
        // Before the year's first start the year-end sign still runs (摩羯座 from 12-22).
        return sign != null ? sign : last;
    }

    private static String star(State state, String birthday) {
        Map<String, Object> sign = starRow(state, birthday);
        return sign == null ? null : State.text(sign.get("id"));
    }

    /** Match in percent by element: same sign 90, same element 95, 火-风 / 土-水 85, 火-水 / 风-土 55, else 70. */
    private static int match(Map<String, Object> a, Map<String, Object> b) {
        if (a == b) {
            return 90;
        }
        String pair = State.text(a.get("element")) + State.text(b.get("element"));
        return pair.charAt(0) == pair.charAt(1) ? 95 : FRIENDLY.contains(pair) ? 85 : HOSTILE.contains(pair) ? 55 : 70;
    }

    /** The users as UserListResponse rows, one page of them. */
    private static Map<String, Object> users(List<State.User> users, Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.User u : page(users, p)) {
            rows.add(State.listRow(u));
        }
        return data(rows);
    }

    // ---- rankings ----

    /**
     * The platform board of gift senders (by = "from") or receivers (by = "to"): coins summed per
     * user over gift_records of today, this month or all time (type day / month / total), largest
     * first; paged. ContributionResponse rows: total and the user (consumer) with is_follow.
     */
    private static Map<String, Object> board(State state, Map<String, String> p, State.User me, String by) {
        String type = p.get("type") == null ? "total" : p.get("type");
        ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
        long since;
        if (type.equals("day")) {
            since = now.toLocalDate().atStartOfDay(now.getZone()).toEpochSecond();
        } else if (type.equals("month")) {
            since = now.toLocalDate().withDayOfMonth(1).atStartOfDay(now.getZone()).toEpochSecond();
        } else if (type.equals("total")) {
            since = Long.MIN_VALUE;
        } else {
            throw new ApiError("400", "榜单类型错误");
        }
        final Map<String, Long> totals = new LinkedHashMap<>();
        for (Map<String, Object> gift : state.table("gift_records")) {
            if ((long) number(gift.get("time")) >= since) {
                String id = State.text(gift.get(by));
                totals.put(id, totals.getOrDefault(id, 0L) + (long) number(gift.get("coins")));
            }
        }
        List<State.User> ranked = new ArrayList<>();
        for (String id : totals.keySet()) {
            if (state.userById(id) != null) {
                ranked.add(state.userById(id));
            }
        }
        ranked.sort(Comparator.comparing(u -> -totals.get(u.id)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.User u : page(ranked, p)) {
            Map<String, Object> consumer = new LinkedHashMap<>();
            consumer.put("id", u.id);
            consumer.put("nickname", u.nickname);
            consumer.put("gender", String.valueOf(u.gender));
            consumer.put("update_avatar_time", u.update_avatar_time);
            consumer.put("vip_util", u.vip_util);
            consumer.put("rank_id", u.rank_id);
            consumer.put("is_follow", me != null && me.follows.contains(u.id) ? "1" : "0");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("total", String.valueOf(totals.get(u.id)));
            row.put("consumer", consumer);
            rows.add(row);
        }
        return data(rows);
    }

    // ---- common ----

    private static State.User signedIn(State.User me) {
        if (me == null) {
            throw new ApiError("401", "请先登录");
        }
        return me;
    }

    /** A row's value as text, "" when absent. */
    private static String str(Object value) {
        return value == null ? "" : State.text(value);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** Page "page" (0-based) of "num" items (15 when not given). */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page;
        int num;
        try {
            page = empty(p.get("page")) ? 0 : Integer.parseInt(p.get("page"));
            num = empty(p.get("num")) ? 15 : Integer.parseInt(p.get("num"));
        } catch (NumberFormatException e) {
            throw new ApiError("400", "分页参数错误");
        }
        if (page < 0 || num < 1) {
            throw new ApiError("400", "分页参数错误");
        }
        long from = (long) page * num;
        return from >= all.size() ? new ArrayList<>() : all.subList((int) from, (int) Math.min(all.size(), from + num));
    }

    private static Map<String, Object> fields(Map<String, Object> row, String... names) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String name : names) {
            out.put(name, State.text(row.get(name)));
        }
        return out;
    }

    private static Map<String, Object> data(List<Map<String, Object>> rows) {
        Map<String, Object> answer = StubServer.ok();
        answer.put("data", rows);
        return answer;
    }
}
