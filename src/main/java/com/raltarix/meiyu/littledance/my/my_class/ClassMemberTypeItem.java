/*
 * Section header node holding only a type_name text. MyClassMemberAdapter maps it to MEMBER_TYPE,
 * and ClassMemberTypeProvider draws it. It is Parcelable, writing and reading that single string,
 * and as a BaseNode it never has children.
 */
package com.raltarix.meiyu.littledance.my.my_class;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

public class ClassMemberTypeItem extends BaseNode implements Parcelable {
    protected String type_name;

    /**
     * Leaves type_name null; ClassMemberTypeProvider shows empty text in that case.
     */
    public ClassMemberTypeItem() {
    }

    public ClassMemberTypeItem(String typeName) {
        this.type_name = typeName;
    }

    /**
     * Reads back the one string that writeToParcel writes; both must change together.
     */
    protected ClassMemberTypeItem(Parcel in) {
        type_name = in.readString();
    }

    public static final Creator<ClassMemberTypeItem> CREATOR = new Creator<ClassMemberTypeItem>() {
        @Override
        public ClassMemberTypeItem createFromParcel(Parcel in) {
            return new ClassMemberTypeItem(in);
        }

        @Override
        public ClassMemberTypeItem[] newArray(int size) {
            return new ClassMemberTypeItem[size];
        }
    };

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(type_name);
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        // Null children keep headers as flat leaves instead of expandable groups.
        return null;
    }
}
