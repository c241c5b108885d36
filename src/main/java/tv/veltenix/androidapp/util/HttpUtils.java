package tv.veltenix.androidapp.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import library.mlibrary.util.okhttp.ProgressListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.UserInfo;

/**
 * The app's HTTP client over OkHttp. interfaceapi(path) calls the API at NetConfig.HOST with the
 * signed-in user's token; url(address) calls any address as given. Answers reach the listener on
 * the main thread.
 */
public class HttpUtils {
    private static HttpUtils sInstance;
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtils();
        }
        return sInstance;
    }

    public HttpRequest interfaceapi(String path) {
        return new HttpRequest(NetConfig.HOST + NetConfig.version + path, true);
    }

    public HttpRequest url(String url) {
        return new HttpRequest(url, false);
    }

    /**
     * A download call for the caller to execute.
     */
    public Call loadFile(String url, ProgressListener listener, String tag) {
        return mClient.newCall(new Request.Builder().url(url).tag(tag).build());
    }

    /**
     * Downloads url and hands the bytes to listener.onHttpSuccess(byte[]).
     */
    public void loadFile(String url, final HttpListener listener) {
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postException(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final byte[] bytes = response.body().bytes();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onHttpSuccess(bytes);
                        }
                    });
                } catch (IOException e) {
                    postException(listener, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void postException(final HttpListener listener, final Throwable e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onException(e);
            }
        });
    }

    /**
     * One request: its address, its parameters and how it is sent.
     */
    public class HttpRequest {
        private final String mUrl;
        private final boolean mWithToken;
        private RequestParam mParams = new RequestParam();

        HttpRequest(String url, boolean withToken) {
            mUrl = url;
            mWithToken = withToken;
        }

        public HttpRequest params(RequestParam params) {
            mParams = params;
            return this;
        }

        /**
         * The parameters, with the signed-in user's token for API calls that do not carry one.
         */
        private ArrayList<Object[]> entries() {
            ArrayList<Object[]> entries = new ArrayList<Object[]>(mParams.mEntries);
            UserInfo user = App.getApp() == null ? null : App.getApp().getUserInfo();
            if (mWithToken && user != null && user.getToken() != null && !mParams.has("token")) {
                entries.add(new Object[]{"token", user.getToken()});
            }
            return entries;
        }

        public void executeGet(HttpListener listener) {
            HttpUrl.Builder url = HttpUrl.parse(mUrl).newBuilder();
            for (Object[] entry : entries()) {
                url.addQueryParameter((String) entry[0], String.valueOf(entry[1]));
            }
            execute(new Request.Builder().url(url.build()).build(), listener);
        }

        public void executePost(HttpListener listener) {
            ArrayList<Object[]> entries = entries();
            RequestBody body;
            if (mParams.hasFile()) {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Object[] entry : entries) {
                    if (entry[1] instanceof File) {
                        File file = (File) entry[1];
                        multipart.addFormDataPart((String) entry[0], file.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    } else {
                        multipart.addFormDataPart((String) entry[0], String.valueOf(entry[1]));
                    }
                }
                body = multipart.build();
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Object[] entry : entries) {
                    form.add((String) entry[0], String.valueOf(entry[1]));
                }
                body = form.build();
            }
            execute(new Request.Builder().url(mUrl).post(body).build(), listener);
        }

        private void execute(Request request, final HttpListener listener) {
            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    postException(listener, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        final String body = response.body().string();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onHttpSuccess(body);
                            }
                        });
                    } catch (IOException e) {
                        postException(listener, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Request parameters in the order added; a File value is sent as an upload.
     */
    public static class RequestParam {
        private final ArrayList<Object[]> mEntries = new ArrayList<Object[]>();

        public void add(String key, String value) {
            mEntries.add(new Object[]{key, value == null ? "" : value});
        }

        public void add(String key, File file) {
            mEntries.add(new Object[]{key, file});
        }

        /**
         * The action of a call to the iumobile index.php interface.
         */
        public void action(String action) {
            add("action", action);
        }

        private boolean has(String key) {
            for (Object[] entry : mEntries) {
                if (entry[0].equals(key)) {
                    return true;
                }
            }
            return false;
        }

        private boolean hasFile() {
            for (Object[] entry : mEntries) {
                if (entry[1] instanceof File) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Answers of a request; override what is needed.
     */
    public static class HttpListener {

        public void onException(Throwable e) {
        }

        public void onHttpSuccess(String result) {
        }

        public void onHttpSuccess(byte[] data) {
        }
    }
}
