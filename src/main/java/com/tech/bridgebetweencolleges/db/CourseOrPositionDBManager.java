/*
 * Keeps a CourseOrPosition table in the shared Bridge.db SQLite file, with an auto-numbered id, a
 * context text and a time text per row, and offers listing newest first, inserting, and deleting
 * one row or all rows. Every open reruns the IF NOT EXISTS creation, so the table appears even in
 * a file that already existed. Its duplicate check never reads its own table: it opens a
 * HistorySearchWorkDBManager on the same file and compares a JobSearch against each saved search
 * as one comma-joined string.
 */
package com.tech.bridgebetweencolleges.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tech.bridgebetweencolleges.domain.CourseOrPosition;
import com.tech.bridgebetweencolleges.domain.JobSearch;

import java.util.ArrayList;
import java.util.List;

public class CourseOrPositionDBManager extends SQLiteOpenHelper {
	/**
	 * Each helper shown here names this same file and version 1, so their tables share one SQLite
	 * database.
	 */
	private static final String DATABASE_NAME = "Bridge.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "CourseOrPosition";

	public static final String FIELD_id = "_id";

	public static final String FIELD_CONTEXT = "context";
	public static final String FIELD_TIME = "time";

	/**
	 * Held only so isHaveOneDate can open a second helper on the same file.
	 */
	private final Context context;

