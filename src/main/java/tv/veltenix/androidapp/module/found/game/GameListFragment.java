/*
 * Shows a pull-to-refresh list of games fetched from the "game/list?" endpoint and opens a tapped
 * game's page in WebViewActivity. afterOnCreate builds the adapter over mGames, then starts the
 * first load behind a progress dialog. Each later header pull calls getGames again. getGames
 * replaces the contents of mGames only when the response code equals NetConfig.CODE_SUCCESS.
 * Whatever the outcome, it then closes the dialog and ends the header animation through mHandler.
 * mGames is assigned only in initGameList and is shared by reference with GameAdapter, so every
 * later change happens in place.
 */
package tv.veltenix.androidapp.module.found.game;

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
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseFragment;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.game.GameListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.activity.WebViewActivity;

public class GameListFragment extends BaseFragment
{
    @Inject(R.id.rv_games)
    private RecyclerView rv_games;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Override
    protected void onSetContentView()
    {
        setContentView(R.layout.fragment_gamelist);
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    protected void onSetListener()
    {
        // Only header pulls are handled here, because afterOnCreate turns the footer off and this
        // list has no load-more.
        pullView.setPullListener(new PullLayout.PullListener()
        {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout)
            {
                getGames();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState)
    {
        // getGames sends no paging parameters and receives the whole list in one response, so only
        // the header pull is used.
        pullView.setNeedFooter(false);
        pullView.setFooterStayTime(0);
        pullView.setDelayDist(150);

        // The adapter must exist before getGames runs, since the response callback writes into
        // mGames and notifies mGameAdapter.
        initGameList();
        showBbProgress();
        getGames();
    }

    private ArrayList<GameListResponse.GameItem> mGames;
    private GameAdapter mGameAdapter;

    private void initGameList()
    {
        mGames = new ArrayList<>();
        mGameAdapter = new GameAdapter(getActivity(), mGames);
        rv_games.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_games.setAdapter(mGameAdapter);
        rv_games.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST,
                getResources().getDrawable(R.drawable.shape_div)));
    }

    /**
     * Each call sends a new GET. Each successful response replaces the whole list, so whichever
     * response is handled last decides what is shown.
     */
    private void getGames()
    {
        HttpUtils
                .getInstance()
                .interfaceapi("game/list?")
                .executeGet(new HttpUtils.HttpListener()
                {
                    @Override
                    public void onHttpSuccess(String string)
                    {
                        try
                        {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<GameListResponse>()
                            {
                            }.getType();
                            // An empty body makes Gson return null, so the getApi_code call
                            // throws. That exception and any parse error are caught below and
                            // logged, and the current list stays on screen.
                            GameListResponse responseResult = gson.fromJson(string, type);

                            if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS))
                            {
                                ArrayList<GameListResponse.GameItem> games = responseResult.getData();
                                // Clearing first means a successful response with null or empty
                                // data empties the list instead of keeping the old games. A
                                // response with any other code leaves the list untouched.
                                mGames.clear();
                                if (!CommonUtil.isEmpty(games))
                                {
                                    mGames.addAll(games);
                                }

                                mGameAdapter.notifyDataSetChangedHandler();
                            }
                        } catch (Exception e)
                        {
                            LogDebug.e(e);
                        }

                        // This runs after the try block whether parsing succeeded, failed or
                        // returned another code, so the dialog and header always close once a
                        // response arrives.
                        dismissBbProgress();
                        stopRefresh();
                    }

                    @Override
                    public void onException(Throwable e)
                    {
                        dismissBbProgress();
                        stopRefresh();
                    }
                });
    }

    private class GameAdapter extends BaseAdapter<GameHolder, GameListResponse.GameItem>
    {
        public GameAdapter(Context context, ArrayList<GameListResponse.GameItem> datas)
        {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType)
        {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_game_list, parent, false);
        }

        @Override
        protected GameHolder createViewHolder(ViewGroup parent, View itemView, int viewType)
        {
            return new GameHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(GameHolder holder, int position)
        {
            final GameListResponse.GameItem item = getItem(position);
            // Concatenating with "" turns the online count into a string before it is passed to
            // setText.
            holder.tv_num.setText(item.getOnline() + "");
            holder.tv_name.setText(item.getName());

            Utils.showImage(getContext(), holder.iv_ico, 150, 150, item.getIcon());

            holder.tv_play.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    // The current user's token is read at tap time, not bind time, and appended to
                    // the game's address after "?token=".
                    intent.putExtra("url", item.getHttp_address() + "?token=" + App.getApp().getUserInfo().getToken());
                    intent.putExtra("title", item.getName());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class GameHolder extends android.support.v7.widget.RecyclerView.ViewHolder
    {
        @Inject(R.id.tv_name)
        public TextView tv_name;
        @Inject(R.id.iv_ico)
        public ImageView iv_ico;
        @Inject(R.id.tv_num)
        public TextView tv_num;
        @Inject(R.id.tv_play)
        public TextView tv_play;

        public GameHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * A Handler created with no arguments binds to the Looper of the thread that builds the
     * fragment. headFinish therefore runs from that thread's message queue, whichever thread
     * delivered the HTTP callback. Only what == 0 is acted on.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    pullView.headFinish();
                    break;
            }
        }
    };

    /**
     * 停止刷新
     */
    private void stopRefresh()
    {
        // Posting the message instead of calling headFinish directly defers the call until the
        // current callback has returned.
        mHandler.sendEmptyMessage(0);
    }
}
