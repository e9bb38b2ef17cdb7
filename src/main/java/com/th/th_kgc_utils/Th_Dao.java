/*
 * Static data access over the shared database from Th_SQLiteOpenHelper, mapping entity objects to
 * rows by reflection. toValues turns an entity's public String and int fields into ContentValues
 * for inserts and updates. toList builds one entity per cursor row by matching column names to
 * public fields, so each table's columns must match its entity's fields. Table names are
 * double-quoted as identifiers, and type lists are split into bound ? arguments by inArgs. Each
 * batch insert runs in one transaction.
 */
package com.th.th_kgc_utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.th.th_entity.ErrorLog;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_entity.MessageEntiy;
import com.th.th_entity.new_status_program;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 本地数据库操作. 各表的列即实体的同名字段(见 Th_SQLiteOpenHelper):
 * main_program 按摩椅程序(mbid=sku), user_program 用户运行过的程序,
 * new_status_program 新程序标记, message 消息, error_log 错误日志
 */
public class Th_Dao {

	/**
	 * 记录错误日志(帮助页面上传)
	 */
	public static void AddErrorLogOrUploadLog(Context context, ErrorLog log) {
		// All public String and int fields of ErrorLog become columns, matching the table built
		// from the same class.
		db(context).insert("error_log", null, toValues(log, null));
	}

	public static ArrayList<ErrorLog> queryErroLog(Context context) {
		// With null columns and null selection, this fetches every column of every row.
		return toList(db(context).query("error_log", null, null, null, null,
				null, null), ErrorLog.class);
	}

	/**
	 * 删除表中符合条件的行, 返回删除的行数
	 */
	public static int deleteProgram(Context context, String table,
			String whereClause, String[] whereArgs) {
		// A null whereClause deletes every row in the table.
		return db(context).delete(q(table), whereClause, whereArgs);
	}

	public static void createMBTab(Context context, String table) {
		Th_SQLiteOpenHelper.createMBTab(db(context), table);
	}

	public static void createUserProgramTab(Context context, String table) {
		Th_SQLiteOpenHelper.createUserProgramTab(db(context), table);
	}

	/**
	 * 表中是否已有该按摩椅(sku)的程序
	 */
	public static boolean tableSkuIsExist(Context context, String table,
			String[] sku) {
		// Counts rows whose mbid equals sku[0]; the array is the bind-argument list, so it must
		// hold exactly one element.
		return DatabaseUtils.queryNumEntries(db(context), q(table), "mbid=?",
				sku) > 0;
	}

	/**
	 * 该按摩椅程序的最新版本(MCActionID), 没有时为空串
	 */
	public static String queryMctionTime(Context context, String[] sku) {
		// max over no matching rows yields a single NULL, which stringForQuery returns as null and
		// which is mapped to the empty string.
		String time = DatabaseUtils.stringForQuery(db(context),
				"SELECT max(MCActionID) FROM main_program WHERE mbid=?", sku);
		return time == null ? "" : time;
	}

	public static void insertInfo(Context context,
			MainBoardInstructioEntiy info, String table, String[] sku) {
		ContentValues values = toValues(info, null);
		// mbid is set from sku[0] after the entity's fields are copied, so it takes precedence
		// over any mbid value taken from the entity.
		values.put("mbid", sku[0]);
		db(context).insert(q(table), null, values);
	}

