/*
 * Builds a form where the user enters trade text and a price, picks a category and attaches up to
 * 9 photos, then uploads them all in one multipart POST. mPhotos backs the photo grid: the chosen
 * photos, followed by a single add-icon item while fewer than 9 are chosen. Tapping a photo asks
 * to delete it, and tapping the icon offers the camera or the gallery picker, whose results come
 * back through onActivityResult. Categories are fetched in afterOnCreate, and if that fails or the
 * list is empty, mHandler hides the category label. After the server accepts the upload, a
 * NotifyDynamicEntity tagged TAG_ADD is posted on the default EventBus and the screen closes.
 */
package tv.veltenix.androidapp.module.found.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.SysUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.recyclerview.AutoMeasureGrideLayoutManager;
import library.mlibrary.view.recyclerview.OnItemClickListener;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.DIR;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.event.NotifyDynamicEntity;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.home.HomeTagsResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.activity.MultiImagePickActivity;
import tv.veltenix.androidapp.view.dialog.ConfirmDialog;
import tv.veltenix.androidapp.view.dialog.DynamicTagChooseDialog;
import tv.veltenix.androidapp.view.dialog.PhotoChooseDialog;
import tv.veltenix.androidapp.view.dialog.TipDialog;

public class PublishActivity extends BaseActivity {

