/*
 * Opens LightInfoSqlite.db through SQLiteOpenHelper and creates the base_info and collect_color
 * tables from their DDL constants. On a version change in either direction it drops both tables
 * and recreates them, so stored rows are lost across versions.
 */
package com.quadalor.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LampInfoSqlite extends SQLiteOpenHelper {
    /**
     * 数据库名
     */
    private static final String DATABASE_NAME = "LightInfoSqlite.db";
    /**
     * 数据库版本
     */
    private static final int DATABASE_VERSION = 6;

    public static final String FIELD_ID = "_id";

    public static final String column_ex1 = "column_ex1";
    public static final String column_ex2 = "column_ex2";
    public static final String column_ex3 = "column_ex3";
    public static final String column_ex4 = "column_ex4";
    public static final String column_ex5 = "column_ex5";

    public LampInfoSqlite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LampColumnData.CREATE_TABLE_BASEDATA);
        db.execSQL(ColorColumnData.CREATE_TABLE_BASEDATA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //删除所有表
        deleteAllTables(db);
        //创建所有表
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //删除所有表
        deleteAllTables(db);
        //创建所有表
        onCreate(db);
    }

    /**
     * A table created in onCreate but left out here would survive a version change with its old
     * schema, because the CREATE statements use IF NOT EXISTS.
     */
    private void deleteAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + LampColumnData.Tables.base);
        db.execSQL("DROP TABLE IF EXISTS " + ColorColumnData.Tables.base);
    }
}
