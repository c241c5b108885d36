/*
 * Binds each stored message row to one of two item layouts, picked by whether the row was sent or
 * received, and fills its time header, avatar, body and failure mark. The list itself is held by
 * BaseAdapter and reached through getItem(). The view type comes first and fixes the layout, then
 * afterBindViewHolder fills the holder's views for that position. The time header depends on the
 * previous row too, so the list must stay in time order. A received file is downsampled with a
 * bounds-only pass before it is decoded in full.
 */
package tv.veltenix.androidapp.module.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.db.chat.MessageTable;
import tv.veltenix.androidapp.util.Utils;

/**
 * The messages of one conversation, oldest first: received ones on the left, sent ones on the
 * right (with a mark when sending failed). A received file is shown as a picture when it is one.
 * The time is shown above a message that comes more than five minutes after the one before.
 */
public class ChatAdapter extends BaseAdapter<ChatAdapter.Holder, MessageTable> {
    /**
     * View types returned by getItemViewType and read back in createItemView to choose the layout.
     */
    private static final int TYPE_RECEIVED = 0;
    private static final int TYPE_SENT = 1;
    /**
     * 300,000 ms; compared with a strict "greater than", so a gap of exactly five minutes still
     * hides the header.
     */
    private static final long TIME_GAP = 5 * 60 * 1000;

    public ChatAdapter(Context context, ArrayList<MessageTable> datas) {
        super(context, datas);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).issend() ? TYPE_SENT : TYPE_RECEIVED;
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Sent rows use the right-hand layout, all others the left; attachToRoot is false because
        // the RecyclerView attaches the item itself.
        return LayoutInflater.from(getContext()).inflate(viewType == TYPE_SENT ? R.layout.item_chat_right : R.layout.item_chat_left, parent, false);
    }

    @Override
    protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
        return new Holder(itemView);
    }

    @Override
    protected void afterBindViewHolder(Holder holder, int position) {
        MessageTable message = getItem(position);
        // Position 0 short-circuits, so getItem(-1) is never read; e.g. previous at 10:00:00 and
        // this one at 10:05:01 gives 301,000 > 300,000, so the time shows.
        if (position == 0 || message.getTime() - getItem(position - 1).getTime() > TIME_GAP) {
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(CommonUtil.formatDate(message.getTime(), "MM-dd HH:mm"));
        } else {
            // Recycled holders keep old visibility, so each branch sets both states explicitly.
            holder.tv_time.setVisibility(View.GONE);
        }
        Utils.showImage(getContext(), holder.iv_avatar, 80, 80, message.issend() ? message.getSelfavatar() : message.getRemoteavatar());
        // Only non-text rows with a file path are decoded; a null result, such as a missing file,
        // falls through to the text branch.
        Bitmap picture = message.getType() != 0 && message.getFile() != null ? decode(message.getFile()) : null;
        if (picture != null) {
            holder.iv_file.setImageBitmap(picture);
            holder.iv_file.setVisibility(View.VISIBLE);
            holder.tv_text.setVisibility(View.GONE);
        } else {
            holder.iv_file.setVisibility(View.GONE);
            holder.tv_text.setVisibility(View.VISIBLE);
            // Type 0 shows its text; any other type without a readable picture shows a fixed
            // placeholder.
            holder.tv_text.setText(message.getType() == 0 ? message.getText() : "[文件]");
        }
        // The mark is visible whenever isSuccess() is false.
        holder.tv_fail.setVisibility(message.isSuccess() ? View.GONE : View.VISIBLE);
    }

    /**
     * The file as a picture about 200 px wide, or null when it is none (or not downloaded yet).
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode reads the size without allocating pixels; outWidth stays at or below
        // zero when the file cannot be read as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return null;
        }
        // e.g. 1000 px wide gives 1000 / 200 = 5, which the decoder rounds down to 4, giving 250
        // px; anything under 400 px gives 1.
        options.inSampleSize = Math.max(1, options.outWidth / 200);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Fields carry view ids for the injection library; the constructor does not assign them.
     */
    public static class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_time)
        private TextView tv_time;
        @Inject(R.id.iv_avatar)
        private XfermodeImageView iv_avatar;
        @Inject(R.id.tv_text)
        private TextView tv_text;
        @Inject(R.id.iv_file)
        private ImageView iv_file;
        @Inject(R.id.tv_fail)
        private TextView tv_fail;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
