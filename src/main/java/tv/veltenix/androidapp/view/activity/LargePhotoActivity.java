/*
 * Shows one or more photos full screen in a swipeable ConvenientBanner. onGetIntent turns the
 * intent extras into a cleaned list of paths. afterOnCreate hands that list to PhotoAdapter and
 * sets the indicator and looping by its size, and each page loads its path through
 * Utils.showImage. onGetIntent must fill mImages before afterOnCreate runs, because afterOnCreate
 * uses it without a null check. The back area simply finishes the activity.
 */
package tv.veltenix.androidapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.banner.ConvenientBanner;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseBannerAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.util.Utils;

public class LargePhotoActivity extends BaseActivity{
    @Inject(R.id.backRL)
    private RelativeLayout backRL;
    @Inject(R.id.cb_photo)
    private ConvenientBanner cb_photo;
    /**
     * Starting page, taken from the position extra and passed to the banner unchanged.
     */
    private int currentPosition;
    private String mPhoto;
    private ArrayList<String> mImages;
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_largephoto);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        backRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backRL:
                finish();
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        // Extras: position picks the starting page (default 0), list gives the paths, and photo is
        // a single path used only when list is empty or missing.
        currentPosition=intent.getIntExtra("position",0);
        // The cast fails with ClassCastException if list holds a Serializable that is not an
        // ArrayList.
        mImages= (ArrayList<String>) intent.getSerializableExtra("list");
        if(mImages==null){
            mImages=new ArrayList<>();
        }
        mPhoto=intent.getStringExtra("photo");
        // Example: with list missing and photo set to a path, the result is a one-item list
        // holding that path. When both are empty, the list stays empty and the banner gets no
        // pages.
        if(CommonUtil.isEmpty(mImages)&&!CommonUtil.isEmpty(mPhoto)){
            mImages=new ArrayList<>();
            mImages.add(mPhoto);
        }else{
            // Empty entries are gathered first and removed afterwards, because removing inside the
            // for-each loop would throw ConcurrentModificationException. removeAll then drops
            // every equal entry.
            ArrayList<String> emptys=new ArrayList<>();
            for(String img:mImages){
                if(CommonUtil.isEmpty(img)){
                    emptys.add(img);
                }
            }
            mImages.removeAll(emptys);
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        cb_photo.setAdapter(new PhotoAdapter(this,mImages));
        // A single photo, or none, gets no indicator and no looping. Two or more get one indicator
        // per photo and loop.
        if(mImages.size()<=1){
            cb_photo.setPageIndicatorVisible(false);
            cb_photo.setCanLoop(false);
        }else{
            cb_photo.setPageIndicatorVisible(true);
            cb_photo.setPageIndicator(new int[]{R.drawable.shape_indicator_no,R.drawable.shape_indicator_on},mImages.size());
            cb_photo.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.BOTTOM, ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            cb_photo.setPageIndicatorBacground(R.drawable.shape_bg_largepic_indicator);
            cb_photo.setCanLoop(true);
        }
        cb_photo.setCurrentItem(currentPosition);
    }

    /**
     * Banner adapter over the path list. Each page inflates item_largephoto and binds its path in
     * onBindViewHolder.
     */
    private class PhotoAdapter extends BaseBannerAdapter<PhotoHolder,String>{
        public PhotoAdapter(Context context, ArrayList<String> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_largephoto,parent,false);
        }

        @Override
        public PhotoHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new PhotoHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            // A path from the adapter's list. The URL from NetConfig.getImageUrl is used unless
            // the check below replaces it.
            String path=getItem(position);
            String url=NetConfig.getImageUrl(path);
            // local files are shown directly instead of through the image server
            if(path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())){
                url=path;
            }
            Utils.showImage(getContext(),holder.iv_photo,url);
        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder{
        @Inject(R.id.iv_photo)
        private ImageView iv_photo;
        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }
}
