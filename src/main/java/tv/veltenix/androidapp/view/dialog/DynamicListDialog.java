/*
 * Shows one user's posts, fetched page by page from a server endpoint, in a bottom-anchored dialog
 * with a grouped RecyclerView. afterOnCreate builds the list and adapter, shows a progress
 * indicator and sends the first query. Pulling the header reloads page 0, pulling the footer asks
 * for the next page, and setUserid sends the query again once the views exist. queryDynamic's
 * callbacks rebuild or extend the shared mDynamics list, whose optional first row holds the hot
 * posts, then end the progress or the pull according to currentMode and decide whether the footer
 * may be pulled again. The adapter draws a three-thumbnail row for the hot entry and a numbered
 * row for each post, and a tap on either opens a detail screen.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.base.adapter.BaseGroupAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.event.ReleaseOutStop;
import tv.veltenix.androidapp.module.found.dynamic.DynamicDetailActivity;
import tv.veltenix.androidapp.pojo.dynamic.DynamicListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;

public class DynamicListDialog extends BaseDialog {

    /**
     * The mode records which action started the pending request. Refresh replaces the list and
     * ends the header pull. Load-more appends and ends the footer pull. Query replaces the list
     * and hides the progress indicator instead of ending a pull.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    private Listener listener;
    /**
     * Becomes a path segment of the request URL, so the default "0" is what gets queried if
     * setUserid is never called.
     */
    private String userid = "0";
    /**
     * pageNo is the page index sent as "page", counted from zero; pageNum is the page size sent as
     * "num" and is also used to derive the next page and the footer state.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_dynamic)
    private RecyclerView rv_dynamic;

    /**
     * Starts as query so that the first request, sent from afterOnCreate, hides the progress
     * indicator rather than finishing a pull.
     */
    private int currentMode = MODE_QUERY;
    /**
     * Rows shared with the adapter. The list is handed to the adapter when it is created, then
     * changed in place by the response handler before the adapter is notified.
     */
    private ArrayList<DataItem> mDynamics;
    private GroupAdapter mDynamicAdapter;
    /**
     * Message 0, sent by stopRefreshOrLoad, finishes the header in refresh mode and the footer
     * otherwise. The no-argument Handler runs it on the looper of the thread that constructed the
     * dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    public DynamicListDialog(Context context) {
        super(context, R.style.dialogDimNo);
    }

    public DynamicListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DynamicListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_dynamiclist);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0.65f, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        // Show and dismiss events are passed to the listener only when one has been set.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (listener != null) {
                    listener.onShow();
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Derives the next page from the rows already loaded. Hot row plus 15 posts gives
                // 16 / 15 = 1, and 15 posts without a hot row also give 1. Hot row plus 30 posts
                // gives 31 / 15 = 2. Integer division absorbs the single hot row.
                pageNo = mDynamics.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryDynamic();
            }
        });

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Must run before queryDynamic, because both response callbacks read mDynamics and the
        // adapter.
        initDynamicList();
        showBbProgress();

        queryDynamic();
    }

    private void initDynamicList() {
        mDynamics = new ArrayList<DataItem>();
        mDynamicAdapter = new GroupAdapter(getActivity(), mDynamics);
        rv_dynamic.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_dynamic.setAdapter(mDynamicAdapter);
        rv_dynamic.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST,
                getContext().getResources().getDrawable(R.drawable.shape_div)));
    }


    /**
     * rv_dynamic serves as the check that the views are ready. While it is null, the id is only
     * stored and used by the first query in afterOnCreate. Once the views exist, the list restarts
     * at page 0 in query mode.
     */
    public void setUserid(String userid) {
        this.userid = userid;
        if (rv_dynamic != null) {
            pageNo = 0;
            currentMode = MODE_QUERY;
            queryDynamic();
        }
    }

    /**
     * Sends a GET with the page index, the page size and isshow=no. The response is handled
     * asynchronously through the listener below, which reads currentMode at callback time.
     */
    private void queryDynamic() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        params.add("isshow", "no");
        HttpUtils.getInstance().interfaceapi("post2/list/" + userid + "?")
                .params(params)
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        // The footer is enabled only when the post count, the rows less a hot row,
                        // is a multiple of pageNum. 16 rows (hot row plus 15) or 15 posts without a
                        // hot row give 15 % 15 = 0, so it is enabled. 15 rows with a hot row give
                        // 14, so it is disabled. An empty list always disables it.
                        int hotRows = mDynamics.size() > 0 && mDynamics.get(0).getTag() == DataItem.TAG_TOP3 ? 1 : 0;
                        if ((mDynamics.size() - hotRows) % pageNum == 0 && mDynamics.size() != 0) {
                            pullView.setCanPullFoot(true);
                        } else {
                            pullView.setCanPullFoot(false);
                        }
                        // Only a query-mode request showed the progress indicator, so the other
                        // modes end the pull instead.
                        if (currentMode == MODE_QUERY) {
                            dismissBbProgress();
                        } else {
                            stopRefreshOrLoad();
                        }
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<DynamicListResponse>() {
                            }.getType();
                            // Malformed JSON or a missing api code throws here and is logged by
                            // the catch below, leaving the list unchanged. The progress and footer
                            // steps after the catch still run.
                            DynamicListResponse responseResult = gson.fromJson(string, type);
                            if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                ArrayList<DynamicListResponse.DynamicItem> posts = responseResult.getData();
                                ArrayList<DynamicListResponse.DynamicItem> hots = responseResult.getData_hot();
                                // Refresh and query clear the list, and the hot posts, if any, are
                                // wrapped into a single TAG_TOP3 row at index 0. Load-more keeps
                                // the existing rows and appends only posts, so the hot row stays
                                // first.
                                if (currentMode != MODE_LOADMORE) {
                                    mDynamics.clear();
                                    if (!CommonUtil.isEmpty(hots)) {
                                        DataItem item = new DataItem();
                                        item.setTag(DataItem.TAG_TOP3);
                                        ArrayList<DynamicListResponse.DynamicItem> items = new ArrayList<>();
                                        for (DynamicListResponse.DynamicItem dynamicItem : hots) {
                                            items.add(dynamicItem);
                                        }
                                        item.setmTop3Item(items);
                                        mDynamics.add(item);
                                    }
                                }
                                // Each post becomes its own TAG_ITEM row, in the order the server
                                // returned.
                                if (!CommonUtil.isEmpty(posts)) {
                                    for (int i = 0; i < posts.size(); i++) {
                                        DataItem item = new DataItem();
                                        item.setTag(DataItem.TAG_ITEM);
                                        item.setmItem(posts.get(i));
                                        mDynamics.add(item);
                                    }
                                }
                                mDynamicAdapter.notifyDataSetChangedHandler();

                            }

                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                        if (currentMode == MODE_QUERY) {
                            dismissBbProgress();
                        } else {
                            stopRefreshOrLoad();
                        }
                        // Applies the footer rule from onException to the list after this
                        // response. A final page shorter than pageNum leaves a remainder, for
                        // example 22 posts give 22 % 15 = 7, and that disables further load-more.
                        int hotRows = mDynamics.size() > 0 && mDynamics.get(0).getTag() == DataItem.TAG_TOP3 ? 1 : 0;
                        if ((mDynamics.size() - hotRows) % pageNum == 0 && mDynamics.size() != 0) {
                            pullView.setCanPullFoot(true);
                        } else {
                            pullView.setCanPullFoot(false);
                        }
                    }
                });
    }

    /**
     * Goes through mHandler so that the pull is finished on the handler's thread rather than on
     * the thread of the callback.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * One list row. The tag says which field is filled: the hot list for TAG_TOP3, or a single
     * post for TAG_ITEM. The tag value also serves as the adapter's view type and header id.
     */
    private class DataItem implements Serializable {
        public static final int TAG_TOP3 = 0;
        public static final int TAG_ITEM = 1;
        private DynamicListResponse.DynamicItem mItem;
        private ArrayList<DynamicListResponse.DynamicItem> mTop3Item;

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        private int tag;

        public DynamicListResponse.DynamicItem getmItem() {
            return mItem;
        }

        public void setmItem(DynamicListResponse.DynamicItem mItem) {
            this.mItem = mItem;
        }

        public ArrayList<DynamicListResponse.DynamicItem> getmTop3Item() {
            return mTop3Item;
        }

        public void setmTop3Item(ArrayList<DynamicListResponse.DynamicItem> mTop3Item) {
            this.mTop3Item = mTop3Item;
        }
    }

    /**
     * Both the view type and the header id are the row's tag. This gives the hot row and the posts
     * different header ids, and onBindHeaderViewHolder titles each group by that tag.
     */
    private class GroupAdapter extends BaseGroupAdapter<HeadHolder, ItemHolder, DataItem> {
        public GroupAdapter(Context context, ArrayList<DataItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getTag();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Only the two tags set in queryDynamic reach this switch, and each maps to its own
            // row layout.
            View view = null;
            switch (viewType) {
                case DataItem.TAG_TOP3:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_dynamic_top3, parent, false);
                    break;
                case DataItem.TAG_ITEM:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_dynamic_item, parent, false);
                    break;
            }
            return view;
        }

        @Override
        public int getGroupItemType(int position) {
            return super.getGroupItemType(position);
        }

        @Override
        public View createGroupItemView(ViewGroup parent, int viewType) {
            // The same header layout serves both groups; only its title and icon differ, as set in
            // onBindHeaderViewHolder.
            return LayoutInflater.from(getContext()).inflate(R.layout.item_room_dynamic_head, parent, false);
        }

        @Override
        public long getHeaderId(int position) {
            return getItem(position).getTag();
        }

        @Override
        protected HeadHolder createGroupHolder(ViewGroup parent, View itemView, int viewType) {
            return new HeadHolder(itemView);
        }

        @Override
        protected ItemHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ItemHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(final ItemHolder holder, int position) {
            final DataItem item = getItem(position);
            switch (item.getTag()) {
                case DataItem.TAG_TOP3:
                    // The hot row's height is a third of the screen width, so on a 1080 px wide
                    // display it is 360 px tall.
                    holder.itemView.getLayoutParams().height = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 3;
                    final ImageView[] imageViews = new ImageView[]{holder.iv_pic1, holder.iv_pic2, holder.iv_pic3};
                    int size = item.getmTop3Item().size();
                    int i;
                    // At most three slots are filled, each from the first thumbnail of its post. A
                    // post without thumbnails, such as a text-only one, gets an empty slot.
                    for (i = 0; i < size && i < 3; i++) {
                        imageViews[i].setVisibility(View.VISIBLE);
                        Utils.showImage(getContext(), imageViews[i],
                                CommonUtil.isEmpty(item.getmTop3Item().get(i).getImgs_thumb()) ? null :
                                item.getmTop3Item()
                                        .get(i)
                                        .getImgs_thumb()
                                        .get(0)
                        );
                        // Copies the loop index into a final local so that the anonymous click
                        // listener can capture it.
                        final int finalI = i;
                        imageViews[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                                intent.putExtra("dynamic", item.getmTop3Item().get(finalI));
                                getContext().startActivity(intent);
                                EventBus.getDefault().post(new ReleaseOutStop());
                            }
                        });
                    }
                    // Slots past the number of hot posts are hidden and lose their click handler,
                    // so a reused holder keeps no old target. With two hot posts only the slot at
                    // index 2 is hidden. INVISIBLE keeps that slot's space in the row.
                    for (i = size; i < 3; i++) {
                        imageViews[i].setVisibility(View.INVISIBLE);
                        imageViews[i].setOnClickListener(null);
                    }
                    break;
                case DataItem.TAG_ITEM:
                    //  正式数据逻辑
                    final DynamicListResponse.DynamicItem dynamicItem = item.getmItem();
                    // Numbers posts counting down to 1 at the bottom. With a hot row and 15 posts
                    // (16 rows), position 1 shows 15 and position 15 shows 1. Without a hot row
                    // (15 rows), position 0 shows 15.
                    holder.tv_position.setText(String.valueOf(getDatas().size() - position));
                    if (!CommonUtil.isEmpty(dynamicItem.getContent())) {
                        holder.tv_content.setText(dynamicItem.getContent());
                    } else {
                        // A post with empty content shows a fixed placeholder text instead.
                        holder.tv_content.setText("呵呵");
                    }
                    holder.tv_zannum.setText(String.valueOf(dynamicItem.getLike_num()));
                    // Only the first thumbnail is shown, and only when the post has at least one.
                    if (!CommonUtil.isEmpty(dynamicItem.getImgs_thumb())) {
                        Utils.showImage(getContext(), holder.iv_pic,dynamicItem.getImgs_thumb()
                                .get(0));
                    }

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                            intent.putExtra("dynamic", dynamicItem);
                            getContext().startActivity(intent);
                            EventBus.getDefault().post(new ReleaseOutStop());
                        }
                    });
                    break;
            }

        }

        /**
         * The header's title and icon are chosen by the tag of the row the header belongs to.
         */
        @Override
        public void onBindHeaderViewHolder(HeadHolder holder, int position) {
            DataItem item = getItem(position);
            switch (item.getTag()) {
                case DataItem.TAG_TOP3:
                    holder.tv_title.setText("最新推荐");
                    holder.iv_icon.setImageResource(R.drawable.hot_room);
                    break;
                case DataItem.TAG_ITEM:
                    holder.tv_title.setText("全部信息");
                    holder.iv_icon.setImageResource(R.drawable.all_room);
                    break;
            }
        }
    }

    private class HeadHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_icon)
        public ImageView iv_icon;
        @Inject(R.id.tv_title)
        public TextView tv_title;

        public HeadHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One holder type serves both row layouts. The binding code touches only iv_pic1 to iv_pic3
     * for the hot row and only the other fields for post rows.
     */
    private class ItemHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_position)
        private TextView tv_position;
        @Inject(R.id.tv_content)
        private TextView tv_content;
        @Inject(R.id.tv_zannum)
        private TextView tv_zannum;
        @Inject(R.id.iv_pic)
        private ImageView iv_pic;
        //top3
        @Inject(R.id.iv_pic1)
        private ImageView iv_pic1;
        @Inject(R.id.iv_pic2)
        private ImageView iv_pic2;
        @Inject(R.id.iv_pic3)
        private ImageView iv_pic3;

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Its methods are empty, so a caller overrides only the events it needs.
     */
    public static class Listener {

        public void onShow() {
        }

        public void onDismiss() {

        }
    }
}
