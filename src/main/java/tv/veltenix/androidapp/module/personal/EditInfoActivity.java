/*
 * Profile editing screen: each row click opens a dialog, and each dialog's callback sends one or
 * two fields to users/save?. On success saveInfo calls getUserInfo, which reloads users/detail,
 * stores it in mDetail, redraws the rows with showInfo and posts the user on EventBus when
 * saveUserInfo reports a change. The avatar path runs from the photo dialog to the camera (after
 * the permission check) or the gallery, through onActivityResult to ImageCropActivity and back,
 * then uploadAvatar, which also ends in getUserInfo. The camera file's path is kept in mTakePhoto
 * and survives recreation through the saved instance state. Each request shows a progress view
 * that its callbacks close.
 */
package tv.veltenix.androidapp.module.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.SysUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.DIR;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.city.CityTable;
import tv.veltenix.androidapp.db.city.ProvinceTable;
import tv.veltenix.androidapp.module.live.city.RegionLoader;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.activity.ImageCropActivity;
import tv.veltenix.androidapp.view.dialog.CityChooseDialog;
import tv.veltenix.androidapp.view.dialog.DateDialog;
import tv.veltenix.androidapp.view.dialog.EmotionChooseDialog;
import tv.veltenix.androidapp.view.dialog.GenderChooseDialog;
import tv.veltenix.androidapp.view.dialog.MultiEditDialog;
import tv.veltenix.androidapp.view.dialog.PhotoChooseDialog;

/**
 * Edits the profile. Each field is saved on its own through users/save? as soon as it is chosen
 * (nickname, gender, relationship, birthday, hometown, job, signature); the avatar is taken or
 * picked, cropped square and uploaded; the cover opens EditCoverActivity. After every change the
 * user is read again from users/detail and shared on EventBus.
 */