	public CourseOrPositionDBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Runs when Bridge.db itself is first created and, as the file may have been created by another
	 * helper, each time it is opened.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// INTEGER 数据类型 primary key 关键字 autoincrement 自动增加
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ FIELD_id
				+ " INTEGER primary key autoincrement,  "
				+ FIELD_CONTEXT + " text" + "," + FIELD_TIME
				+ " text)";
		db.execSQL(sql);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Reruns the IF NOT EXISTS creation on every open, which leaves an existing table and its
		// rows as they are.
		onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drops only this table, so its rows are lost rather than carried over, then rebuilds it
		// empty.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * Rows come newest first because autoincrement ids only grow; the caller owns the returned
	 * cursor and must close it, and the database stays open.
	 */
	public Cursor select() {
		// 获取可读数据库
		SQLiteDatabase db = this.getReadableDatabase();
		// 查询tableName中的所有数据
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
				" _id desc", null);
		return cursor;
	}

	public long insert(CourseOrPosition cop) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_CONTEXT, cop.getContext());
		cv.put(FIELD_TIME, cop.getTime());
		// Returns the new row id, or -1 when SQLite reports a failure.
		long row = db.insert(TABLE_NAME, null, cv);
		return row;
	}

	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		// Closes the connection after the delete; the next getReadableDatabase or
		// getWritableDatabase call opens it again.
		db.close();
	}

	/**
	 * Job searches are kept in HistorySearchWorkDBManager's table of the same Bridge.db, the one
	 * whose columns are read here; this table holds only a context and a time.
	 */
	public boolean isHaveOneDate(JobSearch jobSearch) {
		boolean ishave = false;
		List<String> list = new ArrayList<String>();
		StringBuffer oldsb = null;
		// Reads every History_Search row through a fresh helper; on an empty table moveToFirst
		// fails, the loop is skipped and the method returns false.
		Cursor cursor = new HistorySearchWorkDBManager(context).select();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) // 游标是否移动到最后一条记录
		{
			oldsb = new StringBuffer();
			// Twenty-one columns are joined in a fixed order, each followed by a comma, and that
			// order must match newsb below item for item, with trade and tradeId lined up against
			// the industry getters.
			oldsb.append(cursor.getString(cursor
					.getColumnIndex("keyword")) + ",");
			oldsb.append(cursor
					.getString(cursor.getColumnIndex("address"))
					+ ",");
			oldsb.append(cursor.getString(cursor
					.getColumnIndex("addressId")) + ",");
			oldsb.append(cursor
					.getString(cursor.getColumnIndex("position"))
					+ ",");
			oldsb.append(cursor.getString(cursor
					.getColumnIndex("positionId")) + ",");
			oldsb.append(cursor.getString(cursor.getColumnIndex("trade"))
					+ ",");
			oldsb.append(cursor.getString(cursor.getColumnIndex("tradeId"))
					+ ",");
			oldsb.append(cursor
					.getString(cursor.getColumnIndex("workexp"))
					+ ",");
			oldsb.append(cursor.getString(cursor
					.getColumnIndex("workexpId")) + ",");
			oldsb.append(cursor
					.getString(cursor.getColumnIndex("degree"))
					+ ",");
			oldsb.append(cursor.getString(cursor
					.getColumnIndex("degreeId")) + ",");

			oldsb.append(cursor.getString(cursor.getColumnIndex("salary"))
					+ ",");
			oldsb.append(cursor
					.getString(cursor.getColumnIndex("salaryId"))
					+ ",");
			oldsb.append(cursor.getString(cursor.getColumnIndex("scale"))
					+ ",");
			oldsb.append(cursor
					.getString(cursor.getColumnIndex("scaleId")) + ",");
			oldsb.append(cursor.getString(cursor.getColumnIndex("publish"))
					+ ",");

			oldsb.append(cursor.getString(cursor
					.getColumnIndex("publishId"))
					+ ",");
			oldsb.append(cursor
					.getString(cursor.getColumnIndex("corporate"))
					+ ",");
			oldsb.append(cursor.getString(cursor
					.getColumnIndex("corporateId")) + ",");
			oldsb.append(cursor
					.getString(cursor.getColumnIndex("jobtype"))
					+ ",");
			oldsb.append(cursor.getString(cursor
					.getColumnIndex("jobtypeId")) + ",");
			list.add(oldsb.toString());
			cursor.moveToNext();
		}
		cursor.close();

		StringBuffer newsb = new StringBuffer();
		newsb.append(jobSearch.getKeyword() + ",");
		// The three placeholder values become empty, matching how
		// HistorySearchWorkDBManager.insert stores them, so keyword java with the address
		// placeholder starts as java,, on both sides; a null getter value becomes the text null
		// through string concatenation.
		newsb.append(("请选择工作地址".equals(jobSearch.getAddress()) ? "" : jobSearch.getAddress()) + ",");
		newsb.append(jobSearch.getAddressId() + ",");
		newsb.append(("请选择职位类别".equals(jobSearch.getPosition()) ? "" : jobSearch.getPosition()) + ",");
		newsb.append(jobSearch.getPositionId() + ",");
		newsb.append(("请选择行业类别".equals(jobSearch.getIndustry()) ? "" : jobSearch.getIndustry()) + ",");
		newsb.append(jobSearch.getIndustryId() + ",");
		newsb.append(jobSearch.getWorkexp() + ",");
		newsb.append(jobSearch.getWorkexpId() + ",");
		newsb.append(jobSearch.getDegree() + ",");
		newsb.append(jobSearch.getDegreeId() + ",");
		newsb.append(jobSearch.getSalary() + ",");
		newsb.append(jobSearch.getSalaryId() + ",");
		newsb.append(jobSearch.getScale() + ",");
		newsb.append(jobSearch.getScaleId() + ",");
		newsb.append(jobSearch.getPublish() + ",");
		newsb.append(jobSearch.getPublishId() + ",");
		newsb.append(jobSearch.getCorporate() + ",");
		newsb.append(jobSearch.getCorporateId() + ",");
		newsb.append(jobSearch.getJobtype() + ",");
		newsb.append(jobSearch.getJobtypeId() + ",");
		// Whole-string equality, so a single differing field gives no match.
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).equals(newsb.toString())) {
					return true;
				}
			}
		}
		return ishave;
	}

	/**
	 * Removes the row with this _id; an id with no row deletes nothing, and no count is returned.
	 */
	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_id + " = ?";
		String[] whereValue = { Integer.toString(id) };
		db.delete(TABLE_NAME, where, whereValue);
	}
}
