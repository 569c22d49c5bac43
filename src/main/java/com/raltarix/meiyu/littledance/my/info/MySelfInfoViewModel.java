/*
 * Turns a MySelfInfo into the ordered row list that the info adapter shows, and publishes it
 * through LiveData. requestData builds the rows in a fixed order: avatar, a separator, name, sex,
 * birthday, height, address, user id and register time. Each row carries an ItemType id that the
 * adapter reads to style text rows.
 */
package com.raltarix.meiyu.littledance.my.info;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.raltarix.meiyu.littledance.my.model.ItemEditInfo;
import com.raltarix.meiyu.littledance.my.model.ItemIconInfo;
import com.raltarix.meiyu.littledance.my.model.ItemOpInfo;
import com.raltarix.meiyu.littledance.my.model.ItemTextInfo;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.setting.model.LineInfo;

import java.util.ArrayList;
import java.util.List;

public class MySelfInfoViewModel extends ViewModel {
    MutableLiveData<List<MultiItemEntity>> itemInfoLiveData = new MutableLiveData<>();

    public MySelfInfoViewModel() {
        super();
    }

    public void requestData(MySelfInfo mySelfInfo) {
        // A null profile leaves the LiveData unchanged, so observers keep the previous list or
        // none.
        if (mySelfInfo == null) {
            return;
        }
        List<MultiItemEntity> itemInfoList = new ArrayList<>();
        ItemIconInfo iconInfo = new ItemIconInfo(ItemType.USER_ICON, mySelfInfo.getAvatar(), "更换头像");
        itemInfoList.add(iconInfo);
        LineInfo lineInfo = new LineInfo();
        itemInfoList.add(lineInfo);
        ItemEditInfo nickName = new ItemEditInfo(ItemType.NICK_NAME, "姓名",mySelfInfo.getNickname());
        itemInfoList.add(nickName);
        // Sex 0 selects the first label; any other value, such as 1 or 2, selects the second.
        ItemTextInfo sex = new ItemTextInfo(ItemType.SIX,"性别",mySelfInfo.getSex() == 0 ? "男" : "女");
        itemInfoList.add(sex);
        ItemTextInfo birthday = new ItemTextInfo(ItemType.BIRTHDAY,"生日", mySelfInfo.getBirthday());
        itemInfoList.add(birthday);
        // Height is shown with a unit suffix, for example 160 becomes "160CM".
        ItemTextInfo height = new ItemTextInfo(ItemType.HEIGHT,"身高",mySelfInfo.getHeight() + "CM");
        itemInfoList.add(height);
        ItemTextInfo address = new ItemTextInfo(ItemType.ADDRESS,"所在地", mySelfInfo.getAddress() == null ? "请选择" : mySelfInfo.getAddress());
        itemInfoList.add(address);
        // The numeric id is turned into a string, for example 42 becomes "42"; the last argument
        // is the copy action label shown beside it.
        ItemOpInfo idInfo = new ItemOpInfo(ItemType.ID,"用户ID", mySelfInfo.getId()+ "", "复制");
        itemInfoList.add(idInfo);
        ItemTextInfo rTime = new ItemTextInfo(ItemType.REGISTER_TIME,"注册时间", mySelfInfo.getCtime());
        itemInfoList.add(rTime);
        // LiveData.setValue must run on the main thread, so requestData is meant for main-thread
        // callers.
        itemInfoLiveData.setValue(itemInfoList);
    }

    public MutableLiveData<List<MultiItemEntity>> getItemInfoLiveData() {
        return itemInfoLiveData;
    }

    public enum ItemType {
        USER_ICON, NICK_NAME, SIX, BIRTHDAY, HEIGHT, ADDRESS, ID, REGISTER_TIME
    }
}
