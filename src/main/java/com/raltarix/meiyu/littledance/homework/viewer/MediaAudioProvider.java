/*
 * Binds an audio item in a media list: a cover or material image, a play icon and a time label,
 * plus a title for material items. Each bind creates an AudioPlayer and stores it as a tag on the
 * play icon, along with cross-links between the icon and the cover, so code holding either view
 * can reach the player and the other view. The player's callbacks drive the icon, the time text
 * and the cover image. When the view leaves the window, the stored player is stopped and the cell
 * is reset.
 */
package com.raltarix.meiyu.littledance.homework.viewer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.media.AudioPlayer;
import com.raltarix.meiyu.littledance.myglide.GlideApp;
import com.raltarix.meiyu.littledance.utils.Utils;

public class MediaAudioProvider extends MediaImageProvider {

    @Override
    public int getItemViewType() {
        // The multi-type adapter routes items whose type equals this enum ordinal to this
        // provider.
        return MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO.ordinal();
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, MediaFileInfo item) {
        String imagePath = item.getCoverImagePath();
        ImageView image = holder.getView(R.id.iv_src);
        ImageView playImage = holder.getView(R.id.iv_play);
        TextView textView = holder.getView(R.id.tv_time);
        ImageView materialImage = holder.getView(R.id._play);
        // Starting state: the play icon is shown, while the time label and the title are hidden.
        holder.setGone(R.id.iv_play, false);
        holder.setGone(R.id.tv_time, true);
        holder.setGone(R.id.ll_title, true);
        image.setTag(R.id.iv_play, playImage);
        // An item with res_id above 0 is treated as material: it gets a title and a fixed cover,
        // and its _play image is the one restored after playback.
        boolean play_mat = item.getRes_id() > 0;
        AudioPlayer player = new AudioPlayer();
        player.setPlayCallback(new AudioPlayer.PlayCallback() {
            @Override
            public void onCompletion(String url) {
                // When playback ends, the play icon comes back, the time is hidden and the idle
                // picture is restored.
                playImage.setVisibility(View.VISIBLE);
                textView.setVisibility(View.INVISIBLE);
                if (play_mat && materialImage != null) {
                    materialImage.setImageResource(R.drawable.ic_audio);
                } else {
                    GlideApp.with(getContext())
                            .load(R.drawable.audio)
                            .placeholder(R.drawable.audio)
                            .into(image);
                }
            }

            @Override
            public void onProgress(long position, long duration) {
                // The label shows the position and the duration, each formatted by
                // Utils.secondsToString and joined by " - ".
                String s = Utils.secondsToString(position) + " - "
                        + Utils.secondsToString(duration);
                textView.setText(s);
                if(textView.getVisibility() != View.VISIBLE) {
                    textView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError() {
                if (playImage != null)
                    playImage.setVisibility(View.VISIBLE);
                if (textView != null)
                    textView.setVisibility(View.INVISIBLE);
                if (play_mat && materialImage != null) {
                    materialImage.setImageResource(R.drawable.ic_audio);
                } else {
                    GlideApp.with(getContext())
                            .load(R.drawable.audio)
                            .placeholder(R.drawable.audio)
                            .into(image);
                }
            }

            @Override
            public void OnPrepared() {
                if (textView != null)
                    textView.setVisibility(View.VISIBLE);
            }
        });
        // The untagged slot holds the player; onViewDetachedFromWindow reads it back from here.
        playImage.setTag(player);
        playImage.setTag(R.id.iv_src, image);

        if (item.getRes_id() > 0) {
            holder.setGone(R.id.ll_title, false);
            // A null origin name shows an empty title.
            holder.setText(R.id.tv_title, item.getOrigin_name()!=null ? item.getOrigin_name() : "");
            image.setImageResource(R.drawable.cover_material);
        } else {
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the cover keeps its own height. A null
            // cover path leaves the view untouched.
            loadCoverImage(image, imagePath, -2);
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ImageView playImage = holder.getView(R.id.iv_play);
        ImageView image = holder.getView(R.id.iv_src);
        TextView textView = holder.getView(R.id.tv_time);
        ImageView materialImage = holder.getView(R.id._play);
        AudioPlayer audioPlayer = (AudioPlayer) playImage.getTag();
        // Stops the player created in convert so that audio does not keep playing for a cell that
        // has left the window.
        audioPlayer.stop();
        playImage.setVisibility(View.VISIBLE);
        textView.setVisibility(View.INVISIBLE);
        if (image != null) {
            image.setVisibility(View.VISIBLE);
            if (getAdapter()==null || getAdapter().getData()==null) {
                GlideApp.with(getContext())
                        .load(R.drawable.audio)
                        .placeholder(R.drawable.audio)
                        .into(image);
            } else {
                // Converts the holder position to a data index by subtracting the header count;
                // for example, position 3 with one header gives item 2. A negative or too-large
                // result gives no item.
                int position = holder.getAdapterPosition() - getAdapter().getHeaderLayoutCount();
                MediaFileInfo item = position >= 0 && position < getAdapter().getData().size()
                        ? getAdapter().getData().get(position) : null;
                if (item!=null && item.getRes_id() > 0) {
                    materialImage.setImageResource(R.drawable.ic_audio);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_media_audio;
    }
}
