/*
 * Node adapter for a class member list that mixes ClassMemberTypeItem section headers with
 * UserInfoItem rows. getItemType maps each node to MEMBER_TYPE or MEMBER_ITEM, and these values
 * must match the view types the registered providers report. The adapter also reads selection
 * state back from its data: getCheckedStudents collects checked rows and isAllChecked tests every
 * row. Headers are skipped in both.
 */
package com.raltarix.meiyu.littledance.my.my_class;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.raltarix.meiyu.littledance.my.good_friends.UserInfoItemProvider;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的班级成员列表
 */
public class MyClassMemberAdapter extends BaseNodeAdapter {
    /**
     * MEMBER_TYPE equals the 0 returned by ClassMemberTypeProvider.getItemViewType.
     */
    public static final int MEMBER_TYPE = 0;
    public static final int MEMBER_ITEM = 1;

    private UserInfoItemProvider userInfoItemProvider;

    /**
     * Set once by the constructor and exposed through isCheckable; this class does not act on it
     * itself.
     */
    private boolean checkable = false;

    public MyClassMemberAdapter(boolean checkable) {
        super();

        this.checkable = checkable;
        // Full-span registration makes headers fill the whole row when the list uses several
        // columns.
        addFullSpanNodeProvider(new ClassMemberTypeProvider());
        // Kept in a field as well as registered, so the adapter holds its own reference to the row
        // provider.
        userInfoItemProvider = new UserInfoItemProvider();
        addNodeProvider(userInfoItemProvider);
    }

    public boolean isCheckable() {
        return checkable;
    }

    @Override
    protected int getItemType(@NonNull List<? extends BaseNode> data, int position) {
        BaseNode node = data.get(position);
        if (node instanceof ClassMemberTypeItem) {
            return MEMBER_TYPE;
        } else if (node instanceof UserInfoItem) {
            return MEMBER_ITEM;
        }
        // Any other node type gets -1, and no provider for -1 is registered here.
        return -1;
    }

    /** 选中了谁 */
    public ArrayList<UserInfoItem> getCheckedStudents() {
        // Despite the name, this collects every checked UserInfoItem in list order. That includes
        // teacher rows placed by buildClassMemberListviewData.
        ArrayList<UserInfoItem> result = new ArrayList<>();
        List<BaseNode> list = getData();
        for (int i = 0; i < list.size(); i++) {
            BaseNode node = list.get(i);
            if (node instanceof UserInfoItem) {
                UserInfoItem item = (UserInfoItem) node;
                if (item.isChecked()) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** 成员是否全部选中 */
    public boolean isAllChecked() {
        // Returns true for a list with no UserInfoItem rows, including an empty one, because the
        // loop finds nothing unchecked.
        List<BaseNode> list = getData();
        for (int i = 0; i < list.size(); i++) {
            BaseNode node = list.get(i);
            if (node instanceof UserInfoItem) {
                UserInfoItem item = (UserInfoItem) node;
                if (!item.isChecked()) {
                    return false;
                }
            }
        }
        return true;
    }
}
