/*
 * Pairs a user's id, nickname and avatar, inherited from UserInfoItem, with a submitted value for
 * one homework. HwkDetail keeps these objects in its student list and filters them by that value.
 */
package com.raltarix.meiyu.littledance.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltarix.meiyu.littledance.my.model.UserInfoItem;

public class HwkReceiver extends UserInfoItem implements Parcelable {
    private int is_submitted;

    /**
     * Sets the inherited user fields directly instead of through a parent constructor.
     */
    public HwkReceiver(int is_submitted, int user_id, String avatar, String nickname) {
        this.is_submitted = is_submitted;
        this.user_id = user_id;
        this.avatar = avatar;
        this.nickname = nickname;
    }

    /**
     * UserInfoItem reads its fields first, so is_submitted comes after them and writeToParcel must
     * also write it last.
     */
    protected HwkReceiver(Parcel in) {
        super(in);
        is_submitted = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(is_submitted);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HwkReceiver> CREATOR = new Creator<HwkReceiver>() {
        @Override
        public HwkReceiver createFromParcel(Parcel in) {
            return new HwkReceiver(in);
        }

        @Override
        public HwkReceiver[] newArray(int size) {
            return new HwkReceiver[size];
        }
    };

    public int getIs_submitted() {
        return is_submitted;
    }

    public void setIs_submitted(int is_submitted) {
        this.is_submitted = is_submitted;
    }
}
