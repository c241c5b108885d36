/*
 * Shows a horizontal row of news categories above a date-grouped news list that loads 15 items per
 * page from "news/list?". Startup builds the news list, then fetches categories from "post/cate?".
 * A successful fetch selects the first category and calls getNews, and tapping a category reloads
 * page 0 for that category. Pulling the header reloads page 0 and pulling the footer fetches the
 * next page. A SkipToNewsEvent with step 2 calls autoHead. currentMode records which action sent
 * the request, and the response uses it to decide whether the list is replaced or appended and
 * whether the dialog or a pull animation is closed.
 */
package tv.veltenix.androidapp.module.found.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.OnItemClickListener;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseFragment;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.base.adapter.BaseGroupAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.event.SkipToNewsEvent;
import tv.veltenix.androidapp.pojo.home.HomeTagsResponse;
import tv.veltenix.androidapp.pojo.news.NewsListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.activity.WebViewActivity;

public class NewsListFragment extends BaseFragment
{
    @Inject(R.id.rv_tags)
    private RecyclerView rv_tags;
    @Inject(R.id.rv_games)
    private RecyclerView rv_games;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    /**
     * Stays null until the first successful tags response. While it is null, getNews sends no
     * cateid.
     */
    private HomeTagsResponse.Data mSelectedTag;
    private ArrayList<HomeTagsResponse.Data> mTags;
    private TagsAdapter mTagsAdapter;

    /**
     * pageNo is zero-based: header pulls and tag taps reset it to 0, and footer pulls recompute it
     * from the loaded count. pageNum is sent as "num" and is also the divisor that decides whether
     * another page may exist.
     */
    private int pageNo = 0;
    private int pageNum = 15;

    @Override
    protected void onSetContentView()
    {
        setContentView(R.layout.fragment_newslist);
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    protected void onSetListener()
    {
        pullView.setPullListener(new PullLayout.PullListener()
        {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout)
            {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getNews();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout)
            {
                // Assumes every loaded page is full: with 30 items loaded, 30 / 15 gives page 2,
                // the third page. A partial last page does not reach here because each response
                // disables the footer unless the count is a multiple of pageNum.
                pageNo = mNews.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getNews();
            }
        });

        //tab选择监听
        rv_tags.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // After a tap exactly one tag is marked selected. Tapping the already selected tag
                // still clears and reloads its news.
                for (HomeTagsResponse.Data item : mTags)
                {
                    item.setIsselected(false);
                }

                mTags.get(position).setIsselected(true);
                mSelectedTag = mTags.get(position);
                mTagsAdapter.notifyDataSetChanged();
                // The list scrolls to the top before the reload, so the replaced list starts at
                // its first row.
                rv_games.scrollToPosition(0);

                pageNo = 0;
                // MODE_QUERY makes the response clear mNews and close the dialog shown next,
                // instead of ending a pull animation.
                currentMode = MODE_QUERY;
                showBbProgress();
                getNews();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState)
    {
        // The news list must exist before getTags runs, because a tags response calls getNews,
        // which fills mNews and mNewsAdapter.
        initNewsList();
        showBbProgress();
        initTagsList();
    }

    private void initTagsList()
    {
        mTags = new ArrayList<>();
        mTagsAdapter = new TagsAdapter(getActivity(), mTags);
        rv_tags.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        rv_tags.setAdapter(mTagsAdapter);

        getTags();
    }

    private void getTags()
    {
        HttpUtils.getInstance().interfaceapi("post/cate?").executeGet(new HttpUtils.HttpListener()
        {
            @Override
            public void onException(Throwable e)
            {
                // On failure the tag row stays empty and no news request is sent. The news list
                // then stays empty until a header pull, which sends no cateid because mSelectedTag
                // is still null.
                super.onException(e);

                dismissBbProgress();

            }

            @Override
            public void onHttpSuccess(String string)
            {
                try
                {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<HomeTagsResponse>()
                    {
                    }.getType();
                    HomeTagsResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS))
                    {
                        mTags.clear();
                        if (!CommonUtil.isEmpty(responseResult.getData()))
                        {
                            mTags.addAll(responseResult.getData());

                            // The first tag is selected by default, and news loads for it. With no
                            // tags, no news request is made and the dialog closes here.
                            mTags.get(0).setIsselected(true);
                            mSelectedTag = mTags.get(0);

                            getNews();
                        } else
                        {
                            dismissBbProgress();
                        }

                        mTagsAdapter.notifyDataSetChangedHandler();
                    } else
                    {
                        // A non-200 code or a parse failure closes the dialog here, because
                        // getNews is never reached.
                        dismissBbProgress();
                    }

                } catch (Exception e)
                {
                    LogDebug.e(e);
                    dismissBbProgress();
                }

            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriber lives for the
        // fragment's whole lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private ArrayList<NewsListResponse.NewsItem> mNews;
    private GroupAdapter mNewsAdapter;

    private void initNewsList()
    {
        mNews = new ArrayList<>();
        mNewsAdapter = new GroupAdapter(getActivity(), mNews);
        rv_games.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_games.setAdapter(mNewsAdapter);
        rv_games.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST,
                getResources().getDrawable(R.drawable.shape_div)));

    }

