/*
 * Lets the user replace their profile cover: tapping the cover opens a chooser for camera or
 * gallery, the chosen picture goes through ImageCropActivity, and the cropped result is previewed
 * and kept in changedPath. Submitting uploads that file with the user's token, showing percentage
 * progress. A successful upload re-fetches the user details and, once they are saved, posts the
 * user info on EventBus. mTakePhoto carries the camera's target path from takePhoto to the camera
 * result and is kept across recreation through the saved state bundle.
 */
package tv.veltenix.androidapp.module.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.SysUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.DIR;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.activity.ImageCropActivity;
import tv.veltenix.androidapp.view.dialog.PhotoChooseDialog;

public class EditCoverActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell the gallery, camera and crop results apart.
     */
    private final static int REQUEST_DCIM = 1;
    private final static int REQUEST_CAMERA = 2;
    private final static int REQUEST_CROP = 3;

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;
    @Inject(R.id.iv_cover)
    private ImageView iv_cover;

    /**
     * Set before the camera starts, because the camera result carries no path of its own.
     */
    private String mTakePhoto;
    /**
     * Built on the first tap and reused on later taps, so the listener is attached only once.
     */
    private PhotoChooseDialog mPhotoChooseDialog;
    /**
     * Stays null until a crop result arrives, and saveCover treats that as "nothing changed".
     */
    private String changedPath;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_editcover);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_cover.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_cover:
                showPhotoChooseDialog();
                break;
            case R.id.tv_submit:
                saveCover();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The camera may answer a screen recreated meanwhile: the photo's path comes back.
        if (savedInstanceState != null) {
            mTakePhoto = savedInstanceState.getString("photo");
        }
        // Shows the stored cover at the same 250 by 310 size that is used for the cropped preview.
        Utils.showImage(this,iv_cover,250,310,NetConfig.getImageUrl(App.getApp().getUserInfo().getShowcover()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo", mTakePhoto);
    }

    private void showPhotoChooseDialog() {
        if (mPhotoChooseDialog == null) {
            mPhotoChooseDialog = new PhotoChooseDialog(this);
            mPhotoChooseDialog.setListener(new PhotoChooseDialog.Listener() {
                @Override
                public void onSelectedCamera() {
                    // The camera starts only when checkCameraPermission returns true; otherwise
                    // this tap does nothing further.
                    if (checkCameraPermission(0)) {
                        takePhoto();
                    }
                }

                @Override
                public void onSelectedDCIM() {
                    choosePic();
                }
            });
        }
        mPhotoChooseDialog.show();
    }

    private void saveCover() {
        // With no cropped image chosen, submitting just closes the screen and sends no request.
        if (CommonUtil.isEmpty(changedPath)) {
            finish();
        } else {
            upLoadCover(changedPath);
        }
    }

    private void upLoadCover(String path) {
        if (!CommonUtil.isEmpty(path)) {
            showProgress("正在上传封面");
            HttpUtils.RequestParam params = new HttpUtils.RequestParam();
            params.action("upload_cover");
            params.add("upload_cover", new File(path));
            // The token goes in the query string, and the file is sent as the upload_cover part of
            // the POST.
            HttpUtils.getInstance().url(NetConfig.HOST + "iumobile/apis/index.php?token=" + App.getApp().getUserInfo().getToken())
                    .params(params).executePost(new HttpUtils.HttpListener() {
                @Override
                public void onException(Throwable e) {
                    super.onException(e);
                    dismissProgress();
                    showToastShort("网络异常");
                }

                @Override
                public void onRequestProgress(long progress, long total, boolean done) {
                    // Progress is cut off, not rounded, to five characters. For example, 1234 of
                    // 4096 bytes gives 30.126953…, which is shown as "30.12". A value of 100.0 is
                    // already five characters and stays whole.
                    float per = (float) progress / total;
                    per = per * 100;
                    String pers = String.valueOf(per);
                    if (pers.length() > 5) {
                        pers = pers.substring(0, 5);
                    }
                    showProgress("正在上传封面 " + pers + "%");
                }

                @Override
                public void onHttpSuccess(String response) {
                    dismissProgress();
                    // Only a successful upload triggers the user-detail refresh, so failed uploads
                    // leave the stored user info unchanged.
                    if (HttpUtils.isSuccess(response)) {
                        showToastShort("封面上传成功");
                        getUserInfo();
                    } else {
                        showToastShort("封面上传失败");
                    }
                }
            });
        }
    }

    private void getUserInfo() {
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {

                    }

                    @Override
                    public void onHttpSuccess(String response) {
                        // Parse failures and missing fields in the reply are caught here and only
                        // logged.
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<UserDetailResponse>() {
                            }.getType();
                            UserDetailResponse responseResult = gson.fromJson(response, type);
                            if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                // The event is posted only when saveUserInfo reports success, and
                                // it carries the app-wide user info object rather than the parsed
                                // response.
                                if (saveUserInfo(responseResult)) {
                                    EventBus.getDefault().post(App.getApp().getUserInfo());
                                }
                            } else {
                                showToastShort(responseResult.getApi_msg() + "");
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }
                });
    }

    private void takePhoto() {
        // The current time in milliseconds makes each temporary file name distinct within
        // DIR.TEMP.
        mTakePhoto = DIR.TEMP + CommonUtil.getCurrentMS() + ".jpg";
        SysUtil.startCamera(this, new File(mTakePhoto), REQUEST_CAMERA);
    }

    private void choosePic() {
        SysUtil.choosePhoto(this, REQUEST_DCIM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results fall through, leaving the current preview and changedPath as
        // they were.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case REQUEST_DCIM:
                    Uri uri = data.getData();
                    // The gallery returns a content Uri, which is turned into a file path because
                    // the crop screen takes a path.
                    String picPath = SysUtil.getRealpathFromUri(this, uri);
                    cropImage(picPath);
                    break;
                case REQUEST_CAMERA:
                    // The camera wrote to the file chosen in takePhoto, so the returned Intent is
                    // not read.
                    cropImage(mTakePhoto);
                    break;
                case REQUEST_CROP:
                    // The crop screen returns its output under the same "photo" key that cropImage
                    // uses to send the input.
                    String path = data.getStringExtra("photo");
                    changedPath = path;
                    Utils.showLocalImage(this, iv_cover, 250, 310, path);
                    break;
            }
    }

    private void cropImage(String path) {
        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra("photo", path);
        intent.putExtra("type", 1);
        // The result comes back through the REQUEST_CROP branch of onActivityResult, which stores
        // and previews it.
        startActivityForResult(intent, REQUEST_CROP);
    }

}
