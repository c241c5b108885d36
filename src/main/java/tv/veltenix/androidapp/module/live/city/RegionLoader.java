package tv.veltenix.androidapp.module.live.city;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.db.DbManager;
import library.mlibrary.util.db.ex.DbException;
import library.mlibrary.util.log.LogDebug;

import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.BBDBManager;
import tv.veltenix.androidapp.db.city.CityTable;
import tv.veltenix.androidapp.db.city.ProvinceTable;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.util.HttpUtils;

/**
 * The provinces and their cities for choosing a region (CitySelectedActivity, the profile's
 * hometown): read from the region tables, which are filled from region/province? and
 * region/cities? the first time. Provinces without cities are left out.
 */
public class RegionLoader {

    public static void load(final Listener listener) {
        try {
            DbManager db = BBDBManager.getInstance();
            List<ProvinceTable> provinces = db.findAll(ProvinceTable.class);
            List<CityTable> cities = db.findAll(CityTable.class);
            if (!CommonUtil.isEmpty(provinces) && !CommonUtil.isEmpty(cities)) {
                deliver(provinces, cities, listener);
                return;
            }
        } catch (DbException e) {
            LogDebug.e(e);
        }
        HttpUtils.getInstance().interfaceapi("region/province?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                listener.onFailed();
            }

            @Override
            public void onHttpSuccess(String body) {
                try {
                    ProvinceResponse provinces = new Gson().fromJson(body, ProvinceResponse.class);
                    if (provinces.getApi_code().equals(NetConfig.CODE_SUCCESS) && !CommonUtil.isEmpty(provinces.data)) {
                        loadCities(provinces.data, listener);
                        return;
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                listener.onFailed();
            }
        });
    }

    private static void loadCities(final List<ProvinceTable> provinces, final Listener listener) {
        HttpUtils.getInstance().interfaceapi("region/cities?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                listener.onFailed();
            }

            @Override
            public void onHttpSuccess(String body) {
                try {
                    CityResponse cities = new Gson().fromJson(body, CityResponse.class);
                    if (cities.getApi_code().equals(NetConfig.CODE_SUCCESS) && !CommonUtil.isEmpty(cities.data)) {
                        save(provinces, cities.data);
                        deliver(provinces, cities.data, listener);
                        return;
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                listener.onFailed();
            }
        });
    }

    private static void save(List<ProvinceTable> provinces, List<CityTable> cities) {
        try {
            DbManager db = BBDBManager.getInstance();
            db.dropTable(ProvinceTable.class);
            db.dropTable(CityTable.class);
            for (ProvinceTable province : provinces) {
                db.save(province);
            }
            for (CityTable city : cities) {
                db.save(city);
            }
        } catch (DbException e) {
            LogDebug.e(e);
        }
    }

    private static void deliver(List<ProvinceTable> provinces, List<CityTable> cities, Listener listener) {
        HashMap<String, ArrayList<CityTable>> byParent = new HashMap<>();
        for (CityTable city : cities) {
            ArrayList<CityTable> list = byParent.get(city.getParent_id());
            if (list == null) {
                list = new ArrayList<>();
                byParent.put(city.getParent_id(), list);
            }
            list.add(city);
        }
        ArrayList<ProvinceTable> withCities = new ArrayList<>();
        HashMap<ProvinceTable, ArrayList<CityTable>> map = new HashMap<>();
        for (ProvinceTable province : provinces) {
            ArrayList<CityTable> list = byParent.get(province.getRegion_id());
            if (list != null) {
                withCities.add(province);
                map.put(province, list);
            }
        }
        if (withCities.isEmpty()) {
            listener.onFailed();
        } else {
            listener.onLoaded(withCities, map);
        }
    }

    public static class Listener {
        public void onLoaded(ArrayList<ProvinceTable> provinces, HashMap<ProvinceTable, ArrayList<CityTable>> cities) {
        }

        public void onFailed() {
        }
    }

    private static class ProvinceResponse extends ResponseResult {
        private ArrayList<ProvinceTable> data;
    }

    private static class CityResponse extends ResponseResult {
        private ArrayList<CityTable> data;
    }
}
