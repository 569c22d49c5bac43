/*
 * Opens a SQLite database at schema version 1 and, when the database file is first created, builds
 * the message table that DbManager reads and writes.
 */
package com.raltarix.meiyu.littledance.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper{
    public DbHelper(Context context, String name) {
        // Passing null for the cursor factory uses the default cursor; onUpgrade runs only if this
        // version is raised above the one stored in an existing database.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names here must match the strings DbManager uses in ContentValues and queries; id
        // is the local insertion order that query sorts on.
        String sql = "create table "
                + DbManager.TABLE_NAME
                +"(" +
                "id integer primary key autoincrement, " +
                "user_id integer, " +
                "msg_id integer, " +
                "scene_type integer, " +
                "user_image varchar(64), " +
                "nickname varchar(32), " +
                "title varchar(64), " +
                "content varchar(64), " +
                "ctime varchar(64), " +
                "custom_content varchar(256), " +
                "msg_state integer" +
                ")";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
