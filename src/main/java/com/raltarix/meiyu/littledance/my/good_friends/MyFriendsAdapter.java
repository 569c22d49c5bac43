/*
 * Shows a friend list made of three kinds of rows: letter headers, friend rows and link rows.
 * getItemType picks each row's view type from the node's class. Header and link providers take the
 * full row width, while friend rows use a normal span. The check-mode flag is fixed in the
 * constructor. The other public methods each make one linear pass over getData() to rename or
 * remove a friend, read or set check flags, or find a header's position by its title.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.raltarix.meiyu.littledance.my.model.FriendIndex;
import com.raltarix.meiyu.littledance.my.model.FriendLink;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;

import java.util.ArrayList;
import java.util.List;

public class MyFriendsAdapter extends BaseNodeAdapter {
    //好友首字母
    public static final int TYPE_INDEX = 0;
    //好友
    public static final int TYPE_ITEM = 1;
    //辅助栏目
    public static final int TYPE_LINK = 2;

    private UserInfoItemProvider friendProvider;
    /**
     * Fixed at construction and there is no setter, so switching between check mode and plain mode
     * means building a new adapter.
     */
    private boolean checkable = false;

    public MyFriendsAdapter(boolean checkable) {
        this.checkable = checkable;

        addFullSpanNodeProvider(new FriendIndexProvider());
        addFullSpanNodeProvider(new FriendLinkProvider());
        friendProvider = new UserInfoItemProvider();
        addNodeProvider(friendProvider);
    }

    public boolean isCheckable() {
        return checkable;
    }

    /**
     * The checks run in the order FriendIndex, UserInfoItem, FriendLink; any other node class gets
     * -1, which matches none of the three type constants.
     */
    @Override
    protected int getItemType(List<? extends BaseNode> data, int position) {
        BaseNode baseNode = data.get(position);
        if (baseNode instanceof FriendIndex) {
            return TYPE_INDEX;
        } else if (baseNode instanceof UserInfoItem) {
            return TYPE_ITEM;
        } else if (baseNode instanceof FriendLink) {
            return TYPE_LINK;
        } else {
            return -1;
        }
    }

    /**
     * Changes only the first friend whose user_id matches and redraws just that row; if no friend
     * in getData() matches, nothing is changed or notified.
     */
    public void updateFriendName(int userId, String name) {
        List<BaseNode> dataset = getData();
        for (int i = 0; i < dataset.size(); i++) {
            BaseNode node = dataset.get(i);
            if (node instanceof UserInfoItem) {
                UserInfoItem item = (UserInfoItem)node;
                if (item.getUser_id() == userId) {
                    item.setNickname(name);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * The index is found first and removed after the loop, so the list is not modified while it is
     * being walked; only the first matching friend is removed.
     */
    public void deleteFriend(int userId) {
        List<BaseNode> dataset = getData();
        int removeIndex = -1;
        for (int i = 0; i < dataset.size(); i++) {
            BaseNode node = dataset.get(i);
            if (node instanceof UserInfoItem) {
                UserInfoItem item = (UserInfoItem) node;
                if (item.getUser_id() == userId) {
                    removeIndex = i;
                    break;
                }
            }
        }
        // A userId that is not in the list leaves removeIndex at -1, which skips both the removal
        // and the notify.
        if (removeIndex >= 0) {
            getData().remove(removeIndex);
            notifyItemRemoved(removeIndex);
        }
    }

    /**
     * 当前被选中的朋友们
     */
    public ArrayList<UserInfoItem> getCheckedUsers() {
        ArrayList<UserInfoItem> checkedUsers = new ArrayList<>();
        List<BaseNode> dataset = getData();
        for (int i = 0; i < dataset.size(); i++) {
            BaseNode node = dataset.get(i);
            if (node instanceof UserInfoItem) {
                UserInfoItem user = (UserInfoItem)node;
                if (user.isChecked()) {
                    checkedUsers.add(user);
                }
            }
        }
        return checkedUsers;
    }

    /**
     * 检查是否全选
     */
    public boolean isAllChecked() {
        // Headers and links are skipped, so a list with no friend rows, including an empty one,
        // counts as all checked.
        List<BaseNode> dataset = getData();
        for (int i = 0; i < dataset.size(); i++) {
            BaseNode node = dataset.get(i);
            if (node instanceof UserInfoItem) {
                UserInfoItem user = (UserInfoItem) node;
                if (!user.isChecked()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 全选/全不选
     * @param check true 全选，false 全不选
     */
    public void setAllChecked(boolean check) {
        List<BaseNode> dataset = getData();
        for (int i = 0; i < dataset.size(); i++) {
            BaseNode node = dataset.get(i);
            if (node instanceof UserInfoItem) {
                UserInfoItem user = (UserInfoItem) node;
                user.setChecked(check);
            }
            dataset.set(i, node);
        }
        // Every friend row may have changed, so the whole list is redrawn rather than single
        // items.
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the last header whose title equals section, or 0 when none does, which
     * can't be told apart from a header at index 0. Example: for [link, header A, friend, header
     * B], getPosition("B") gives 3.
     */
    public int getPosition(String section) {
        int position = 0;
        List<BaseNode> dataset = getData();
        for (int i = 0; i < dataset.size(); i++) {
            BaseNode node = dataset.get(i);
            if (node instanceof FriendIndex) {
                FriendIndex indexItem  = (FriendIndex)node;
                if (indexItem.getTitle().equals(section)) {
                    position = i;
                }
            }
        }
        return position;
    }
}
