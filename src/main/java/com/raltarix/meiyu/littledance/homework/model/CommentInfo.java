/*
 * Holds a comment being written for a submission: its star rating, text and attached media files,
 * plus the submission id and the comment id. The file-list helpers walk files_list to reset each
 * file's state, count files by state and pick out files that have no positive id. Neither
 * constructor creates the list, so setFiles_list must be called before any of these helpers.
 */
package com.raltarix.meiyu.littledance.homework.model;

import java.util.ArrayList;

public class CommentInfo {
    private int zy_submit_id = 0;
    private int zy_comment_id = 0;
    private int star;
    private String content;
    private ArrayList<MediaFileInfo> files_list;

    //新评论
    public CommentInfo(int zy_submit_id, int star, String content) {
        this.zy_submit_id = zy_submit_id;
        this.star = star;
        this.content = content;
    }

    /**
     * Leaves zy_submit_id at 0 so the target can be set later through setZy_submit_id.
     */
    public CommentInfo(int star, String content) {
        this.zy_submit_id = 0;
        this.star = star;
        this.content = content;
    }

    public int getZy_submit_id() {
        return zy_submit_id;
    }

    public void setZy_submit_id(int zy_submit_id) {
        this.zy_submit_id = zy_submit_id;
    }

    public int getZy_comment_id() {
        return zy_comment_id;
    }

    public void setZy_comment_id(int zy_comment_id) {
        this.zy_comment_id = zy_comment_id;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<MediaFileInfo> getFiles_list() {
        return files_list;
    }

    public void setFiles_list(ArrayList<MediaFileInfo> files_list) {
        this.files_list = files_list;
    }

    /**
     * Calls resetState on every attached file, then returns how many read state 0 afterwards; a
     * null files_list throws NullPointerException.
     */
    public int prepareFileTransfer(){
        int ret = 0;
        for (MediaFileInfo file:files_list){
            file.resetState();
            if (file.getState() == 0){
                ++ret;
            }
        }
        return ret;
    }
    /**
     * Returns, in list order, the files whose id is 0 or negative; ids 12, 0 and -1 give the last
     * two. The list is new, but its elements are the same objects.
     */
    public ArrayList<MediaFileInfo> getNewFiles(){
        ArrayList<MediaFileInfo> ret = new ArrayList<>();
        for (MediaFileInfo file:files_list){
            if (file.getId() <= 0){
                ret.add(file);
            }
        }
        return ret;
    }
    public int getFileCount(int state){
        int ret = 0;
        for (MediaFileInfo file:files_list){
            if (file.getState() == state){
                ++ret;
            }
        }
        return ret;
    }
}
