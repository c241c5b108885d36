// Part of the stand-in for the app's backend: the user endpoints.
package stubserver;

import stubserver.StubServer.ApiError;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.UserEndpoints.Me.*;

class UserEndpoints {

    static void register(StubServer server) {
        final State state = server.state;

        // ---- The Me tab: profile editing, wallet, live time, items, verification, sign-in, tasks.
        // Own tables (seed-me.json): withdraw_rules, withdrawals, exchanges, haomas,
        // user_haomas, user_horses, signins, tasks, task_claims, helps, verifications. Read from
        // the room's gift_records {from, to, giftid, count, coins, time} and shows {user, start,
        // end}, and the posts' mount catalogue horses (user_horses rows are also added by
        // horse/buy).

        // Profile fields, each saved as given.
        server.route("users/save", (p, me) -> {
            State.User u = self(me);
            if (p.containsKey("nickname") && p.get("nickname").trim().isEmpty()) {
                throw new ApiError("500", "昵称不能为空");
            }
            if (p.containsKey("gender") && !p.get("gender").matches("[01]")) {
                throw new ApiError("500", "性别有误");
            }
            if (p.containsKey("birthday")) {
                try {
                    if (LocalDate.parse(p.get("birthday")).isAfter(LocalDate.now())) {
                        throw new ApiError("500", "生日不能晚于今天");
                    }
                } catch (DateTimeParseException e) {
                    throw new ApiError("500", "生日格式有误");
                }
            }
            u.nickname = p.containsKey("nickname") ? p.get("nickname").trim() : u.nickname;
            u.gender = p.containsKey("gender") ? Integer.parseInt(p.get("gender")) : u.gender;
            u.birthday = p.getOrDefault("birthday", u.birthday);
            u.emotion = p.getOrDefault("emotion", u.emotion);
            u.job = p.getOrDefault("job", u.job);
            u.summary = p.getOrDefault("summary", u.summary);
            u.hometown_province = p.getOrDefault("hometown_province", u.hometown_province);
            u.hometown_city = p.getOrDefault("hometown_city", u.hometown_city);
            return StubServer.ok();
        });

        // The uploaded avatar and show cover (multipart file parts, stored by the server).
        server.action("upload_avatar", (p, me) -> {
            State.User u = self(me);
            u.avatar = need(p, "upload_avatar");
            u.update_avatar_time = String.valueOf(now());
            return StubServer.ok();
        });
        server.action("upload_cover", (p, me) -> {
            self(me).live_banner = need(p, "upload_cover");
            return StubServer.ok();
        });

        // Withdrawal limits and this month's count.
        server.route("withdraw-time", (p, me) -> {
            State.User u = self(me);
            Map<String, Object> rules = state.table("withdraw_rules").get(0);
            int done = withdrawalsThisMonth(state, u);
            Map<String, Object> answer = StubServer.ok();
            answer.put("JF_TIXIAN", num(rules.get("JF_TIXIAN")));
            answer.put("XNB_TI_MIN", num(rules.get("XNB_TI_MIN")));
            answer.put("XNB_TI_MAX", num(rules.get("XNB_TI_MAX")));
            answer.put("count", String.valueOf(done));
            answer.put("remain", String.valueOf(Math.max(0, num(rules.get("times")) - done)));
            answer.put("tax_rate", State.text(rules.get("tax_rate")));
            return answer;
        });

        // A withdrawal of "amount" yuan from the points: verified identity, bound WeChat and a
        // mobile first (codes 103, 104, 105), then the limits.
        server.route("withdraw", (p, me) -> {
            State.User u = self(me);
            if (u.person_verify != 3) {
                throw new ApiError("103", "请先通过身份认证");
            }
            boolean wechat = false;
            for (State.Oauth oauth : u.oauths) {
                wechat |= "4".equals(oauth.type);
            }
            if (!wechat) {
                throw new ApiError("104", "请先绑定微信");
            }
            if (u.mobile == null || u.mobile.isEmpty()) {
                throw new ApiError("105", "请先绑定手机号");
            }
            Map<String, Object> rules = state.table("withdraw_rules").get(0);
            long perYuan = num(rules.get("JF_TIXIAN"));
            long amount = p.getOrDefault("amount", "").matches("\\d{1,9}") ? Long.parseLong(p.get("amount")) : 0;
            long points = amount * perYuan;
            if (points < num(rules.get("XNB_TI_MIN")) || points > num(rules.get("XNB_TI_MAX"))) {
                throw new ApiError("500", "单次提现金额需在" + num(rules.get("XNB_TI_MIN")) / perYuan + "到"
                        + num(rules.get("XNB_TI_MAX")) / perYuan + "元之间");
            }
            if (withdrawalsThisMonth(state, u) >= num(rules.get("times"))) {
                throw new ApiError("500", "本月提现次数已用完");
            }
            if (u.ticket < points) {
                throw new ApiError("500", "积分不足");
            }
            u.ticket -= points;
            Map<String, Object> row = newRow(state, "withdrawals", u);
            row.put("points", points);
            row.put("amount", String.format("%.2f", amount * (100 - Double.parseDouble(State.text(rules.get("tax_rate")))) / 100));
            row.put("status", 0);
            row.put("created_at", now());
            Map<String, Object> answer = StubServer.ok();
            answer.put("api_msg", "提现申请已提交，请等待审核");
            return answer;
        });

        server.route("withdraw/list", (p, me) -> {
            State.User u = self(me);
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> row : page(newestFirst(rowsOf(state, "withdrawals", u), "created_at"), p)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("status", num(row.get("status")));
                item.put("created_at", State.text(row.get("created_at")));
                item.put("amount", State.text(row.get("amount")));
                data.add(item);
            }
            return with("data", data);
        });

