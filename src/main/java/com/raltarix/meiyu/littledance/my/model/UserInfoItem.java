/*
 * Represents one person in a list: user id, an avatar drawable id or avatar string, nickname, a
 * first-pinyin sort key and a checked flag. It is a leaf BaseNode for node adapters, a Parcelable
 * for passing through Parcels, and Comparable by first_pinyin for sorting. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, so the two must always change
 * together.
 */
package com.raltarix.meiyu.littledance.my.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

public class UserInfoItem extends BaseNode implements Parcelable, Comparable<UserInfoItem> {
    public static final int FRIEND_ADD = -100;
    public static final int FRIEND_DELETE = -101;


    protected int user_id;
    protected int avatarId;
    protected String nickname;
    protected String avatar;
    /**
     * Sort key used by compareTo; setFirst_pinyin turns null or empty input into "#".
     */
    protected String first_pinyin;  // 拼音
    protected boolean checked;

    /**
     * Leaves first_pinyin null, and so does every constructor except the Parcel one. compareTo on
     * such an item throws NullPointerException until setFirst_pinyin is called.
     */
    public UserInfoItem() {
    }

    public UserInfoItem(String nickname, String avatar, boolean checked) {
        this.nickname = nickname;
        this.avatar = avatar;
        this.checked = checked;
    }

    public UserInfoItem(int user_id, String nickname, String avatar, boolean checked) {
        this.user_id = user_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.checked = checked;
    }

    public UserInfoItem(int user_id, int avatarId, String nickname) {
        this.user_id = user_id;
        this.avatarId = avatarId;
        this.nickname = nickname;
    }

    /**
     * Mirrors writeToParcel: two ints, then three strings, then one byte where any nonzero value
     * means checked.
     */
    protected UserInfoItem(Parcel in) {
        user_id = in.readInt();
        avatarId = in.readInt();
        nickname = in.readString();
        avatar = in.readString();
        first_pinyin = in.readString();
        checked = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Creator<UserInfoItem> CREATOR = new Creator<UserInfoItem>() {
        @Override
        public UserInfoItem createFromParcel(Parcel in) {
            return new UserInfoItem(in);
        }

        @Override
        public UserInfoItem[] newArray(int size) {
            return new UserInfoItem[size];
        }
    };

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public String getFirst_pinyin() {
        return first_pinyin;
    }

    public void setFirst_pinyin(String first_pinyin) {
        // Null or empty becomes "#", so every item that went through this setter has a non-null
        // key. For example, setFirst_pinyin("") stores "#", which sorts before letters because '#'
        // (35) is below 'A' (65).
        this.first_pinyin = (first_pinyin == null || first_pinyin.isEmpty()) ? "#" : first_pinyin;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int compareTo(@NonNull UserInfoItem friend) {
        String oPinyin = friend.getFirst_pinyin();
        return first_pinyin.compareTo(oPinyin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The order here must match the Parcel constructor. A boolean is written as the byte 1 or
        // 0.
        dest.writeInt(user_id);
        dest.writeInt(avatarId);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(first_pinyin);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        // A null child list marks the item as a leaf.
        return null;
    }
}