    private static final int MODE_REFRESH = 0, MODE_LOADMORE = 1, MODE_QUERY = 2;

    /**
     * REFRESH is set by a header pull, LOADMORE by a footer pull and QUERY by a tag tap. The
     * starting value QUERY is what makes the first load from getTags clear the list and close the
     * startup dialog.
     */
    private int currentMode = MODE_QUERY;
    private void getNews()
    {
        // Example: a footer pull with 30 items loaded in a selected category sends page=2, num=15
        // and cateid set to that tag's id.
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));

        if (mSelectedTag != null)
        {
            params.add("cateid", mSelectedTag.getId());
        }

        HttpUtils
                .getInstance()
                .interfaceapi("news/list?")
                .params(params)
                .executeGet(new HttpUtils.HttpListener()
                {
                    @Override
                    public void onException(Throwable e)
                    {
                        // The footer is enabled only when the loaded count is a nonzero multiple
                        // of pageNum: 30 allows another page, while 37 or 0 do not. The same check
                        // follows every handled success below.
                        if (mNews.size() % pageNum == 0 && mNews.size() != 0)
                        {
                            pullView.setCanPullFoot(true);
                        } else
                        {
                            pullView.setCanPullFoot(false);
                        }

                        // currentMode is read when the response arrives, so it reflects the last
                        // action that set it. That may differ from the action that sent this
                        // request.
                        if (currentMode == MODE_QUERY)
                        {
                            dismissBbProgress();
                        } else
                        {
                            stopRefreshOrLoad();
                        }

                    }

                    @Override
                    public void onHttpSuccess(String string)
                    {
                        try
                        {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<NewsListResponse>()
                            {
                            }.getType();
                            NewsListResponse responseResult = gson.fromJson(string, type);

                            if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS))
                            {
                                ArrayList<NewsListResponse.NewsItem> news = responseResult.getData();

                                // Refresh and query replace the list, and only load-more appends.
                                // A response with another api code, or one that fails to parse,
                                // leaves the list as it was but still runs the close and footer
                                // steps below.
                                if (currentMode != MODE_LOADMORE)
                                {
                                    mNews.clear();
                                }

                                if (!CommonUtil.isEmpty(news))
                                {
                                    mNews.addAll(news);
                                }

                                mNewsAdapter.notifyDataSetChangedHandler();
                            }
                        } catch (Exception e)
                        {
                            LogDebug.e(e);
                        }

                        if (currentMode == MODE_QUERY)
                        {
                            dismissBbProgress();
                        } else
                        {
                            stopRefreshOrLoad();
                        }

                        // If the last page is exactly full, the footer stays on. The next pull
                        // then gets an empty page, the count stays the same, and the footer stays
                        // on again.
                        if (mNews.size() % pageNum == 0 && mNews.size() != 0)
                        {
                            pullView.setCanPullFoot(true);
                        } else
                        {
                            pullView.setCanPullFoot(false);
                        }


                    }
                });
    }

    /**
     * Adapter behind the news list. Rows are bound the same way as in NewsAdapter, and a header
     * row shows an item's time text.
     */
    private class GroupAdapter extends BaseGroupAdapter<HeadHolder, NewsHolder, NewsListResponse.NewsItem>
    {
        public GroupAdapter(Context context, ArrayList<NewsListResponse.NewsItem> datas)
        {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType)
        {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_news_list, parent, false);
        }

        @Override
        public View createGroupItemView(ViewGroup parent, int viewType)
        {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_news_header, parent, false);
        }

        @Override
        protected NewsHolder createViewHolder(ViewGroup parent, View itemView, int viewType)
        {
            return new NewsHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(NewsHolder holder, int position)
        {
            final NewsListResponse.NewsItem item = getItem(position);
            holder.tv_num.setText(String.valueOf(item.getNum()));
            holder.tv_name.setText(item.getTitle());

            Utils.showImage(getContext(), holder.iv_ico, 150, 150, item.getPic());

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url", item.getHttp_address());
                    // The page title is a fixed string, while the item's own title and picture are
                    // passed as the share extras.
                    intent.putExtra("title", "新闻");
                    intent.putExtra("sharetitle", item.getTitle());
                    intent.putExtra("sharepic", item.getPic());
                    getContext().startActivity(intent);
                }
            });
        }

        @Override
        public void onBindHeaderViewHolder(HeadHolder holder, int position)
        {
            holder.tv_time.setText(getItem(position).getTime());
        }

        @Override
        protected HeadHolder createGroupHolder(ViewGroup parent, View itemView, int viewType)
        {
            return new HeadHolder(itemView);
        }

        /**
         * The header id is the value CommonUtil.formatDate returns for the item's time with the
         * pattern "yyyy-MM-dd".
         */
        @Override
        public long getHeaderId(int position)
        {
            return CommonUtil.formatDate(getItem(position).getTime(), "yyyy-MM-dd");
        }
    }

    /**
     * Uses the same row layout and click handling as GroupAdapter, but with no header rows.
     */
    private class NewsAdapter extends BaseAdapter<NewsHolder, NewsListResponse.NewsItem>
    {
        public NewsAdapter(Context context, ArrayList<NewsListResponse.NewsItem> datas)
        {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType)
        {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_news_list, parent, false);
        }

        @Override
        protected NewsHolder createViewHolder(ViewGroup parent, View itemView, int viewType)
        {
            return new NewsHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(NewsHolder holder, int position)
        {
            final NewsListResponse.NewsItem item = getItem(position);
            holder.tv_num.setText(String.valueOf(item.getNum()));
            holder.tv_name.setText(item.getTitle());

            Utils.showImage(getContext(), holder.iv_ico, 150, 150, item.getPic());

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url", item.getHttp_address());
                    intent.putExtra("title", "新闻");
                    intent.putExtra("sharetitle", item.getTitle());
                    intent.putExtra("sharepic", item.getPic());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class NewsHolder extends android.support.v7.widget.RecyclerView.ViewHolder
    {
        @Inject(R.id.tv_num)
        public TextView tv_num;
        @Inject(R.id.iv_ico)
        public ImageView iv_ico;
        @Inject(R.id.tv_name)
        public TextView tv_name;

        public NewsHolder(View itemView)
        {
            super(itemView);
        }
    }

    private class HeadHolder extends android.support.v7.widget.RecyclerView.ViewHolder
    {
        @Inject(R.id.tv_time)
        public TextView tv_time;

        public HeadHolder(View itemView)
        {
            super(itemView);
        }
    }

    private class TagsHolder extends android.support.v7.widget.RecyclerView.ViewHolder
    {
        @Inject(R.id.tv_tag)
        public TextView tv_tag;
        @Inject(R.id.underline)
        public View underline;

        public TagsHolder(View itemView)
        {
            super(itemView);
        }
    }

    private class TagsAdapter extends BaseAdapter<TagsHolder, HomeTagsResponse.Data>
    {

        public TagsAdapter(Context context, ArrayList<HomeTagsResponse.Data> datas)
        {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType)
        {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_taglist, parent, false);
        }

        @Override
        protected TagsHolder createViewHolder(ViewGroup parent, View itemView, int viewType)
        {
            return new TagsHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(TagsHolder holder, int position)
        {
            HomeTagsResponse.Data item = getItem(position);
            holder.tv_tag.setText(item.getName());

            // INVISIBLE rather than GONE keeps the underline's space, so selected and unselected
            // tabs keep the same height.
            if (item.isselected())
            {
                holder.tv_tag.setTextColor(getResources().getColor(R.color.theme_yellow));
                holder.underline.setVisibility(View.VISIBLE);
            } else
            {
                holder.tv_tag.setTextColor(getResources().getColor(R.color.subtitle));
                holder.underline.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only what == 0 is handled: in refresh mode it ends the header animation, and in any other
     * mode it ends the footer. Senders post it only when currentMode is not MODE_QUERY, so the
     * footer branch serves load-more.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    if (currentMode == MODE_REFRESH)
                    {
                        pullView.headFinish();
                    } else
                    {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    /**
     * The event is delivered on the main thread, and any step other than 2 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowNews(SkipToNewsEvent event)
    {
        if (event.getStep() == 2)
        {
            pullView.autoHead();
        }
    }

    /**
     * 停止刷新
     */
    private void stopRefreshOrLoad()
    {
        // Posting defers the finish call until the current callback returns. The handler reads
        // currentMode at that later point, not when the message is sent.
        mHandler.sendEmptyMessage(0);
    }
}
