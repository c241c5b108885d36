/*
 * Lists items from the horse list endpoint in a three-column grid, grouped by type with a coloured
 * header per group. queryAllHorse fetches the groups, and flattenGroups turns them into one flat
 * list in which a hidden placeholder item leads each group. The adapter and the span lookup both
 * read that shared mHorses list. Placeholders span a full row and bind with zero height, so each
 * group starts on a fresh row. Header colours cycle through four drawables by group index, and
 * tapping a cell opens one reused HorseBuyDialog for that item.
 */
package tv.veltenix.androidapp.module.found.shop.zuojia;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseFragment;
import tv.veltenix.androidapp.base.adapter.BaseGroupAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.shop.zuojia.HorseListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.dialog.HorseBuyDialog;

public class ZuojiaListFragment extends BaseFragment {
	@Inject(R.id.pullView)
	private PullLayout pullView;
	
	@Inject(R.id.rv_zuojia)
	private RecyclerView rv_zuojia;
	

	
	@Override
	protected void onSetContentView() {
		setContentView( R.layout.fragment_zuojialist );
	}
	
	@Override
	protected void initViews() {
	
	}
	
	@Override
	protected void onSetListener() {
	
	}
	
	private HorseGroupAdapter mHorseAdapter;
	private ArrayList<HorseListResponse.HorseItem> mHorses;
	
	@Override
	protected void afterOnCreate( Bundle savedInstanceState) {
		pullView.setStayTime( 0L );
		pullView.setDelayDist( 150.0f );
		// With header, footer and auto footer off, the list is neither paged nor refreshed; it
		// loads once in afterOnCreate.
		pullView.setNeedHeader( false );
		pullView.setNeedFooter( false );
		pullView.setNeedAutoFooter( false );
		// initList must run first so that mHorses and mHorseAdapter exist when the response
		// arrives.
		initList();
		queryAllHorse();
	}
	
	private void initList() {
		mHorses = new ArrayList<>();
		mHorseAdapter = new HorseGroupAdapter( getActivity()  , mHorses);
		GridLayoutManager layoutManager =new GridLayoutManager( getActivity(), 3 );

		// group header rows span the whole line
		layoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup(){
			@Override
			public int getSpanSize( int position) {
				// Indexes mHorses directly, the same list the adapter was built with, so spans
				// stay in step with the bound items. For example, a group of four becomes a
				// placeholder spanning 3 columns, then items 0–2 on one row and item 3 alone on
				// the next.
				if (mHorses.get( position ).isInVisible()){
					return 3;
				}
				return 1;
			}
		} );


