/*
 * Keeps one shared handle to the local message database and offers insert, delete, mark-read and
 * per-user query over the message table. getInstance returns the single process-wide instance,
 * init must be called with a Context before the data methods can work, and destroy closes the
 * handle. Each data method returns false or null while the handle is null, whether init was never
 * called, failed, or destroy already ran. Deletes and updates match rows by msg_id, not by the
 * local id column.
 */
package com.raltarix.meiyu.littledance.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltarix.meiyu.littledance.common.Contacts;
import com.raltarix.meiyu.littledance.setting.model.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理数据库
 */

public class DbManager {

    public static final String DB_NAME = "zsw_msg";
    public static final String TABLE_NAME = "message";
    private DbHelper mDbHelper;
    private SQLiteDatabase db;

    /**
     * Set lazily by getInstance; because that method is synchronized, only one instance is created
     * even when several threads call it at once.
     */
    private static volatile DbManager manager;

    private DbManager() {
    }

    public synchronized static DbManager getInstance() {
        if (manager == null) {
            manager = new DbManager();
        }
        return manager;
    }

    /**
     * getWritableDatabase creates the file and runs DbHelper.onCreate on first use; if anything
     * throws, the trace is printed and db keeps its earlier value (null on first use).
     */
    public void init(Context context){
        try {
            mDbHelper = new DbHelper(context, DbManager.DB_NAME);
            db = mDbHelper.getWritableDatabase();
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    public void destroy() {
        if (db != null) {
            try {
                if (db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing db makes later calls return false or null instead of touching a closed
            // database; init must run again to reopen it.
            db = null;
        }
    }

    /**
     * Stores one message for the user as unread (msg_state 0), turning null text fields into empty
     * strings; returns false when there is no database or SQLite's insert reports -1.
     */
    public boolean insert(int user_id, MessageInfo messageInfo) {
        if (db == null) {
            return false;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", user_id);
        contentValues.put("msg_id", messageInfo.getId());
        contentValues.put("scene_type", messageInfo.getScene_type());
        contentValues.put("user_image", (messageInfo.getAvatar() == null ? "" : messageInfo.getAvatar()));
        contentValues.put("nickname", (messageInfo.getNickname() == null ? "" : messageInfo.getNickname()));
        contentValues.put("title", (messageInfo.getTitle() == null ? "" : messageInfo.getTitle()));
        contentValues.put("content", (messageInfo.getContent() == null ? "" : messageInfo.getContent()));
        contentValues.put("ctime", (messageInfo.getCtime() == null ? "" : messageInfo.getCtime()));
        contentValues.put("custom_content",
                (messageInfo.getCustom_content() == null ? "" : messageInfo.getCustom_content()));
        contentValues.put("msg_state", 0);

        long ret = db.insert(TABLE_NAME, null, contentValues);
        if (ret == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Removes every row with this msg_id for all users; returns true if at least one row went, so
     * an unknown id gives false.
     */
    public boolean delete(int msg_id) {
        if (db == null) {
            return false;
        }
        int ret = db.delete(TABLE_NAME, "msg_id=?", new String[]{String.valueOf(msg_id)});
        if (ret == 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean setReadState(int msg_id) {
        if (db == null) {
            return false;
        }
        ContentValues contentValues = new ContentValues();
        // The string "1" is written into an integer column; SQLite's integer affinity stores it as
        // 1, in line with the 0 that insert writes.
        contentValues.put("msg_state", Contacts.TRUE);
        // Marks every row sharing this msg_id, regardless of user; a result of 0 rows means no
        // match and gives false.
        int ret = db.update(TABLE_NAME, contentValues, "msg_id=?", new String[]{String.valueOf(msg_id)});

        if (ret == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns this user's messages with the most recently inserted first (id desc). It returns
     * null, not an empty list, when there is no database, no cursor or no matching row, so callers
     * must check for null.
     */
    public List<MessageInfo> query(int user_id) {
        if (db == null) {
            return null;
        }
        Cursor cursor = db.query(TABLE_NAME, null, "user_id=?",
                new String[]{String.valueOf(user_id)}, null, null, "id desc");

        if (cursor == null) {
            return null;
        }

        // This moveToNext only tests whether a first row exists; moveToFirst then rewinds to that
        // same row, so no row is skipped.
        if (!cursor.moveToNext()) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        List<MessageInfo> msgList = new ArrayList<>();
        while (true) {
            int id = cursor.getInt(cursor.getColumnIndex("msg_id"));
            int scene_type = cursor.getInt(cursor.getColumnIndex("scene_type"));
            String avatar = cursor.getString(cursor.getColumnIndex("user_image"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String ctime = cursor.getString(cursor.getColumnIndex("ctime"));
            String custom_content = cursor.getString(cursor.getColumnIndex("custom_content"));
            int msg_state = cursor.getInt(cursor.getColumnIndex("msg_state"));

            // No stored column supplies the eighth constructor argument, so every loaded message
            // gets an empty string there.
            MessageInfo info =
                    new MessageInfo(id, scene_type, avatar, nickname, title, content, ctime, "", custom_content, msg_state);

            msgList.add(info);
            if (!cursor.moveToNext())
                break;

        }

        cursor.close();
        return msgList;
    }
}
