/*
 * Saves and loads verification records keyed by card id, mapping each AuthenticationModel field to
 * an MTMakerDataBase column constant and back. Every method reaches the database through
 * MTMakerDataBase.getInstance(), so an MTMakerDataBase must have been constructed first. This
 * class holds no database state of its own and is shared through a lazily created instance. Saving
 * looks up the card id and then inserts or updates; loading fills a new model from the first
 * matching row; clearing deletes every row of a named table but keeps the table.
 */
package com.velnorex.makershelper.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnorex.makershelper.entity.bean.AuthenticationModel;

public class MTMakerDataBaseHelper {
	private static MTMakerDataBaseHelper mMTMakerDataBaseHelper = null;

	/**
	 * The instance is created on the first call and reused afterwards; it has no instance fields,
	 * so every caller gets the same behaviour.
	 */
	public static MTMakerDataBaseHelper getInstants() {
		if (mMTMakerDataBaseHelper == null)
			mMTMakerDataBaseHelper = new MTMakerDataBaseHelper();
		return mMTMakerDataBaseHelper;
	}

	/**
	 * 
	 * @Method saveOrUpdateAuthentication
	 * @Description 保存认证或者更新认证
	 * 
	 * @param mAuthenticationModel
	 *            认证模型
	 * 
	 */
	public void saveOrUpdateAuthentication(
			AuthenticationModel mAuthenticationModel) {
		// Collects every column except id, so an insert leaves id to AUTOINCREMENT and an update
		// never changes it.
		ContentValues values = new ContentValues();
		values.put(MTMakerDataBase.CARD_ID, mAuthenticationModel.getmCardId());
		values.put(MTMakerDataBase.CARDFRONT_PIC,
				mAuthenticationModel.getmCardFrontPic());
		values.put(MTMakerDataBase.CARDINHAND,
				mAuthenticationModel.getmCardInHandPic());
		values.put(MTMakerDataBase.CARD_BACK_PIC,
				mAuthenticationModel.getmCardBackPic());
		values.put(MTMakerDataBase.CURRENT_STEP,
				mAuthenticationModel.getmCurrentStep());
		values.put(MTMakerDataBase.DEPARTMENT_NAME,
				mAuthenticationModel.getmDepartMentName());
		values.put(MTMakerDataBase.EDUCTIONAL_TYPE,
				mAuthenticationModel.getmEductionalType());
		values.put(MTMakerDataBase.ENTER_SCHOOL_TIME,
				mAuthenticationModel.getmEnterSchoolDate());
		values.put(MTMakerDataBase.OTHER_PIC,
				mAuthenticationModel.getmOtherPic());
		values.put(MTMakerDataBase.PROFESSION_NAME,
				mAuthenticationModel.getmProfessionName());
		values.put(MTMakerDataBase.PROVE_TYPE,
				mAuthenticationModel.getmProveType());
		values.put(MTMakerDataBase.REAL_NAME,
				mAuthenticationModel.getmRealName());
		values.put(MTMakerDataBase.SCHOOL_NAME,
				mAuthenticationModel.getmSchoolName());
		values.put(MTMakerDataBase.STU_INFO_FRONT_PIC,
				mAuthenticationModel.getmStuInfoFrontPic());
		values.put(MTMakerDataBase.STU_INFO_SELF_PIC,
				mAuthenticationModel.getmStuInfoSelfPic());
		values.put(MTMakerDataBase.STU_REGIST_PIC,
				mAuthenticationModel.getmStuInfoRegistPic());
		values.put(MTMakerDataBase.DEAL_PWD,
				mAuthenticationModel.getmDealPwd());
		values.put(MTMakerDataBase.SCHOOL_NAME_CODE,
				mAuthenticationModel.getSchoolNameCode());
		values.put(MTMakerDataBase.ENTER_SCHOOL_TIME_CODE,
				mAuthenticationModel.getEnterSchoolTimeCode());
		values.put(MTMakerDataBase.EDUCTIONAL_TYPE_CODE,
				mAuthenticationModel.getEductionalTypeCode());
		values.put(MTMakerDataBase.STU_EDUGOV_PIC,
				mAuthenticationModel.getStuEdugovPic());
		values.put(MTMakerDataBase.STU_STUGOV_PIC,
				mAuthenticationModel.getStuStugovPic());
		values.put(MTMakerDataBase.STU_SCHCARD_PIC,
				mAuthenticationModel.getStuSchcardPic());
		values.put(MTMakerDataBase.STU_STUNOTICE_PIC,
				mAuthenticationModel.getStuStunoticePpic());
		// The _NET values are stored next to their picture columns; OTHER_PIC is the only picture
		// column without such a partner.
		values.put(MTMakerDataBase.STU_EDUGOV_PIC_NET,
				mAuthenticationModel.getStuEdugovPicNet());
		values.put(MTMakerDataBase.STU_STUGOV_PIC_NET,
				mAuthenticationModel.getStuStugovPicNet());
		values.put(MTMakerDataBase.STU_SCHCARD_PIC_NET,
				mAuthenticationModel.getStuSchcardPicNet());
		values.put(MTMakerDataBase.STU_STUNOTICE_PIC_NET,
				mAuthenticationModel.getStuStunoticePpicNet());
		values.put(MTMakerDataBase.STU_INFO_FRONT_PIC_NET,
				mAuthenticationModel.getStuInfoFrontPicNet());
		values.put(MTMakerDataBase.STU_INFO_SELF_PIC_NET,
				mAuthenticationModel.getStuInfoSelfPicNet());
		values.put(MTMakerDataBase.STU_REGIST_PIC_NET,
				mAuthenticationModel.getStuInfoRegistPicNet());
		values.put(MTMakerDataBase.CARD_FRONT_PIC_NET,
				mAuthenticationModel.getCardFrontPicNet());
		values.put(MTMakerDataBase.CARD_IN_HAND_PIC_NET,
				mAuthenticationModel.getCardInHandPicNet());
		values.put(MTMakerDataBase.CARD_BACK_PIC_NET,
				mAuthenticationModel.getCardBackPicNet());

		// Throws NullPointerException if no MTMakerDataBase has been constructed yet.
		SQLiteDatabase db = MTMakerDataBase.getInstance().getSQLiteDatabase();
		// The value -1 marks "no row found".
		int id = -1;
		String sql = "select * from "
				+ MTMakerDataBase.AUTHNAV_TABLE_NAME + " where "
				+ MTMakerDataBase.CARD_ID + " = ?";
		// The card id is bound as a query argument instead of being concatenated into the SQL
		// text.
		Cursor c = db.rawQuery(sql, new String[] { String
				.valueOf(mAuthenticationModel.getmCardId()) });
		// Only the first matching row is looked at, and its card_id column is read with getInt
		// only to move id off -1; id decides the branch below and is never used as a key.
		if (c.moveToFirst()) {
			// 查询是否已存在该身份证的数据
			id = c.getInt(c.getColumnIndex(MTMakerDataBase.CARD_ID));
		}
		// The cursor is closed before writing, so it is released whichever branch runs.
		c.close();
		// For example, saving the same card id twice inserts one row on the first call and updates
		// it on the second, instead of adding a duplicate. The update matches every row with this
		// card id and overwrites every column in values with what the model holds, null fields
		// included.
		if (id == -1) {
			// 插入一条新的数据
			db.insert(MTMakerDataBase.AUTHNAV_TABLE_NAME, null, values);
		} else {
			// 用已存在的数据更新
			db.update(MTMakerDataBase.AUTHNAV_TABLE_NAME, values, "card_id=?",
					new String[] { String.valueOf(mAuthenticationModel
							.getmCardId()) });
		}

	}