public class EditInfoActivity extends BaseActivity {
    /**
     * Request codes that let onActivityResult tell gallery, camera and crop results apart;
     * REQUEST_CAMERA also tags the permission request.
     */
    private static final int REQUEST_DCIM = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_CROP = 3;

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.avatarLL)
    private View avatarLL;
    @Inject(R.id.coverLL)
    private View coverLL;
    @Inject(R.id.nickLL)
    private View nickLL;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.tv_number)
    private TextView tv_number;
    @Inject(R.id.genderLL)
    private View genderLL;
    @Inject(R.id.tv_gender)
    private TextView tv_gender;
    @Inject(R.id.emotionLL)
    private View emotionLL;
    @Inject(R.id.tv_emotion)
    private TextView tv_emotion;
    @Inject(R.id.birthdayLL)
    private View birthdayLL;
    @Inject(R.id.tv_birthday)
    private TextView tv_birthday;
    @Inject(R.id.cityLL)
    private View cityLL;
    @Inject(R.id.tv_city)
    private TextView tv_city;
    @Inject(R.id.jobLL)
    private View jobLL;
    @Inject(R.id.tv_job)
    private TextView tv_job;
    @Inject(R.id.signLL)
    private View signLL;
    @Inject(R.id.tv_sign)
    private TextView tv_sign;

    /**
     * Null until the first users/detail success; showInfo is only called after it is set.
     */
    private UserDetailResponse mDetail;
    /**
     * Path the camera writes its photo to, read back once the camera returns.
     */
    private String mTakePhoto;
    /**
     * These dialogs are built lazily on first use and reused; the edit and date dialogs are built
     * anew each time.
     */
    private PhotoChooseDialog mPhotoChooseDialog;
    private GenderChooseDialog mGenderChooseDialog;
    private EmotionChooseDialog mEmotionChooseDialog;
    private CityChooseDialog mCityChooseDialog;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_editinfo);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        // The activity handles every row click in onClick.
        iv_back.setOnClickListener(this);
        avatarLL.setOnClickListener(this);
        coverLL.setOnClickListener(this);
        nickLL.setOnClickListener(this);
        genderLL.setOnClickListener(this);
        emotionLL.setOnClickListener(this);
        birthdayLL.setOnClickListener(this);
        cityLL.setOnClickListener(this);
        jobLL.setOnClickListener(this);
        signLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.avatarLL:
                showPhotoChooseDialog();
                break;
            case R.id.coverLL:
                startActivity(EditCoverActivity.class);
                break;
            case R.id.nickLL:
                // Nickname, job and signature share one edit dialog, prefilled with the shown text
                // and tagged with the server field name.
                showEditDialog("修改昵称", tv_nick.getText().toString(), "nickname");
                break;
            case R.id.genderLL:
                showGenderDialog();
                break;
            case R.id.emotionLL:
                showEmotionDialog();
                break;
            case R.id.birthdayLL:
                showDateDialog();
                break;
            case R.id.cityLL:
                showCityDialog();
                break;
            case R.id.jobLL:
                showEditDialog("修改职业", tv_job.getText().toString(), "job");
                break;
            case R.id.signLL:
                showEditDialog("修改个性签名", tv_sign.getText().toString(), "summary");
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The camera may answer a screen recreated meanwhile: the photo's path comes back.
        if (savedInstanceState != null) {
            // Restores the camera file path written in onSaveInstanceState.
            mTakePhoto = savedInstanceState.getString("photo");
        }
        // Shows the cached avatar at once, before the detail request answers.
        Utils.showImage(this, iv_avatar, 100, 100, NetConfig.getAvatar(App.getApp().getUserInfo()));
        // The progress view is closed in either getUserInfo callback.
        showBbProgress();
        getUserInfo();
    }

    private void showInfo() {
        // Avatar address built from the id and avatar update time, so a new upload yields a new
        // address.
        Utils.showImage(this, iv_avatar, 100, 100, NetConfig.getAvatar(mDetail.getId(), mDetail.getUpdate_avatar_time()));
        tv_nick.setText(mDetail.getNickname());
        tv_number.setText(mDetail.getHaoma());
        // "1" and "0" map to two fixed labels; any other value, including null, shows empty.
        tv_gender.setText("1".equals(mDetail.getGender()) ? "男" : "0".equals(mDetail.getGender()) ? "女" : "");
        // Empty values fall back to fixed labels here and for the hometown below.
        tv_emotion.setText(CommonUtil.isEmpty(mDetail.getEmotion()) ? "保密" : mDetail.getEmotion());
        tv_birthday.setText(mDetail.getBirthday());
        tv_city.setText(CommonUtil.isEmpty(mDetail.getHometown_city()) ? "火星" : join(mDetail.getHometown_province(), mDetail.getHometown_city()));
        tv_job.setText(mDetail.getJob());
        tv_sign.setText(mDetail.getSummary());
    }

    private String join(String province, String city) {
        // e.g. ("A", "B") gives "A B"; ("A", "A") or an empty province gives just the city.
        return CommonUtil.isEmpty(province) || province.equals(city) ? city : province + " " + city;
    }

    /**
     * Reads the user again, shows the fields and shares the updated user.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String body) {
                dismissBbProgress();
                try {
                    UserDetailResponse response = new Gson().fromJson(body, UserDetailResponse.class);
                    // A parse failure or a missing code ends in the catch below and is only
                    // logged.
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        mDetail = response;
                        showInfo();
                        // The user is posted only when saveUserInfo reports true for this
                        // response.
                        if (saveUserInfo(response)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    /**
     * Saves the given fields (name, value pairs) through users/save?.
     */
    private void saveInfo(String... fields) {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // Arguments are read as name, value pairs: four arguments give two params; an odd trailing
        // name is dropped.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            params.add(fields[i], fields[i + 1]);
        }
        HttpUtils.getInstance().interfaceapi("users/save?").params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String body) {
                try {
                    ResponseResult result = new Gson().fromJson(body, ResponseResult.class);
                    if (result.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        // On success the progress view stays open and getUserInfo closes it; the
                        // return skips the dismiss below.
                        showToastShort("修改成功");
                        getUserInfo();
                        return;
                    }
                    showToastShort(result.getApi_msg());
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("修改失败");
                }
                // Reached on a failing code or an exception, both of which close the progress view
                // here.
                dismissBbProgress();
            }
        });
    }

    private void showEditDialog(String title, String text, final String field) {
        MultiEditDialog dialog = new MultiEditDialog(this);
        dialog.setTitle(title);
        dialog.setEditInit(text);
        dialog.setConfirm("保存");
        dialog.setListener(new MultiEditDialog.Listener() {
            @Override
            public void onConfirm(String edit) {
                // Input is trimmed; only the nickname rejects an empty value, so job and signature
                // may be saved empty.
                edit = edit.trim();
                if (field.equals("nickname") && CommonUtil.isEmpty(edit)) {
                    showToastShort("昵称不能为空");
                } else {
                    saveInfo(field, edit);
                }
            }
        });
        dialog.show();
    }

    private void showGenderDialog() {
        if (mGenderChooseDialog == null) {
            mGenderChooseDialog = new GenderChooseDialog(this);
            mGenderChooseDialog.setListener(new GenderChooseDialog.Listener() {
                @Override
                public void onSelectedBoy() {
                    // Gender codes match the ones showInfo maps back to labels.
                    saveInfo("gender", "1");
                }

                @Override
                public void onSelectedGirl() {
                    saveInfo("gender", "0");
                }
            });
        }
        mGenderChooseDialog.show();
    }

    private void showEmotionDialog() {
        if (mEmotionChooseDialog == null) {
            mEmotionChooseDialog = new EmotionChooseDialog(this);
            mEmotionChooseDialog.setListener(new EmotionChooseDialog.Listener() {
                @Override
                public void onSelected(String select) {
                    saveInfo("emotion", select);
                }
            });
        }
        mEmotionChooseDialog.show();
    }

    private void showDateDialog() {
        DateDialog dialog = new DateDialog(this);
        dialog.setListener(new DateDialog.Listener() {
            @Override
            public void onConfirm(String date) {
                // The chosen date parsed to ms is compared with now, so today's date, at midnight,
                // passes and any later day is refused.
                if (CommonUtil.formatDate(date, "yyyy-MM-dd") > CommonUtil.getCurrentMS()) {
                    showToastShort("生日不能晚于今天");
                } else {
                    saveInfo("birthday", date);
                }
            }
        });
        dialog.show();
    }

    private void showCityDialog() {
        // Regions load only once; after a failure the dialog stays null, so the next tap loads
        // again.
        if (mCityChooseDialog != null) {
            mCityChooseDialog.show();
            return;
        }
        showBbProgress();
        RegionLoader.load(new RegionLoader.Listener() {
            @Override
            public void onLoaded(ArrayList<ProvinceTable> provinces, HashMap<ProvinceTable, ArrayList<CityTable>> cities) {
                dismissBbProgress();
                mCityChooseDialog = new CityChooseDialog(EditInfoActivity.this);
                mCityChooseDialog.setCitys(provinces, cities);
                mCityChooseDialog.setListener(new CityChooseDialog.Listener() {
                    @Override
                    public void onSelected(ProvinceTable province, CityTable city) {
                        // Province and city names go together in one save request.
                        saveInfo("hometown_province", province.getRegion_name(), "hometown_city", city.getRegion_name());
                    }
                });
                mCityChooseDialog.show();
            }

            @Override
            public void onFailed() {
                dismissBbProgress();
                showToastShort("获取地区失败");
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera file path across recreation while the camera is in front.
        outState.putString("photo", mTakePhoto);
    }

    private void showPhotoChooseDialog() {
        if (mPhotoChooseDialog == null) {
            mPhotoChooseDialog = new PhotoChooseDialog(this);
            mPhotoChooseDialog.setListener(new PhotoChooseDialog.Listener() {
                @Override
                public void onSelectedCamera() {
                    // When permission is not yet granted, the answer arrives in onCameraPermission
                    // with the same code.
                    if (checkCameraPermission(REQUEST_CAMERA)) {
                        takePhoto();
                    }
                }

                @Override
                public void onSelectedDCIM() {
                    SysUtil.choosePhoto(EditInfoActivity.this, REQUEST_DCIM);
                }
            });
        }
        mPhotoChooseDialog.show();
    }

    @Override
    public void onCameraPermission(int requestCode, boolean granted) {
        if (granted) {
            takePhoto();
        } else {
            showToastShort("请在系统设置中开启拍照权限");
        }
    }

    private void takePhoto() {
        File dir = new File(DIR.TEMP);
        // Creates the temp directory the camera needs before it writes there.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // File named by current time in ms, so each shot gets its own file.
        mTakePhoto = DIR.TEMP + CommonUtil.getCurrentMS() + ".jpg";
        SysUtil.startCamera(this, new File(mTakePhoto), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and leave the avatar unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_DCIM:
                // The gallery returns a content Uri; it is turned into a file path for the crop
                // screen.
                cropImage(SysUtil.getRealpathFromUri(this, data.getData()));
                break;
            case REQUEST_CAMERA:
                cropImage(mTakePhoto);
                break;
            case REQUEST_CROP:
                // The crop screen returns the cropped file's path under "photo".
                uploadAvatar(data.getStringExtra("photo"));
                break;
        }
    }

    private void cropImage(String path) {
        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra("photo", path);
        intent.putExtra("type", 0);
        startActivityForResult(intent, REQUEST_CROP);
    }

    private void uploadAvatar(String path) {
        // An empty path ends the flow with no request.
        if (CommonUtil.isEmpty(path)) {
            return;
        }
        // Shows the local file at once while the upload runs.
        Utils.showLocalImage(this, iv_avatar, 100, 100, path);
        showProgress("正在上传头像");
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("upload_avatar");
        params.add("upload_avatar", new File(path));
        // Upload goes to a separate endpoint with the session token in the query string.
        HttpUtils.getInstance().url(NetConfig.HOST + "iumobile/apis/index.php?token=" + App.getApp().getUserInfo().getToken())
                .params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onRequestProgress(long progress, long total, boolean done) {
                // The check on total avoids dividing by zero; e.g. 512 of 2048 bytes shows 25%.
                if (total > 0) {
                    showProgress("正在上传头像 " + (progress * 100 / total) + "%");
                }
            }

            @Override
            public void onHttpSuccess(String response) {
                dismissProgress();
                if (HttpUtils.isSuccess(response)) {
                    showToastShort("头像上传成功");
                    // Reloading the user picks up the new avatar time, so showInfo loads the new
                    // picture.
                    getUserInfo();
                } else {
                    showToastShort("头像上传失败");
                }
            }
        });
    }
}
