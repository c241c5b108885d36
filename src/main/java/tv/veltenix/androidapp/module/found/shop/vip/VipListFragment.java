/*
 * Lists purchasable VIP plans in a two-column grid and shows how many whole days of VIP the user
 * has left. afterOnCreate registers with EventBus, builds the empty list and adapter, fills the
 * remaining-days row and then requests the plans. The HTTP callback refills the shared mVips list
 * that the adapter reads. A UserInfo event recomputes the days, and tapping a plan opens a single
 * reused VipBuyDialog loaded with that plan.
 */
package tv.veltenix.androidapp.module.found.shop.vip;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.AutoMeasureGrideLayoutManager;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseFragment;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.pojo.shop.vip.VipListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.view.dialog.VipBuyDialog;

public class VipListFragment extends BaseFragment {
	@Inject(R.id.pullView)
	private PullLayout pullView;
	
	@Inject(R.id.rv_viplist)
	private RecyclerView rv_viplist;
	
	@Inject(R.id.tv_viptime)
	private TextView tv_viptime;
	
	@Inject(R.id.viptimeLL)
	private LinearLayout viptimeLL;
	
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.fragment_viplist);
	}
	
	@Override
	protected void initViews() {
	
	}
	
	@Override
	protected void onSetListener() {
	
	}
	
	private Adapter mAdapter;
	private ArrayList<VipListResponse.Vip> mVips;
	
	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// Paired with the unregister in onDestroy, so onUserInfoChanged stops arriving once the
		// fragment is gone.
		EventBus.getDefault().register(this);
		pullView.setDelayDist(150.0f);
		pullView.setStayTime(0L);
		
		
		// Pull header and footer are off, so the plans load only once, here.
		pullView.setNeedHeader(false);
		pullView.setNeedFooter(false);
		// initVipList must run before queryVipList, since the response handler writes to mVips and
		// notifies mAdapter.
		initVipList();
		checkVip();
		queryVipList();
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	private void initVipList() {
		this.mVips = new ArrayList<>();
		// The adapter is handed mVips itself, so later clear and addAll calls on this list change
		// what the grid shows.
		mAdapter = new Adapter(getActivity(), mVips);
		rv_viplist.setLayoutManager(new AutoMeasureGrideLayoutManager(getActivity(), 2));
		rv_viplist.setAdapter(mAdapter);
	}
	
	private void queryVipList() {
		HttpUtils.getInstance()
				.interfaceapi("vip/list?")
				.executeGet(new HttpUtils.HttpListener(){
					
					// A failed request does nothing, so the grid keeps whatever it showed.
					@Override
					public void onException( Throwable e) {
					}
					
					@Override
					public void onHttpSuccess( String string) {
						try {
							Gson gson = new Gson();
							VipListResponse response = gson.fromJson(string, VipListResponse.class);
							// A non-success api_code leaves the list untouched. A null response or
							// null api_code throws here and is caught and logged below.
							if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)){
								ArrayList<VipListResponse.Vip> vips = response.getData();
								// Clearing before the empty check means a successful reply with no
								// plans empties the grid.
								mVips.clear();
								if (!CommonUtil.isEmpty(vips)) {
									mVips.addAll(vips);
								}
								mAdapter.notifyDataSetChangedHandler();
							}
						}
						catch (Exception e) {
							LogDebug.e(e);
						}
					}
					
				});
	}
	
	private void checkVip(){
		// getVip_util is treated as seconds and scaled to milliseconds to compare with
		// getCurrentMS. Zero, a negative value or a past time hides the row.
		long time = App.getApp().getUserInfo().getVip_util();
		time *= 1000;
		if (time>0){
			long current = CommonUtil.getCurrentMS();
			long off = time-current;
			if (off>0){
				viptimeLL.setVisibility( View.VISIBLE );
				// Days are truncated. For example, off = 129,600,000 ms (1.5 days) shows 1, and
				// anything under 86,400,000 ms shows 0 while the row stays visible.
				int day = (int)(off/(1000*60*60*24));
				tv_viptime.setText(String.valueOf(day));
			}
			else {
				viptimeLL.setVisibility( View.GONE );
			}
		}
		else{
			viptimeLL.setVisibility( View.GONE );
		}
	}
	
	/**
	 * Ignores the event argument and rereads the user from App, recomputing the day count on the
	 * main thread.
	 */
	@Subscribe(threadMode=ThreadMode.MAIN)
	public void onUserInfoChanged(UserInfo userinfo){
		checkVip();
	}
	
	private class Adapter extends BaseAdapter<Holder, VipListResponse.Vip>{
		
		public Adapter(Context context, ArrayList<VipListResponse.Vip> datas) {
			super(context, datas);
		}
		
		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_viplist, parent, false);
		}
		
		@Override
		protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new Holder( itemView );
		}
		
		@Override
		protected void afterBindViewHolder(Holder holder, int position) {
			// Half the screen width, matching the two-column grid.
			int width = CommonUtil.getDisplayMetrics(getContext()).widthPixels/2;
			holder.itemView.getLayoutParams().width = width;
			final VipListResponse.Vip vip = getItem(position);
			holder.tv_price.setText(vip.getPrice());
			holder.tv_vip.setText(vip.getName());
			holder.itemView.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick( View v){
					showVipBuyDialog(vip);
				}
			});
		}
	}
	
	/**
	 * Created on the first tap and reused; setVip swaps in the tapped plan before each show.
	 */
	private VipBuyDialog mBuyDialog;
	
	private void showVipBuyDialog(VipListResponse.Vip vip){
		if (mBuyDialog==null){
			mBuyDialog = new VipBuyDialog(getActivity());
		}
		mBuyDialog.setVip(vip);
		mBuyDialog.show();
	}
	
	private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder{
		@Inject(R.id.tv_vip)
		public TextView tv_vip;
		
		@Inject(R.id.tv_price)
		public TextView tv_price;
		
		public Holder( View itemView) {
			super( itemView );
		}
	}
}