	/**
	 * 
	 * @Method findAuthenticationByCardId
	 * @Description 表示根据身份证号码查询认证信息
	 * 
	 * @param cardId
	 *            表示身份证号码
	 * 
	 * @return 认证模型对象
	 * 
	 */
	public AuthenticationModel findAuthenticationByCardId(String cardId) {
		// The model is created before the query, so the method never returns null; an unknown card
		// id yields the model as its no-argument constructor leaves it.
		AuthenticationModel mAuthenticationModel = new AuthenticationModel();
		String sql = "select * from "
				+ MTMakerDataBase.AUTHNAV_TABLE_NAME + " where "
				+ MTMakerDataBase.CARD_ID + " = ?";
		// Uses the same lookup as saveOrUpdateAuthentication and has the same need for a
		// constructed MTMakerDataBase.
		Cursor c = MTMakerDataBase.getInstance().getSQLiteDatabase()
				.rawQuery(sql, new String[] { String.valueOf(cardId) });
		// Only the first matching row is read. Each column read here mirrors a put in
		// saveOrUpdateAuthentication, so a field added there also needs its read added here.
		if (c.moveToFirst()) {

			mAuthenticationModel.setmCardBackPic(c.getString(c
					.getColumnIndex(MTMakerDataBase.CARD_BACK_PIC)));
			mAuthenticationModel.setmCardFrontPic(c.getString(c
					.getColumnIndex(MTMakerDataBase.CARDFRONT_PIC)));
			mAuthenticationModel.setmCardId(c.getString(c
					.getColumnIndex(MTMakerDataBase.CARD_ID)));
			mAuthenticationModel.setmCardInHandPic(c.getString(c
					.getColumnIndex(MTMakerDataBase.CARDINHAND)));
			// The INTEGER columns (CURRENT_STEP, PROVE_TYPE and the *_CODE columns) are read with
			// getInt.
			mAuthenticationModel.setmCurrentStep(c.getInt(c
					.getColumnIndex(MTMakerDataBase.CURRENT_STEP)));
			mAuthenticationModel.setmDealPwd(c.getString(c
					.getColumnIndex(MTMakerDataBase.DEAL_PWD)));
			mAuthenticationModel.setmEductionalType(c.getString(c
					.getColumnIndex(MTMakerDataBase.EDUCTIONAL_TYPE)));
			mAuthenticationModel.setmDepartMentName(c.getString(c
					.getColumnIndex(MTMakerDataBase.DEPARTMENT_NAME)));
			mAuthenticationModel.setmEnterSchoolDate(c.getString(c
					.getColumnIndex(MTMakerDataBase.ENTER_SCHOOL_TIME)));
			mAuthenticationModel.setmOtherPic(c.getString(c
					.getColumnIndex(MTMakerDataBase.OTHER_PIC)));
			mAuthenticationModel.setmProfessionName(c.getString(c
					.getColumnIndex(MTMakerDataBase.PROFESSION_NAME)));
			mAuthenticationModel.setmProveType(c.getInt(c
					.getColumnIndex(MTMakerDataBase.PROVE_TYPE)));
			mAuthenticationModel.setmRealName(c.getString(c
					.getColumnIndex(MTMakerDataBase.REAL_NAME)));
			mAuthenticationModel.setmSchoolName(c.getString(c
					.getColumnIndex(MTMakerDataBase.SCHOOL_NAME)));
			mAuthenticationModel.setmStuInfoFrontPic(c.getString(c
					.getColumnIndex(MTMakerDataBase.STU_INFO_FRONT_PIC)));
			mAuthenticationModel.setmStuInfoRegistPic(c.getString(c
					.getColumnIndex(MTMakerDataBase.STU_REGIST_PIC)));
			mAuthenticationModel.setmStuInfoSelfPic(c.getString(c
					.getColumnIndex(MTMakerDataBase.STU_INFO_SELF_PIC)));
			mAuthenticationModel.setSchoolNameCode(c.getInt(c
					.getColumnIndex(MTMakerDataBase.SCHOOL_NAME_CODE)));
			mAuthenticationModel.setEnterSchoolTimeCode(c.getInt(c
					.getColumnIndex(MTMakerDataBase.ENTER_SCHOOL_TIME_CODE)));
			mAuthenticationModel.setEductionalTypeCode(c.getInt(c
					.getColumnIndex(MTMakerDataBase.EDUCTIONAL_TYPE_CODE)));
			mAuthenticationModel.setStuEdugovPic(c.getString(c
					.getColumnIndex(MTMakerDataBase.STU_EDUGOV_PIC)));
			mAuthenticationModel.setStuStugovPic(c.getString(c
					.getColumnIndex(MTMakerDataBase.STU_STUGOV_PIC)));
			mAuthenticationModel.setStuSchcardPic(c.getString(c
					.getColumnIndex(MTMakerDataBase.STU_SCHCARD_PIC)));
			mAuthenticationModel.setStuStunoticePpic(c.getString(c
					.getColumnIndex(MTMakerDataBase.STU_STUNOTICE_PIC)));
			// Reads back the _NET values stored by saveOrUpdateAuthentication.
			mAuthenticationModel.setCardFrontPicNet(c.getString(c
					.getColumnIndex(MTMakerDataBase.CARD_FRONT_PIC_NET)));
			mAuthenticationModel.setCardInHandPicNet(c.getString(c
					.getColumnIndex(MTMakerDataBase.CARD_IN_HAND_PIC_NET)));
			mAuthenticationModel.setCardBackPicNet(c.getString(c
					.getColumnIndex(MTMakerDataBase.CARD_BACK_PIC_NET)));
			mAuthenticationModel.setStuInfoFrontPicNet(c.getString(c
					.getColumnIndex(MTMakerDataBase.STU_INFO_FRONT_PIC_NET)));
			mAuthenticationModel.setStuInfoSelfPicNet(c.getString(c
					.getColumnIndex(MTMakerDataBase.STU_INFO_SELF_PIC_NET)));
			mAuthenticationModel.setStuInfoRegistPicNet(c.getString(c
					.getColumnIndex(MTMakerDataBase.STU_REGIST_PIC_NET)));
			mAuthenticationModel.setStuEdugovPicNet(c.getString(c
					.getColumnIndex(MTMakerDataBase.STU_EDUGOV_PIC_NET)));
			mAuthenticationModel.setStuStugovPicNet(c.getString(c
					.getColumnIndex(MTMakerDataBase.STU_STUGOV_PIC_NET)));
			mAuthenticationModel.setStuSchcardPicNet(c.getString(c
					.getColumnIndex(MTMakerDataBase.STU_SCHCARD_PIC_NET)));
			mAuthenticationModel.setStuStunoticePpicNet(c.getString(c
					.getColumnIndex(MTMakerDataBase.STU_STUNOTICE_PIC_NET)));
		}
		// The cursor is closed whether or not a row matched.
		c.close();
		return mAuthenticationModel;
	}

	/**
	 * 
	 * @Method deleteAllDataOfLocal
	 * @Description 表示删除本地所有的数据
	 * 
	 * @param table
	 *            表示表的名称
	 * 
	 */
	public void deleteAllDataOfLocal(String table) {
		// The table name is concatenated into the SQL, so it must be a known table name such as
		// MTMakerDataBase.AUTHNAV_TABLE_NAME. A DELETE without WHERE empties the table but keeps
		// its schema, and SQLite does not reset the AUTOINCREMENT counter.
		String sql = "delete from " + table;
		MTMakerDataBase.getInstance().execSQL(sql);
	}

}
