/*
 * Shows users as a five-column grid, with two placeholder tiles at the end: one asks the host to
 * add a user, and one switches the grid into delete mode. Placeholders carry negative ids, so
 * binding, id export and counting can tell them apart from real users. In edit mode the
 * placeholders are taken out and each tile shows a delete icon. A click reported by the margin
 * helper leaves edit mode. Each data change goes through updateData or clearData, which reset the
 * adapter and redraw the grid.
 */
package com.raltarix.meiyu.littledance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.RecyclerMarginClickHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户列表
 */

public class UserListRecyclerView extends RecyclerView {
  /**
   * Binds one tile. A negative user id marks a placeholder, whose image comes from getAvatarId
   * rather than from getAvatar.
   */
  static class UserAdapter extends BaseQuickAdapter<UserInfoItem, BaseViewHolder> {
    /**
     * Mirrors the view's edit flag and is read on every bind, so changing it takes a full refresh,
     * which enterEditMode and exitEditMode get through updateData.
     */
    private boolean isEditModel = false;

    public UserAdapter() {
      super(R.layout.item_user);
    }

    public void setEditModel(boolean isEdit) {
      isEditModel = isEdit;
    }

    @Override protected void convert(BaseViewHolder helper, UserInfoItem item) {
      String defaultAvatar = "";
      String defaultNickName = "";
      String nickName = item.getNickname();
      // A null nickname shows as an empty label.
      helper.setText(R.id.tv_person_name, nickName == null ? defaultNickName : item.getNickname());

      if (item.getUser_id() < 0) {
        GlideUtils.getInstance()
            .loadImage(getContext(), item.getAvatarId(), helper.getView(R.id.iv_user));
      } else {
        GlideUtils.getInstance()
            .loadImage(getContext(), item.getAvatar() != null ? item.getAvatar() : defaultAvatar,
                helper.getView(R.id.iv_user));
      }

      helper.setVisible(R.id.iv_del_user, isEditModel);
    }
  }

  private UserAdapter mAdapter;

  private boolean isEditModel = false;

  ;
  private List<UserInfoItem> mList = new ArrayList<>();
  private UlrvCallback mCallback;
  /**
   * Both placeholders are single instances made once in init, and the click handler matches them
   * by identity.
   */
  private UserInfoItem addItem;

  private UserInfoItem delItem;

  public UserListRecyclerView(Context context) {
    super(context);
    init();
  }

  public UserListRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public UserListRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    addItem = new UserInfoItem(-100, R.drawable.friend_add, "");
    delItem = new UserInfoItem(-101, R.drawable.friend_delete, "");
    // The adapter must exist before the updateData call below, which hands the list to it.
    initAdapter();

    RecyclerMarginClickHelper.setOnMarginClickListener(this, new OnClickListener() {
      @Override public void onClick(View v) {
        exitEditMode();
      }
    });
    // The list starts empty, so the first frame shows only the add tile: [] becomes [add], because
    // the delete tile needs more than one entry.
    updateData(mList);
  }

  /**
   * Edits the caller's list in place and keeps it as the current list. Outside edit mode it
   * appends the add tile, then the delete tile only if the list then holds more than one entry:
   * [u1] becomes [u1, add, del], while [] becomes [add]. In edit mode both placeholders are
   * removed.
   */
  public void updateData(List<UserInfoItem> list) {
    mList = list;
    if (!isEditModel) {
      if (mList.indexOf(addItem) < 0) {
        mList.add(addItem);
      }
      if (mList.size() > 1 && mList.indexOf(delItem) < 0) {
        mList.add(delItem);
      }
    } else {
      list.remove(addItem);
      mList.remove(delItem);
    }
    mAdapter.setNewInstance(mList);
    mAdapter.notifyDataSetChanged();
  }

  /**
   * Same as updateData(list), except that false for needShowAddDelItem strips both placeholders in
   * either mode.
   */
  public void updateData(List<UserInfoItem> list, boolean needShowAddDelItem) {
    mList = list;
    if (needShowAddDelItem) {
      if (!isEditModel) {
        if (mList.indexOf(addItem) < 0) {
          mList.add(addItem);
        }
        if (mList.size() > 1 && mList.indexOf(delItem) < 0) {
          mList.add(delItem);
        }
      } else {
        list.remove(addItem);
        mList.remove(delItem);
      }
    } else {
      list.remove(addItem);
      mList.remove(delItem);
    }
    mAdapter.setNewInstance(mList);
    mAdapter.notifyDataSetChanged();
  }

  /**
   * Empties the current list in place. With isKeepAdd true only the add tile is left, with no
   * delete tile even outside edit mode.
   */
  public void clearData(boolean isKeepAdd) {
    mList.clear();
    if (isKeepAdd) {
      mList.add(addItem);
    }
    mAdapter.setNewInstance(mList);
    mAdapter.notifyDataSetChanged();
  }

  private void initAdapter() {
    mAdapter = new UserAdapter();
    setLayoutManager(new GridLayoutManager(getContext(), 5));

    setAdapter(mAdapter);

    mAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        UserInfoItem item = (UserInfoItem) mAdapter.getData().get(position);

        // The add tile always reports position 0, wherever it sits. The delete tile enters edit
        // mode even when no callback is set.
        if (mCallback != null && item == addItem) {
          mCallback.onAddItemClicked(0);
        } else if (item == delItem) {//删除图标
          enterEditMode();
        }
      }
    });

    mAdapter.addChildClickViewIds(R.id.iv_del_user);
    mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
      @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.iv_del_user) {
          // The callback gets the position the entry had before it was removed. updateData is not
          // rerun here, so placeholders come back only when edit mode is left.
          mList.remove(position);
          mAdapter.notifyDataSetChanged();

          if (mCallback != null) {
            mCallback.onRemoveItemClicked(position);
          }
        }
      }
    });
  }

  /**
   * Sets the flag on both the view and the adapter, then updateData strips the placeholders and
   * rebinds every tile with its delete icon.
   */
  private void enterEditMode() {
    isEditModel = true;
    mAdapter.setEditModel(true);
    updateData(mList);
  }

  private void exitEditMode() {
    isEditModel = false;
    mAdapter.setEditModel(false);
    updateData(mList);
  }

  /**
   * Negative ids are skipped, so [u1, u2, add, del] yields only the ids of u1 and u2.
   */
  public ArrayList<Integer> getUserIds() {
    ArrayList<Integer> ret = new ArrayList<>();
    for (int i = 0; i < mList.size(); i++) {
      int tmp = mList.get(i).getUser_id();
      if (tmp >= 0) {//去除负数id,因为它充当占位符
        ret.add(tmp);
      }
    }
    return ret;
  }

  public List<UserInfoItem> getUserList() {
    // The live list, which includes the placeholders whenever they are shown.
    return mList;
  }

  /**
   * For example, [u1, u2, add, del] gives 4 − 2 = 2. In edit mode nothing is subtracted because
   * the placeholders are absent.
   */
  public int getUserCount() {
    int count = mList.size();
    if (mList.indexOf(addItem) >= 0) {
      count -= 1;
    }
    if (mList.indexOf(delItem) >= 0) {
      count -= 1;
    }
    return count;
  }

  public void setUlrvCallback(UlrvCallback callback) {
    this.mCallback = callback;
  }

  public interface UlrvCallback {
    void onAddItemClicked(int position);

    void onRemoveItemClicked(int pos);
  }
}
