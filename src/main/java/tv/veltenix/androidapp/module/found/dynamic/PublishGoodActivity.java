/*
 * Lets the user write a post, attach up to nine photos and pick a category, then uploads them all
 * in one multipart POST. The photos live in mPhotos, which backs a three-column grid and holds the
 * chosen photos plus, while there is room, one trailing "add" entry with no path. Categories are
 * fetched once at start. The first one is preselected, and any failure or an empty list hides the
 * category label through the handler. A successful upload posts a NotifyGoodEntity with TAG_ADD on
 * the default EventBus and closes the screen; a failure keeps the form and shows a toast.
 */
package tv.veltenix.androidapp.module.found.dynamic;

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
import tv.veltenix.androidapp.entity.event.NotifyGoodEntity;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.home.HomeTagsResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.activity.MultiImagePickActivity;
import tv.veltenix.androidapp.view.dialog.ConfirmDialog;
import tv.veltenix.androidapp.view.dialog.DynamicTagChooseDialog;
import tv.veltenix.androidapp.view.dialog.PhotoChooseDialog;
import tv.veltenix.androidapp.view.dialog.TipDialog;

public class PublishGoodActivity extends BaseActivity {

    @Inject(R.id.rv_photo)
    private RecyclerView rv_photo;

    @Inject(R.id.tv_tag)
    private TextView tv_tag;

    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.et_text)
    private EditText et_text;
    /**
     * Holds the content as last read from the text box at submit time.
     */
    public String text;
    /**
     * The handler is created with the activity on the main thread, so network callbacks can send
     * message 0 here and the label is hidden on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tv_tag.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        this.setContentView(R.layout.activity_publishgood);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                publish();
                break;
            case R.id.tv_tag:
                showTagChoose();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onSetListener() {
        tv_tag.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        rv_photo.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A photo cell opens the delete confirmation and remembers its index for the
                // confirm callback; the trailing add cell opens the camera-or-gallery chooser.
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

        // The photo list must exist before any click or activity result touches mPhotos.
        initPhotoList();

        getTags();

    }

    /**
     * Snapshot of the photo paths taken when the upload starts; its order gives the part names
     * img0, img1, and so on.
     */
    ArrayList<String> selectedPic;

    /**
     * Validates in order (text, photo, category) and shows only the first failing check. Upload
     * starts only when all three pass; the category is asked for only while its label shows.
     */
    private void publish() {
        hideSoftInput();

        text = et_text.getText().toString();

        if (CommonUtil.isEmpty(text)) {
            showToastShort("请输入交易内容");
        } else if (mPhotos.size() < 2) {
            showToastShort("选择一张照片吧");
        } else if (tv_tag.getVisibility() == View.VISIBLE && tv_tag.getText().toString().equals("分类")) {
            showToastShort("请选择分类");
        } else {
            selectedPic = getSelectedPic();

            showProgress("正在上传");
            HttpUtils.RequestParam params = new HttpUtils.RequestParam();
            text = et_text.getText().toString();

            params.add("content", text);
            for (int i = 0; i < selectedPic.size(); ++i) {
                // Each photo becomes its own file part: three photos give img0, img1 and img2.
                params.add("img" + i, new File(selectedPic.get(i)));
            }

            // mSelectedTag is set only when categories loaded (first entry) or the user picked
            // one, so cateid is left out otherwise.
            if (mSelectedTag != null) {
                params.add("cateid", mSelectedTag.getId());
            }

            HttpUtils.getInstance()
                    .interfaceapi("post2?")
                    .params(params)
                    .executePost(new HttpUtils.HttpListener() {
                        @Override
                        public void onRequestProgress(long progress, long total, boolean done) {
                            // Percent as a float string cut to five characters: 512 of 2048 gives
                            // "25.0", and 1 of 3 gives 33.333332, shown as "33.33".
                            float per = ((float) progress) / total * 100;
                            String pers = String.valueOf(per);
                            if (pers.length() > 5) {
                                pers = pers.substring(0, 5);
                            }
                            showProgress("正在上传图片 " + pers + "%");
                        }

                        @Override
                        public void onHttpSuccess(String t) {
                            // A refusal keeps the form and shows the server's word.
                            try {
                                // Parse errors, including a null api code, fall into the catch
                                // below and count as a failed upload.
                                ResponseResult responseResult = new Gson().fromJson(t, ResponseResult.class);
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
                            // Listeners of NotifyGoodEntity learn that a new post was added before
                            // this screen closes.
                            NotifyGoodEntity receiverEntity = new NotifyGoodEntity();
                            receiverEntity.setTag(NotifyGoodEntity.TAG_ADD);
                            EventBus.getDefault().post(receiverEntity);

                            dismissProgress();
                            finish();
                        }

                        @Override
                        public void onException(Throwable e) {
                            dismissProgress();
                            showToastShort("上传失败");
                        }
                    });


        }
    }

    /**
     * Skips the add entry and keeps the grid order of the photos.
     */
    private ArrayList<String> getSelectedPic() {
        ArrayList<String> selected = new ArrayList<String>();
        for (DataItem item : mPhotos) {
            if (item.isPhoto()) {
                selected.add(item.getPath());
            }
        }
        return selected;
    }

    /**
     * Dialogs are built on first use and reused afterwards.
     */
    private ConfirmDialog mDeletePhotoDialog;
    private PhotoChooseDialog mPhotoChooseDialog;
    private Adapter mAdapter;
    private ArrayList<DataItem> mPhotos;
    /**
     * Path of the photo being taken; it is kept so the camera result, which carries no path, can
     * be added to the list.
     */
    private String mTakePhoto;
    private static final int REQUEST_CAMERA = 0;

    private static final int REQUEST_DCIM = 1;

    private void initPhotoList() {
        mPhotos = new ArrayList<DataItem>();
        // The list starts with only the add entry, so the grid first shows just the add icon.
        mPhotos.add(new DataItem());

        mAdapter = new Adapter(this, mPhotos);
        // Lays the grid out three cells across.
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
                    // Reads mDeletePosition when the user confirms, so the one reused listener
                    // always deletes the cell clicked last.
                    mPhotos.remove(mDeletePosition);
                    // Removing a photo from a full list of nine brings the add entry back.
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
                    // If the permission is not yet held, the picture is taken later in
                    // onCameraPermission when it is granted.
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
        // A name built from the current milliseconds gives each capture its own temp file.
        mTakePhoto = DIR.TEMP + CommonUtil.getCurrentMS() + ".jpg";

        SysUtil.startCamera(this, new File(mTakePhoto), REQUEST_CAMERA);
    }

    private void choosePic() {
        Intent intent = new Intent(this, MultiImagePickActivity.class);

        // Caps the picker at nine and passes along the photos already chosen, so the picker's
        // result replaces the whole list.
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
     * Counts the photos only. At 9 photos, the picker's cap, the last entry, the icon, is removed.
     */
    private void checkPhotoNum() {
        // Up to eight photos keep an add entry; nine photos drop it.
        if (getSelectedPic().size() < 9) {
            checkAddIcon(true);
        } else {
            checkAddIcon(false);
        }

        mAdapter.notifyDataSetChanged();
    }

    private void checkAddIcon(boolean add) {
        // The add entry is the first item with no path.
        DataItem addIcon = null;
        for (DataItem item : mPhotos) {
            if (!item.isPhoto()) {
                addIcon = item;
                break;
            }
        }

        if (add && addIcon == null) {
            // Appending puts the add entry after every photo, where the camera result expects it.
            mPhotos.add(new DataItem());
        }

        if (!add && addIcon != null) {
            // Drops the last element, which is taken to be the add entry.
            mPhotos.remove(mPhotos.size() - 1);
        }
    }

    private int mDeletePosition;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results leave the list untouched.
        if (resultCode == RESULT_OK) {
            DataItem dataItem = new DataItem();
            switch (requestCode) {
                case REQUEST_CAMERA:
                    dataItem.setPath(mTakePhoto);
                    // The camera is reached only from the add cell, which is last, so the new
                    // photo goes just before it; a ninth photo then makes checkPhotoNum drop the
                    // entry.
                    mPhotos.add(mPhotos.size() - 1, dataItem);
                    checkPhotoNum();
                    break;

                case REQUEST_DCIM:
                    ArrayList<String> selected = data.getStringArrayListExtra("photo");
                    // The picker returns the full selection, so the list is rebuilt from it
                    // without an add entry; checkPhotoNum then appends one if fewer than nine came
                    // back.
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

    private DynamicTagChooseDialog mTagDialog;
    /**
     * Filled only by getTags; the tag dialog gets this same list.
     */
    private ArrayList<HomeTagsResponse.Data> mTags;
    private HomeTagsResponse.Data mSelectedTag;

    private void getTags() {
        // A fresh empty list is in place before the request, so showTagChoose sees it as empty
        // until tags arrive.
        mTags = new ArrayList<HomeTagsResponse.Data>();
        HttpUtils.getInstance()
                .interfaceapi("post2/cate?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                        mHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onHttpSuccess(String t) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<HomeTagsResponse>() {
                            }.getType();
                            HomeTagsResponse responseResult = gson.fromJson(t, type);
                            if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                mTags.clear();
                                if (CommonUtil.isEmpty(responseResult.getData())) {
                                    mHandler.sendEmptyMessage(0);
                                } else {
                                    mTags.addAll(responseResult.getData());
                                    // Preselecting the first category marks it in the dialog and
                                    // gives the upload a cateid even if the user never opens the
                                    // chooser.
                                    mTags.get(0).setIsselected(true);
                                    mSelectedTag = mTags.get(0);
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
        // Covers both tags not yet loaded and tags that failed to load.
        if (CommonUtil.isEmpty(mTags)) {
            showToastShort("没有可选的分类");
        } else {

            if (mTagDialog == null) {
                mTagDialog = new DynamicTagChooseDialog(this);
                // The dialog is given the list once, when it is first built; later visits reuse
                // it.
                mTagDialog.setData(mTags);
                mTagDialog.setListener(new DynamicTagChooseDialog.Listener() {
                    @Override
                    public void onSelected(HomeTagsResponse.Data selected) {
                        // Picking only updates the field; the label changes when the dialog
                        // closes.
                        mSelectedTag = selected;
                    }

                    @Override
                    public void onDismiss() {
                        // The label takes the current choice's name, so publish no longer sees the
                        // initial text and lets the upload go ahead.
                        tv_tag.setText(mSelectedTag.getName());
                    }
                });
            }

            mTagDialog.show();
        }
    }

    private TipDialog mTip;

    private void showTip() {
        if (mTip == null) {
            mTip = new TipDialog(this);
            mTip.setTitle("温馨提示");
            mTip.setConfirm("知道了");
        }

        // The message is rebuilt on every call so it names the category chosen at that moment.
        mTip.setTip("您已选择了" + mSelectedTag.getName());
        mTip.show();
    }

    private class Adapter extends BaseAdapter<Holder, DataItem> {

        public Adapter(Context context, ArrayList<DataItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_upphoto, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Photo cells load the local file scaled to 150 by 150; the add entry shows the
            // add_upphoto drawable.
            if (getItem(position).isPhoto()) {
                Utils.showLocalImage(getContext(), holder.iv_image, 150, 150, getItem(position).getPath());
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
     * A cell in the photo grid: either a chosen photo with its file path, or the add entry.
     */
    private class DataItem implements Serializable {
        private String path;

        private boolean isPhoto;

        // Item without a path stands for the "add photo" icon
        public DataItem() {
            isPhoto = false;
        }

        /**
         * Goes through setPath so the item is marked as a photo.
         */
        public DataItem(String path) {
            setPath(path);
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            // Giving a path always makes the item a photo, which is how camera and picker results
            // are told apart from the add entry.
            isPhoto = true;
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
