/*
 * Runs the same parse as CommonDataDownloadLogic with compatibleNotExist set, so ensureTable adds
 * missing tables and columns before each table's rows are written. The column set of each table is
 * read from the database once and then kept in the static tableGroup. Columns added here are added
 * to that set, so later parses skip them.
 */
package com.zalrevio.plugin.downloader;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONReader;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CommonDataDownloadLogic for data that may name tables and columns the database lacks: they are
 * made (as untyped columns) before the rows are written. The table structure read from each
 * database is kept in the table group until clearTableGroup().
 */
public class CommonDataDownloadLogic2 {
    /**
     * database path → table name → its columns.
     */
    private static final Map<String, Map<String, Set<String>>> tableGroup = new HashMap<>();

    public static CommonDataRule parseJson(String dbPath, JSONReader reader) throws MResponseException {
        return parseMultipleJson(dbPath, Collections.singletonList(reader));
    }

    public static CommonDataRule parseMultipleJson(String dbPath, List<JSONReader> readers) throws MResponseException {
        // Passes true so that readTable calls ensureTable before writing rows.
        return CommonDataDownloadLogic.parse(dbPath, readers, true);
    }

    /**
     * Only clearing the cache makes the next parse read the column sets from the database again.
     */
    public static synchronized void clearTableGroup() {
        tableGroup.clear();
    }

    /**
     * Synchronized because tableGroup is a static HashMap shared by every caller.
     */
    static synchronized void ensureTable(SQLiteDatabase db, String dbPath, CommonDataRule.Table table) {
        Map<String, Set<String>> tables = tableGroup.get(dbPath);
        if (tables == null) {
            tables = new HashMap<>();
            tableGroup.put(dbPath, tables);
        }
        Set<String> columns = tables.get(table.name);
        if (columns == null) {
            // The columns are read from the database only on the first use of this path and table.
            // After that, the cached set is used.
            columns = readColumns(db, table.name);
            tables.put(table.name, columns);
        }
        String name = CommonDataDownloadLogic.quote(table.name);
        for (String column : table.columns) {
            if (columns.contains(column)) continue;
            // An empty set means the table does not exist. For a new table with columns [id,
            // name], this runs CREATE TABLE "t" ("id") and then ALTER TABLE "t" ADD COLUMN "name".
            if (columns.isEmpty()) {
                db.execSQL("CREATE TABLE " + name + " (" + CommonDataDownloadLogic.quote(column) + ")");
            } else {
                db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + CommonDataDownloadLogic.quote(column));
            }
            columns.add(column);
        }
    }

    private static Set<String> readColumns(SQLiteDatabase db, String table) {
        Set<String> columns = new HashSet<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM pragma_table_info(?)", new String[]{table})) {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(0));
            }
        }
        return columns;
    }
}
