/*
 * Holds one article's display data and engagement counters, and lets Android pass it between
 * components as a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR is how the framework rebuilds instances. Any new field
 * must be added at the same position in both methods. The two int flags are exposed as raw values
 * and as booleans that are true only for the value 1.
 */
package com.raltarix.meiyu.littledance.found.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleInfo implements Parcelable {
    private int id;
    private String title;
    private String cover;
    private String source;
    /**
     * Counters are plain ints with no range check, and the setters accept any value, including
     * negatives.
     */
    private int view_count;
    private int collect_count;
    private int like_count;
    private String h5_url;
    private String ctime;
    /**
     * Stored as an int. isLiked treats only 1 as liked, so 0, 2 or -1 all read as not liked.
     */
    private int is_liked;
    private int is_collected;

    /**
     * Parcelable requires this: the framework calls createFromParcel to rebuild an instance and
     * newArray to size arrays, whose slots all start as null.
     */
    public static final Creator<ArticleInfo> CREATOR = new Creator<ArticleInfo>() {
        @Override
        public ArticleInfo createFromParcel(Parcel in) {
            return new ArticleInfo(in);
        }

        @Override
        public ArticleInfo[] newArray(int size) {
            return new ArticleInfo[size];
        }
    };

    /**
     * Reads must match the write order exactly. One mismatch shifts every later read, for example
     * reading a string where an int was written. With no other constructor declared, code outside
     * the package and subclasses gets instances only through CREATOR.
     */
    protected ArticleInfo(Parcel in) {
        id = in.readInt();
        title = in.readString();
        cover = in.readString();
        source = in.readString();
        view_count = in.readInt();
        collect_count = in.readInt();
        like_count = in.readInt();
        h5_url = in.readString();
        ctime = in.readString();
        is_liked = in.readInt();
        is_collected = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(source);
        dest.writeInt(view_count);
        dest.writeInt(collect_count);
        dest.writeInt(like_count);
        dest.writeString(h5_url);
        dest.writeString(ctime);
        dest.writeInt(is_liked);
        dest.writeInt(is_collected);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public void setCollect_count(int collect_count) {
        this.collect_count = collect_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public String getH5_url() {
        return h5_url;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public int getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(int is_liked) {
        this.is_liked = is_liked;
    }

    /**
     * True only when the raw flag equals exactly 1.
     */
    public boolean isLiked() {
        return is_liked == 1;
    }

    public int getIs_collected() {
        return is_collected;
    }

    public void setIs_collected(int is_collected) {
        this.is_collected = is_collected;
    }

    public boolean isCollected() {
        return is_collected == 1;
    }
}
