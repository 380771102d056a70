/*
 * Writes and reads speed-test records in the SpeedRecordEntity table. Each method builds a new
 * DBHelper and opens the database for a single insert or a single full query. The query turns
 * every row into a SpeedRecordEntity, sorted by the time column in descending order.
 */
package com.sollevo.speedtestnet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollevo.speedtestnet.entity.SpeedRecordEntity;

import java.util.ArrayList;

/**
 * 记录网络速度
 * 
 */
public class SpeedRecordEntityDao {
	final public String TABLE_NAME = "SpeedRecordEntity";
	private DBHelper dbHelper;

	public SpeedRecordEntityDao(Context context) {
		this.con=context;
	}

	private Context con;

	/**
	 * 保存速度记录
	 * 
	 * @return 插入的行号
	 */
	public long addSpeedRecordEntity(String time, String pingDelay, String max_speed, String min_speed,String downSpeed, String operators,String uploadSpeed) {
		// A new helper and connection are made on each call, and the connection is closed right
		// after the insert.
		dbHelper = DBHelper.getDBHelper(this.con);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long insertnum = 0;
		ContentValues values = new ContentValues();
		values.put("time", time);
		values.put("pingDelay", pingDelay);
		values.put("max_speed", max_speed);
		values.put("min_speed", min_speed);
		values.put("downSpeed", downSpeed);
		values.put("operators", operators);
		values.put("uploadSpeed", uploadSpeed);
		// All seven values are stored as strings. insert returns the new row id, or -1 if the
		// insert fails.
		insertnum = db.insert(TABLE_NAME, null, values);
		db.close();
		return insertnum;
		
		
		
	}

	/**
	 * 获取全部历史记录
	 * 
	 * @return
	 */
	public ArrayList<SpeedRecordEntity> findSpeedRecordEntitys() {
		// This stays null when the query returns no rows, so callers get null rather than an empty
		// list.
		ArrayList<SpeedRecordEntity> speedRecordEntitys = null;
		dbHelper = DBHelper.getDBHelper(this.con);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The time values are strings, so the descending order is text order, which matches date
		// order only if the strings happen to sort the same way.
		Cursor mCursor = db.query(TABLE_NAME, null, null, null, null, null,
				"time desc");

		if (mCursor != null && mCursor.moveToFirst()) {
			speedRecordEntitys = new ArrayList<SpeedRecordEntity>();
			// moveToFirst has already placed the cursor on row 0, so each pass reads the current
			// row and then advances, for getCount passes in total.
			for (int i = 0; i < mCursor.getCount(); i++) {
				SpeedRecordEntity entity = new SpeedRecordEntity();
				// The query selects all columns, so indices 0 to 6 follow the column order of the
				// CREATE TABLE statement in DBHelper.
				entity.setTime(mCursor.getString(0));
				entity.setPingDelay(mCursor.getString(1));
				entity.setMax_speed(mCursor.getString(2));
				entity.setMin_speed(mCursor.getString(3));
				entity.setDownSpeed(mCursor.getString(4));
				entity.setOperators(mCursor.getString(5));
				entity.setUploadSpeed(mCursor.getString(6));
				
				speedRecordEntitys.add(entity);
				mCursor.moveToNext();
			}
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
			db.close();
		}

		return speedRecordEntitys;
	}
}
