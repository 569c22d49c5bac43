/*
 * Holds a homework draft as a teacher edits it: text, end time, target student ids and attached
 * MediaFileInfo items. addFile builds items from local paths and does all the MediaFileInfo file
 * work on the calling thread. Before sending, prepareFileTransfer resets every item's state and
 * returns how many still need uploading. getFileCount then counts items in any state, and
 * getNewFiles picks the items without a positive id.
 */
package com.raltarix.meiyu.littledance.homework.model;

import java.util.ArrayList;

public class TeacherHmwk {
    private int zy_id = 0;
    private int class_id;
    private int teacher_user_id;
    private String content;
    private String end_time;
    private ArrayList<Integer> student_users_id;
    private ArrayList<MediaFileInfo> files_list;

    /**
     * The first three constructors create an empty files_list, so addFile and the counting loops
     * can run at once. The four-argument constructor keeps whatever list reference it is given.
     */
    public TeacherHmwk() {
        this.zy_id = 0;
        this.files_list = new ArrayList<>();
    }

    public TeacherHmwk(int zy_id, String content, String end_time) {
        this.zy_id = zy_id;
        this.content = content;
        this.end_time = end_time;
        this.files_list = new ArrayList<>();
    }

    public TeacherHmwk(int zy_id, int teacher_user_id, String content, String end_time) {
        this.zy_id = zy_id;
        this.teacher_user_id = teacher_user_id;
        this.content = content;
        this.end_time = end_time;
        this.files_list = new ArrayList<>();
    }

    public TeacherHmwk(int zy_id, String content, String end_time, ArrayList<Integer> student_users_id, ArrayList<MediaFileInfo> files_list) {
        this.zy_id = zy_id;
        this.content = content;
        this.end_time = end_time;
        this.student_users_id = student_users_id;
        this.files_list = files_list;
    }

    public int getZy_id() {
        return zy_id;
    }

    public void setZy_id(int zy_id) {
        this.zy_id = zy_id;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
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
     * Filters on id <= 0 only. An item built from a MaterialInfo, with id 0 and a positive res_id,
     * is returned here even though resetState marks it 1.
     */
    public ArrayList<MediaFileInfo> getNewFiles() {
        ArrayList<MediaFileInfo> newFiles = new ArrayList<>();
        for(MediaFileInfo info : files_list){
            if(info.getId() <= 0){
                newFiles.add(info);
            }
        }
        return newFiles;
    }

    public ArrayList<MediaFileInfo> getFiles_list() {
        return files_list;
    }

    /**
     * Clears the old list in place before replacing it. Anyone still holding the previous
     * reference sees it empty. Passing the list already held keeps it.
     */
    public void setFiles_list(ArrayList<MediaFileInfo> files_list) {
        if(this.files_list != null && this.files_list != files_list) {
            this.files_list.clear();
        }
        this.files_list = files_list;
    }

    /**
     * Before appending, this reads the file's size and MD5, renders a thumbnail and writes the
     * cover to disk, so its cost grows with file size.
     */
    public void addFile(MediaFileInfo.MediaItemType type, String filePath){
        MediaFileInfo file = new MediaFileInfo(type, filePath);
        files_list.add(file);
    }

    // returns the number of files that still need uploading
    public int prepareFileTransfer(){
        int neededTransferCount = 0;
        // reset the file stats;
        for(MediaFileInfo item : files_list){
            item.resetState();
            if(item.getState() == 0){ // need upload
                neededTransferCount++;
            }
        }
        return neededTransferCount;
    }

    /**
     * Reports states as last set, so call prepareFileTransfer first to count after its reset. For
     * example, items in states 0, 1 and 1 give getFileCount(1) == 2 and getFileCount(0) == 1.
     */
    public int getFileCount(int state){
        int count = 0;
        for(MediaFileInfo item : files_list){
            if(item.getState() == state){
                count++;
            }
        }
        return count;
    }
}
