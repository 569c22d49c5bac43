/*
 * Holds a homework assignment being built: its id, teacher id, text, deadline, target student ids
 * and media files. Files are added one at a time by path or replaced as a whole list. The transfer
 * helpers then reset each file's state, count files by state and pick out files with no positive
 * id. Three constructors start with an empty file list, while the five-argument one keeps whatever
 * list it is given, including null.
 */
package com.raltarix.meiyu.littledance.homework.model;

import java.util.ArrayList;

public class HwkBasic {

    private int id = 0;
    private int teacher_user_id;
    private String content;
    private String end_time;
    private ArrayList<Integer> student_users_id;
    private ArrayList<MediaFileInfo> files_list;

    /**
     * Starts with id 0 and an empty file list so that addFile and the loops can run straight away.
     */
    public HwkBasic() {
        this.id = 0;
        files_list = new ArrayList<>();
    }

    public HwkBasic(int id, String content, String end_time) {
        this.id = id;
        this.content = content;
        this.end_time = end_time;
        files_list = new ArrayList<>();
    }

    public HwkBasic(int id, int teacher_user_id, String content, String end_time) {
        this.id = id;
        this.teacher_user_id = teacher_user_id;
        this.content = content;
        this.end_time = end_time;
        files_list = new ArrayList<>();
    }

    public HwkBasic(int id, String content, String end_time, ArrayList<Integer> student_users_id, ArrayList<MediaFileInfo> files_list) {
        this.id = id;
        this.content = content;
        this.end_time = end_time;
        this.student_users_id = student_users_id;
        this.files_list = files_list;
    }

    /**
     * Exposes the id field under the zy_id name; setZy_id writes the same field.
     */
    public int getZy_id() {
        return id;
    }

    public void setZy_id(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public ArrayList<Integer> getStudent_users_id() {
        return student_users_id;
    }

    public void setStudent_users_id(ArrayList<Integer> student_users_id) {
        this.student_users_id = student_users_id;
    }

    /**
     * Returns a new list of the files whose id is 0 or below, in their original order, sharing the
     * same file objects.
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

    public ArrayList<MediaFileInfo> getFiles_list() {
        return files_list;
    }

    /**
     * Empties the previous list before replacing it, so any other holder of that list sees it
     * emptied. Passing the list already held keeps it.
     */
    public void setFiles_list(ArrayList<MediaFileInfo> files_list) {
        if (this.files_list != null && this.files_list != files_list) {
            this.files_list.clear();
        }
        this.files_list = files_list;
    }

    /**
     * Wraps the type and path in a new MediaFileInfo and appends it. This throws if the file list
     * is null, as it is after the five-argument constructor is given null.
     */
    public void addFile(MediaFileInfo.MediaItemType itemType, String path){
        MediaFileInfo mediaFileInfo = new MediaFileInfo(itemType, path);
        files_list.add(mediaFileInfo);
    }

    /**
     * Calls resetState on every file first, then counts the files whose state is 0. getFileCount
     * counts any other state in the same way.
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
     * Counts the files whose state equals the given value; states 0, 1 and 0 with state 0 give 2.
     */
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