        // Points into coins at the rate users/detail tells as JF_XNB.
        server.route("exchange", (p, me) -> {
            State.User u = self(me);
            long point = p.getOrDefault("point", "").matches("\\d{1,12}") ? Long.parseLong(p.get("point")) : 0;
            if (point <= 0) {
                throw new ApiError("500", "请输入要兑换的积分");
            }
            if (point > u.ticket) {
                throw new ApiError("500", "积分不足");
            }
            u.ticket -= point;
            u.balance += point * state.config.RMB_XNB;
            Map<String, Object> row = newRow(state, "exchanges", u);
            row.put("point", point);
            row.put("coins", point * state.config.RMB_XNB);
            row.put("time", now());
            return StubServer.ok();
        });

        // Recharge: stands in for the payment service, which answers unpaid; nothing is credited.
        server.route("charge/ll/android", (p, me) -> {
            self(me);
            throw new ApiError("500", "支付未完成");
        });

        // Live time from the shows the user ended: today, in total, and between two dates.
        server.route("total_time_today", (p, me) -> with("data", Collections.singletonList(
                Collections.singletonMap("total_time", String.valueOf(liveSeconds(state, self(me),
                        seconds(LocalDate.now()), seconds(LocalDate.now().plusDays(1))))))));
        server.route("live_time_all", (p, me) -> with("data", Collections.singletonList(
                Collections.singletonMap("total_time", String.valueOf(liveSeconds(state, self(me), 0, Long.MAX_VALUE))))));
        server.route("live_anytime", (p, me) -> {
            State.User u = self(me);
            try {
                long from = seconds(LocalDate.parse(need(p, "begin")));
                long to = seconds(LocalDate.parse(need(p, "end")).plusDays(1));
                return with("data", Collections.singletonMap("total_time", String.valueOf(liveSeconds(state, u, from, to))));
            } catch (DateTimeParseException e) {
                throw new ApiError("400", "日期格式有误");
            }
        });

