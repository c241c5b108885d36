/*
 * Sends the app's HTTP traffic through one shared OkHttpClient held by a lazily created singleton.
 * Callers build an HttpRequest from interfaceapi or url, optionally attach a RequestParam, then
 * call executeGet or executePost; the call runs on OkHttp's worker threads and its answer, failure
 * and progress reports are posted through one main-looper Handler to an HttpListener. GET puts
 * parameters in the query string; POST sends a url-encoded form, or multipart when any value is a
 * File, wrapped in ProgressBody for upload progress. The loadFile variants fetch raw bytes,
 * asynchronously to a listener or synchronously into a file, both through the shared copy loop.
 */
package tv.veltenix.androidapp.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import library.mlibrary.util.log.LogDebug;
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
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.UserInfo;

/**
 * The app's HTTP client over OkHttp. interfaceapi(path) calls the API at NetConfig.HOST with the
 * signed-in user's token; url(address) calls any address as given. Answers reach the listener on
 * the main thread.
 */
public class HttpUtils {
    /**
     * Created on the first getInstance call, under that method's lock.
     */
    private static HttpUtils sInstance;
    /**
     * Shared by every request so they use one connection pool and dispatcher; a connect over 15 s
     * or a read pause over 30 s fails the call with an IOException that reaches onException.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Bound to the main looper, so every Runnable posted through it runs on the UI thread
     * whichever OkHttp thread posted it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized HttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtils();
        }
        return sInstance;
    }

    /**
     * Host, version and path are joined as plain text with nothing inserted between them; true
     * makes the request add the signed-in user's token.
     */
    public HttpRequest interfaceapi(String path) {
        return new HttpRequest(NetConfig.HOST + NetConfig.version + path, true);
    }

    /**
     * false: no token is ever added to these requests.
     */
    public HttpRequest url(String url) {
        return new HttpRequest(url, false);
    }

    /**
     * A download call for the caller to execute.
     */
    public Call loadFile(String url, ProgressListener listener, String tag) {
        // The tag is set on the Request, so the caller can match this call later, for example when
        // cancelling.
        return mClient.newCall(new Request.Builder().url(url).tag(tag).build());
    }