		rv_zuojia.setLayoutManager(  layoutManager);
		rv_zuojia.setAdapter( mHorseAdapter );
	}

	private void queryAllHorse() {
		// Paired with dismissBbProgress on the exception path and after every success callback,
		// including a parse failure or a non-success api_code.
		showBbProgress();
		HttpUtils.getInstance()
		                   .interfaceapi( "horse/list?" )
		                   .executeGet( new HttpUtils.HttpListener(){

			                   @Override
			                   public void onException( Throwable e) {
				                   dismissBbProgress();
			                   }

			                   @Override
			                   public void onHttpSuccess( String string) {
				                   try {
					                   Type type = new TypeToken<HorseListResponse>(){
					                   }.getType();
					                   Gson gson = new Gson();
					                   HorseListResponse responseresult = gson.fromJson(string, type);
					                   // On a non-success code the old list stays. Otherwise the
					                   // list is replaced, and an empty or null group list clears
					                   // the grid.
					                   if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)){
						                   ArrayList<HorseListResponse.HorseGroup> groups = responseresult.getData();
						                   mHorses.clear();
						                   if (!CommonUtil.isEmpty( groups )){
                                               mHorses.addAll(flattenGroups(groups));
                                           }
						                   mHorseAdapter.notifyDataSetChangedHandler();
					                   }
				                   }
				                   catch (Exception e) {
				                   	LogDebug.e(e );
				                   }
				                   dismissBbProgress();
			                   }


		                   } );
	}

    // flattens the groups into one list, inserting an invisible header item before each group
    private ArrayList<HorseListResponse.HorseItem> flattenGroups( ArrayList<HorseListResponse.HorseGroup> groups ){

        // Zero-based index of the current group, stored on every item as p_position for the header
        // colour.
        int groupCount = 0;

        ArrayList<HorseListResponse.HorseItem> result = new ArrayList<>(  );
        for (HorseListResponse.HorseGroup group : groups) {
            ArrayList<HorseListResponse.HorseItem> items = group.getHorses();

            // A group with no items adds nothing, not even a placeholder, but still advances
            // groupCount, so the next group's colour skips one step.
            int size = items.size();

            for (int i = 0; i < size; i++) {

                // The placeholder goes in before the group's first real item. It carries the
                // group's type, id and name and is flagged invisible and first-column, so
                // showHeader is true for it.
                if(i==0){
                    HorseListResponse.HorseItem item = new HorseListResponse.HorseItem(  );
                    item.setType( group.getType() );
                    item.setTypeid( group.getId() );
                    item.setTypename( group.getName() );
                    item.setInVisible( true );
                    item.setIsfirstcolumn( true );
                    item.setP_position(groupCount);
                    result.add( item );
                }
                // The response's own items are updated in place with their group's fields, not
                // copied.
                HorseListResponse.HorseItem item = items.get( i );

                item.setType( group.getType() );
                item.setTypeid( group.getId() );
                item.setTypename( group.getName() );
                item.setInVisible( false );
                // i%3==0 marks an item that starts a row inside its group, which holds because the
                // placeholder's full-row span resets the column. For example, i = 3 opens the
                // group's second row.
                if(i%3==0){
                    item.setIsfirstcolumn( true );
                }
                else{
                    item.setIsfirstcolumn( false );
                }
                item.setP_position(groupCount);

                result.add( item );
            }

            groupCount++;

        }

        return result;
    }

    private class HorseGroupAdapter extends BaseGroupAdapter<HorseGroupHeadHolder, HorseHolder, HorseListResponse.HorseItem>{

        private boolean isvip = false;
        public HorseGroupAdapter( Context context, ArrayList<HorseListResponse.HorseItem> datas ){
            super( context, datas );
            // VIP status is decided once, comparing getVip_util against the current time in
            // seconds, and the shown code never reassigns it afterwards.
            long viptime = App.getApp().getUserInfo().getVip_util();
            if(viptime>0){
                long current = CommonUtil.getCurrentMS()/1000;
                if(current<viptime){
                    isvip = true;
                }
            }
        }

        @Override
        public View createItemView( ViewGroup parent, int viewType ){
            return LayoutInflater.from( getContext() )
                                 .inflate( R.layout.item_horselist, parent, false );
        }

        @Override
        public View createGroupItemView( ViewGroup parent, int viewType ){
            return LayoutInflater.from( getContext() )
                                 .inflate( R.layout.item_horse_group, parent, false );
        }

        @Override
        protected HorseGroupHeadHolder createGroupHolder( ViewGroup parent, View itemView, int viewType ){
            return new HorseGroupHeadHolder( itemView );
        }

        @Override
        protected HorseHolder createViewHolder( ViewGroup parent, View itemView, int viewType ){
            return new HorseHolder( itemView );
        }

        @Override
        protected void afterBindViewHolder( HorseHolder holder, final int position ){
            // A third of the screen width, used for both width and height so that cells are
            // square.
            int width = CommonUtil.getDisplayMetrics( getContext() ).widthPixels / 3;
            final HorseListResponse.HorseItem item = getItem( position );
            if(item.isInVisible()){
                // Placeholders collapse to zero height and show no cell content.
                holder.itemView.getLayoutParams().height = 0;
            }
            else{
                holder.itemView.getLayoutParams().width = width;
                holder.itemView.getLayoutParams().height = width;
                Utils.showImage( getContext(), holder.iv_car, 150, 150, NetConfig.getImageUrl( item.getImages() ) );
                holder.tv_name.setText( item.getName() );
                holder.tv_price.setText( String.valueOf( item.getPrice() ) );
                holder.tv_unit.setText( item.getAging_unit() );
            }
            holder.itemView.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick( View v ){
                    // The item is looked up again at click time, using the position captured when
                    // the cell was bound.
                    showBuyDialog(getItem( position ));
                }
            } );
        }

        @Override
        public void onBindHeaderViewHolder( HorseGroupHeadHolder holder, int position ){
            final HorseListResponse.HorseItem horseItem = getItem( position );
            holder.tv_type.setText( horseItem.getTypename() );

            // Colour cycles by group index: 0 green, 1 red, 2 ora, 3 blue, so group 4 is green
            // again and group 5 red.
            if(horseItem.getP_position()%4==0){
                holder.tv_type.setBackgroundResource( R.drawable.green_horselist_bg);
            }
            else if(horseItem.getP_position()%4==1){
                holder.tv_type.setBackgroundResource( R.drawable.red_horselist_bg);
            }
            else if(horseItem.getP_position()%4==2){
                holder.tv_type.setBackgroundResource( R.drawable.ora_horselist_bg);
            }
            else if(horseItem.getP_position()%4==3){
                holder.tv_type.setBackgroundResource( R.drawable.blue_horselist_bg);
            }

        }

        @Override
        public long getHeaderId( int position ){
            return super.getHeaderId( position );
        }

        @Override
        public boolean showHeader( int position ){
            // True for each placeholder and for each item that opens a row within its group.
            return getItem( position ).isfirstcolumn();
        }

        @Override
        public String getHeaderString( int position ){
            // The header key is the group id, so every item of one group shares the same header
            // string.
            return getItem( position ).getTypeid();
        }
    }

    private class HorseHolder extends android.support.v7.widget.RecyclerView.ViewHolder{

        @Inject(R.id.iv_car)
        private ImageView iv_car;
        @Inject(R.id.tv_name)
        private TextView tv_name;
        @Inject(R.id.tv_price)
        private TextView tv_price;
        @Inject(R.id.tv_unit)
        private TextView tv_unit;

        public HorseHolder( View itemView ){
            super( itemView );
        }
    }

    private class HorseGroupHeadHolder extends android.support.v7.widget.RecyclerView.ViewHolder{

        @Inject(R.id.tv_type)
        public TextView tv_type;
        public HorseGroupHeadHolder( View itemView ){
            super( itemView );
        }
    }

    /**
     * Created lazily on the first tap and reused; setHorse replaces its item before each show.
     */
    private HorseBuyDialog mBuyDialog;
    private void showBuyDialog(HorseListResponse.HorseItem horse){
        if(mBuyDialog==null){
            mBuyDialog = new HorseBuyDialog( getActivity() );
        }
        mBuyDialog.setHorse(horse);
        mBuyDialog.show();
    }




}
