/*
 * Binds browsable music materials into list rows and keeps each row's icons in step with outside
 * state. convert shows either the favorite heart or the selection box depending on the constructor
 * flag. It marks the box when the item's res_id is in SelectMaterialBaseActivity's selected list,
 * and draws the collected state. onViewAttachedToWindow swaps the play button for an animated
 * playing image when MusicPlayService is playing this item.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.media.MusicPlayService;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.myglide.GlideApp;

import java.util.List;

public class MusicMaterialBrowseAdapter extends BaseQuickAdapter<MaterialInfo, BaseViewHolder> implements LoadMoreModule, DraggableModule {
    /**
     * When true, rows show the selection box instead of the favorite heart; set once by the
     * constructor.
     */
    private boolean bToSelect =false;

    public MusicMaterialBrowseAdapter(boolean b) {
        super(R.layout.item_music_material_browse);
        this.bToSelect = b;
    }

    @Override
    protected void convert(BaseViewHolder helper, MaterialInfo item) {
        if (helper == null) {
            return;
        }
        if (bToSelect){
            helper.setGone(R.id.iv_love, true);
            helper.setGone(R.id.iv_select, false);

        }else{
            helper.setGone(R.id.iv_love, false);
            helper.setGone(R.id.iv_select, true);
        }
        // Reset to the unselected drawable first, because a recycled holder may still show the
        // previous item's mark; the loop below only overrides it on a matching res_id.
        helper.setImageResource(R.id.iv_select, R.drawable.unselect2);
        //在这里处理如果存在已选中，则显示已选中
        List<MaterialInfo> selectList = SelectMaterialBaseActivity.getSelectedList();
        if (selectList != null && selectList.size() > 0){
            for (int i = 0; i < selectList.size(); i++){
                MaterialInfo info = selectList.get(i);
                if (info.getRes_id() == item.getRes_id()){
                    helper.setImageResource(R.id.iv_select, R.drawable.select);
                    break;
                }
            }
        }
        // An is_collected of 0 means not collected; any other value shows the filled heart.
        if (item.getIs_collected() == 0){
            helper.setImageResource(R.id.iv_love, R.drawable.love_def);
        }else{
            helper.setImageResource(R.id.iv_love, R.drawable.love_select);
        }
        helper.setText(R.id.tv_title, item.getOrigin_name());
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        // Skips holders whose layout position is past the data, so get() below never reads out of
        // range.
        if (getData() == null || getData().size() <= position) {
            return;
        }
        MaterialInfo grade = getData().get(position);

        // The playing state is read only here on attach, so a row already on screen keeps its icon
        // until it is rebound or reattached.
        int resId = MusicPlayService.getCurResId();
        if (MusicPlayService.isPlaying() && resId == grade.getRes_id()) {
            ImageView imageView = holder.getView(R.id.iv_play);
            GlideApp.with(getContext()).load(R.drawable.state_playing)
                    .override(imageView.getWidth(), imageView.getHeight())
                    .fitCenter().into(imageView);
        } else {
            holder.setImageResource(R.id.iv_play, R.drawable.material_play);
        }
    }
}
