// Part of the stand-in for the app's backend: the JSON API endpoints (start-up config and accounts).
package stubserver;

import stubserver.StubServer.ApiError;

import java.util.Map;
import java.util.Random;

/**
 * Registers every endpoint group on the server, then adds the start-up config and account routes,
 * all sharing the server's State. Each login path (password, code bind, platform account) ends in
 * loggedIn, which issues a fresh token. A verification code made by users/code is checked by
 * state.consumeCode in users/bind and users/reset-pwd. Failures are thrown as ApiError with a
 * status string and message; need raises the 400 for a missing parameter.
 */
final class Endpoints {

    private static final Random RANDOM = new Random();

    private Endpoints() {
    }

    static void register(StubServer server) {
        LiveEndpoints.register(server);
        RoomEndpoints.register(server);
        PostEndpoints.register(server);
        UserEndpoints.register(server);
        final State state = server.state;

        server.route("config", (p, me) -> {
            Map<String, Object> answer = StubServer.ok();
            answer.put("config", state.config);
            answer.put("data", state.levels);
            return answer;
        });

        server.route("users/detail/", (p, me) -> {
            State.User user = state.userById(p.get(StubServer.PATH_REST));
            if (user == null) {
                throw new ApiError("404", "用户不存在");
            }
            Map<String, Object> answer = StubServer.ok();
            answer.putAll(state.userDetail(user, me));
            return answer;
        });

        server.route("users/code", (p, me) -> {
            String mobile = need(p, "mobile");
            // nextInt(1000000) gives 0..999999 and %06d pads to six digits, so 4271 becomes
            // "004271".
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            // The same code goes into both sentCodes and pendingCodes; the later checks go through
            // consumeCode.
            state.sentCodes.put(mobile, code);
            state.pendingCodes.put(mobile, code);
            return StubServer.ok();
        });

        server.route("users/login", (p, me) -> {
            State.User user = state.userByMobile(need(p, "username"));
            // An unknown mobile and a wrong password give the same error.
            if (user == null || !need(p, "password").equals(user.password)) {
                throw new ApiError("500", "用户名或密码错误");
            }
            return loggedIn(state, user);
        });

        server.route("users/bind", (p, me) -> {
            // A signed-in request with a type goes to the platform binding; anything else is a
            // mobile bind that may register a user.
            if (p.get("type") != null && me != null) {
                return ProfileEndpoints.bind(state, p, me);
            }
            String mobile = need(p, "mobile");
            if (!state.consumeCode(mobile, need(p, "code"))) {
                throw new ApiError("500", "验证码错误");
            }
            State.User user = state.userByMobile(mobile);
            if (user == null) {
                // The default name uses the last four characters of the mobile, so "13800001234"
                // gives "用户1234"; Math.max keeps a shorter mobile such as "12" whole.
                user = state.addUser("用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
                user.mobile = mobile;
                // Read with get rather than need, so the password may be null here.
                user.password = p.get("password");
            }
            return loggedIn(state, user);
        });

        server.route("users/reset-pwd", (p, me) -> {
            String mobile = need(p, "mobile");
            String password = need(p, "password");
            State.User user = state.userByMobile(mobile);
            if (user == null) {
                throw new ApiError("500", "该手机号未注册");
            }
            // The user is looked up before the code is checked, so an unregistered mobile fails
            // without reaching consumeCode.
            if (!state.consumeCode(mobile, need(p, "code"))) {
                throw new ApiError("500", "验证码错误");
            }
            user.password = password;
            return StubServer.ok();
        });

        server.route("users/oauth", (p, me) -> {
            String type = need(p, "type");
            String externalUid = need(p, "external_uid");
            // The first user holding an oauth entry with this type and external uid is logged in;
            // otherwise a new user is made.
            for (State.User user : state.users) {
                for (State.Oauth oauth : user.oauths) {
                    if (oauth.type.equals(type) && oauth.external_uid.equals(externalUid)) {
                        return loggedIn(state, user);
                    }
                }
            }
            String name = p.get("external_name");
            State.User user = state.addUser(name == null || name.isEmpty() ? "用户" + externalUid : name);
            if (p.get("avatar") != null && !p.get("avatar").isEmpty()) {
                user.avatar = p.get("avatar");
            }
            String gender = p.get("gender");
            // Only 1 to 9 digits are parsed, so parseInt cannot overflow; "1" gives 1, while "男"
            // or "m" gives 0.
            user.gender = gender != null && gender.matches("\\d{1,9}") ? Integer.parseInt(gender) : 0;
            State.Oauth oauth = new State.Oauth();
            oauth.type = type;
            oauth.external_uid = externalUid;
            user.oauths.add(oauth);
            return loggedIn(state, user);
        });
    }

    /** The answer to every successful login: a new token plus the user. */
    private static Map<String, Object> loggedIn(State state, State.User user) {
        Map<String, Object> answer = StubServer.ok();
        answer.put("token", state.newToken(user));
        answer.put("user", state.userJson(user));
        return answer;
    }

    /**
     * An empty value counts as missing and raises a 400 naming the key.
     */
    private static String need(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null || value.isEmpty()) {
            throw new ApiError("400", "缺少参数 " + key);
        }
        return value;
    }
}
