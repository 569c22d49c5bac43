/*
 * Builds the three video autoplay options and marks one as selected based on the label saved in
 * shared preferences. It publishes them through LiveData in a fixed order: Wi-Fi only, Wi-Fi plus
 * mobile, then autoplay off.
 */
package com.raltarix.meiyu.littledance.setting;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.setting.model.ItemInfo;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoSettingsViewModel extends ViewModel {

    MutableLiveData<List<MultiItemEntity>> itemInfoLiveData = new MutableLiveData<>();

    public void requestData(Context context) {
        List<MultiItemEntity> list = new ArrayList<>();
        // An empty default makes a missing preference take the first branch below.
        String current = SPUtils.getInstance().getString("key_video_play_settings", "");
        boolean wifiChecked = false;
        boolean allChecked = false;
        boolean closeChecked = false;
        // With no saved choice, Wi-Fi only is selected. A saved label that matches none of the
        // three resource strings leaves all three flags false, so no row is selected.
        if (TextUtils.isEmpty(current)) {
            //默认wifi环境下播放视频
            wifiChecked = true;
        } else if (current.equals(context.getResources().getString(R.string.wifi_only))) {
            wifiChecked = true;
        } else if (current.equals(context.getResources().getString(R.string.wifi_4g))) {
            allChecked = true;
        } else if (current.equals(context.getResources().getString(R.string.close_auto_play))) {
            closeChecked = true;
        }

        // Labels come from the same resources used for matching, so a row the user picks and saves
        // is recognised on the next load.
        ItemInfo wifiVideo = new ItemInfo(SettingsViewModel.ItemType.OTHER_CACHE, context.getResources().getString(R.string.wifi_only), wifiChecked);
        ItemInfo allNetVideo = new ItemInfo(SettingsViewModel.ItemType.OTHER_CACHE, context.getResources().getString(R.string.wifi_4g), allChecked);
        ItemInfo closeVideo = new ItemInfo(SettingsViewModel.ItemType.OTHER_CACHE, context.getResources().getString(R.string.close_auto_play), closeChecked);
        list.add(wifiVideo);
        list.add(allNetVideo);
        list.add(closeVideo);
        // The order added here sets the positions 0, 1 and 2 that the activity's click handler
        // works with.
        itemInfoLiveData.setValue(list);
    }

    public MutableLiveData<List<MultiItemEntity>> getItemInfoLiveData() {
        return itemInfoLiveData;
    }
}
