/*
 * Carries one message-center notice as plain fields that the constructor fills from its arguments.
 * Only msg_state and checked can change after construction, so marking a notice read or selecting
 * it in a list edits this object in place.
 */
package com.raltarix.meiyu.littledance.setting.model;

/**
 * One notice of the message center, from the server or from the local store. ctime is epoch
 * seconds; custom_content is the notice's JSON payload; msg_state 1 means read.
 */
public class MessageInfo {
    private int id;
    private int scene_type;
    private String avatar;
    private String nickname;
    private String title;
    private String content;
    private String ctime;
    private String custom_content;
    private int msg_state;
    /**
     * Set only through setChecked, since the constructor leaves it false; rebuilding the objects
     * from data therefore clears any selection.
     */
    private boolean checked;

    public MessageInfo(int id, int scene_type, String avatar, String nickname, String title,
                       String content, String ctime, String extra, String custom_content,
                       int msg_state) {
        this.id = id;
        this.scene_type = scene_type;
        this.avatar = avatar;
        this.nickname = nickname;
        this.title = title;
        this.content = content;
        this.ctime = ctime;
        this.custom_content = custom_content;
        this.msg_state = msg_state;
    }

    public int getId() {
        return id;
    }

    public int getScene_type() {
        return scene_type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCtime() {
        return ctime;
    }

    public String getCustom_content() {
        return custom_content;
    }

    public int getMsg_state() {
        return msg_state;
    }

    public void setMsg_state(int msg_state) {
        this.msg_state = msg_state;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
