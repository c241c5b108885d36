/*
 * Builds a twelve-cell menu grid from the parallel arrays titles, brief and images, and routes
 * each tap by grid position. Positions 0, 2 and 11 start HomeActivity, DynamicListActivity and
 * AboutActivity. Any other position opens WebViewActivity with the url and title stored at the
 * same index. Every array is indexed by the same position, so adding or reordering a cell means
 * editing titles, brief, images and url together.
 */
package tv.veltenix.androidapp.module.live.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseFragment;
import tv.veltenix.androidapp.module.found.dynamic.DynamicListActivity;
import tv.veltenix.androidapp.module.setting.AboutActivity;
import tv.veltenix.androidapp.pojo.home.Picture;
import tv.veltenix.androidapp.view.activity.WebViewActivity;

public class HomeFragment extends BaseFragment {

    /*
     * 显示相关
     */
    @Inject(R.id.index_gv)
    private GridView gv;

    private IndexGvAdapter adapter;
    /*
     * 内容相关
     */
    private String[] titles = {"直播", "贝搞", "贝吵","VR", "AR", "数字财产", "游戏", "用呗", "俱乐部", "网红资源", "租友", "关于我们"};

    /**
     * One subtitle per cell in grid order; entry i belongs to the cell labelled titles[i].
     */
    private String[] brief = { "（女神来了）", "（爆笑短视频）", "（段子手）","（虚拟现实）", "（增强现实）", "（你的保障）",
            "（点一点哦）", "（额度很高）", "（培训机构）", "（帅哥美女 ）", "（交友新方式）", "（恋狗简介）"};

    /**
     * Drives the cell count: IndexGvAdapter loops over images.length and reads titles and brief at
     * the same index. If either of those is shorter, an ArrayIndexOutOfBoundsException is thrown
     * while the adapter is built.
     */
    private int[] images = { R.drawable.index_live, R.drawable.index_vedio, R.drawable.index_var,R.drawable.index_vr,
            R.drawable.index_ar, R.drawable.index_num,
            R.drawable.index_game, R.drawable.index_loan, R.drawable.index_club, R.drawable.index_hot,
            R.drawable.index_friend, R.drawable.index_about };

    /**
     * Positions 0, 2 and 11 open activities directly, so their url entries are empty and never
     * read. The portal host comes from the system property tv.veltenix.portal, as NetConfig's do.
     */
    private static final String PORTAL = System.getProperty("tv.veltenix.portal", "http://www.live-portal.example/");
    private String[] url= {"", PORTAL + "page/index.html", "",PORTAL + "page/VR.html",
            PORTAL + "page/AR.html", PORTAL + "page/numberproperty.html",
            PORTAL + "page/youxishancheng.html", PORTAL + "page/p2p.html",
            PORTAL + "page/club.html", PORTAL + "page/wanghong.html",
            PORTAL + "page/zuyou.html", ""};

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_home);
    }

    @Override
    protected void initViews() {
        initData();
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }
    private void initData() {
        // The adapter copies the three arrays into Picture objects once, so later changes to the
        // array entries do not reach the grid.
        adapter = new IndexGvAdapter(titles, brief, images);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Example: tapping position 3 opens WebViewActivity with url[3], the portal's
            // page/VR.html, and the title "VR" taken from titles[3].
            if(position==0){
                startActivity(new Intent(getActivity(),HomeActivity.class));
            }else if(position==2){
                startActivity(new Intent(getActivity(),DynamicListActivity.class));

            }else if(position==11){
                startActivity(new Intent(getActivity(),AboutActivity.class));

            }else {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url",url[position] );
                intent.putExtra("title",titles[position] );
                getContext().startActivity(intent);
            }

            }
        });
    }


    public class IndexGvAdapter extends BaseAdapter {
        private List<Picture> list = new ArrayList<>();
        private LayoutInflater inflater;


        public IndexGvAdapter(String[] titles, String[] brief, int[] images) {
            for (int i = 0; i < images.length; i++) {
                Picture p = new Picture(titles[i], brief[i], images[i]);
                list.add(p);
            }
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since the cells carry no other identifier.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // View-holder reuse: a new row is inflated, and its ViewHolder stored as the view's
            // tag, only when no recycled view is offered. A recycled view supplies its stored
            // holder instead.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_index_live, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // All three fields are set on every call, because a recycled row still shows the
            // previous cell's title, brief and image.
            holder.name.setText(list.get(position).getTitle());
            holder.brief.setText(list.get(position).getBrief());
            holder.avatar.setImageResource(list.get(position).getImageId());

            return convertView;
        }

        /**
         * Caches the three child views, looked up once per inflated row, so getView does not call
         * findViewById on reuse.
         */
        class ViewHolder {
            TextView name;
            TextView brief;
            ImageView avatar;

            ViewHolder(View convertView) {
                name = (TextView)convertView.findViewById(R.id.index_live_name);
                brief = (TextView)convertView.findViewById(R.id.index_live_brief);
                avatar = (ImageView)convertView.findViewById(R.id.index_live_avatar);
            }
        }

    }
}
