package library.mlibrary.view.recyclerview;

import android.view.View;

/**
 * A tap on an item of a RecyclerView: its view and adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
