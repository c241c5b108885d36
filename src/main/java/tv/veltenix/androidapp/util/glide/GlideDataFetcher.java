/*
 * Feeds Glide an InputStream for one URL by running a blocking OkHttp Call from HttpUtils.
 * loadData executes the call and keeps the body stream, and cleanup closes that stream and cancels
 * the call. cancel only sets a flag, which loadData checks after the response arrives.
 */
package tv.veltenix.androidapp.util.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;

import library.mlibrary.util.log.LogDebug;
import library.mlibrary.util.okhttp.ProgressListener;

import okhttp3.Call;
import okhttp3.Response;

import tv.veltenix.androidapp.util.HttpUtils;

public class GlideDataFetcher implements DataFetcher<InputStream>{

    private String url;
    private Call mCall;
    private boolean isCancelled;
    /**
     * Kept in a field so cleanup can close the body stream that loadData handed to Glide.
     */
    private InputStream stream;
    public GlideDataFetcher(String url){
        this.url=url;
    }
    @Override
    public InputStream loadData(Priority priority) throws Exception {
        try {
            mCall= HttpUtils.getInstance().loadFile(url, new ProgressListener(), "");
            Response response=mCall.execute();
            // A cancel that arrives while execute() is blocked is seen only here, after the
            // response returns; the response is then closed and the result is null.
            if(isCancelled) {
                response.body().close();
                return null;
            }
            if (response.isSuccessful()) {
                stream = response.body().byteStream();
            } else {
                response.body().close();
                // The body is closed before throwing so a failed reply does not hold its
                // connection.
                throw new IOException("Unexpected code " + response);
            }
        } catch (IOException e) {
            LogDebug.e(e);
            // Rethrown after logging so Glide still sees the load as failed.
            throw e;
        }
        return stream;
    }

    @Override
    public void cleanup() {
        if(stream!=null) {
            try {
                stream.close();
                stream=null;
            }catch (IOException e){
                stream=null;
            }
        }
        if(mCall!=null){
            mCall.cancel();
        }
    }

    @Override
    public String getId() {
        // The URL alone serves as Glide's id for this data.
        return url;
    }

    @Override
    public void cancel() {
        isCancelled=true;
    }
}
