/*
 * Streams server JSON into SQLite tables. Everything parsed in one call runs inside a single
 * transaction. readRoot checks "code" and walks "tables". readTable collects name, key and
 * columns, then writes rows when it reaches "rows". writeRows deletes any row with the same key
 * and inserts the new one. Any exception rolls back every reader's writes. The parse returns a
 * CommonDataRule that lists each table with its row count.
 */
package com.zalrevio.plugin.downloader;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.alibaba.fastjson.JSONReader;

import java.io.File;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * Writes downloaded data into the SQLite database file at dbPath, read as a stream:
 * <pre>
 * {
 *   "code": 0, "message": "",                   (optional; a non-zero code is the server's error)
 *   "tables": [
 *     {"name": "user", "key": "id", "columns": ["id", "name"],
 *      "rows": [[1, "Ann"], [2, "Bob"]]}         (rows last; each row's values in column order)
 *   ]
 * }
 * </pre>
 * Every row replaces the row with the same key ("key" is optional). All readers of one call are
 * written in one transaction. The tables and columns must exist in the database; see
 * CommonDataDownloadLogic2 for data that may name ones it lacks.
 */
public class CommonDataDownloadLogic {

    public static CommonDataRule parseJson(String dbPath, JSONReader reader) throws MResponseException {
        return parseMultipleJson(dbPath, Collections.singletonList(reader));
    }

    /**
     * Data naming a table or column the database lacks fails in SQLite, because compatibleNotExist
     * is false here.
     */
    public static CommonDataRule parseMultipleJson(String dbPath, List<JSONReader> readers) throws MResponseException {
        return parse(dbPath, readers, false);
    }

    /**
     * compatibleNotExist true makes each table's missing schema be created before its rows are
     * written.
     */
    static CommonDataRule parse(String dbPath, List<JSONReader> readers, boolean compatibleNotExist) throws MResponseException {
        // Creates the parent directories first, so that opening a database in a new folder does
        // not fail.
        new File(dbPath).getAbsoluteFile().getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        CommonDataRule rule = new CommonDataRule();
        try {
            // setTransactionSuccessful is reached only if every reader finishes, so an error in
            // the last reader also undoes the first reader's rows.
            db.beginTransaction();
            for (JSONReader reader : readers) {
                readRoot(db, dbPath, reader, rule, compatibleNotExist);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return rule;
    }

    /**
     * Reads one root object. Unknown keys are skipped, and "tables" is written as soon as it is
     * met.
     */
    private static void readRoot(SQLiteDatabase db, String dbPath, JSONReader reader, CommonDataRule rule, boolean compatibleNotExist) throws MResponseException {
        int code = 0;
        String message = null;
        reader.startObject();
        while (reader.hasNext()) {
            String key = reader.readString();
            if ("code".equals(key)) {
                code = reader.readInteger();
            } else if ("message".equals(key)) {
                // Any JSON value is converted to text, so a JSON null becomes the string "null".
                message = String.valueOf(reader.readObject());
            } else if ("tables".equals(key)) {
                // A non-zero code seen before "tables" stops the parse before anything is written.
                if (code != 0) throw new MResponseException(code, message);
                reader.startArray();
                while (reader.hasNext()) {
                    rule.tables.add(readTable(db, dbPath, reader, compatibleNotExist));
                }
                reader.endArray();
            } else {
                reader.readObject();
            }
        }
        reader.endObject();
        // A non-zero code that comes after "tables" still throws here, and the transaction then
        // rolls back the tables already written.
        if (code != 0) throw new MResponseException(code, message);
    }

    /**
     * Keys are handled in stream order. name, key and columns must come before "rows", because
     * writeRows uses whatever has been read at that point.
     */
    private static CommonDataRule.Table readTable(SQLiteDatabase db, String dbPath, JSONReader reader, boolean compatibleNotExist) {
        CommonDataRule.Table table = new CommonDataRule.Table();
        reader.startObject();
        while (reader.hasNext()) {
            String key = reader.readString();
            if ("name".equals(key)) {
                table.name = reader.readString();
            } else if ("key".equals(key)) {
                table.key = reader.readString();
            } else if ("columns".equals(key)) {
                reader.startArray();
                while (reader.hasNext()) {
                    table.columns.add(reader.readString());
                }
                reader.endArray();
            } else if ("rows".equals(key)) {
                if (compatibleNotExist) {
                    // Missing tables and columns are created inside the same transaction as the
                    // rows.
                    CommonDataDownloadLogic2.ensureTable(db, dbPath, table);
                }
                writeRows(db, reader, table);
            } else {
                reader.readObject();
            }
        }
        reader.endObject();
        return table;
    }

    /**
     * Builds one INSERT with a placeholder per column and, when a key is given, one DELETE by that
     * key. Both statements are reused for every row.
     */
    private static void writeRows(SQLiteDatabase db, JSONReader reader, CommonDataRule.Table table) {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String column : table.columns) {
            if (columns.length() > 0) {
                columns.append(',');
                marks.append(',');
            }
            columns.append(quote(column));
            marks.append('?');
        }
        // keyIndex is -1 when there is no key or the key is not among the columns. Then rows are
        // only inserted and nothing is replaced.
        int keyIndex = table.key == null ? -1 : table.columns.indexOf(table.key);
        SQLiteStatement insert = db.compileStatement("INSERT INTO " + quote(table.name) + " (" + columns + ") VALUES (" + marks + ")");
        SQLiteStatement delete = keyIndex < 0 ? null
                : db.compileStatement("DELETE FROM " + quote(table.name) + " WHERE " + quote(table.key) + " = ?");
        reader.startArray();
        while (reader.hasNext()) {
            List<?> row = (List<?>) reader.readObject();
            if (delete != null) {
                // Deleting the old row first makes each insert replace the row with the same key
                // value.
                bind(delete, 1, row.get(keyIndex));
                delete.executeUpdateDelete();
            }
            // Bindings are cleared so that no value from the previous row carries over.
            insert.clearBindings();
            for (int i = 0; i < table.columns.size(); i++) {
                // A short row is padded with NULL and extra values are ignored. With columns [id,
                // name] and row [3], id becomes 3 and name becomes NULL.
                bind(insert, i + 1, i < row.size() ? row.get(i) : null);
            }
            insert.executeInsert();
            table.rows++;
        }
        reader.endArray();
    }

    /**
     * Whole numbers are bound as long and decimals as double. Booleans become 1 or 0, and any
     * other value, such as a nested object, is bound as its toString text.
     */
    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            statement.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            statement.bindLong(index, (Boolean) value ? 1 : 0);
        } else {
            statement.bindString(index, value.toString());
        }
    }

    static String quote(String identifier) {
        // Wraps the name in double quotes and doubles any inner quote, so my"t becomes "my""t".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
