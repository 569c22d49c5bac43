/*
 * Binds each ArticleInfo to an item_rv_found_small row, setting title, source and time text and
 * loading the cover through GlideUtils. The row's separator line is hidden on the final row.
 * Implementing LoadMoreModule provides the load-more support that ArticleFragment drives.
 */
package com.raltarix.meiyu.littledance.found;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.found.model.ArticleInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

public class FoundArticleAdapter extends BaseQuickAdapter<ArticleInfo, BaseViewHolder> implements LoadMoreModule {
    public FoundArticleAdapter() {
        super(R.layout.item_rv_found_small);
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleInfo item) {
        if (null == helper) {
            return;
        }

        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_source, item.getSource());

        String time = item.getCtime();
        helper.setText(R.id.tv_time, time);
        GlideUtils.getInstance().loadImage(getContext(), item.getCover(), (ImageView) helper.getView(R.id.iv_bg)) ;

        // 最后一项不显示分隔线
        int pos = getItemPosition(item);
        helper.setGone(R.id.line_separator, pos == getData().size()-1);
    }

}
