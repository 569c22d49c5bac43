package com.raltarix.meiyu.littledance.my.model;

/**
 * A friend group (tag) of the user; checked is the selection state in lists.
 */
public class GroupInfo {
    private int id;
    private String tag_name;
    private int user_count;
    private boolean checked;

    public GroupInfo(int id, String tag_name, int user_count) {
        this.id = id;
        this.tag_name = tag_name;
        this.user_count = user_count;
    }

    public int getId() {
        return id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public int getUser_count() {
        return user_count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
