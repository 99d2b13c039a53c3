/*
 * Reads and writes the three local tables through a database handle the caller supplies; nothing
 * here opens or closes it. historyChange adds search history without duplicates. getSearchHistory
 * lists the newest eight searches, getAllSearchHistory lists every search with its id, and
 * deleteSearchHistory removes one by that id. Chat partners and accounts follow a
 * check-then-insert pattern: userregist or useraccount reports whether a row exists, and
 * insertUser or insert adds one unchecked, so callers must check first. Results come back as Info
 * objects whose text and id fields hold whichever columns each query reads.
 */
package com.ixtebex.alat.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtebex.alat.info.Info;

import java.util.ArrayList;
import java.util.List;

public class DBOperator {

    /** 数据库操作类 **/
    public DBOperator(Context context, SQLiteDatabase db) {
        this.context = context;
        this.db = db;
    }

    /** 数据库 **/
    SQLiteDatabase db;
    /** 上下文 **/
    Context context;
    /**
     * 取用户历史记录
     **/
    public List<Info> getSearchHistory() {
        Info info;
        info = new Info();
        List<Info> list = new ArrayList<Info>();
        // Autoincrement ids are positive, so _id>0 matches every row; with descending order and
        // limit 8 this returns the eight newest searches, or fewer if the table is smaller.
        Cursor cursor = db.rawQuery(
                "select * from use_serach " + "where _id>?  "+ "order by _id desc limit ?", new String[] { "0", 8 + "" });
        while (cursor.moveToNext()) {
            info = new Info();
            String searchHistory = cursor.getString(cursor
                    .getColumnIndex("history"));
            info.setText(searchHistory);
            list.add(info);
        }
        cursor.close();
        return list;
    }
    /**
     * 取用户历史记录
     **/
    public List<Info> getAllSearchHistory() {
        Info info;
        info = new Info();
        List<Info> list = new ArrayList<Info>();
        // Returns every row, newest first. Each id is kept as a string so it can be passed
        // straight back to deleteSearchHistory.
        Cursor cursor = db.rawQuery("select * from use_serach " + "order by _id desc ", null);

        while (cursor.moveToNext()) {
            info = new Info();
            String searchHistory = cursor.getString(cursor
                    .getColumnIndex("history"));
            int his_id = cursor.getInt(cursor
                    .getColumnIndex("_id"));
            info.setText(searchHistory);
            info.setId(""+his_id);
            list.add(info);
        }
        cursor.close();
        return list;
    }

    /**
     * 删除用户历史记录
     **/
    public void deleteSearchHistory(String id) {
        // An id with no matching row deletes nothing.
        db.execSQL("delete from use_serach where _id=?", new Object[]{id});
    }
    /**
     * 取用户msgid
     **/
    public List<Info> getUser() {
        Info info;
        info = new Info();
        List<Info> list = new ArrayList<Info>();
        // Same newest-eight query as getSearchHistory but on user_msg; the user id lands in the
        // text field and the message id in the id field.
        Cursor cursor = db.rawQuery(
                "select * from user_msg " + "where _id>?  " + "order by _id desc limit ?",
                new String[]{"0", 8 + ""});
        while (cursor.moveToNext()) {
            info = new Info();
            String userid = cursor.getString(cursor
                    .getColumnIndex("userid"));
            String msgid = cursor.getString(cursor.getColumnIndex("msgid"));
            info.setText(userid);
            info.setId(msgid);
            list.add(info);
        }
        cursor.close();
        return list;
    }
    /**
     * 用户历史记录不存在时插入
     **/
    public void historyChange(String searchHistory) {
        int count = 0;
        Cursor cursor = null;
        /** 查询用户历史搜索记录 **/
        if (db != null) {
            // Exact, case-sensitive match on the history text; a repeated search finds a row and
            // is not inserted again, so it keeps its original _id and its place in the
            // newest-first order.
            cursor = db.query("use_serach", null, "history=?",
                    new String[]{searchHistory}, null, null, null);
            count = cursor.getCount();
            cursor.close();
        }
        /** 如果不存在则插入 **/
        if (count == 0) {
            cursor = db.rawQuery("select count(*) as total from use_serach where history=?", new String[]{searchHistory});
            cursor.moveToFirst();
            // Only history is set, so uid stays null on these rows.
            db.execSQL("insert into use_serach(history) values(?)",
                    new Object[]{searchHistory});
            cursor.close();
        }
    }
    public boolean userregist(String userid) {
        int count = 0;
        Cursor cursor = null;
        /** 查询用户消息记录 **/
        if (db != null) {
            // Duplicate rows for one user still give a single true.
            cursor = db.query("user_msg", null, "userid=? ",
                    new String[]{userid}, null, null, null);
            count = cursor.getCount();
            cursor.close();
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 记录聊天对象，msgid为最后一条消息的id。是否已记录由userregist判断
     **/
    public void insertUser(String userid, String msgid) {
        db.execSQL("insert into user_msg(userid,msgid)values(?,?)",
                new Object[]{userid, msgid});
    }
    public boolean useraccount(String account) {
        int count = 0;
        Cursor cursor = null;
        /** 查询账户记录 **/
        if (db != null) {
            try {
                // Any exception from the query, such as a missing table, counts as no match, so
                // the method returns false.
                cursor = db.query("user_account", null, "account=? ",
                        new String[]{account}, null, null, null);
                count = cursor.getCount();
                cursor.close();
            }catch (Exception e){
                count=0;
            }

        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }
    public void insert(String account) {

        // Adds a row without checking; call useraccount first to keep accounts unique.
        db.execSQL("insert into user_account(account)values(?)",
                new Object[]{account});

    }
}
