/*
 * Lets the user add text and an optional tag to a recorded video clip, uploads the clip to an OSS
 * bucket, and then posts the entry to the app's server. The clip's path arrives in the launching
 * intent; afterOnCreate draws a thumbnail from it and starts loading the tag list. Submitting runs
 * upLoad, whose asynchronous put calls publish on success. publish sends the text, the chosen tag
 * id and the uploaded file's name. On an accepted reply it posts a NotifyGoodEntity with TAG_ADD
 * on the EventBus and closes the screen. The fetched tags feed the tag dialog; if loading them
 * fails, the tag button is hidden.
 */
package tv.veltenix.androidapp.module.found.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.event.NotifyGoodEntity;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.home.HomeTagsResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.view.activity.VideoPlayActivity;
import tv.veltenix.androidapp.view.dialog.DynamicTagChooseDialog;

public class PublishVideoActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;
    @Inject(R.id.iv_preview)
    private ImageView iv_preview;
    @Inject(R.id.et_text)
    private EditText et_text;
    @Inject(R.id.tv_tag)
    private TextView tv_tag;
    /**
     * Frame decoded from the clip. It is kept so onDestroy can recycle it, and getVideoThumbnail
     * returns it.
     */
    private Bitmap mPreview;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_publishvideo);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_preview.setOnClickListener(this);
        tv_tag.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_submit:
                upLoad();
                break;

            case R.id.tv_tag:
                showTagChoose();
                break;
            case R.id.iv_preview:
                // Opens the clip for playback, passing the same local path under the "videopath"
                // key.
                Intent i = new Intent(this, VideoPlayActivity.class);
                i.putExtra("videopath", mFilePath);
                startActivity(i);
                break;
        }
    }

    /**
     * Local path of the clip, set in onGetIntent and read for the thumbnail, the preview player
     * and the upload.
     */
    private String mFilePath;

    @Override
    protected void onGetIntent(Intent intent) {
        // The recorder passes the video's file path under the "picpath" key.
        mFilePath = intent.getStringExtra("picpath");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Without a path no thumbnail is drawn, but the tag list is still requested.
        if (!CommonUtil.isEmpty(mFilePath)) {
            iv_preview.setImageBitmap(getVideoThumbnail(mFilePath));
        }
        getTags();
    }

    /**
     * Decodes one frame with MediaMetadataRetriever; getFrameAtTime with no argument lets the
     * retriever pick the frame. A bad path or unreadable file throws, and the exception is
     * swallowed, so mPreview is returned as it stood (null on the first call). The retriever is
     * released in finally on every path.
     */
    private Bitmap getVideoThumbnail(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            mPreview = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        return mPreview;
    }

    @Override
    protected void onDestroy() {
        // Frees the thumbnail's pixel memory when the screen goes. The null check covers a missing
        // path or a failed decode.
        if (mPreview != null) {
            mPreview.recycle();
            mPreview = null;
        }
        super.onDestroy();
    }

    /**
     * Checks the form, then starts an asynchronous put of the clip. publish runs only from the
     * put's success callback, so the server entry is never created before the file is stored.
     * Empty text or a missing path shows a toast and returns before any network work.
     */
    private void upLoad() {
        hideSoftInput();
        // Stored in the public field text; publish reads the edit box again before sending.
        text = et_text.getText().toString();
        if (CommonUtil.isEmpty(text)) {
            showToastShort("请输入动态内容");
            return;
        }
        // Opened without a path there is no clip to upload.
        if (CommonUtil.isEmpty(mFilePath)) {
            showToastShort("请先录制视频");
            return;
        }
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        // A new OSS client is built on each submit, against the host in NetConfig.ALIYUNHOST.
        OSS oss = new OSSClient(getApplicationContext(), NetConfig.ALIYUNHOST, credentialProvider);
        File file = new File(mFilePath);
        // The object key ends with the local file name, and publish sends that same name as
        // video_address, so the two must stay in step.
        mTempName = file.getName();
        // Bucket "lgwz", with the key under static_data/uploaddata/photo3/. Uploading a file with
        // the same name targets the same key.
        PutObjectRequest put = new PutObjectRequest("lgwz", "static_data/uploaddata/photo3/" + mTempName, mFilePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                // Percentage as a float, cut to five characters. For example, 3 of 7 bytes gives
                // 42.857143, shown as "42.85"; 1 of 2 gives "50.0", which is short enough to keep
                // whole.
                float per = (float) currentSize / totalSize * 100;
                String pers = String.valueOf(per);
                if (pers.length() > 5) {
                    pers = pers.substring(0, 5);
                }
                showProgress("正在上传视频 " + pers + "%");
            }
        });
        // Shown before the put starts, so a dialog is up even before the first progress callback.
        showProgress("正在上传");
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The progress dialog stays up through publish, which dismisses it when the server
                // replies.
                publish();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // On a failed put nothing is posted, and the form stays open for another try.
                dismissProgress();
                showToastShort("上传失败");
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    LogDebug.e(clientException);
                }
                if (serviceException != null) {
                    // 服务异常
                    LogDebug.e("ErrorCode", serviceException.getErrorCode());
                    LogDebug.e("RequestId", serviceException.getRequestId());
                    LogDebug.e("HostId", serviceException.getHostId());
                    LogDebug.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Entry text, filled in upLoad and refilled in publish.
     */
    public String text;
    /**
     * File name used at the end of the OSS key and sent to the server as video_address.
     */
    private String mTempName;

    /**
     * Posts the entry to "post3?" with content and video_address, plus cateid when a tag is set.
     * The reply counts as accepted only when api_code equals NetConfig.CODE_SUCCESS. Any other
     * code shows the server's api_msg, while a network error or an unparsable reply shows the
     * generic failure toast. In every rejected case the screen stays open.
     */
    private void publish() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        text = et_text.getText().toString();
        params.add("content", text);
        // mSelectedTag stays null when the tag list failed to load or came back empty, so cateid
        // is then left out.
        if (mSelectedTag != null) {
            params.add("cateid", mSelectedTag.getId());
        }
        params.add("video_address", mTempName);
        HttpUtils.getInstance().interfaceapi("post3?").params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable t) {
                dismissProgress();
                showToastShort("上传失败");
            }

            @Override
            public void onHttpSuccess(String result) {
                // A refusal keeps the form and shows the server's word.
                try {
                    ResponseResult responseResult = new Gson().fromJson(result, ResponseResult.class);
                    if (!responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        dismissProgress();
                        showToastShort(responseResult.getApi_msg());
                        return;
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    dismissProgress();
                    showToastShort("上传失败");
                    return;
                }
                // Announces the new entry to other screens through EventBus before this screen
                // closes.
                NotifyGoodEntity entity = new NotifyGoodEntity();
                entity.setTag(NotifyGoodEntity.TAG_ADD);
                EventBus.getDefault().post(entity);
                dismissProgress();
                finish();
            }
        });
    }

    /**
     * Tags from the server, filled by getTags; the first one is preselected.
     */
    private ArrayList<HomeTagsResponse.Data> mTags;
    private HomeTagsResponse.Data mSelectedTag;
    /**
     * Hides the tag button when the list can't be used. The view change is posted through a
     * Handler built with the activity, so it runs on that Handler's looper whatever thread the
     * HTTP listener calls from.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_tag.setVisibility(View.GONE);
        }
    };

    /**
     * Fetches tag categories from "post/cate?". On success with data, the list is filled and its
     * first entry is marked selected and stored as mSelectedTag, so a post carries a tag even if
     * the dialog is never opened. An exception, a non-success code, empty data or a parse error
     * each send message 0 to mHandler.
     */
    private void getTags() {
        mTags = new ArrayList<>();
        HttpUtils.getInstance().interfaceapi("post/cate?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable t) {
                super.onException(t);
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onHttpSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<HomeTagsResponse>() {
                    }.getType();
                    HomeTagsResponse responseResult = gson.fromJson(jsonString, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        // Cleared first, so the list holds only this reply's tags.
                        mTags.clear();
                        if (!CommonUtil.isEmpty(responseResult.getData())) {
                            mTags.addAll(responseResult.getData());
                            mTags.get(0).setIsselected(true);
                            mSelectedTag = mTags.get(0);
                        } else {
                            mHandler.sendEmptyMessage(0);
                        }
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    private DynamicTagChooseDialog mTagDialog;

    private void showTagChoose() {
        // With no tags loaded, the dialog is not built and a toast is shown instead.
        if (CommonUtil.isEmpty(mTags)) {
            showToastShort("没有可选的标签");
        } else {
            // The dialog is built on first use and then reused with the same list and listener.
            if (mTagDialog == null) {
                mTagDialog = new DynamicTagChooseDialog(this);
                mTagDialog.setData(mTags);
                mTagDialog.setListener(new DynamicTagChooseDialog.Listener() {
                    @Override
                    public void onSelected(HomeTagsResponse.Data data) {
                        mSelectedTag = data;
                    }

                    @Override
                    public void onDismiss() {
                        // The label is set when the dialog closes, not on each pick, so it shows
                        // the last tag chosen.
                        tv_tag.setText(mSelectedTag.getName());
                    }
                });
            }
            mTagDialog.show();
        }
    }

}
