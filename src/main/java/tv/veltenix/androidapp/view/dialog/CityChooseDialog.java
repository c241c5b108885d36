/*
 * Bottom-anchored picker with two linked wheels for choosing a province and one of its cities.
 * setCitys supplies the provinces and a map from each province to its cities, and the selection
 * callbacks keep the province and city fields in step with the wheels. The confirm button hands
 * that pair to the Listener. Data given before the dialog is built is loaded by afterOnCreate,
 * which defaults to the first province and its first city; data given afterwards is loaded into
 * the existing wheels by setCitys. Either button closes the dialog through cancel().
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.wheelview.wheelview_one.adapter.ArrayWheelAdapter;
import library.mlibrary.view.wheelview.wheelview_one.widget.WheelItem;
import library.mlibrary.view.wheelview.wheelview_one.widget.WheelView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.db.city.CityTable;
import tv.veltenix.androidapp.db.city.ProvinceTable;

public class CityChooseDialog extends BaseDialog implements View.OnClickListener {

    private ArrayList<ProvinceTable>      mProvinces;
    /**
     * Lookups use the province object taken from mProvinces or from the wheel, so keys must be
     * those same or equal ProvinceTable objects.
     */
    private HashMap<ProvinceTable, ArrayList<CityTable>> mCities;
    private Listener                      listener;
    /**
     * Current selections, updated by the wheel callbacks; these are what onSelected reports, and
     * both stay null if no data was supplied.
     */
    private ProvinceTable                 province;
    private CityTable                     city;

    @Inject(R.id.wv_province)
    private WheelView wv_province;
    @Inject(R.id.wv_city)
    private WheelView wv_city;
    @Inject(R.id.tv_cancel)
    private TextView  tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView  tv_confirm;

    public CityChooseDialog(Context context) {
        super(context);
    }

    public CityChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CityChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_choosecity);
    }

    @Override
    protected void initViews() {
        initWindow(1f,0f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        wv_province.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<ProvinceTable>() {
            @Override
            public void onItemSelected(int position, ProvinceTable o) {
                province = o;
            }
        });
        wv_city.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<CityTable>() {
            @Override
            public void onItemSelected(int position, CityTable o) {
                city = o;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only confirm notifies the listener; cancel, and any other click routed here, just closes
        // the dialog.
        switch (view.getId()) {
            case R.id.tv_confirm:
                if (listener != null)
                    listener.onSelected(province, city);
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        wv_province.setWheelSize(5);
        wv_city.setWheelSize(5);

        // Requires a non-empty province list and a non-empty city list for the first province,
        // otherwise the get(0) calls throw; with no data the wheels stay empty.
        if (mProvinces != null) {
            wv_province.setWheelAdapter(new ProvinceAdapter(getActivity()));
            wv_city.setWheelAdapter(new CityAdapter(getActivity()));
            wv_province.setWheelData(mProvinces);
            // Sets the defaults explicitly so that confirming without scrolling still returns the
            // first province and its first city.
            province = mProvinces.get(0);
            wv_province.setSelection(0);
            wv_city.setWheelData(mCities.get(province));
            city = mCities.get(province).get(0);
            wv_city.setSelection(0);
            // Links the city wheel to the province wheel, using mCities to pick the cities for each
            // province.
            wv_province.join(wv_city);
            wv_province.joinDatas(mCities);
        }

        // Both wheels share one style: a transparent background with steelblue selected text.
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = getContext().getResources().getColor(R.color.transparent);
        style.selectedTextColor = getContext().getResources().getColor(R.color.steelblue);
        wv_province.setStyle(style);
        wv_city.setStyle(style);
    }

    public void setCitys(ArrayList<ProvinceTable> provinces,  HashMap<ProvinceTable, ArrayList<CityTable>> cities) {
        mProvinces = provinces;
        mCities = cities;
        // When the views already exist the wheels are refilled and rejoined here, but province and
        // city keep their previous values until a wheel reports a selection.
        if (wv_province != null) {
            wv_province.setWheelAdapter(new ProvinceAdapter(getActivity()));
            wv_city.setWheelAdapter(new CityAdapter(getActivity()));
            wv_province.setWheelData(mProvinces);
            wv_province.join(wv_city);
            wv_province.joinDatas(mCities);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Concrete class with an empty onSelected, so callers override it anonymously; it is only
     * invoked from the confirm button.
     */
    public static class Listener {
        public void onSelected(ProvinceTable province, CityTable city) {}
    }

    private class ProvinceAdapter extends ArrayWheelAdapter<ProvinceTable> {

        private Context mContext;

        public ProvinceAdapter(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is cast to WheelItem, so any view passed back must be one
            // this adapter created; the text is the province's region name.
            if (convertView == null) {
                convertView = new WheelItem(mContext);
            }
            WheelItem wheelItem = (WheelItem)convertView;
            ProvinceTable item = getItem(position);
            wheelItem.setText(item.getRegion_name());

            return convertView;
        }
    }

    private class CityAdapter extends ArrayWheelAdapter<CityTable> {

        public CityAdapter(Context context) {
            super(context);
        }

        /**
         * Cities are labelled only by their region name.
         */
        @Override
        public String setData(CityTable item) {
            return item.getRegion_name();
        }
    }
}
