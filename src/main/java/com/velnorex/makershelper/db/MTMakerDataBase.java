/*
 * Opens a private SQLite file with one table of identity and student-status verification records,
 * and shares it through a static reference to the instance built last. The constructor opens the
 * file, creates the table when the stored schema version is below 1, and then stamps version 1.
 * The public column-name constants are the names the helper class uses for its ContentValues and
 * queries. Every wrapper method delegates to the one opened database, so an instance must be
 * built, and the open must succeed, before getInstance or any wrapper is used.
 */
package com.velnorex.makershelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

/**
 * 
 * @ClassName MTMakerDataBase
 * @Description 存储认证信息的数据库
 * 
 */
public class MTMakerDataBase {

	// SQLite对象
	private SQLiteDatabase mSQLiteDatabase;

	// 表中各列的列名
	public final static String AUTOINCREMENT_ID = "id";
	// 身份证的列名
	public final static String CARD_ID = "card_id";
	// 交易密码
	public final static String DEAL_PWD = "deal_pwd";
	// 真实姓名的列名
	public final static String REAL_NAME = "real_name";
	// 学校名称的列名
	public final static String SCHOOL_NAME = "school_name";
	// 院系的列名
	public final static String DEPARTMENT_NAME = "department_name";
	// 专业
	public final static String PROFESSION_NAME = "profession_name";
	// 入学时间的列名
	public final static String ENTER_SCHOOL_TIME = "enter_school_time";
	// 教育方式的列名
	public final static String EDUCTIONAL_TYPE = "eductional_type";
	// 身份证正面的列名
	public final static String CARDFRONT_PIC = "cardFront_pic";
	// 身份证反面的列名
	public final static String CARD_BACK_PIC = "card_back_pic";
	// 手持身份证的列名
	public final static String CARDINHAND = "card_in_hand";
	// 证明类型的列名
	public final static String PROVE_TYPE = "prove_type";
	// 学籍信息正面图片的列名
	public final static String STU_INFO_FRONT_PIC = "stu_info_front_pic";
	// 学籍信息本人图片的列名
	public final static String STU_INFO_SELF_PIC = "stu_info_self_pic";
	// 学籍注册图片的列名
	public final static String STU_REGIST_PIC = "stu_regist_pic";
	// 其他的列名
	public final static String OTHER_PIC = "other_pic";
	// 当前步骤的列名
	public final static String CURRENT_STEP = "current_step";
	// 学校名称编码的列名
	public final static String SCHOOL_NAME_CODE = "school_name_code";
	// 入学时间编码的列名
	public final static String ENTER_SCHOOL_TIME_CODE = "enter_school_time_code";
	/**
	 * Integer code column paired with the EDUCTIONAL_TYPE text column, like the school-name and
	 * enter-time code columns above it.
	 */
	public final static String EDUCTIONAL_TYPE_CODE = "eductional_type_code";

	/**
	 * These four picture columns are TEXT in the table, and each one has a _NET partner column
	 * below.
	 */
	public final static String STU_EDUGOV_PIC = "stu_edugov_pic";
	public final static String STU_STUGOV_PIC = "stu_stugov_pic";
	public final static String STU_SCHCARD_PIC = "stu_schcard_pic";
	public final static String STU_STUNOTICE_PIC = "stu_stunotice_pic";

	// 网络路径
	public final static String STU_EDUGOV_PIC_NET = "stu_edugov_pic_net";
	public final static String STU_STUGOV_PIC_NET = "stu_stugov_pic_net";
	public final static String STU_SCHCARD_PIC_NET = "stu_schcard_pic_net";
	public final static String STU_STUNOTICE_PIC_NET = "stu_stunotice_pic_net";

	public final static String STU_INFO_FRONT_PIC_NET = "stu_info_front_pic_net";
	public final static String STU_INFO_SELF_PIC_NET = "stu_info_self_pic_net";
	public final static String STU_REGIST_PIC_NET = "stu_regist_pic_net";

	/**
	 * With these, every picture column except OTHER_PIC has a _NET partner; the partner names are
	 * spelled differently from CARDFRONT_PIC and CARDINHAND.
	 */
	public final static String CARD_FRONT_PIC_NET = "card_front_pic_net";
	public final static String CARD_IN_HAND_PIC_NET = "card_in_hand_pic_net";
	public final static String CARD_BACK_PIC_NET = "card_back_pic_net";

	// 数据库名称
	private static final String DATABASE_NAME = "MTMakerDataBase.db";
	// 数据库版本
	private static final int DATABASE_VERSION = 1;

	// 认证信息表的名称
	public static final String AUTHNAV_TABLE_NAME = "authnav_table_name";

