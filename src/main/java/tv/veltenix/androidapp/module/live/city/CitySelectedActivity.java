package tv.veltenix.androidapp.module.live.city;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.db.city.CityTable;
import tv.veltenix.androidapp.db.city.ProvinceTable;

/**
 * Picks a city: provinces on the left, the chosen province's cities on the right. A tap on a
 * city returns "cityid" and "cityname" with RESULT_OK.
 */
public class CitySelectedActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_province)
    private RecyclerView rv_province;
    @Inject(R.id.rv_city)
    private RecyclerView rv_city;

    private ArrayList<ProvinceTable> mProvinces = new ArrayList<>();
    private ArrayList<CityTable> mCities = new ArrayList<>();
    private HashMap<ProvinceTable, ArrayList<CityTable>> mCityMap;
    private ProvinceTable mProvince;
    private ProvinceAdapter mProvinceAdapter;
    private CityAdapter mCityAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_cityselected);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mProvinceAdapter = new ProvinceAdapter(this, mProvinces);
        rv_province.setLayoutManager(new LinearLayoutManager(this));
        rv_province.setAdapter(mProvinceAdapter);
        mCityAdapter = new CityAdapter(this, mCities);
        rv_city.setLayoutManager(new LinearLayoutManager(this));
        rv_city.setAdapter(mCityAdapter);
        showBbProgress();
        RegionLoader.load(new RegionLoader.Listener() {
            @Override
            public void onLoaded(ArrayList<ProvinceTable> provinces, HashMap<ProvinceTable, ArrayList<CityTable>> cities) {
                dismissBbProgress();
                mCityMap = cities;
                mProvinces.addAll(provinces);
                mProvinceAdapter.notifyDataSetChanged();
                selectProvince(provinces.get(0));
            }

            @Override
            public void onFailed() {
                dismissBbProgress();
                showToastShort("获取地区失败");
            }
        });
    }

    private void selectProvince(ProvinceTable province) {
        mProvince = province;
        mCities.clear();
        mCities.addAll(mCityMap.get(province));
        mProvinceAdapter.notifyDataSetChanged();
        mCityAdapter.notifyDataSetChanged();
        rv_city.scrollToPosition(0);
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_name)
        private TextView tv_name;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class ProvinceAdapter extends BaseAdapter<Holder, ProvinceTable> {
        public ProvinceAdapter(Context context, ArrayList<ProvinceTable> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_region, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final ProvinceTable province = getItem(position);
            holder.tv_name.setText(province.getRegion_name());
            holder.tv_name.setSelected(province == mProvince);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectProvince(province);
                }
            });
        }
    }

    private class CityAdapter extends BaseAdapter<Holder, CityTable> {
        public CityAdapter(Context context, ArrayList<CityTable> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_region, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final CityTable city = getItem(position);
            holder.tv_name.setText(city.getRegion_name());
            holder.tv_name.setSelected(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("cityid", city.getRegion_id());
                    data.putExtra("cityname", city.getRegion_name());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
    }
}