    /**
     * Downloads url, telling listener.onResponseProgress while it reads, and hands the bytes to
     * listener.onHttpSuccess(byte[]).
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
                    // A non-2xx status becomes an IOException so it takes the same onException
                    // path as a network failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // copy reports from the OkHttp thread; each report is reposted to the main
                    // thread, and the Handler keeps them in read order.
                    copy(response, out, new ProgressListener() {
                        @Override
                        public void onProgress(final long progress, final long total, final boolean done) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onResponseProgress(progress, total, done);
                                }
                            });
                        }
                    });
                    // The whole body is held in memory before onHttpSuccess(byte[]) is called.
                    final byte[] bytes = out.toByteArray();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onHttpSuccess(bytes);
                        }
                    });
                } catch (IOException e) {
                    postException(listener, e);
                } finally {
                    // Closing returns the connection to the pool whether the copy succeeded or
                    // threw.
                    response.close();
                }
            }
        });
    }

    /**
     * Downloads url into the file at path on the calling thread (not the main one); listener
     * (may be null) hears the bytes as they are read. Null when the download failed, and then
     * no partial file is left.
     */
    public ExecuteResponse loadFile(String url, String path, ProgressListener listener) {
        File file = new File(path);
        Response response = null;
        try {
            response = mClient.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // getParentFile is null for a path with no directory part, and then no directory is
            // made.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            // The inner finally closes the file before the outer catch may delete it.
            try {
                copy(response, out, listener);
            } finally {
                out.close();
            }
            return new ExecuteResponse(file);
        } catch (Exception e) {
            LogDebug.e(e);
            // Removes the partial or empty file; delete just returns false if it was never
            // created.
            file.delete();
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * loadFile(url, path, listener) telling only whether the file was saved.
     */
    public boolean executeLoad(String url, String path, ProgressListener listener) {
        return loadFile(url, path, listener) != null;
    }

    /**
     * Copies the body to out, reporting each chunk read to listener (may be null).
     */
    private static void copy(Response response, OutputStream out, ProgressListener listener) throws IOException {
        // contentLength is -1 when the server sends no length, so total is -1 in every report
        // then.
        long total = response.body().contentLength();
        InputStream in = response.body().byteStream();
        byte[] buffer = new byte[8192];
        long read = 0;
        int n;
        // If reads return 8192, 8192 and 3616 bytes of a 20,000-byte body, listener gets 8192,
        // 16384 and 20000 with done false, then 20000 once more with done true.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            read += n;
            if (listener != null) {
                listener.onProgress(read, total, false);
            }
        }
        if (listener != null) {
            listener.onProgress(read, total, true);
        }
    }

    /**
     * Whether an answer reports success: api_code "200", or code 200 for the iumobile interface.
     */
    public static boolean isSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // optString gives "" for a missing key, so the code may sit under either key; text
            // that is not a JSON object throws and counts as failure.
            return NetConfig.CODE_SUCCESS.equals(json.optString("api_code")) || NetConfig.CODE_SUCCESS.equals(json.optString("code"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Failures of every asynchronous path reach the listener on the main thread through here.
     */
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
        /**
         * Starts empty, so a request without params() sends only the token, if any.
         */
        private RequestParam mParams = new RequestParam();

        HttpRequest(String url, boolean withToken) {
            mUrl = url;
            mWithToken = withToken;
        }

        /**
         * Replaces rather than merges; the RequestParam is read at send time, so entries added
         * after this call still go out.
         */
        public HttpRequest params(RequestParam params) {
            mParams = params;
            return this;
        }

        /**
         * The parameters, with the signed-in user's token for API calls that do not carry one.
         */
        private ArrayList<Object[]> entries() {
            // A copy, so the added token never enters the caller's RequestParam and sending twice
            // does not add it twice.
            ArrayList<Object[]> entries = new ArrayList<Object[]>(mParams.mEntries);
            UserInfo user = App.getApp() == null ? null : App.getApp().getUserInfo();
            // A caller-supplied "token" takes precedence: the user's token is appended only when
            // none is present.
            if (mWithToken && user != null && user.getToken() != null && !mParams.has("token")) {
                entries.add(new Object[]{"token", user.getToken()});
            }
            return entries;
        }

        public void executeGet(HttpListener listener) {
            // HttpUrl.parse gives null for an address it cannot read, and the call then throws on
            // the calling thread instead of reaching onException.
            HttpUrl.Builder url = HttpUrl.parse(mUrl).newBuilder();
            for (Object[] entry : entries()) {
                // String.valueOf turns a File value into its path text, so GET never uploads a
                // file.
                url.addQueryParameter((String) entry[0], String.valueOf(entry[1]));
            }
            execute(new Request.Builder().url(url.build()).build(), listener);
        }

        public void executePost(HttpListener listener) {
            ArrayList<Object[]> entries = entries();
            RequestBody body;
            // One File anywhere switches the whole body to multipart/form-data; otherwise it is a
            // url-encoded form.
            if (mParams.hasFile()) {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Object[] entry : entries) {
                    if (entry[1] instanceof File) {
                        File file = (File) entry[1];
                        // Sent under the file's own name with a generic binary type; OkHttp reads
                        // the file when the body is written, not here.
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
            // A form carrying its own "token" (an SMS code, a platform token) names the signed-in
            // user in the address instead.
            HttpUrl.Builder url = HttpUrl.parse(mUrl).newBuilder();
            UserInfo user = App.getApp() == null ? null : App.getApp().getUserInfo();
            // With entries(), this sends the user's token once per request: in the body when the
            // form has no "token", in the query when it has one.
            if (mWithToken && user != null && user.getToken() != null && mParams.has("token")) {
                url.addQueryParameter("token", user.getToken());
            }
            // ProgressBody adds upload progress; GET sends no body, so it never reports
            // onRequestProgress.
            execute(new Request.Builder().url(url.build()).post(new ProgressBody(body, listener)).build(), listener);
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
                        // string() reads the whole body on the worker thread, so the main thread
                        // receives only the finished text.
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
     * A request body that tells listener.onRequestProgress (on the main thread) as it is sent, at
     * most once for each hundredth of it.
     */
    private class ProgressBody extends RequestBody {
        private final RequestBody mBody;
        private final HttpListener mListener;

        ProgressBody(RequestBody body, HttpListener listener) {
            mBody = body;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once before writing; -1 means the length is unknown.
            final long total = contentLength();
            // Every byte the body writes passes through this counting sink; the buffer sends it on
            // in chunks, so counts grow per flushed chunk.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long mWritten;
                private long mReported = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    mWritten += byteCount;
                    final long written = mWritten;
                    final boolean done = written == total;
                    // With total 10,000 and writes of 60 bytes, the first report comes at 120,
                    // since (120 + 1) * 100 >= 10,000, then after each further 100 or more bytes;
                    // the final write always reports, and an unknown total reports every write
                    // with done never true.
                    if (done || total <= 0 || (written - mReported) * 100 >= total) {
                        mReported = written;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onRequestProgress(written, total, done);
                            }
                        });
                    }
                }
            });
            mBody.writeTo(counting);
            // Pushes the last buffered bytes through the counter to the real sink; without it they
            // and the done report would be held back.
            counting.flush();
        }
    }

    /**
     * A file saved by loadFile(url, path, listener).
     */
    public static class ExecuteResponse {
        private final File mFile;

        ExecuteResponse(File file) {
            mFile = file;
        }

        public File getFile() {
            return mFile;
        }
    }

    /**
     * Request parameters in the order added; a File value is sent as an upload.
     */
    public static class RequestParam {
        private final ArrayList<Object[]> mEntries = new ArrayList<Object[]>();

        public void add(String key, String value) {
            // A null value is sent as an empty string, so the key still appears.
            mEntries.add(new Object[]{key, value == null ? "" : value});
        }

        public void add(String key, File file) {
            // Any File entry makes executePost build a multipart body.
            mEntries.add(new Object[]{key, file});
        }

        /**
         * The action of a call to the iumobile index.php interface.
         */
        public void action(String action) {
            add("action", action);
        }

        /**
         * Duplicate keys are all sent; this only tells whether one exists.
         */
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

        /**
         * Bytes of the request sent so far, for uploads.
         */
        public void onRequestProgress(long progress, long total, boolean done) {
        }

        /**
         * Bytes of the answer read so far, for downloads.
         */
        public void onResponseProgress(long progress, long total, boolean done) {
        }
    }
}
