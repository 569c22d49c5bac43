/*
 * Lists users as a four-column grid or as a horizontal row, each row showing a nickname and an
 * avatar. initAdapter must run before updateData, which replaces the whole list.
 */
package com.raltarix.meiyu.littledance.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class UserGridView extends RecyclerView {
    private UserAdapter mAdapter;
    private List<UserInfoItem> mList = new ArrayList<>();

    public UserGridView(@NonNull Context context) {
        super(context);
    }

    public UserGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UserGridView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the list and redraws every row; mAdapter is null until initAdapter has run.
     */
    public void updateData(List<UserInfoItem> dataList) {
        mList = dataList;
        mAdapter.setNewInstance(dataList);
        mAdapter.notifyDataSetChanged();
    }

    static class UserAdapter extends BaseQuickAdapter<UserInfoItem, BaseViewHolder> {
        public UserAdapter() {
            super(R.layout.item_user);
        }

        @Override
        protected void convert(BaseViewHolder holder, UserInfoItem item) {
            // A null nickname is shown as an empty string.
            holder.setText(R.id.tv_person_name, item.getNickname() == null ? "" : item.getNickname());
            String imagePath = item.getAvatar();
            // With no avatar path, including an empty string, the image is loaded from getAvatarId
            // instead.
            if (TextUtils.isEmpty(imagePath)) {
                GlideUtils
                        .getInstance()
                        .loadImage(getContext(), item.getAvatarId(), (ImageView) holder.getView(R.id.iv_user));
            } else {
                GlideUtils
                        .getInstance()
                        .loadImage(getContext(), imagePath, (ImageView) holder.getView(R.id.iv_user));
            }
        }
    }

    public void initAdapter(boolean bGrid) {
        mAdapter = new UserAdapter();
        // true gives a four-column grid; false gives a single horizontal row.
        if (bGrid) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
            setLayoutManager(layoutManager);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(HORIZONTAL);
            setLayoutManager(layoutManager);
        }

        setAdapter(mAdapter);
    }
}
