/*
 * Holds the CREATE TABLE statement and the name constants for the base_info table, which
 * LampInfoSqlite runs when it creates or rebuilds the database. This table shares the five
 * column_ex columns with collect_color.
 */
package com.quadalor.sqlite;

public class LampColumnData {
    /**
     * _id is an autoincrementing integer key. add_time and switch_state are stored as integers,
     * and name, address and labe as text.
     */
    public static final String CREATE_TABLE_BASEDATA="CREATE TABLE IF NOT EXISTS "
            + Tables.base+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + BaseColumns.add_time+" INTEGER,"
            + BaseColumns.name+" TEXT,"
            + BaseColumns.address+" TEXT,"
            + BaseColumns.labe+" TEXT,"
            + BaseColumns.switch_state+" INTEGER,"
            + LampInfoSqlite.column_ex1 + " INTEGER,"
            + LampInfoSqlite.column_ex2 + " INTEGER,"
            + LampInfoSqlite.column_ex3 + " INTEGER,"
            + LampInfoSqlite.column_ex4 + " TEXT,"
            + LampInfoSqlite.column_ex5 + " TEXT)";


    public static class Tables {
        public static final String base="base_info";
    }

    public static class BaseColumns {
        public static final String add_time = "add_time";
        public static final String name = "name";
        public static final String address = "address";
        public static final String labe = "labe";
        public static final String switch_state = "switch_state";
    }
}