        // Special numbers: the unsold catalogue, the user's own ones, activating one (it becomes
        // the user's number) and renewing one for its price.
        server.route("haoma/list", (p, me) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> haoma : state.table("haomas")) {
                if (state.row("user_haomas", "haoma", State.text(haoma.get("id"))) == null) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    for (String key : new String[]{"id", "haoma", "price", "aging", "aging_unit"}) {
                        item.put(key, State.text(haoma.get(key)));
                    }
                    data.add(item);
                }
            }
            return with("data", data);
        });
        server.route("users/haoma", (p, me) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> row : rowsOf(state, "user_haomas", self(me))) {
                Map<String, Object> haoma = state.row("haomas", "id", State.text(row.get("haoma")));
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("aging", State.text(haoma.get("aging")));
                info.put("aging_unit", State.text(haoma.get("aging_unit")));
                info.put("price", num(haoma.get("price")));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", State.text(row.get("id")));
                item.put("haoma", State.text(haoma.get("haoma")));
                item.put("active", flag(row.get("active")) ? 1 : 0);
                item.put("expiration", dateTime(row.get("expiration")));
                item.put("haoma_info", info);
                data.add(item);
            }
            return with("data", data);
        });
        server.route("users/haoma/active/", (p, me) -> {
            State.User u = self(me);
            Map<String, Object> row = owned(state, "user_haomas", p.get(StubServer.PATH_REST), u, "靓号");
            Map<String, Object> haoma = state.row("haomas", "id", State.text(row.get("haoma")));
            activate(state, "user_haomas", u, row);
            u.haoma = State.text(haoma.get("haoma"));
            return StubServer.ok();
        });
        server.route("haoma/renew/", (p, me) -> {
            State.User u = self(me);
            Map<String, Object> row = owned(state, "user_haomas", p.get(StubServer.PATH_REST), u, "靓号");
            Map<String, Object> haoma = state.row("haomas", "id", State.text(row.get("haoma")));
            long price = num(haoma.get("price"));
            if (price <= 0) {
                throw new ApiError("500", "永久靓号无需续费");
            }
            if (u.balance < price) {
                throw new ApiError("500", "金币不足，请先充值");
            }
            u.balance -= price;
            LocalDateTime from = LocalDateTime.now().isAfter(time(num(row.get("expiration"))))
                    ? LocalDateTime.now() : time(num(row.get("expiration")));
            long aging = num(haoma.get("aging"));
            String unit = State.text(haoma.get("aging_unit"));
            LocalDateTime until = unit.equals("年") ? from.plusYears(aging) : unit.equals("天") ? from.plusDays(aging) : from.plusMonths(aging);
            row.put("expiration", until.atZone(ZoneId.systemDefault()).toEpochSecond());
            return StubServer.ok();
        });

        // The user's mounts, with the name and picture from the catalogue.
        server.route("users/horse", (p, me) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> row : rowsOf(state, "user_horses", self(me))) {
                Map<String, Object> horse = state.row("horses", "id", State.text(row.get("horse")));
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("name", horse == null ? "" : State.text(horse.get("name")));
                info.put("images", horse == null ? "" : State.text(horse.get("images")));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", State.text(row.get("id")));
                item.put("active", flag(row.get("active")) ? 1 : 0);
                item.put("expiration", dateTime(row.get("expiration")));
                item.put("horse_info", info);
                data.add(item);
            }
            return with("data", data);
        });
        server.route("users/horse/active/", (p, me) -> {
            State.User u = self(me);
            Map<String, Object> row = owned(state, "user_horses", p.get(StubServer.PATH_REST), u, "座驾");
            if (dateTime(row.get("expiration")).compareTo(dateTime(now())) < 0) {
                throw new ApiError("500", "座驾已过期");
            }
            activate(state, "user_horses", u, row);
            return StubServer.ok();
        });

        // Daily sign-in: the times signed and the run of days; a sign-in gives 10 experience.
        server.route("see-signin", (p, me) -> {
            State.User u = self(me);
            List<Long> times = new ArrayList<>();
            for (Map<String, Object> row : rowsOf(state, "signins", u)) {
                times.add(num(row.get("time")));
            }
            Map<String, Object> answer = with("usersign_time", times);
            answer.put("continue_days", signRun(times));
            return answer;
        });
        server.route("signin", (p, me) -> {
            State.User u = self(me);
            if (signedOn(state, u, LocalDate.now())) {
                throw new ApiError("500", "今天已经签到过了");
            }
            newRow(state, "signins", u).put("time", now());
            u.exp += 10;
            for (Map<String, String> level : state.levels) {
                if (u.exp >= Long.parseLong(level.get("min")) && Long.parseLong(level.get("id")) > Long.parseLong(u.rank_id)) {
                    u.rank_id = level.get("id");
                }
            }
            return with("message", "签到成功，经验+10");
        });

        // Daily tasks: done from today's sign-in, gifts sent and live time; the reward is coins.
        server.route("task/list", (p, me) -> {
            State.User u = self(me);
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> task : state.table("tasks")) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", State.text(task.get("id")));
                item.put("name", State.text(task.get("name")));
                item.put("content", State.text(task.get("content")));
                item.put("reward", num(task.get("reward")) + "金币");
                item.put("status", taskStatus(state, u, task));
                data.add(item);
            }
            return with("data", data);
        });
        server.route("task/ling", (p, me) -> {
            State.User u = self(me);
            Map<String, Object> task = state.row("tasks", "id", need(p, "id"));
            if (task == null) {
                throw new ApiError("404", "任务不存在");
            }
            int status = taskStatus(state, u, task);
            if (status != 1) {
                throw new ApiError("500", status == 2 ? "奖励已领取" : "任务尚未完成");
            }
            u.balance += num(task.get("reward"));
            Map<String, Object> claim = newRow(state, "task_claims", u);
            claim.put("task", State.text(task.get("id")));
            claim.put("time", now());
            return StubServer.ok();
        });

        // The help rows, but for the pages opened elsewhere (clause, contact).
        server.route("help/list", (p, me) -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> help : state.table("helps")) {
                if (help.get("page") != null) {
                    continue;
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", State.text(help.get("id")));
                item.put("title", State.text(help.get("title")));
                data.add(item);
            }
            return with("data", data);
        });

        // Identity verification with the SMS code sent to "phone" (as "token"); the material
        // waits for review (person_verify 2).
        server.route("userVerify", (p, me) -> {
            State.User u = self(me);
            String phone = need(p, "phone");
            for (String key : new String[]{"name", "id_card_no", "job_desc"}) {
                need(p, key);
            }
            if (p.get("id_hand_pic") == null || p.get("id_pic") == null) {
                throw new ApiError("500", "请上传证件照片");
            }
            if (!state.consumeCode(phone, p.get("token"))) {
                throw new ApiError("500", "验证码错误");
            }
            if (u.person_verify == 2 || u.person_verify == 3) {
                throw new ApiError("500", u.person_verify == 2 ? "认证资料审核中" : "已通过身份认证");
            }
            Map<String, Object> row = newRow(state, "verifications", u);
            for (String key : new String[]{"name", "phone", "id_card_no", "job_desc", "id_hand_pic", "id_pic"}) {
                row.put(key, p.get(key));
            }
            row.put("time", now());
            u.person_verify = 2;
            return StubServer.ok();
        });
        // ---- end of the Me tab

        ProfileEndpoints.register(server);
    }

    /** Helpers of the Me tab endpoints. */
    static final class Me {

        static State.User self(State.User me) {
            if (me == null) {
                throw new ApiError("598", "请重新登录");
            }
            return me;
        }

        static String need(Map<String, String> params, String key) {
            String value = params.get(key);
            if (value == null || value.isEmpty()) {
                throw new ApiError("400", "缺少参数 " + key);
            }
            return value;
        }

        static Map<String, Object> with(String key, Object value) {
            Map<String, Object> answer = StubServer.ok();
            answer.put(key, value);
            return answer;
        }

        /** A JSON value as a whole number; 0 when absent or not a number. */
        static long num(Object value) {
            String text = State.text(value);
            try {
                return text == null ? 0 : (long) Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        static boolean flag(Object value) {
            return "1".equals(State.text(value)) || "true".equals(State.text(value));
        }

        static long now() {
            return System.currentTimeMillis() / 1000;
        }

        static long seconds(LocalDate day) {
            return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        }

        static LocalDateTime time(long seconds) {
            return LocalDateTime.ofEpochSecond(seconds, 0, ZoneId.systemDefault().getRules().getOffset(
                    java.time.Instant.ofEpochSecond(seconds)));
        }

        /** "yyyy-MM-dd HH:mm:ss" from epoch seconds, or the text as stored. */
        static String dateTime(Object value) {
            String text = State.text(value);
            if (text == null || !text.matches("\\d+(\\.\\d+)?")) {
                return text == null ? "" : text;
            }
            return time(num(value)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }

        /** The slice asked for by "page" (from 0) and "num". */
        static <T> List<T> page(List<T> all, Map<String, String> p) {
            int num = p.getOrDefault("num", "").matches("\\d{1,4}") ? Integer.parseInt(p.get("num")) : 15;
            int page = p.getOrDefault("page", "").matches("\\d{1,6}") ? Integer.parseInt(p.get("page")) : 0;
            int from = Math.min(all.size(), page * num);
            return all.subList(from, Math.min(all.size(), from + num));
        }

        static List<Map<String, Object>> rowsOf(State state, String table, State.User u) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : state.table(table)) {
                if (u.id.equals(State.text(row.get("user")))) {
                    rows.add(row);
                }
            }
            return rows;
        }

        static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows, String field) {
            rows.sort((a, b) -> Long.compare(num(b.get(field)), num(a.get(field))));
            return rows;
        }

        static Map<String, Object> newRow(State state, String table, State.User u) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(state.nextId(table)));
            row.put("user", u.id);
            state.table(table).add(row);
            return row;
        }

        /** The user's row of that id, or a refusal naming the thing. */
        static Map<String, Object> owned(State state, String table, String id, State.User u, String what) {
            Map<String, Object> row = state.row(table, "id", id);
            if (row == null || !u.id.equals(State.text(row.get("user")))) {
                throw new ApiError("404", "没有这个" + what);
            }
            return row;
        }

        /** Makes the row the user's only active one in the table. */
        static void activate(State state, String table, State.User u, Map<String, Object> row) {
            for (Map<String, Object> other : rowsOf(state, table, u)) {
                other.put("active", 0);
            }
            row.put("active", 1);
        }

        static int withdrawalsThisMonth(State state, State.User u) {
            int count = 0;
            for (Map<String, Object> row : rowsOf(state, "withdrawals", u)) {
                count += num(row.get("created_at")) >= seconds(LocalDate.now().withDayOfMonth(1)) ? 1 : 0;
            }
            return count;
        }

        /** Seconds of the user's shows inside [from, to); a show not ended counts up to now. */
        static long liveSeconds(State state, State.User u, long from, long to) {
            long total = 0;
            for (Map<String, Object> show : rowsOf(state, "shows", u)) {
                long end = show.get("end") == null ? now() : num(show.get("end"));
                total += Math.max(0, Math.min(end, to) - Math.max(num(show.get("start")), from));
            }
            return total;
        }

        static boolean signedOn(State state, State.User u, LocalDate day) {
            for (Map<String, Object> row : rowsOf(state, "signins", u)) {
                if (time(num(row.get("time"))).toLocalDate().equals(day)) {
                    return true;
                }
            }
            return false;
        }

        /** Days signed in a row, ending today or, before today's sign-in, yesterday. */
        static int signRun(List<Long> times) {
            List<LocalDate> days = new ArrayList<>();
            for (long t : times) {
                days.add(time(t).toLocalDate());
            }
            LocalDate day = days.contains(LocalDate.now()) ? LocalDate.now() : LocalDate.now().minusDays(1);
            int run = 0;
            while (days.contains(day)) {
                run++;
                day = day.minusDays(1);
            }
            return run;
        }

        /** 0 not done, 1 done with the reward waiting, 2 reward taken today. */
        static int taskStatus(State state, State.User u, Map<String, Object> task) {
            long today = seconds(LocalDate.now());
            for (Map<String, Object> claim : rowsOf(state, "task_claims", u)) {
                if (State.text(task.get("id")).equals(State.text(claim.get("task"))) && num(claim.get("time")) >= today) {
                    return 2;
                }
            }
            long progress = 0;
            switch (State.text(task.get("kind"))) {
                case "signin":
                    progress = signedOn(state, u, LocalDate.now()) ? 1 : 0;
                    break;
                case "gift":
                    for (Map<String, Object> gift : state.table("gift_records")) {
                        if (u.id.equals(State.text(gift.get("from"))) && num(gift.get("time")) >= today) {
                            progress += num(gift.get("coins"));
                        }
                    }
                    break;
                case "live":
                    progress = liveSeconds(state, u, today, today + 86400);
                    break;
            }
            return progress >= num(task.get("target")) ? 1 : 0;
        }
    }
}
