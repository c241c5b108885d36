/*
 * Runs HttpUtils requests against the stub server and checks what the server receives. echoServer
 * adds an "echo" route that answers with the parameters it was given. call runs one request by GET
 * or POST, waits up to 5 s for either listener callback, and returns the body text, or null if
 * onException fired. The tests then look for the token and the parameters in the echoed JSON.
 */
package tv.veltenix.androidapp.util;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.entity.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules every API call rests on: token, parameters, methods and failures. */
@RunWith(HostRunner.class)
public class HttpUtilsTest {

    /** Echoes the parameters the server received, as {api_code, params}. */
    private StubServer echoServer() {
        StubServer server = Host.server();
        server.route("echo", (params, me) -> {
            Map<String, Object> result = StubServer.ok();
            result.put("params", new HashMap<String, String>(params));
            return result;
        });
        return server;
    }

    private String call(HttpUtils.HttpRequest request, boolean post) {
        // Holds either the body String or the Throwable, so any non-null value means one of the
        // two callbacks has run.
        final AtomicReference<Object> answer = new AtomicReference<Object>();
        HttpUtils.HttpListener listener = new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                answer.set(result);
            }

            @Override
            public void onException(Throwable e) {
                answer.set(e);
            }
        };
        if (post) {
            request.executePost(listener);
        } else {
            request.executeGet(listener);
        }
        assertTrue(Host.waitFor(() -> answer.get() != null, 5000));
        // A Throwable becomes null here, which is the value failuresReachOnException asserts on.
        return answer.get() instanceof String ? (String) answer.get() : null;
    }

    @Test
    public void apiCallsCarryTheSignedInTokenAndParameters() {
        StubServer server = echoServer();
        UserInfo user = new UserInfo();
        user.setToken("tok-1");
        App.getApp().setUserInfo(user);
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The space, ampersand and Chinese characters check that the value arrives unchanged by
        // both GET and POST.
        params.add("name", "小 美&1");
        String get = call(HttpUtils.getInstance().interfaceapi("echo?").params(params), false);
        assertTrue(get, get.contains("\"token\":\"tok-1\"") && get.contains("\"name\":\"小 美&1\""));
        String post = call(HttpUtils.getInstance().interfaceapi("echo?").params(params), true);
        assertTrue(post, post.contains("\"token\":\"tok-1\"") && post.contains("\"name\":\"小 美&1\""));

        HttpUtils.RequestParam own = new HttpUtils.RequestParam();
        // When the parameters already hold a token, that given token must be echoed, not the
        // signed-in tok-1.
        own.add("token", "given");
        String given = call(HttpUtils.getInstance().interfaceapi("echo?").params(own), false);
        assertTrue(given, given.contains("\"token\":\"given\""));

        // url(...) sends to the full address as it is: the a=1 query arrives and no token is added
        // at all.
        String plain = call(HttpUtils.getInstance().url("http://127.0.0.1:" + server.port + "/echo?a=1"), false);
        assertTrue(plain, plain.contains("\"a\":\"1\"") && !plain.contains("token"));
    }

    @Test
    public void failuresReachOnException() {
        Host.server();
        // An unknown API path and a connection to port 1 must both end in onException, so call
        // returns null.
        assertEquals(null, call(HttpUtils.getInstance().interfaceapi("no/such/path?"), false));
        assertEquals(null, call(HttpUtils.getInstance().url("http://127.0.0.1:1/"), false));
    }
}
