/*
 * Opens or creates the local SQLite file data.db and creates three tables: search history, chat
 * partners with a message id, and saved accounts.
 */
package com.ixtebex.alat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	static String DB_NAME = "data.db";
	static int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
//         用户搜索内容记录
		db.execSQL("create table if not exists use_serach(_id integer primary key autoincrement,history varchar(20),uid varchar(20))");
//         用户接收消息表
		db.execSQL("create table if not exists user_msg(_id integer primary key autoincrement,userid varchar(20),msgid varchar(20))");
//        账户表
		db.execSQL("create table if not exists user_account(_id integer primary key autoincrement,account varchar(20))");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		// Every create statement uses if not exists, so an upgrade keeps existing tables and rows
		// and only adds missing tables.
		onCreate(db);
	}
}
