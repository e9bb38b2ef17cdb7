/*
 * Holds one process-wide SQLiteOpenHelper for th_db.db and creates its tables from entity classes
 * by reflection. getInstance rebuilds the helper when the database path changes, and getDatabase
 * closes and reopens it when the file has been deleted, so Th_Dao always gets a writable
 * connection. onCreate then builds the five tables. The static instance is read and replaced only
 * inside synchronized static methods.
 */
package com.th.th_kgc_utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.th.th_entity.ErrorLog;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_entity.MessageEntiy;
import com.th.th_entity.new_status_program;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 本地数据库 th_db.db (databases 目录下)
 */
public class Th_SQLiteOpenHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "th_db.db";
	private static Th_SQLiteOpenHelper instance;
	/**
	 * The path recorded at construction, used to detect both a changed path and a deleted file.
	 */
	private final File dbFile;

	private Th_SQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, 1);
		dbFile = context.getDatabasePath(DB_NAME);
	}

	public static synchronized Th_SQLiteOpenHelper getInstance(Context context) {
		// Keeping the application context stops the singleton from holding on to an activity.
		Context app = context.getApplicationContext();
		// When the path differs from the stored one, the old helper is closed before a new one
		// replaces it.
		if (instance == null || !instance.dbFile.equals(app.getDatabasePath(DB_NAME))) {
			if (instance != null) {
				instance.close();
			}
			instance = new Th_SQLiteOpenHelper(app);
		}
		return instance;
	}

	/**
	 * 本地是否有数据库(文件存在并能打开)
	 */
	public static synchronized boolean checkDataBase() {
		// Returns false before getInstance has ever been called, since there is no path to check
		// yet.
		if (instance == null || !instance.dbFile.exists()) {
			return false;
		}
		try {
			// A read-only open checks that the file is a readable database without creating one,
			// and the handle is closed at once.
			SQLiteDatabase.openDatabase(instance.dbFile.getPath(), null,
					SQLiteDatabase.OPEN_READONLY).close();
			return true;
		} catch (SQLiteException e) {
			return false;
		}
	}

	/**
	 * 建库: 关闭旧连接(文件可能已被删除), 重新打开, 没有文件时建好各表
	 */
	public static synchronized void createDataBase() {
		if (instance != null) {
			instance.close();
			// close drops the cached connection, so getWritableDatabase opens the file again, or
			// creates it and runs onCreate if it is missing; nothing happens before getInstance.
			instance.getWritableDatabase();
		}
	}

	/**
	 * Th_Dao 用的连接, 数据库文件被删除后重新打开
	 */
	static synchronized SQLiteDatabase getDatabase(Context context) {
		Th_SQLiteOpenHelper helper = getInstance(context);
		// A cached connection would still point at the deleted file; closing it lets
		// getWritableDatabase create a fresh file and run onCreate.
		if (!helper.dbFile.exists()) {
			helper.close();
		}
		return helper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createMBTab(db, "main_program");
		createUserProgramTab(db, "user_program");
		createTable(db, "new_status_program", new_status_program.class,
				", UNIQUE(mbid, uid, CActionID) ON CONFLICT REPLACE");
		createTable(db, "message", MessageEntiy.class,
				", UNIQUE(MesgID) ON CONFLICT REPLACE");
		// The empty constraint string gives error_log no uniqueness rule, so every log entry is
		// kept.
		createTable(db, "error_log", ErrorLog.class, "");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 按实体的 String/int 字段建表, 列名即字段名
	 */
	static void createTable(SQLiteDatabase db, String table, Class<?> entity,
			String constraints) {
		StringBuilder sql = new StringBuilder();
		for (Field field : entity.getFields()) {
			if (field.getType() == String.class) {
				sql.append(", ").append(field.getName()).append(" TEXT");
			} else if (field.getType() == int.class) {
				sql.append(", ").append(field.getName()).append(" INTEGER");
			}
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" ("
				+ sql.substring(2) + constraints + ")");
	}

	/**
	 * 程序表: 每个按摩椅(mbid=sku)的程序, 同一程序(CActionID)只留一条
	 */
	static void createMBTab(SQLiteDatabase db, String table) {
		createTable(db, table, MainBoardInstructioEntiy.class,
				", UNIQUE(mbid, CActionID) ON CONFLICT REPLACE");
	}

	/**
	 * 用户程序表: 用户运行过的程序及其次数
	 */
	static void createUserProgramTab(SQLiteDatabase db, String table) {
		db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table
				+ "\" (uid TEXT, CActionID TEXT,"
				+ " NAdd INTEGER DEFAULT 0, NUse INTEGER DEFAULT 0, NActivity INTEGER DEFAULT 0,"
				+ " home_page_program_status TEXT DEFAULT 'n', UNIQUE(uid, CActionID))");
	}
}
