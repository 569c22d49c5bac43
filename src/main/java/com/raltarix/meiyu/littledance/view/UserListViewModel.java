/*
 * Holds a list of user items in LiveData. requestDefaultData fills it with twenty identical sample
 * entries, set synchronously through setValue, so it must run on the main thread.
 */
package com.raltarix.meiyu.littledance.view;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.raltarix.meiyu.littledance.my.model.UserInfoItem;

import java.util.ArrayList;
import java.util.List;

public class UserListViewModel extends ViewModel {
  private MutableLiveData<List<UserInfoItem>> mLiveData = new MutableLiveData<>();

  public void requestDefaultData() {
    List<UserInfoItem> list = new ArrayList<>();
    for (int i = 0; i < 20; i++) {
      list.add(new UserInfoItem("小米", "", false));
    }
    mLiveData.setValue(list);
  }

  public MutableLiveData<List<UserInfoItem>> getLiveData() {
    return mLiveData;
  }
}
