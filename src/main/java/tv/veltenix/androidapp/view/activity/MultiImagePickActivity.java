/*
 * Lets the user pick images through the library MultiImagePickFragment hosted in framelayout, then
 * returns the chosen paths. The fragment's listener keeps mImages in step with each add and remove
 * and refreshes the 完成(n/max) label on tv_ok, and tv_ok returns mImages as the photo extra with
 * RESULT_OK. When the fragment finishes loading, its folders are wrapped as MFolder rows. The
 * folder button opens FolderPop, where picking a row marks it selected, shows that folder's photos
 * and updates the button text. mImages is one list shared by the incoming extra, the fragment
 * defaults, the callbacks and the result.
 */
package tv.veltenix.androidapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.multiimagepick.Folder;
import library.mlibrary.util.multiimagepick.Image;
import library.mlibrary.util.multiimagepick.MultiImagePickFragment;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.BasePopWindow;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;

public class MultiImagePickActivity extends BaseActivity{
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_folder)
    private TextView tv_folder;
    @Inject(R.id.tv_ok)
    private TextView tv_ok;
    private MultiImagePickFragment mFragment;
    private FragmentManager mFragmentManager;
    /**
     * Defaults to 9 and is replaced by the count extra. In this class it feeds only the tv_ok
     * label.
     */
    private int maxCount=9;
    private ArrayList<String> mImages;
    /**
     * Stays null until onFinishLoad gets a non-empty folder list. showFolders opens the popup only
     * when CommonUtil.isEmpty is false for it.
     */
    private ArrayList<MFolder> mFolders;
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_multiimagepick);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onGetIntent(Intent intent) {
        maxCount=intent.getIntExtra("count",maxCount);
        // Null when the photo extra is absent. afterOnCreate replaces null with an empty list.
        mImages=intent.getStringArrayListExtra("photo");
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_folder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ok:
                Intent intent=new Intent();
                // The back button finishes without setResult, so the caller then gets
                // RESULT_CANCELED and no list.
                intent.putExtra("photo",mImages);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.tv_folder:
                showFolders();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Must come before showPickerFragment, which passes mImages to setDefaults and whose
        // callbacks add to and remove from it.
        if(mImages==null){
            mImages=new ArrayList<>();
        }
        mFragmentManager=initFragmentManager(R.id.framelayout);
        showPickerFragment();
        mFragment.setBottomHight(40);
    }

    private void showPickerFragment(){
        // The fragment and its listener are built once. Later calls reuse them, only re-applying
        // the defaults and showing the fragment again.
        if(mFragment==null){
            mFragment=new MultiImagePickFragment();
            mFragment.setListener(new MultiImagePickFragment.Listener() {
                @Override
                public void onSelected(ArrayList<Image> selectedimages, int selectedcount,Image image) {
                    // ArrayList keeps duplicates and remove drops only the first equal path, so
                    // mImages matches the selection only if the fragment reports each add and
                    // remove once.
                    mImages.add(image.getPath());
                    // The count comes from the fragment, not from mImages.size(). For example, 3
                    // selected with maxCount 9 shows 完成(3/9).
                    tv_ok.setText("完成("+selectedcount+"/"+maxCount+")");
                }

                @Override
                public void onFolderSelected(Folder folder,ArrayList<Image> images_in) {

                }

                @Override
                public void onRemove(ArrayList<Image> selectedimages, int selectedcount,Image image) {
                    mImages.remove(image.getPath());
                    tv_ok.setText("完成("+selectedcount+"/"+maxCount+")");
                }

                @Override
                public void onFinishLoad(ArrayList<Folder> folders,ArrayList<Image> allimages) {
                    tv_ok.setText("完成("+mFragment.getSelectedCount()+"/"+maxCount+")");
                    if(!CommonUtil.isEmpty(folders)){
                        // The first folder's name goes on the button and its MFolder starts
                        // selected below, so popup and button agree at first.
                        tv_folder.setText(folders.get(0).getName());
                        mFolders=new ArrayList<>();
                        for(Folder folder:folders){
                            MFolder mFolder=new MFolder();
                            mFolder.setFolder(folder);
                            mFolders.add(mFolder);
                        }
                        mFolders.get(0).setSelected(true);
                    }
                }
            });
        }
        mFragment.setDefaults(mImages);
        mFragmentManager.showFragment(mFragment);
    }

    /**
     * Built on the first showFolders call and then kept. It holds the mFolders list object it was
     * given at that time, so selection flags set in the popup are also seen through the activity's
     * list.
     */
    private FolderPop mFolderPop;
    private void showFolders(){
        if(!CommonUtil.isEmpty(mFolders)){
            if(mFolderPop==null){
                mFolderPop=new FolderPop(this);
                mFolderPop.setFolders(mFolders);
            }
            // at most 7 rows of 40dp are shown
            int folderCount=mFolders.size();
            // Example: 12 folders are capped to 7, giving dip2px of 280 for the height.
            if(folderCount>7)
                folderCount=7;
            int height=CommonUtil.dip2px(40*folderCount,this);
            mFolderPop.setHeight(height);
            // open the popup above the folder button
            int offy=-(tv_folder.getHeight()+height);
            mFolderPop.showAsDropDown(tv_folder,0,offy);
        }
    }

    private class FolderPop extends BasePopWindow{
        @Inject(R.id.rv_folder)
        private RecyclerView rv_folder;
        private Adapter mAdapter;
        /**
         * Kept so afterOnCreate can apply a height that setHeight received before rv_folder was
         * available.
         */
        private int mHeight;
        private ArrayList<MFolder> mFolders;
        public FolderPop(Context context) {
            super(context);
        }

        @Override
        public void onSetAttr() {
            setWidth(1f);
        }

        @Override
        protected void onSetContentView() {
            setContentView(R.layout.pop_multiimage_folder);
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void onSetListener() {
        }

        @Override
        protected void afterOnCreate() {
            // Falls back to an empty list when setFolders has not run, so the adapter never gets
            // null.
            if(mFolders==null){
                mFolders=new ArrayList<>();
            }
            rv_folder.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapter=new Adapter(getContext(),mFolders);
            rv_folder.setAdapter(mAdapter);
            rv_folder.getLayoutParams().height=mHeight;
        }

        @Override
        public void setHeight(int px) {
            mHeight=px;
            if(rv_folder!=null)
                rv_folder.getLayoutParams().height=px;
        }

        public void setFolders(ArrayList<MFolder> folders){
            mFolders=folders;
        }

        private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder{
            @Inject(R.id.tv_folder)
            public TextView tv_folder;
            @Inject(R.id.iv_status)
            public ImageView iv_status;

            public Holder(View itemView) {
                super(itemView);
            }
        }

        private class Adapter extends BaseAdapter<Holder,MFolder>{

            public Adapter(Context context, ArrayList<MFolder> datas) {
                super(context, datas);
            }

            @Override
            public View createItemView(ViewGroup parent, int viewType) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_multiimage_folder,parent,false);
            }

            @Override
            protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
                return new Holder(itemView);
            }

            @Override
            protected void afterBindViewHolder(Holder holder, int position) {
                MFolder folder=getItem(position);
                // INVISIBLE keeps the icon's space, so folder names line up whether or not a row
                // is selected.
                if(folder.isSelected()){
                    holder.iv_status.setVisibility(View.VISIBLE);
                }else{
                    holder.iv_status.setVisibility(View.INVISIBLE);
                }
                holder.tv_folder.setText(folder.getFolder().getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing every flag before setting one keeps exactly one folder
                        // selected. notifyDataSetChanged then redraws every row's icon.
                        for(MFolder folder1:mFolders){
                            folder1.setSelected(false);
                        }
                        folder.setSelected(true);
                        notifyDataSetChanged();
                        // The fragment switches to this folder's photos, and the button text
                        // follows, before the popup closes.
                        mFragment.showPhotos(folder.getFolder());
                        tv_folder.setText(folder.getFolder().getName());
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Pairs a library Folder with the selection flag that the popup draws as the status icon.
     */
    private class MFolder implements Serializable{
        private Folder folder;
        private boolean isSelected;

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public Folder getFolder() {
            return folder;
        }

        public void setFolder(Folder folder) {
            this.folder = folder;
        }
    }
}
