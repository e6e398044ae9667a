/*
 * Opens the app's SQLite database through one shared helper and one shared connection. It counts
 * opens, so only the first open creates the connection and only the matching last close releases
 * it. onCreate builds the push-message and recent-contacts tables, and onUpgrade drops and
 * rebuilds both.
 */
package com.torvovo.cloudresume.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends SQLiteOpenHelper {
 // 数据库的名字
 private static final String DATABASE_NAME = "zhimi.db";
 // 数据库的版本
 private static final int VERSION = 1;
 // 表名
 public static final String TABLE_RECENT_CONTACTS = "recent_contacts";
 private static final String TABLE_PUSH = "push_message";
 /**
  * Created by the first getHelper call with that caller's context, then reused.
  */
 private static DatabaseHelper databaseHelper = null;
 private static AtomicInteger mOpenCounter = new AtomicInteger();
 private static SQLiteDatabase db;

 // 构造方法
 public DatabaseHelper(Context context) {
  super(context, DATABASE_NAME, null, VERSION);
 }

 public synchronized static DatabaseHelper getHelper(Context context) {

  if (databaseHelper == null) {
   databaseHelper = new DatabaseHelper(context);
  }
  return databaseHelper;

 }

 // 引用计数，首次调用时才打开数据库
 public synchronized static SQLiteDatabase openRDatabase(DatabaseHelper dbHelper) {

  // Only the first open fetches the connection. Later callers, readable or writable, get the same
  // object, so the first caller decides which method produced it.
  if (mOpenCounter.incrementAndGet() == 1) {

   // Opening new database
   db = dbHelper.getReadableDatabase();

  }

  return db;
 }

 public synchronized static SQLiteDatabase openWDatabase(DatabaseHelper dbHelper) {

  if (mOpenCounter.incrementAndGet() == 1) {

   // Opening new database
   db = dbHelper.getWritableDatabase();

  }

  return db;
 }

 /**
  * Each open must be paired with one call here. E.g. openR then openW make the count 2; the first
  * close leaves 1 and closes nothing, and the second reaches 0 and closes both the connection and
  * the helper.
  */
 public void closeDatabase() {
  // Locks the same monitor as the static synchronized open methods, so a close cannot interleave
  // with an open.
  synchronized (DatabaseHelper.class) {

  if (mOpenCounter.decrementAndGet() == 0) {
   // Closing database
   db.close();
  }

  if (databaseHelper != null && mOpenCounter.get() == 0) {
   databaseHelper.close();
  }

  }
 }

 /**
  * The "if not exists" clauses let onUpgrade call this after it has dropped the tables.
  */
 public void onCreate(SQLiteDatabase db) {
  System.out.println("create a Datebase");
  /**
   *聊天推送消息表
   */
  String push_message = "create table if not exists  " + TABLE_PUSH
    + "(_id integer primary key autoincrement,"
    + "pid varchar(10),"
    + "pushNo varchar(32),"
    + "msgTo varchar(20),"
    + "contentId varchar(10),"
    + "msgType varchar(10),"
    + "msgContent varchar(800),"
    + "msgTitile varchar(25),"
    + "receiveStatus varchar(10),"
    + "pushTime varchar(20)" + ")";
  db.execSQL(push_message);

  /**
   *最近聊天人物表
   */
  String recentContacts = "create table if not exists  " + TABLE_RECENT_CONTACTS
    + "(_id integer primary key autoincrement,"
    + "userName varchar(32),"
    + "friendName varchar(32)," 
    + "userPhoto varchar(200),"
    + "friendPhoto varchar(200),"
    + "nickName varchar(20)"
    + ")";
  db.execSQL(recentContacts);
 }

 /**
  * 数据库版本升级时执行
  */
 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  System.out.println("update a Datebase");
  String delete = "drop table if exists " + TABLE_PUSH;
  String recentContacts = "drop table if exists " + TABLE_RECENT_CONTACTS;
  // Upgrading discards all stored push messages and recent contacts before recreating empty
  // tables; this runs only when VERSION is raised above the version stored on the device.
  db.execSQL(delete);
  db.execSQL(recentContacts);
  onCreate(db);
 }
}
