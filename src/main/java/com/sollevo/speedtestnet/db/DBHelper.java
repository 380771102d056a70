/*
 * Opens or creates the speed_test_net SQLite database, which holds one table of speed records, and
 * brings a version 1 database up to version 2 by adding the upload column.
 */
package com.sollevo.speedtestnet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *数据库帮助类
 *
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME="speed_test_net";
	/**
	 * Raising this number makes the platform call onUpgrade with the old and new versions the next
	 * time the database is opened.
	 */
	private static final int DATABASE_VERSION=2;
	public static DBHelper getDBHelper(Context context){
		return new DBHelper(context);
	}
	private DBHelper(Context context){
		super(context, DATABASE_NAME,null,DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		//保存ping值  时间，  当前下载速度
		db.execSQL("CREATE TABLE IF NOT EXISTS SpeedRecordEntity(time,pingDelay,max_speed,min_speed,downSpeed,operators,uploadSpeed)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from 1 to 2 is handled, and any other pair of versions leaves the schema
		// unchanged.
		if(oldVersion ==1 && newVersion ==2){
			db.execSQL("ALTER TABLE SpeedRecordEntity ADD COLUMN uploadSpeed");
		}
	}
}