	/**
	 * Used only to call openOrCreateDatabase in the constructor.
	 */
	private Context mContext;
	/**
	 * The constructor sets this, so it always points at the instance built last; it is null until
	 * the first construction.
	 */
	private static MTMakerDataBase database = null;
	private static String TAG = MTMakerDataBase.class.getSimpleName();

	/**
	 * The static reference is set before the open is tried, so getInstance returns this instance
	 * even when opening fails.
	 */
	public MTMakerDataBase(Context context) {
		database = this;
		mContext = context;
		try {
			mSQLiteDatabase = mContext.openOrCreateDatabase(DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		} catch (SQLiteException se) {
			// On failure mSQLiteDatabase stays null, table creation is skipped, and the wrapper
			// methods below all need a non-null database.
			Log.e(TAG, se.toString());
		}
		createOrUpgradeTable();

	}

	/**
	 * 创建或者更新表
	 */
	private void createOrUpgradeTable() {

		if (mSQLiteDatabase != null) {
			int version = mSQLiteDatabase.getVersion();

			// A fresh file reports version 0, so the whole table is created only here; files
			// already stamped 1 never reach this branch again, and a column added to this
			// statement would not appear in them.
			if (version < 1) {
				// CURRENT_STEP, PROVE_TYPE and the three *_CODE columns are INTEGER; every other
				// column is TEXT, and id is assigned by AUTOINCREMENT.
				String createAuthTableSql = "CREATE TABLE " + AUTHNAV_TABLE_NAME
						+ "(" + AUTOINCREMENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ REAL_NAME + " TEXT," + CARD_ID + " TEXT," + DEAL_PWD
						+ " TEXT," //交易密码
						+ SCHOOL_NAME + " TEXT," + ENTER_SCHOOL_TIME + " TEXT,"
						+ EDUCTIONAL_TYPE + " TEXT," + DEPARTMENT_NAME
						+ " TEXT," + PROFESSION_NAME + " TEXT,"
						+ CARDFRONT_PIC + " TEXT," + CARD_FRONT_PIC_NET
						+ " TEXT," + CARD_BACK_PIC + " TEXT,"
						+ CARD_BACK_PIC_NET + " TEXT," + CARDINHAND
						+ " TEXT," + CARD_IN_HAND_PIC_NET + " TEXT,"
						+ PROVE_TYPE + " INTEGER," + STU_INFO_FRONT_PIC
						+ " TEXT," + STU_INFO_FRONT_PIC_NET + " TEXT,"
						+ STU_INFO_SELF_PIC + " TEXT,"
						+ STU_INFO_SELF_PIC_NET + " TEXT,"
						+ STU_REGIST_PIC + " TEXT," + STU_REGIST_PIC_NET
						+ " TEXT," + OTHER_PIC + " TEXT," + CURRENT_STEP
						+ " INTEGER," + SCHOOL_NAME_CODE + " INTEGER,"
						+ ENTER_SCHOOL_TIME_CODE + " INTEGER,"
						+ EDUCTIONAL_TYPE_CODE + " INTEGER,"
						+ STU_EDUGOV_PIC + " TEXT," + STU_EDUGOV_PIC_NET
						+ " TEXT," + STU_STUGOV_PIC + " TEXT,"
						+ STU_STUGOV_PIC_NET + " TEXT," + STU_SCHCARD_PIC
						+ " TEXT," + STU_SCHCARD_PIC_NET + " TEXT,"
						+ STU_STUNOTICE_PIC + " TEXT," + STU_STUNOTICE_PIC_NET
						+ " TEXT" + ")";

				mSQLiteDatabase.execSQL(createAuthTableSql);
			}

			// This runs on every construction, even when the table already existed, so afterwards
			// the stored version always equals DATABASE_VERSION.
			mSQLiteDatabase.setVersion(DATABASE_VERSION);

		}

	}

	/**
	 * Returns null until a constructor has run; callers, the helper class among them, dereference
	 * it directly.
	 */
	public static MTMakerDataBase getInstance() {
		return database;
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return mSQLiteDatabase;
	}

	/**
	 * No selection arguments are passed, so sql must be complete, with no ? placeholders.
	 */
	public Cursor rawQuery(String sql) {
		return mSQLiteDatabase.rawQuery(sql, null);
	}

	public void execSQL(String sql) {
		mSQLiteDatabase.execSQL(sql);
	}

	/**
	 * Returns SQLiteDatabase.insert's new row id, which is -1 on error.
	 */
	public long insert(String table, ContentValues values) {
		return mSQLiteDatabase.insert(table, null, values);
	}

	/**
	 * Nothing here reopens the file; afterwards getSQLiteDatabase still returns the closed object.
	 */
	public void closeSQLiteDatabase() {
		mSQLiteDatabase.close();
	}

}
