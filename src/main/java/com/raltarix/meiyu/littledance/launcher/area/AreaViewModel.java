/*
 * Loads the area list from the bundled asset "area.json", parses it into AreaInfo objects and
 * derives one list of city names per area, exposing both through LiveData. getAreaData does
 * blocking asset reads and JSON parsing on the caller's thread, then publishes through the given
 * activity's runOnUiThread, so setValue runs on the main thread. Both its branches set the three
 * values in the same order, so the third can serve as a completion signal; on failure all three
 * are null.
 */
package com.raltarix.meiyu.littledance.launcher.area;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.raltarix.meiyu.littledance.base.BaseViewModel;
import com.raltarix.meiyu.littledance.launcher.model.AreaInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AreaViewModel extends BaseViewModel {
    /**
     * A null value means parsing failed; otherwise it holds one AreaInfo per element of the JSON
     * array.
     */
    private MutableLiveData<List<AreaInfo>> mOptions1Data = new MutableLiveData<>();
    /**
     * Parallel to mOptions1Data: entry i holds the city names of area i.
     */
    private MutableLiveData<ArrayList<ArrayList<String>>> mOptions2Data = new MutableLiveData<>();
    private MutableLiveData<ArrayList<ArrayList<ArrayList<String>>>> mOptions3Data = new MutableLiveData<>();


    /**
     * Example: a JSON array of two areas with three and one cities gives options2Items [[c1, c2,
     * c3], [d1]] and an empty third value.
     */
    public void getAreaData(Activity activity) {
        String areaJson = getJson(activity, "area.json");
        final List<AreaInfo> options1Items = parseData(areaJson);
        // A failed asset read gives an empty string from getJson, and new JSONArray("") throws, so
        // parseData returns null and this branch runs.
        if (options1Items == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mOptions1Data.setValue(null);
                    mOptions2Data.setValue(null);
                    mOptions3Data.setValue(null);
                }
            });
            return;
        }
        final ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
        for (int i = 0; i < options1Items.size(); i++) {
            ArrayList<String> options2Items_01 = new ArrayList<>();
            for (int c = 0; c < options1Items.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = options1Items.get(i).getCityList().get(c).getName();
                options2Items_01.add(CityName);
            }
            options2Items.add(options2Items_01);
        }
        // The picker uses two levels; options3 (no districts) is published last as the done signal.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOptions1Data.setValue(options1Items);
                mOptions2Data.setValue(options2Items);
                mOptions3Data.setValue(new ArrayList<>());
            }
        });
    }


    /**
     * Each array element is turned back into a string and handed to Gson. Any exception, including
     * a non-object element whose optJSONObject yields null, makes the whole result null rather
     * than a partial list.
     */
    public ArrayList<AreaInfo> parseData(String result) {//Gson 解析
        ArrayList<AreaInfo> detail = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                AreaInfo entity = gson.fromJson(array.optJSONObject(i).toString(), AreaInfo.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            detail = null;
        }
        return detail;
    }

    /**
     * Lines are joined without separators, which JSON parsing tolerates because newlines are only
     * whitespace. The reader uses the platform default charset. On IOException it returns whatever
     * was read so far, possibly "".
     */
    public String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        // try-with-resources closes the reader and with it the asset stream, even when readLine
        // throws.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public MutableLiveData<List<AreaInfo>> getOptions1Data() {
        return mOptions1Data;
    }

    public MutableLiveData<ArrayList<ArrayList<String>>> getOptions2Data() {
        return mOptions2Data;
    }

    public MutableLiveData<ArrayList<ArrayList<ArrayList<String>>>> getOptions3Data() {
        return mOptions3Data;
    }
}
