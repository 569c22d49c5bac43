/*
 * Shows groups as rows with their member count, using either a plain text layout or, when built as
 * checkable, a checkbox layout; getCheckedGroups then collects the rows whose model flag is set.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class MyGroupsAdapter extends BaseQuickAdapter<GroupInfo, BaseViewHolder> {
    private boolean checkable = false;

    public MyGroupsAdapter() {
        super(R.layout.item_rv_settings);
        checkable = false;
    }

    /**
     * 构造函数
     *
     * @param canCheck 分组是否可勾选
     */
    public MyGroupsAdapter(boolean canCheck) {
        // The layout chosen here must match convert: the checkable layout needs cb_item, the other
        // needs tv_item, and both need tv_right.
        super(canCheck ? R.layout.item_rv_checkable : R.layout.item_rv_settings);
        checkable = canCheck;
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupInfo groupInfo) {
        if (checkable) {
            CheckBox checkBox = holder.getView(R.id.cb_item);
            checkBox.setText(groupInfo.getTag_name());
            // Only reads the model flag; getCheckedGroups reads the same flag, so a tick counts
            // only once groupInfo itself is updated.
            checkBox.setChecked(groupInfo.isChecked());
        } else {
            holder.setText(R.id.tv_item, groupInfo.getTag_name());
        }
        // For example, a user_count of 3 shows "3人".
        holder.setText(R.id.tv_right, String.valueOf(groupInfo.getUser_count()) + "人");
    }

    /**
     * 获取选中的group
     */
    public ArrayList<GroupInfo> getCheckedGroups() {
        ArrayList<GroupInfo> checkedGroups = new ArrayList<>();
        // In plain mode the result is always empty, whatever the flags say.
        if (!checkable) {
            return checkedGroups;
        }
        List<GroupInfo> list = getData();
        for (GroupInfo item : list) {
            if (item.isChecked()) {
                checkedGroups.add(item);
            }
        }
        return checkedGroups;
    }
}
