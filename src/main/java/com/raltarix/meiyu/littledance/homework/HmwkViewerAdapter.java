/*
 * Shows homework media in a banner, one page per item, with images in an ImageView and both video
 * and audio in a shared player layout. Binding only records each holder by position; the content
 * is loaded when a page is attached to the window, and players are reset when it is detached. The
 * player set up most recently is kept in one field, and setVideoStop and doSnapshot act on it.
 * Each player's on-screen rectangle is saved in its view tag so isTouchedPlayer can hit-test
 * events against it.
 */
package com.raltarix.meiyu.littledance.homework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.liteav.demo.superplayer.NormalPlayerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.youth.banner.adapter.BannerAdapter;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HmwkViewerAdapter extends BannerAdapter<MediaFileInfo, RecyclerView.ViewHolder> {

    /**
     * Player of whichever video or audio page was attached most recently; it is replaced on every
     * attach, not on selection.
     */
    private NormalPlayerView myvideo;
    Context mContext;
    LayoutInflater layoutInflater;
    protected List<MediaFileInfo> mDataList;

    public static final int IMAGE = 1;
    public static final int VEDIO = 2;
    public static final int AUDIO = 3;

    /**
     * Holder last bound at each position; a later bind at the same position replaces the entry,
     * and isTouchedPlayer reads from here.
     */
    private Map<Integer, RecyclerView.ViewHolder> holders = new HashMap<>();

    public HmwkViewerAdapter(Context context, List<MediaFileInfo> datas){
        super(datas);

        mContext=context;
        mDataList=datas;
        layoutInflater=LayoutInflater.from(context);
    }

    /**
     * 对应的 viewType
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Video is checked before audio, so an item with both flags is treated as video; an item
        // with neither is an image.
        if(mDataList.get(position).getIsVideo()){
            return VEDIO;
        }else if(mDataList.get(position).getIsAudio()){
            return AUDIO;
        }else{
            return IMAGE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        if(viewType == VEDIO){
            View view = inflater.inflate(R.layout.item_banner_video, parent, false);
            holder = new VideoHolder(view);
        } else if(viewType == AUDIO){
            // Audio reuses the video layout; AudioHolder only hides some of its player buttons.
            View view = inflater.inflate(R.layout.item_banner_video, parent, false);
            holder = new AudioHolder(view);
        }else {
            View view = inflater.inflate(R.layout.item_banner_image, parent, false);
            holder = new ImageHolder(view);
        }

        return holder;

    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, MediaFileInfo rspObj, int position, int previous) {
        // No content is set here; setImage and setVideo run from onViewAttachedToWindow using the
        // holder's adapter position.
        holders.put(position,holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int p=holder.getAdapterPosition();

        MediaFileInfo rspObj=getData(p);

        if (holder instanceof VideoHolder) {
            setVideo(holder, rspObj, p, 0);
        } else   if (holder instanceof AudioHolder) {
            setVideo(holder, rspObj, p, 0);
        }else {
            setImage(holder, rspObj, p, 0);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // AudioHolder extends VideoHolder, so this cast is valid for both kinds of player page.
        if (holder instanceof AudioHolder||holder instanceof VideoHolder) {
            NormalPlayerView video= ((VideoHolder) holder).video;
            if(video!=null){
                video.resetPlayer();
            }

        }
    }

   /**
    * Holds the player of a video page, with its back button removed from the layout entirely
    * (GONE).
    */
   public static class  VideoHolder extends RecyclerView.ViewHolder {
      protected NormalPlayerView video;

      public VideoHolder(@NonNull View itemView) {
         super(itemView);

         video = (NormalPlayerView) itemView.findViewById(R.id.super_player_view);

         View bakbtn=video.findViewById(R.id.superplayer_iv_back);
         bakbtn.setVisibility(View.GONE);

         // 记录播放器在屏幕上的区域，用于触摸判断
         ViewTreeObserver vto = video.getViewTreeObserver();
         // Runs on every layout pass, so the saved Rect follows the player whenever it moves or
         // resizes; until the first pass the tag is null.
         vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

               int[] location = new int[2];
               video.getLocationOnScreen(location);
               int x = location[0];
               int y = location[1];

               video.setTag(new Rect(x,y,x+video.getWidth(),y+video.getHeight()));
            }

         });

      }
   }

    /**
     * Audio variant of the player page; its buttons are made INVISIBLE, so they keep their space
     * in the layout.
     */
    public static class  AudioHolder extends VideoHolder {

        public AudioHolder(View view) {
            super(view);

            View bakbtn =video.findViewById(R.id.superplayer_iv_back);
            bakbtn.setVisibility(View.INVISIBLE);

            View snapbtn=video.findViewById(R.id.superplayer_iv_snapshot);
            snapbtn.setVisibility(View.INVISIBLE);

            View lockbtn=video.findViewById(R.id.superplayer_iv_lock);
            lockbtn.setVisibility(View.INVISIBLE);
        }

    }

    public static class ImageHolder extends RecyclerView.ViewHolder {

       ImageView imageView;

       public ImageHolder(View view) {
           super(view);
           imageView=(ImageView) view.findViewById(R.id.iv_banner);
       }

   }

   private void setImage(RecyclerView.ViewHolder holder, MediaFileInfo rspObj, int position, int previous){

      ImageView imageView =((ImageHolder)holder).imageView;

      String storage_path=rspObj.getValidMediaPath();

      // A file at the media path is decoded directly; otherwise the image is fetched from the
      // item's full path through Glide.
      if(FileUtils.isFile(storage_path)){
         Bitmap bm = BitmapFactory.decodeFile(storage_path);
         imageView.setImageBitmap(bm);
      }else{
         String strUrl=rspObj.getFull_path();
         GlideUtils.getInstance().loadImage(mContext,strUrl,imageView);
      }


      imageView.setOnClickListener(view -> {
      });

   }

      private void setVideo(RecyclerView.ViewHolder holder, MediaFileInfo rspObj, int position, int previous) {
          NormalPlayerView video= ((VideoHolder) holder).video;
          //把当前播放的视频崭新的初始化播放

          if(video!=null){
              // Resetting first clears any earlier playback on a recycled player before the new
              // model starts.
              video.resetPlayer();
          }

          SuperPlayerModel model = new SuperPlayerModel();
          model.title = "";
          model.url = rspObj.getValidMediaPath();
          video.playWithModel(model);

          TextView media_name=  ((TextView)(holder.itemView.findViewById(R.id.tv_medial_name)));
          media_name.setText(rspObj.getOrigin_name());

          // The callback is applied only here, so one set after a page is attached reaches that
          // player only when the page is attached again.
          if(mCallback!=null) {
              video.setPlayerViewCallback(mCallback);
          }

          myvideo=video;

    }

    public void setVideoStop(){
        if(myvideo!=null){
            myvideo.resetPlayer();
        }
    }

    public void doSnapshot(){
        if(myvideo!=null){
            myvideo.onSnapshot();
        }
    }

    /**
     * Returns false when no holder has been bound at p, when that page is an image, or when its
     * player has not been laid out yet; otherwise it tests whether the event's x and y fall inside
     * the saved Rect.
     */
    public boolean isTouchedPlayer(int p,MotionEvent ev){

        if(!holders.containsKey(p)){
            return false;
        }

        RecyclerView.ViewHolder viewholder=holders.get(p);

        if (viewholder instanceof VideoHolder) {
            Rect rc=(Rect)((VideoHolder) viewholder).video.getTag();
            if(rc==null){
                return false;
            }

            return rc.contains((int) ev.getX(), (int) ev.getY());
        }

       return false;
    }

    private NormalPlayerView.OnSuperPlayerViewCallback mCallback;

    public void setSuperPlayerCallback(NormalPlayerView.OnSuperPlayerViewCallback callback){
        mCallback=callback;
    }

}
