/*
 * Checks two adapter bases using a row built in code. BaseAdapter fills the @Inject fields of each
 * holder from its item view and binds through afterBindViewHolder. BaseGroupAdapter decides
 * headers from getHeaderString and showHeader and lays each one out as space above its row. The
 * group adapter keys items by the text before the slash.
 */
package tv.veltenix.androidapp.base.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import library.mlibrary.util.inject.Inject;
import tv.veltenix.androidapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/** Holder injection and the group header rules of the adapters. */
@RunWith(RobolectricTestRunner.class)
public class BaseAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * tv_title is private with no setter; the tests read it only after the adapter has filled it.
     */
    static class Holder extends RecyclerView.ViewHolder {
        @Inject(R.id.tv_title)
        private TextView tv_title;

        Holder(View itemView) {
            super(itemView);
        }
    }

    /** A row with a tv_title label; rows and headers 40 px high. */
    private View row(ViewGroup parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        TextView title = new TextView(parent.getContext());
        // The id matches Holder's @Inject, which is how injection finds this label.
        title.setId(R.id.tv_title);
        row.addView(title);
        return row;
    }

    private class Adapter extends BaseAdapter<Holder, String> {
        Adapter(ArrayList<String> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return row(parent);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            holder.tv_title.setText(getItem(position));
        }
    }

    /** Items are "group/name"; the group is the header key, "-" has none; "x" items may not carry a header. */
    private class GroupAdapter extends BaseGroupAdapter<Holder, Holder, String> {
        GroupAdapter(ArrayList<String> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return row(parent);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
        }

        @Override
        public View createGroupItemView(ViewGroup parent, int viewType) {
            return row(parent);
        }

        @Override
        protected Holder createGroupHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        public void onBindHeaderViewHolder(Holder holder, int position) {
            holder.tv_title.setText(getHeaderString(position));
        }

        @Override
        public String getHeaderString(int position) {
            // split keeps the part before the first slash, so A/2 gives A and -/1 gives the dash,
            // which maps to null and so to no header.
            String group = getItem(position).split("/")[0];
            return group.equals("-") ? null : group;
        }

        @Override
        public boolean showHeader(int position) {
            return !getItem(position).endsWith("x");
        }
    }

    private static ArrayList<String> list(String... items) {
        return new ArrayList<String>(Arrays.asList(items));
    }

    @Test
    public void holderGetsItsViewsFromTheItemView() {
        Adapter adapter = new Adapter(list("a", "b"));
        // onCreateViewHolder builds the row, wraps it in Holder and fills tv_title; binding
        // position 1 then writes b through afterBindViewHolder.
        Holder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        assertNotNull(holder.tv_title);
        assertSame(holder.itemView.findViewById(R.id.tv_title), holder.tv_title);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("b", holder.tv_title.getText().toString());
    }

    @Test
    public void aHeaderStartsEachGroupWhereShowHeaderAllowsIt() {
        GroupAdapter adapter = new GroupAdapter(list("A/1", "A/2", "B/1x", "B/2", "C/1", "-/1", "-/2", "C/2"));
        // A header appears where the group differs from the previous item's, is not null and
        // showHeader allows it. B/1x starts B but may not show one, and B/2 gets none since its
        // predecessor is already B. The dash rows have none, and C/2 gets a new header after them
        // although C came before.
        boolean[] expected = {true, false, false, false, true, false, false, true};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("position " + i, expected[i], adapter.hasHeader(i));
        }
        // Items of one group share a header id, another group gets a different one, and a null
        // group gives NO_HEADER.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertFalse(adapter.getHeaderId(0) == adapter.getHeaderId(2));
        assertEquals(BaseGroupAdapter.NO_HEADER, adapter.getHeaderId(5));
    }

    @Test
    public void headersTakeRoomAboveTheirRowsInTheList() {
        // The list has no window, so it is measured and laid out by hand.
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new GroupAdapter(list("A/1", "A/2", "B/1")));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Headers are not child views; only the three rows are. A's header pushes A/1 to 40 and
        // A/2 follows at 80, then B's header takes 120 to 160, so B/1 starts at 160.
        assertEquals(3, list.getChildCount());
        assertEquals(40, list.getChildAt(0).getTop());
        assertEquals(80, list.getChildAt(1).getTop());
        assertEquals(160, list.getChildAt(2).getTop());
    }
}
