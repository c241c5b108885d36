/*
 * Shows the device's pictures in a three-column grid and keeps the user's selection across
 * folders. onViewCreated checks the read permission; once it is granted, load queries the media
 * store on a background thread and posts the folders to the main thread, where onLoaded shows the
 * first folder and tells the listener. The adapter reads mShown for the cells and mSelected for
 * their marks, and toggle changes mSelected, calls the listener and rebinds one cell. setDefaults,
 * setBottomHight and showPhotos may run before the view exists: they store their state and touch
 * mGrid or mAdapter only once onCreateView has set them.
 */
package library.mlibrary.util.multiimagepick;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.log.LogDebug;

/**
 * A grid of the device's pictures (from the media store) to pick up to 9 from; tapping a picture
 * selects or unselects it. The pictures load once the storage permission is granted, grouped into
 * folders after an all-pictures folder.
 */
public class MultiImagePickFragment extends Fragment {
    /**
     * Cap enforced in toggle: once the selection holds 9, a tap on an unselected picture only
     * shows a toast.
     */
    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;
    /**
     * Matched in onRequestPermissionsResult so that results of other requests are ignored.
     */
    private static final int REQUEST_STORAGE = 1;

    /**
     * Main-thread handler that load posts its result to; onDestroy clears it so a query that
     * finishes late is not delivered.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Pictures in the order they were picked, compared by path through Image.equals, so the same
     * file counts once even when reached from different folders.
     */
    private final ArrayList<Image> mSelected = new ArrayList<Image>();
    /**
     * The adapter's data; showPhotos replaces its whole contents.
     */
    private final ArrayList<Image> mShown = new ArrayList<Image>();
    private Listener mListener;
    private int mBottomHeightDp;
    private RecyclerView mGrid;
    private GridAdapter mAdapter;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Paths that start selected; the list itself is not changed by the fragment.
     */
    public void setDefaults(ArrayList<String> paths) {
        // Equal paths collapse into one entry: ["/a.jpg", "/a.jpg", "/b.jpg"] leaves two selected
        // pictures.
        mSelected.clear();
        for (String path : paths) {
            Image image = new Image(path);
            if (!mSelected.contains(image)) {
                mSelected.add(image);
            }
        }
        // Before onCreateView there is no adapter; the first bind reads mSelected anyway.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Room in dp left under the grid for a bar laid over it.
     */
    public void setBottomHight(int dp) {
        // Kept so that onCreateView can apply it when the grid is built later.
        mBottomHeightDp = dp;
        if (mGrid != null) {
            // The dp value is turned into pixels for the grid's bottom padding; with clipToPadding
            // off, the last row can scroll up out from under the bar.
            mGrid.setPadding(0, 0, 0, CommonUtil.dip2px(dp, mGrid.getContext()));
        }
    }

    public int getSelectedCount() {
        return mSelected.size();
    }

    /**
     * Shows the pictures of folder.
     */
    public void showPhotos(Folder folder) {
        // Contents are copied, so clearing mShown later never empties the folder's own list.
        mShown.clear();
        mShown.addAll(folder.images);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // A new folder's list has nothing to do with the old scroll offset, so the grid starts
            // again from the top.
            mGrid.scrollToPosition(0);
        }
        if (mListener != null) {
            // Also reached from onLoaded for the first folder, so the listener hears of that
            // folder before onFinishLoad.
            mListener.onFolderSelected(folder, folder.images);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mGrid = new RecyclerView(inflater.getContext());
        mGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Lets pictures draw into the bottom padding that setBottomHight reserves.
        mGrid.setClipToPadding(false);
        mGrid.setLayoutManager(new GridLayoutManager(inflater.getContext(), COLUMNS));
        mAdapter = new GridAdapter();
        mGrid.setAdapter(mAdapter);
        // Applies a padding that was stored before the grid existed.
        setBottomHight(mBottomHeightDp);
        return mGrid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // From API 33 picture access is granted through READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            // The fragment's own requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{permission}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_STORAGE) {
            return;
        }
        // Only one permission is asked for, so only the first result is read; an empty array
        // counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            load();
        } else if (getContext() != null) {
            Toast.makeText(getContext(), "没有读取相册的权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending onLoaded post; the query thread still runs to its end, but its result
        // is never delivered.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void load() {
        // The application context is handed to the thread so that the query does not hold on to
        // the activity.
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, because it does both the content-resolver query and a
                // file check for every row.
                final ArrayList<Folder> folders = query(context);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Back on the main thread; onLoaded then checks isAdded before touching
                        // the views.
                        onLoaded(folders);
                    }
                });
            }
        }).start();
    }

    /**
     * The all-pictures folder followed by one folder per directory, newest pictures first.
     */
    private static ArrayList<Folder> query(Context context) {
        // This folder gets every picture, so it always comes first in the result.
        Folder all = new Folder("全部图片");
        // Insertion order is kept, and with rows sorted newest first, the directory that holds the
        // newest picture comes right after the all-pictures folder. The key is the absolute path,
        // so two directories with the same short name stay separate folders.
        LinkedHashMap<String, Folder> byDir = new LinkedHashMap<String, Folder>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file is gone, are left out of every folder.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                Image image = new Image(path);
                all.images.add(image);
                File dir = new File(path).getParentFile();
                Folder folder = byDir.get(dir.getAbsolutePath());
                if (folder == null) {
                    folder = new Folder(dir.getName());
                    byDir.put(dir.getAbsolutePath(), folder);
                }
                folder.images.add(image);
            }
        } catch (RuntimeException e) {
            // A failing query is logged, and the pictures read before the failure are still
            // returned.
            LogDebug.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The list always holds at least the all-pictures folder, even with no pictures, so
        // onLoaded can always take index 0.
        ArrayList<Folder> folders = new ArrayList<Folder>();
        folders.add(all);
        folders.addAll(byDir.values());
        return folders;
    }

    private void onLoaded(ArrayList<Folder> folders) {
        // The result may arrive after the fragment has been detached; showing it then would touch
        // a dead view.
        if (!isAdded()) {
            return;
        }
        showPhotos(folders.get(0));
        if (mListener != null) {
            mListener.onFinishLoad(folders, folders.get(0).images);
        }
    }

    private void toggle(Image image) {
        // remove uses path equality and returns true only if the picture was selected; the
        // listener then gets the list after the removal.
        if (mSelected.remove(image)) {
            if (mListener != null) {
                mListener.onRemove(mSelected, mSelected.size(), image);
            }
        } else if (mSelected.size() >= MAX_COUNT) {
            Toast.makeText(getContext(), "最多只能选择" + MAX_COUNT + "张", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(image);
            if (mListener != null) {
                mListener.onSelected(mSelected, mSelected.size(), image);
            }
        }
        // Only the tapped cell is rebound; indexOf finds it by path in the folder on screen.
        mAdapter.notifyItemChanged(mShown.indexOf(image));
    }

    private class GridAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(new SquareLayout(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Captured for the click listener; each bind sets a new listener, so a recycled cell
            // always toggles the picture it shows now.
            final Image image = mShown.get(position);
            // Glide is tied to the fragment, so loads stop with the fragment's lifecycle.
            Glide.with(MultiImagePickFragment.this).load(new File(image.getPath())).centerCrop().into(holder.photo);
            // The mark, its colour and the dimmed picture all come from mSelected at bind time, so
            // notifyItemChanged is enough to show a toggle.
            boolean selected = mSelected.contains(image);
            holder.mark.setText(selected ? "✓" : "");
            holder.mark.setBackgroundColor(selected ? Color.parseColor("#FF9800") : Color.parseColor("#66000000"));
            holder.photo.setAlpha(selected ? 0.7f : 1f);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(image);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mShown.size();
        }
    }

    /**
     * Keeps the two child views of a SquareLayout so that binding does not look them up again.
     */
    private static class Holder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView mark;

        Holder(SquareLayout itemView) {
            super(itemView);
            photo = itemView.photo;
            mark = itemView.mark;
        }
    }

    /**
     * A grid cell as high as it is wide: the picture with a check mark in its top right corner.
     */
    private static class SquareLayout extends FrameLayout {
        final ImageView photo;
        final TextView mark;

        SquareLayout(Context context) {
            super(context);
            // 1dp of padding on each side of each cell makes a 2dp gap between neighbouring
            // pictures.
            int gap = CommonUtil.dip2px(1, context);
            setPadding(gap, gap, gap, gap);
            photo = new ImageView(context);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photo.setBackgroundColor(Color.LTGRAY);
            addView(photo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mark = new TextView(context);
            mark.setGravity(Gravity.CENTER);
            mark.setTextColor(Color.WHITE);
            int size = CommonUtil.dip2px(22, context);
            LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
            // Sets the check mark 4dp in from the cell's top and right edges.
            lp.setMargins(0, gap * 4, gap * 4, 0);
            addView(mark, lp);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is given for both sides, so each cell is as high as it is wide: on a
            // 1080px-wide grid with 3 columns, every cell is 360 by 360.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    /**
     * Selection and loading callbacks; selected is the fragment's live list of selected pictures.
     */
    public interface Listener {
        /**
         * Called after the picture is added; count is the new size of selected.
         */
        void onSelected(ArrayList<Image> selected, int count, Image image);

        void onFolderSelected(Folder folder, ArrayList<Image> images);

        /**
         * Called after the picture has been removed; count is the size left.
         */
        void onRemove(ArrayList<Image> selected, int count, Image image);

        /**
         * Called once per load, after onFolderSelected for the first folder, with every folder and
         * the all-pictures list.
         */
        void onFinishLoad(ArrayList<Folder> folders, ArrayList<Image> images);
    }
}
