/*
 * Stores job-search histories in a History_Search table of the shared Bridge.db file: an
 * auto-numbered id plus twenty-one text columns, most criteria saved as a display value and its
 * id. insert blanks three placeholder selections on both the row and the passed JobSearch, and
 * isHaveOneDate applies the same blanking when it compares, so a search saved by insert can be
 * found again. Rows are listed newest first and deleted singly or all together, while update
 * rewrites only the keyword, address, position and trade columns of one row.
 */
package com.tech.bridgebetweencolleges.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tech.bridgebetweencolleges.domain.JobSearch;

import java.util.ArrayList;
import java.util.List;

public class HistorySearchWorkDBManager extends SQLiteOpenHelper {
	/**
	 * Same file and version as the other helpers, so this table sits beside theirs in one
	 * database.
	 */
	private static final String DATABASE_NAME = "Bridge.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "History_Search";
	
	public static final String FIELD_id = "_id";
	
	public static final String FIELD_KEY_WORD = "keyword";//关键词
	public static final String FIELD_ADDRESS = "address";//工作地址
	public static final String FIELD_ADDRESS_ID = "addressId";//工作地址的编号
	public static final String FIELD_POSITION = "position";//职位类别
	public static final String FIELD_POSITION_ID = "positionId";//职位类别的编号
	/**
	 * Filled from the JobSearch industry getters in insert and update; only the column is named
	 * trade.
	 */
	public static final String FIELD_TRADE = "trade";//行业类别
	public static final String FIELD_TRADE_ID = "tradeId";//行业类别的编号
	public static final String FIELD_SALARY = "salary";//月薪
	public static final String FIELD_SALARY_ID = "salaryId";//月薪的编号
	public static final String FIELD_WORKEXP = "workexp";//工作经验
	public static final String FIELD_WORKEXP_ID = "workexpId";//工作经验的编号
	public static final String FIELD_DEGREE = "degree";//教育程度
	public static final String FIELD_DEGREE_ID = "degreeId";//教育程度的编号
	public static final String FIELD_JOBTYPE = "jobtype";//工作性质
	public static final String FIELD_JOBTYPE_ID = "jobtypeId";//工作性质的编号
	public static final String FIELD_SCALE = "scale";//企业规模
	public static final String FIELD_SCALE_ID = "scaleId";//企业规模的编号
	
	
	public static final String FIELD_CORPORATE = "corporate";//企业类别
	public static final String FIELD_CORPORATE_ID = "corporateId";//企业类别的编号
	public static final String FIELD_PUBLISH = "publish";//发布时间
	public static final String FIELD_PUBLISH_ID = "publishId";//发布编号
	
	public HistorySearchWorkDBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The table's column order differs from the field declarations, with workexp and degree before
	 * salary, but every read and write goes by column name, so the order has no effect.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// INTEGER 数据类型  primary key 关键字 autoincrement 自动增加
		String sql = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
				FIELD_id+" INTEGER primary key autoincrement,  "+
				FIELD_KEY_WORD+" text"+","+
				FIELD_ADDRESS+" text"+","+
				FIELD_ADDRESS_ID+" text"+","+
				