	public static void insertInfos(Context context,
			ArrayList<MainBoardInstructioEntiy> infos, String table,
			String[] sku) {
		SQLiteDatabase db = db(context);
		// If the loop throws, setTransactionSuccessful is skipped and endTransaction rolls back
		// every row inserted so far.
		db.beginTransaction();
		try {
			for (MainBoardInstructioEntiy info : infos) {
				insertInfo(context, info, table, sku);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 用程序实体更新符合条件的行(columns 为要更新的列, null 为全部), 返回更新的行数
	 */
	public static int updateProgram(Context context, String table,
			String[] columns, String whereClause, String[] whereArgs,
			MainBoardInstructioEntiy info) {
		// With columns given, only those fields are copied, so {"CActionName"} updates that column
		// alone; null copies every String and int field.
		return db(context).update(q(table), toValues(info, columns),
				whereClause, whereArgs);
	}

	/**
	 * 按指令编码(CActionCode, 如 th_on, th_pause)查询: {sku, 编码}
	 */
	public static ArrayList<MainBoardInstructioEntiy> queryCodeProgram(
			Context context, String[] args) {
		// Arguments bind in placeholder order, so args[0] is the sku and args[1] the value
		// matched.
		return queryMain(context, null, "mbid=? and CActionCode=?", args);
	}

	/**
	 * 按程序名查询: {sku, CActionName}
	 */
	public static ArrayList<MainBoardInstructioEntiy> queryCNameProgram(
			Context context, String[] args) {
		return queryMain(context, null, "mbid=? and CActionName=?", args);
	}

	/**
	 * 按类型查询(如 AdjustGesture, AdjustSpeed): {sku, CActionTypeCode_Dict}
	 */
	public static ArrayList<MainBoardInstructioEntiy> queryAddMyProgram(
			Context context, String[] args) {
		return queryMain(context, null, "mbid=? and CActionTypeCode_Dict=?",
				args);
	}

	public static ArrayList<MainBoardInstructioEntiy> queryisMainProgram(
			Context context, String[] sku, String types) {
		// Delegates with every column selected; types uses the same quoted list form.
		return queryAddHomeProgram(context, null, types, sku, "");
	}

	/**
	 * 按摩椅的程序中类型在 types 内的(如 "'Program','AutoProgram'"); 首页(tag "main")与添加程序页取同样的列表
	 */
	public static ArrayList<MainBoardInstructioEntiy> queryAddHomeProgram(
			Context context, String[] columns, String types, String[] sku,
			String tag) {
		// A mutable copy is needed because inArgs appends each type after the sku, in the order of
		// the ? marks; sku {"A1"} with types "'Program','AutoProgram'" gives args A1, Program,
		// AutoProgram and the clause mbid=? and CActionTypeCode_Dict in (?,?).
		ArrayList<String> args = new ArrayList<String>(Arrays.asList(sku));
		String in = inArgs(types, args);
		return queryMain(context, columns, "mbid=? and CActionTypeCode_Dict in ("
				+ in + ")", args.toArray(new String[args.size()]));
	}

	/**
	 * 用户运行了程序: 次数累加(添加, 使用, 活跃), 并记下首页状态
	 */
	public static void updateUserProgramHome(Context context, String uid,
			String cActionID, int nAdd, int nUse, int nActivity, String status) {
		SQLiteDatabase db = db(context);
		// The insert creates a row with zero counts on first use and is ignored once the uid and
		// CActionID pair exists, so the update below has a row to increment; two calls with nUse 1
		// leave NUse at 2.
		db.execSQL("INSERT OR IGNORE INTO user_program (uid, CActionID) VALUES (?, ?)",
				new Object[] { uid, cActionID });
		db.execSQL("UPDATE user_program SET NAdd=NAdd+?, NUse=NUse+?, NActivity=NActivity+?,"
				+ " home_page_program_status=? WHERE uid=? AND CActionID=?",
				new Object[] { nAdd, nUse, nActivity, status, uid, cActionID });
	}

	/**
	 * 记下新程序标记(recommended: 新下载的程序; my_newProgram: 新加入我的程序), 同一用户同一程序只留一条
	 */
	public static void insertNewProgramTabInfo(Context context, String uid,
			String cActionID, String status, String type, String sku) {
		ContentValues values = new ContentValues();
		values.put("mbid", sku);
		values.put("uid", uid);
		values.put("new_status", status);
		values.put("CActionID", cActionID);
		values.put("CActionTypeCode_Dict", type);
		// The table's UNIQUE(mbid, uid, CActionID) ON CONFLICT REPLACE turns a repeat insert into
		// a replacement of the older row.
		db(context).insert("new_status_program", null, values);
	}

	public static void updatNewProgramHome(Context context, String status,
			String uid, String cActionID, String sku) {
		ContentValues values = new ContentValues();
		values.put("new_status", status);
		// Changes no rows when no marker exists for that user, program and sku; nothing is
		// inserted in that case.
		db(context).update("new_status_program", values,
				"uid=? and CActionID=? and mbid=?",
				new String[] { uid, cActionID, sku });
	}

	/**
	 * 类型在 types 内的新程序标记; status 为 {new_status} 时只取该状态, null 时取全部
	 */
	public static ArrayList<new_status_program> queryNewProgram(
			Context context, String[] columns, String types, String[] status) {
		ArrayList<String> args = new ArrayList<String>();
		// The IN-list arguments are added first, so the optional new_status argument comes last,
		// matching its ? position.
		String where = "CActionTypeCode_Dict in (" + inArgs(types, args) + ")";
		if (status != null) {
			where += " and new_status=?";
			// Only status[0] is used.
			args.add(status[0]);
		}
		return toList(db(context).query("new_status_program", columns, where,
				args.toArray(new String[args.size()]), null, null, null),
				new_status_program.class);
	}

	public static ArrayList<new_status_program> queryNewProgramActivity(
			Context context, String[] columns, String types, String[] status) {
		return queryNewProgram(context, columns, types, status);
	}

	/**
	 * 消息(table 为空时即 message 表), 按提醒时间新的在前(orderBy 为空时)
	 */
	public static ArrayList<MessageEntiy> queryMessage(Context context,
			String table, String orderBy) {
		// The table name comes from the caller and is quoted as an identifier, while orderBy goes
		// into the query as raw SQL.
		return toList(db(context).query(q(messageTable(table)), null, null, null,
				null, null, isBlank(orderBy) ? "TipDateTime desc" : orderBy),
				MessageEntiy.class);
	}

	public static void insertMessageInfos(Context context,
			ArrayList<MessageEntiy> infos, String table, String nullColumnHack) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			for (MessageEntiy info : infos) {
				// The message table's UNIQUE(MesgID) ON CONFLICT REPLACE makes a repeated message
				// replace the stored one.
				db.insert(q(messageTable(table)), nullColumnHack, toValues(info, null));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static SQLiteDatabase db(Context context) {
		// Each call may close and reopen the connection when the database file is missing, which
		// invalidates connection objects returned earlier.
		return Th_SQLiteOpenHelper.getDatabase(context);
	}

	private static ArrayList<MainBoardInstructioEntiy> queryMain(
			Context context, String[] columns, String where, String[] args) {
		return toList(db(context).query("main_program", columns, where, args,
				null, null, null), MainBoardInstructioEntiy.class);
	}

	/* 表名作标识符加引号 */
	private static String q(String table) {
		// Quoting lets a table name that is a keyword or contains unusual characters be used as an
		// identifier.
		return "\"" + table + "\"";
	}

	private static String messageTable(String table) {
		return isBlank(table) ? "message" : table;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 把 "'Program','AutoProgram'" 形式的类型列表拆成参数, 返回对应的 "?,?"
	 */
	private static String inArgs(String types, ArrayList<String> args) {
		StringBuilder marks = new StringBuilder();
		for (String type : types.split(",")) {
			// Whitespace and single quotes are stripped, so " 'Program'" is bound as Program.
			args.add(type.trim().replace("'", ""));
			marks.append(marks.length() == 0 ? "?" : ",?");
		}
		return marks.toString();
	}

	/* 实体的 String/int 字段 -> 列(columns 为 null 时取全部) */
	private static ContentValues toValues(Object info, String[] columns) {
		ContentValues values = new ContentValues();
		try {
			// getFields returns public fields only, inherited ones included; fields that are
			// neither String nor int are skipped.
			for (Field field : info.getClass().getFields()) {
				String name = field.getName();
				if (columns != null && !Arrays.asList(columns).contains(name)) {
					continue;
				}
				if (field.getType() == String.class) {
					// A null String field is stored as SQL NULL.
					values.put(name, (String) field.get(info));
				} else if (field.getType() == int.class) {
					values.put(name, field.getInt(info));
				}
			}
		} catch (IllegalAccessException e) {
			// Rethrown unchecked, so callers need no checked-exception handling.
			throw new RuntimeException(e);
		}
		return values;
	}

	/* 每行 -> 实体, 列名即字段名 */
	private static <T> ArrayList<T> toList(Cursor cursor, Class<T> entity) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				// The entity needs an accessible no-argument constructor.
				T info = entity.getDeclaredConstructor().newInstance();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// A column with no public field of the same name makes getField throw, and the
					// catch then aborts the whole list.
					Field field = entity.getField(cursor.getColumnName(i));
					// int fields are read with getInt, where NULL becomes 0; every other field is
					// set from getString, so it must accept a String.
					if (field.getType() == int.class) {
						field.setInt(info, cursor.getInt(i));
					} else {
						field.set(info, cursor.getString(i));
					}
				}
				list.add(info);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// The cursor is closed both on success and on failure.
			cursor.close();
		}
		return list;
	}
}
