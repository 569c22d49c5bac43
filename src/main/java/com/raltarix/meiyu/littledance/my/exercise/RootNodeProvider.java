/*
 * Renders a month header node: the adapter sends TYPE_ROOT nodes here, across the full row, and
 * convert writes the RootNode's title into the header text view.
 */
package com.raltarix.meiyu.littledance.my.exercise;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.exercise.model.RootNode;

public class RootNodeProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return MyExerciseAdapter.TYPE_ROOT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.header_textview;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode item) {
        RootNode entity = (RootNode) item;
        // A null title is shown as empty text.
        String text = entity.getTitle() != null ? entity.getTitle() : "";
        helper.setText(R.id.tv_header, text);
    }

}
