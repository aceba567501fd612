/*
 * Holds the SQL and name constants for the collect_color table, whose DDL LampInfoSqlite runs when
 * it creates or rebuilds the database. The five extra columns take their names from
 * LampInfoSqlite.
 */
package com.quadalor.sqlite;

public class ColorColumnData {
    /**
     * IF NOT EXISTS lets this statement run against a database that already has the table, without
     * failing.
     */
    public static final String CREATE_TABLE_BASEDATA="CREATE TABLE IF NOT EXISTS "
            + Tables.base+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ColorColumns.add_time+" INTEGER,"
            + ColorColumns.color+" INTEGER,"
            + ColorColumns.w+" INTEGER,"
            + LampInfoSqlite.column_ex1 + " INTEGER,"
            + LampInfoSqlite.column_ex2 + " INTEGER,"
            + LampInfoSqlite.column_ex3 + " INTEGER,"
            + LampInfoSqlite.column_ex4 + " TEXT,"
            + LampInfoSqlite.column_ex5 + " TEXT)";


    public static class Tables {
        public static final String base="collect_color";
    }

    public static class ColorColumns {
        public static final String add_time = "add_time";
        public static final String color = "color";
        public static final String w = "w";
    }
}