    /**
     * Request codes tell the camera result from the picker result in onActivityResult;
     * REQUEST_CAMERA doubles as the permission request code.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_DCIM = 1;
    @Inject(R.id.et_text)
    private EditText et_text;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_photo)
    private RecyclerView rv_photo;
    @Inject(R.id.tv_tag)
    private TextView tv_tag;
    private Adapter mAdapter;
    /**
     * Photo items come first, then at most one non-photo item, the add icon, which is always kept
     * last.
     */
    private ArrayList<DataItem> mPhotos;
    private ConfirmDialog mDeletePhotoDialog;
    /**
     * Set when a photo is tapped and read later by the delete dialog's confirm listener, which is
     * built once and reused.
     */
    private int mDeletePosition;
    private PhotoChooseDialog mPhotoChooseDialog;
    /**
     * Kept in a field because the camera result brings back no path; onActivityResult reads it
     * when REQUEST_CAMERA returns.
     */
    private String mTakePhoto;
    private DynamicTagChooseDialog mTagDialog;
    private ArrayList<HomeTagsResponse.Data> mTags;
    /**
     * Becomes the first fetched tag, is replaced by the dialog's selection, and is sent as cateid
     * when not null.
     */
    private HomeTagsResponse.Data mSelectedTag;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;
    private TipDialog mTip;
    @Inject(R.id.et_price)
    private EditText et_price;
    public String text;
    ArrayList<String> selectedPic;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_publishdynamic);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_tag.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // The tapped entry decides the action: a photo opens the delete prompt and the add icon
        // opens the source chooser.
        rv_photo.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DataItem item = mPhotos.get(position);
                if (item.isPhoto()) {
                    mDeletePosition = position;
                    showAlertDialog();
                } else {
                    showPhotoChooseDialog();
                }
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Creates mPhotos and the adapter that the item clicks and activity results work on.
        initPhotoList();
        getTags();
    }

    private void publish() {
        hideSoftInput();
        text = et_text.getText().toString();
        if (CommonUtil.isEmpty(text)) {
            showToastShort("请输入交易内容");
            return;
        }
        String price = et_price.getText().toString();
        if (CommonUtil.isEmpty(price)){
            showToastShort("请输入价格");
            return;
        }
        // The category is checked through the label's text. It stays at the default only until the
        // tag dialog's dismiss writes a name. A label hidden for want of categories asks for none.
        if (tv_tag.getVisibility() == View.VISIBLE && tv_tag.getText().toString().equals("分类")){
            showToastShort("请选择分类");
            return;
        }
        // mPhotos always holds the add icon while fewer than 9 photos are chosen, so fewer than 2
        // entries means no photo has been chosen.
        if (mPhotos.size()<2){
            showToastShort("选择一张照片吧");
            return;
        }
        // Drops the add icon, so the list holds only file paths, in grid order.
        selectedPic = getSelectedPic();
        showProgress("正在上传");
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("content", text);
        params.add("price",price);
        // Each photo becomes its own file part, named by index: three photos give img0, img1 and
        // img2.
        for (int i = 0; i < selectedPic.size(); i++) {
            params.add("img"+i, new File(selectedPic.get(i)));
        }
        // With no categories loaded, mSelectedTag stays null and the request carries no cateid.
        if (mSelectedTag!=null){
            params.add("cateid", mSelectedTag.getId());
        }
        HttpUtils.getInstance()
                .interfaceapi("post?")
                .params(params)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        dismissProgress();
                        showToastShort("上传失败");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        // A refusal keeps the form and shows the server's word.
                        try {
                            ResponseResult responseResult = new Gson().fromJson(string, ResponseResult.class);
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
                        // Other screens learn of the new post through the event, and the progress
                        // closes before the activity finishes.
                        NotifyDynamicEntity entity = new NotifyDynamicEntity();
                        entity.setTag(NotifyDynamicEntity.TAG_ADD);
                        EventBus.getDefault().post(entity);
                        dismissProgress();
                        finish();
                    }

                    @Override
                    public void onRequestProgress(long byteWrite, long contentLength, boolean done) {
                        // The ratio is turned into a percentage and cut to 5 characters: 1 of 3
                        // bytes gives 33.333332, which shows as "33.33".
                        float per = (float) byteWrite / contentLength * 100f;
                        String pers = String.valueOf(per);
                        if (pers.length() > 5) {
                            pers = pers.substring(0, 5);
                        }
                        showProgress("正在上传图片 " + pers + "%");

                    }
                });
    }

    private ArrayList<String> getSelectedPic() {
        ArrayList<String> selected = new ArrayList<>();
        for (DataItem item : mPhotos) {
            if (item.isPhoto()) {
                selected.add(item.getPath());
            }
        }
        return selected;
    }

    private void initPhotoList() {
        mPhotos = new ArrayList<>();
        // The list starts with only the add icon, so the first tap opens the photo source dialog.
        mPhotos.add(new DataItem());
        mAdapter = new Adapter(this, mPhotos);
        rv_photo.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 3, 1, false));
        rv_photo.setAdapter(mAdapter);
    }

    private void showAlertDialog() {
        if (mDeletePhotoDialog == null) {
            mDeletePhotoDialog = new ConfirmDialog(this);
            mDeletePhotoDialog.setTitle("删除图片");
            mDeletePhotoDialog.setTip("确认删除图片吗？");
            mDeletePhotoDialog.setConfirm("确定");
            mDeletePhotoDialog.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    // The confirm listener removes the entry at mDeletePosition, and checkPhotoNum
                    // adds the icon back when needed: deleting one of 9 photos leaves 8, and the
                    // icon is appended.
                    mPhotos.remove(mDeletePosition);
                    checkPhotoNum();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
        mDeletePhotoDialog.show();
    }

    private void showPhotoChooseDialog() {
        if (mPhotoChooseDialog == null) {
            mPhotoChooseDialog = new PhotoChooseDialog(this);
            mPhotoChooseDialog.setListener(new PhotoChooseDialog.Listener() {
                @Override
                public void onSelectedCamera() {
                    // When the check returns false, onCameraPermission takes the photo once the
                    // permission is granted.
                    if (checkCameraPermission(REQUEST_CAMERA)) {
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

    @Override
    public void onCameraPermission(int requestCode, boolean granted) {
        if (granted) {
            takePhoto();
        }
    }

    private void takePhoto() {
        // A name built from the current milliseconds gives each shot a new file under DIR.TEMP.
        mTakePhoto = DIR.TEMP + CommonUtil.getCurrentMS() + ".jpg";
        SysUtil.startCamera(this, new File(mTakePhoto), REQUEST_CAMERA);
    }

    private void choosePic() {
        Intent intent = new Intent(this, MultiImagePickActivity.class);
        // The picker gets the 9-photo cap and the current paths under "photo". Its result, read
        // under the same key, replaces the whole list.
        intent.putExtra("count", 9);
        ArrayList<String> selected = new ArrayList<>();
        for (DataItem item : mPhotos) {
            if (item.isPhoto()) {
                selected.add(item.getPath());
            }
        }
        intent.putExtra("photo", selected);
        startActivityForResult(intent, REQUEST_DCIM);
    }

    /**
     * Rule: the add icon stays only while fewer than 9 photos, the picker's cap, are chosen. For
     * example, 8 photos keep the icon, and a ninth removes it.
     */
    private void checkPhotoNum() {
        if (getSelectedPic().size() < 9) {
            checkAddIcon(true);
        } else {
            checkAddIcon(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Looks for a non-photo item, appends a new icon when one is wanted and absent, and removes
     * one when it is present but not wanted.
     */
    private void checkAddIcon(boolean add) {
        DataItem addIcon = null;
        for (DataItem item : mPhotos) {
            if (!item.isPhoto()) {
                addIcon = item;
                break;
            }
        }
        if (add && addIcon == null) {
            mPhotos.add(new DataItem());
        }
        if (!add && addIcon != null) {
            // The last entry is removed because the icon is always kept at the end of the list.
            mPhotos.remove(mPhotos.size() - 1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                publish();
                break;
            case R.id.tv_tag:
                showTagChoose();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker leaves the list as it was.
        if (resultCode == RESULT_OK) {
            DataItem dataItem = new DataItem();
            switch (requestCode) {
                case REQUEST_CAMERA:
                    dataItem.setPath(mTakePhoto);
                    // The camera can only be reached by tapping the icon, so size - 1 is the
                    // icon's index and the photo is inserted just before it: [p1, icon] becomes
                    // [p1, new, icon].
                    mPhotos.add(mPhotos.size() - 1, dataItem);
                    checkPhotoNum();
                    break;
                case REQUEST_DCIM:
                    ArrayList<String> selected = data.getStringArrayListExtra("photo");
                    // Clearing also removes the icon. checkPhotoNum appends it again when fewer
                    // than 9 photos came back, and an empty result leaves the icon alone.
                    mPhotos.clear();
                    if (!CommonUtil.isEmpty(selected)) {
                        for (String path : selected) {
                            mPhotos.add(new DataItem(path));
                        }
                    }
                    checkPhotoNum();
                    break;
            }
        }
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper and can
     * hide the label whatever thread the HTTP callbacks use. Every message hides the label.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_tag.setVisibility(View.GONE);
        }
    };

    private void getTags() {
        // Reset before the request, so showTagChoose sees an empty list until tags arrive.
        mTags = new ArrayList<>();
        HttpUtils.getInstance()
                .interfaceapi("post/cate?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                        mHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<HomeTagsResponse>() {
                            }.getType();
                            HomeTagsResponse responseResult =
                                    gson.fromJson(string, type);
                            if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                mTags.clear();
                                if (!CommonUtil.isEmpty(responseResult.getData())) {
                                    mTags.addAll(responseResult.getData());
                                    // The first tag is preselected, so a cateid is sent even if
                                    // the dialog is never opened.
                                    mTags.get(0).setIsselected(true);
                                    mSelectedTag = mTags.get(0);
                                } else {
                                    // A successful reply with no tags is treated like a failure:
                                    // the category label is hidden.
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

    private void showTagChoose() {
        // When the list is empty, a toast is shown instead of the dialog.
        if (CommonUtil.isEmpty(mTags)) {
            showToastShort("没有可选的分类");
        } else {
            // The dialog is built once and handed the mTags list, and later taps reuse it.
            if (mTagDialog == null) {
                mTagDialog = new DynamicTagChooseDialog(this);
                mTagDialog.setData(mTags);
                mTagDialog.setListener(new DynamicTagChooseDialog.Listener() {
                    @Override
                    public void onSelected(HomeTagsResponse.Data selected) {
                        mSelectedTag = selected;
                    }

                    @Override
                    public void onDismiss() {
                        // The label is updated only on dismiss, from whatever mSelectedTag holds
                        // at that point.
                        tv_tag.setText(mSelectedTag.getName());
                    }
                });
            }
            mTagDialog.show();
        }
    }

    /**
     * The dialog is built once, and the tip text is refreshed from mSelectedTag each time it is
     * shown.
     */
    private void showTip() {
        if (mTip == null) {
            mTip = new TipDialog(this);
            mTip.setTitle("温馨提示");
            mTip.setConfirm("知道了");
        }
        mTip.setTip("您已选择了" + mSelectedTag.getName());
        mTip.show();
    }

    /**
     * Binds each DataItem to item_upphoto: photos load from their local path at 150 by 150, and
     * the icon item shows the add drawable.
     */
    private class Adapter extends BaseAdapter<Holder, DataItem> {

        public Adapter(Context context, ArrayList<DataItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_upphoto, parent,
                    false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            if (getItem(position).isPhoto()) {
                Utils.showLocalImage(getContext(), holder.iv_image, 150, 150,
                        getItem(position).getPath());
            } else {
                Utils.showImage(getContext(), holder.iv_image, R.drawable.add_upphoto);
            }

        }
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_image)
        public ImageView iv_image;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The no-argument constructor makes the add-icon item. An item becomes a photo only through a
     * path.
     */
    private class DataItem implements Serializable {
        private String path;
        private boolean isPhoto;

        public DataItem() {
            this.isPhoto = false;
        }

        public DataItem(String path) {
            setPath(path);
        }

        public String getPath() {
            return path;
        }

        /**
         * Setting a path also marks the item as a photo, which is how the camera result in
         * onActivityResult turns a blank item into one.
         */
        public void setPath(String path) {
            this.isPhoto = true;
            this.path = path;
        }

        public boolean isPhoto() {
            return isPhoto;
        }

        public void setPhoto(boolean photo) {
            isPhoto = photo;
        }
    }
}