				FIELD_POSITION+" text"+","+
				FIELD_POSITION_ID+" text"+","+
				FIELD_TRADE+" text"+","+
				FIELD_TRADE_ID+" text"+","+
				FIELD_WORKEXP+" text"+","+
				FIELD_WORKEXP_ID+" text"+","+
				FIELD_DEGREE+" text"+","+
				FIELD_DEGREE_ID+" text"+","+
			    FIELD_SALARY+" text"+","+
			    FIELD_SALARY_ID+" text"+","+
			    FIELD_SCALE+" text"+","+
			    FIELD_SCALE_ID+" text"+","+
			    FIELD_PUBLISH+" text"+","+
			    FIELD_PUBLISH_ID+" text"+","+
			    FIELD_CORPORATE+" text"+","+
			    FIELD_CORPORATE_ID+" text"+","+
			    FIELD_JOBTYPE+" text"+","+
			    FIELD_JOBTYPE_ID+" text"+")";
		// IF NOT EXISTS lets onOpen call this on every open without error.
		db.execSQL(sql);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Opening a file that another helper created skips onCreate, so creation is run here
		// instead; existing rows are kept.
		onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String sql = "DROP TABLE IF EXISTS "+TABLE_NAME;
		// An upgrade throws away the saved searches of this table only.
		db.execSQL(sql);
		onCreate(db);
	}
	
	/**
	 * Newest first by _id; the caller must close the cursor, and the database is left open.
	 */
	public Cursor select() {
		// 获取可读数据库
		SQLiteDatabase db = this.getReadableDatabase();
		// 查询tableName中的所有数据
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null,
				null, " _id desc", null);
		return cursor;
	}

	
	/**
	 * These three prompt values are saved as empty strings. The passed object is changed too, so
	 * the caller sees "" afterwards. isHaveOneDate compares them as "" without changing the object.
	 */
	public long insert(JobSearch jobSearch){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// The blanking must come before the puts below, which read the getters again.
		if("请选择职位类别".equals(jobSearch.getPosition())){
			jobSearch.setPosition("");
		}
		if("请选择工作地址".equals(jobSearch.getAddress())){
			jobSearch.setAddress("");//工作地址
		}
		if("请选择行业类别".equals(jobSearch.getIndustry())){
			jobSearch.setIndustry("");//行业类别
		}
		cv.put(FIELD_KEY_WORD, jobSearch.getKeyword());
		cv.put(FIELD_ADDRESS, jobSearch.getAddress());
		cv.put(FIELD_ADDRESS_ID, jobSearch.getAddressId());
		cv.put(FIELD_POSITION, jobSearch.getPosition());
		cv.put(FIELD_POSITION_ID, jobSearch.getPositionId());
		cv.put(FIELD_TRADE, jobSearch.getIndustry());
		cv.put(FIELD_TRADE_ID, jobSearch.getIndustryId());
		cv.put(FIELD_WORKEXP, jobSearch.getWorkexp());
		cv.put(FIELD_WORKEXP_ID, jobSearch.getWorkexpId());
		cv.put(FIELD_DEGREE, jobSearch.getDegree());
		cv.put(FIELD_DEGREE_ID, jobSearch.getDegreeId());
		cv.put(FIELD_SALARY, jobSearch.getSalary());
		cv.put(FIELD_SALARY_ID, jobSearch.getSalaryId());
		cv.put(FIELD_SCALE, jobSearch.getScale());
		cv.put(FIELD_SCALE_ID, jobSearch.getScaleId());
		cv.put(FIELD_PUBLISH, jobSearch.getPublish());
		cv.put(FIELD_PUBLISH_ID, jobSearch.getPublishId());
		cv.put(FIELD_CORPORATE, jobSearch.getCorporate());
		cv.put(FIELD_CORPORATE_ID, jobSearch.getCorporateId());
		cv.put(FIELD_JOBTYPE, jobSearch.getJobtype());
		cv.put(FIELD_JOBTYPE_ID, jobSearch.getJobtypeId());
		// Returns the new row id, or -1 if SQLite fails; insert itself makes no duplicate check,
		// which isHaveOneDate does separately.
		long row = db.insert(TABLE_NAME, null, cv);
		return row;
	}

	
	
	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null,null);
		// Closes the database afterwards; later calls reopen it.
		db.close();
	}
	public boolean isHaveOneDate(JobSearch jobSearch) {
		boolean ishave = false;
		List<String> list = new ArrayList<String>();
		StringBuffer oldsb = null;
		// An empty table leaves the cursor after the last row at once, so the list stays empty and
		// false is returned.
		Cursor cursor = this.select();
		cursor.moveToFirst();
		while (!cursor.isAfterLast())  // 游标是否移动到最后一条记录
		{  
			oldsb = new StringBuffer();
			// This column order must match the newsb order below item for item, since each row is
			// compared as one joined string ending in a comma.
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_KEY_WORD))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_ADDRESS))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_ADDRESS_ID))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_POSITION))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_POSITION_ID))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_TRADE))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_TRADE_ID))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_WORKEXP))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_WORKEXP_ID))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_DEGREE))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_DEGREE_ID))+",");
			
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_SALARY))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_SALARY_ID))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_SCALE))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_SCALE_ID))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_PUBLISH))+",");
			
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_PUBLISH_ID))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_CORPORATE))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_CORPORATE_ID))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_JOBTYPE))+",");
			oldsb.append(cursor.getString(cursor.getColumnIndex(FIELD_JOBTYPE_ID))+",");
			list.add(oldsb.toString());
			cursor.moveToNext();  
		}
		cursor.close();
		
		StringBuffer newsb = new StringBuffer();
		newsb.append(jobSearch.getKeyword()+",");
		// Blanks the same three placeholders as insert without touching the object: a search with
		// keyword java and the address placeholder yields java,, followed by the address id, which
		// matches a row saved from the same search. Null getter values become the text null.
		newsb.append(("请选择工作地址".equals(jobSearch.getAddress()) ? "" : jobSearch.getAddress())+",");
		newsb.append(jobSearch.getAddressId()+",");
		newsb.append(("请选择职位类别".equals(jobSearch.getPosition()) ? "" : jobSearch.getPosition())+",");
		newsb.append(jobSearch.getPositionId()+",");
		newsb.append(("请选择行业类别".equals(jobSearch.getIndustry()) ? "" : jobSearch.getIndustry())+",");
		newsb.append(jobSearch.getIndustryId()+",");
		newsb.append(jobSearch.getWorkexp()+",");
		newsb.append(jobSearch.getWorkexpId()+",");
		newsb.append(jobSearch.getDegree()+",");
		newsb.append(jobSearch.getDegreeId()+",");
		newsb.append(jobSearch.getSalary()+",");
		newsb.append(jobSearch.getSalaryId()+",");
		newsb.append(jobSearch.getScale()+",");
		newsb.append(jobSearch.getScaleId()+",");
		newsb.append(jobSearch.getPublish()+",");
		newsb.append(jobSearch.getPublishId()+",");
		newsb.append(jobSearch.getCorporate()+",");
		newsb.append(jobSearch.getCorporateId()+",");
		newsb.append(jobSearch.getJobtype()+",");
		newsb.append(jobSearch.getJobtypeId()+",");
		if(list.size()>0){
			for(int i=0;i<list.size();i++){
				// Returns on the first exact match; a difference in any one of the twenty-one
				// fields means no match.
				if(list.get(i).equals(newsb.toString())){
					return true;
				}
			}
		}
		return ishave;
	}

	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_id + " = ?";
		String[] whereValue = { Integer.toString(id) };
		// Deletes nothing when no row has this id; the count is discarded.
		db.delete(TABLE_NAME, where, whereValue);
	}

	/**
	 * Only seven columns are rewritten and the placeholders are not blanked here; all other
	 * columns of the row keep their old values.
	 */
	public void update(int _id,JobSearch jobSearch) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_id + " = ?";
		String[] whereValue = { Integer.toString(_id) };

		ContentValues cv = new ContentValues();
		cv.put(FIELD_KEY_WORD, jobSearch.getKeyword());
		cv.put(FIELD_ADDRESS, jobSearch.getAddress());
		cv.put(FIELD_ADDRESS_ID, jobSearch.getAddressId());
		cv.put(FIELD_POSITION, jobSearch.getPosition());
		cv.put(FIELD_POSITION_ID, jobSearch.getPositionId());
		cv.put(FIELD_TRADE, jobSearch.getIndustry());
		cv.put(FIELD_TRADE_ID, jobSearch.getIndustryId());
		// Zero rows change when _id matches no row.
		db.update(TABLE_NAME, cv, where, whereValue);
	}
}
