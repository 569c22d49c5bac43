/*
 * Describes one media attachment, picked either from a local path or from a MaterialInfo, and
 * passes it between Android components as a Parcelable. Two sets of paths coexist. origin_Path and
 * origin_cover_path point at local files, while full_path and cover_path hold generated or
 * supplied storage names. The path getters choose between the two sets by whether id or res_id is
 * positive. The path constructor does all file work at once: it reads size, name, extension and
 * MD5, renders a thumbnail and writes it to the image cache. The type enum may be left null;
 * getType() then derives it from file_type.
 */
package com.raltarix.meiyu.littledance.homework.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;

import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.media.MediaPlayUtil;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class MediaFileInfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * isMediaFile() counts neither MEDIATYPE_ADD nor UNKNOWN. Parcels carry ordinals, so
     * reordering the constants changes what a written ordinal decodes to.
     */
    public enum MediaItemType {
        MEDIATYPE_ADD,
        MEDIATYPE_IMAGE,
        MEDIATYPE_VIDEO,
        MEDIATYPE_AUDIO,
        UNKNOWN
    }

    private int id;
    private MediaItemType type;
    private int res_id;
    private String origin_cover_path = null;

    private String origin_name;
    private String file_md5;
    private String full_path;
    private long file_size;
    private String file_ext;
    private String file_type;
    private String cover_path;
    private int duration;
    private String origin_Path;
    /**
     * resetState() and TeacherHmwk give these values meaning. 0 marks an item still to upload,
     * which prepareFileTransfer counts. 1 is forced for items with a positive id or res_id.
     * resetState() turns 2 back into 0.
     */
    private int state;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and rebuilds type from its
     * ordinal. Both sides must keep the same field order and Parcel types, or every later field
     * shifts.
     */
    protected MediaFileInfo(Parcel in) {
        id = in.readInt();
        res_id = in.readInt();
        type = MediaItemType.values()[in.readInt()];
        origin_name = in.readString();
        origin_cover_path = in.readString();
        file_md5 = in.readString();
        full_path = in.readString();
        origin_Path = in.readString();
        file_size = in.readLong();
        file_ext = in.readString();
        file_type = in.readString();
        cover_path = in.readString();
        duration = in.readInt();
        state = in.readInt();
    }

    public static final Creator<MediaFileInfo> CREATOR = new Creator<MediaFileInfo>() {
        @Override
        public MediaFileInfo createFromParcel(Parcel in) {
            return new MediaFileInfo(in);
        }

        @Override
        public MediaFileInfo[] newArray(int size) {
            return new MediaFileInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(res_id);
        // Uses getType() rather than the field, so a null type is derived from file_type before
        // its ordinal is taken.
        dest.writeInt(getType().ordinal());
        dest.writeString(origin_name);
        dest.writeString(origin_cover_path);
        dest.writeString(file_md5);
        dest.writeString(full_path);
        dest.writeString(origin_Path);
        dest.writeLong(file_size);
        dest.writeString(file_ext);
        dest.writeString(file_type);
        dest.writeString(cover_path);
        dest.writeInt(duration);
        dest.writeInt(state);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * If type was never set, for instance by a MaterialInfo whose file_type was none of image,
     * audio or video, it is derived once from file_type and cached. "add" maps to MEDIATYPE_ADD
     * and any other unrecognised string to UNKNOWN.
     */
    public MediaItemType getType() {
        if(type == null){
            type = string2Type(file_type);
        }
        return type;
    }

    public void setType(MediaItemType type) {
        this.type = type;
    }

    /**
     * Reads the field directly, so an item whose type is still null answers false until getType()
     * has filled it; isMediaFile behaves the same way.
     */
    public boolean isAddType() {
        return type == MediaItemType.MEDIATYPE_ADD;
    }

    public boolean isMediaFile() {
        return (type == MediaItemType.MEDIATYPE_IMAGE ||
                type == MediaItemType.MEDIATYPE_VIDEO ||
                type == MediaItemType.MEDIATYPE_AUDIO);
    }

    public int getRes_id() {
        return res_id;
    }

    public void setRes_id(int res_id) {
        this.res_id = res_id;
    }

    public String getOrigin_cover_path() {
        return origin_cover_path;
    }

    public void setOrigin_cover_path(String origin_cover_path) {
        this.origin_cover_path = origin_cover_path;
    }

    public String getOrigin_name() {
        return origin_name;
    }

    public void setOrigin_name(String origin_name) {
        this.origin_name = origin_name;
    }

    public String getFile_md5() {
        return file_md5;
    }

    public void setFile_md5(String file_md5) {
        this.file_md5 = file_md5;
    }

    public String getFull_path() {
        return full_path;
    }

    public void setFull_path(String full_path) {
        this.full_path = full_path;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public String getFile_ext() {
        return file_ext;
    }

    public void setFile_ext(String file_ext) {
        this.file_ext = file_ext;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getCover_path() {
        return cover_path;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * A positive id or res_id forces 1. Otherwise a 2 becomes 0 and any other value stays. For
     * example, id 0, res_id 0 and state 2 give 0, and res_id 7 with state 0 gives 1.
     */
    public void resetState(){
        if(id > 0 || res_id > 0){
            state = 1;
        }
        if(state == 2){
            state = 0;
        }
    }

    public String getOrigin_Path() {
        return origin_Path;
    }

    public void setOrigin_Path(String origin_Path) {
        this.origin_Path = origin_Path;
    }

    /**
     * When id and res_id are both zero or less, the item is local and this returns origin_Path;
     * otherwise it returns full_path. getValidMediaPath and getCoverImagePath use the same rule.
     */
    public String getImagePath() {
        if (id <= 0 && res_id <= 0) {
            return origin_Path;
        }
        return full_path;
    }

    public String getValidMediaPath() {
        if (id <= 0 && res_id <= 0) {
            return origin_Path;
        }
        return full_path;
    }


    public String getCoverImagePath() {
        if (id <= 0 && res_id <= 0) {
            return origin_cover_path;
        }
        return cover_path;
    }

    /**
     * The inverse of string2Type; the path constructor uses it to fill file_type.
     */
    private String getMediaTypeString(){
        if(type == MediaItemType.MEDIATYPE_IMAGE){
            return "image";
        }else if(type == MediaItemType.MEDIATYPE_VIDEO){
            return "video";
        }else if(type == MediaItemType.MEDIATYPE_AUDIO){
            return "audio";
        }else if(type == MediaItemType.MEDIATYPE_ADD){
            return "add";
        }
        return "unkwon";
    }


    private MediaItemType string2Type(String file_type) {
        if(file_type.equals("image")){
            return MediaItemType.MEDIATYPE_IMAGE;
        }else if(file_type.equals("video")){
            return MediaItemType.MEDIATYPE_VIDEO;
        }else if(file_type.equals("audio")){
            return MediaItemType.MEDIATYPE_AUDIO;
        }else if(file_type.equals("add")){
            return MediaItemType.MEDIATYPE_ADD;
        }
        return MediaItemType.UNKNOWN;
    }

    /**
     * Checks both the enum and the file_type string, so it answers correctly before type has been
     * derived.
     */
    public boolean getIsVideo(){
        return type == MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO ||
                (file_type != null && file_type.equals("video"));
    }

    public boolean getIsAudio(){
        return type == MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO ||
                (file_type != null && file_type.equals("audio"));
    }

    public boolean getIsImage(){
        return type == MediaItemType.MEDIATYPE_IMAGE ||
                (file_type != null && file_type.equals("image"));
    }



    /**
     * When the path is empty, only type is set and every other field keeps its default.
     */
    public MediaFileInfo(MediaItemType type, String origin_Path){
        this.type = type;
        if(TextUtils.isEmpty(origin_Path)){
            return;
        }

        Bitmap bitmap = null;
        File file = new File(origin_Path);
        this.res_id = 0;
        this.origin_Path = origin_Path;
        this.file_size = FileUtils.getLength(file);
        this.origin_name = FileUtils.getFileName(file);
        this.file_ext = FileUtils.getFileExtension(file);
        this.file_md5 = FileUtils.getFileMD5ToString(file);
        // Must come after the type assignment, because the string is taken from the type field.
        this.file_type = getMediaTypeString();
        this.duration = 0;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd/HHmmssSSS");
        Date curDate = new Date();
        Random rand = new Random();
        // Builds a name shaped like /app_zy/<yyyy-MM-dd>/<HHmmssSSS> followed by one uppercase
        // letter. nextInt(26) gives 0..25, and adding 65 shifts that to 'A'..'Z', which separates
        // files created in the same millisecond.
        this.full_path = "/app_zy/" + formatter.format(curDate) + (char) (rand.nextInt(26) +65);
        // The cover name is taken before the extension is added. A video stored as
        // .../123456789Q.mp4 therefore gets the cover .../123456789Q_cover.jpg.
        this.cover_path = this.full_path + "_cover.jpg";
        if(!TextUtils.isEmpty(this.file_ext)){
            this.full_path += "." + this.file_ext;
        }


        if(type == MediaItemType.MEDIATYPE_VIDEO){
            try {
                // API 29 and above use the File and Size overloads with a 320x240 target; older
                // releases use the path and MINI_KIND variant.
                if(Build.VERSION.SDK_INT > 28){
                    bitmap = ThumbnailUtils.createVideoThumbnail(new File(this.origin_Path), new Size(320, 240), null);
                }else {
                    bitmap = ThumbnailUtils.createVideoThumbnail(this.origin_Path, MediaStore.Video.Thumbnails.MINI_KIND);
                }
            } catch (IOException e) {
                bitmap = null;
            }
            // Divides the MediaPlayUtil value by 1000 with integer truncation, so 95400 is stored
            // as 95.
            Long duration_Long = Long.valueOf(MediaPlayUtil.getDuration(this.origin_Path) / 1000);
            this.duration = duration_Long.intValue();
        }else if(type == MediaItemType.MEDIATYPE_IMAGE){
            try {
                if(Build.VERSION.SDK_INT > 28){
                    bitmap = ThumbnailUtils.createImageThumbnail(new File(this.origin_Path), new Size(320, 240), null);
                }else {
                    bitmap = ThumbnailUtils.createImageThumbnail(this.origin_Path, MediaStore.Images.Thumbnails.MINI_KIND);
                }
            } catch (IOException e) {
                bitmap = null;
            }
        } else if (type == MediaItemType.MEDIATYPE_AUDIO) {
            if (Utils.getContext() != null && Utils.getContext().getResources() != null) {
                // Audio uses a bundled drawable as its thumbnail. When no context or resources are
                // available, bitmap stays null and origin_cover_path ends up null.
                bitmap = BitmapFactory.decodeResource(Utils.getContext().getResources(), R.drawable.audio);
            }
            Long duration_Long = Long.valueOf(MediaPlayUtil.getDuration(this.origin_Path) / 1000);
            this.duration = duration_Long.intValue();
        }

        if(bitmap != null) {
            // Strips the extension only when a dot appears after the first character. clip.mp4
            // gives clip_cover.jpg, while .hidden and a name with no dot keep the whole name, as
            // in .hidden_cover.jpg.
            if (this.origin_name.lastIndexOf(".") > 0) {
                this.origin_cover_path = ApplicationImpl.getAppImageCacheDir() + File.separator + this.origin_name.substring(0, this.origin_name.lastIndexOf(".")) + "_cover.jpg";
            } else {
                this.origin_cover_path = ApplicationImpl.getAppImageCacheDir() + File.separator + this.origin_name + "_cover.jpg";
            }
            FileUtils.bitmapToLocalFile(this.origin_cover_path, bitmap);
        }else {
            this.origin_cover_path = null;
        }
    }


    /**
     * Builds an entry from a stored material. res_id and the storage paths are copied, the local
     * origin paths stay null, id stays 0, and state starts at 1. A file_type outside image, audio
     * and video leaves type null, so getType() derives it later.
     */
    public MediaFileInfo (MaterialInfo info){
        if(info.getFile_type().equals("image")){
            type = MediaItemType.MEDIATYPE_IMAGE;
        }else if(info.getFile_type().equals("audio")){
            type = MediaItemType.MEDIATYPE_AUDIO;
        }else if(info.getFile_type().equals("video")){
            type = MediaItemType.MEDIATYPE_VIDEO;
        }

        this.res_id = info.getRes_id();
        this.cover_path = info.getCover_path();
        this.origin_name = info.getOrigin_name();
        this.file_md5 = info.getFile_md5();
        this.full_path = info.getFull_path();
        this.file_size = info.getFile_size();
        this.file_ext = info.getFile_ext();
        this.file_type = info.getFile_type();
        this.duration = info.getDuration();

        this.state = 1;
    }
}
