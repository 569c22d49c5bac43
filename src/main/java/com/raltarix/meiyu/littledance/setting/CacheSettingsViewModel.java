/*
 * Builds the fixed rows of the cache settings screen and exposes them as LiveData for
 * CacheSettingsActivity to observe.
 */
package com.raltarix.meiyu.littledance.setting;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.raltarix.meiyu.littledance.setting.model.ItemInfo;

import java.util.ArrayList;
import java.util.List;

public class CacheSettingsViewModel extends ViewModel {
    MutableLiveData<List<MultiItemEntity>> itemInfoLiveData = new MutableLiveData<>();

    public void requestData() {
        List<MultiItemEntity> infoList = new ArrayList<>();
        // The activity relies on this order: it updates rows by position, with TYPE_VIDEO as 0 and
        // TYPE_IMAGE as 1. Each size starts at 0M until it is measured.
        infoList.add(new ItemInfo(SettingsViewModel.ItemType.VIDEO_CACHE, "视频缓存", "0M"));
        infoList.add(new ItemInfo(SettingsViewModel.ItemType.IMAGE_CACHE, "图片缓存", "0M"));
        infoList.add(new ItemInfo(SettingsViewModel.ItemType.OTHER_CACHE, "其它缓存", "0M"));
        // setValue has to run on the main thread, and the activity makes this call from initView
        // on that thread.
        itemInfoLiveData.setValue(infoList);
    }

    public MutableLiveData<List<MultiItemEntity>> getItemInfoLiveData() {
        return itemInfoLiveData;
    }
}
