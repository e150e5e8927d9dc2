package com.zalrevio.plugin.downloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables that one parse wrote: each table's name, key and columns, and its row count.
 */
public class CommonDataRule {
    public final List<Table> tables = new ArrayList<>();

    public static class Table {
        public String name;
        public String key;
        public List<String> columns = new ArrayList<>();
        public int rows;

        @Override
        public String toString() {
            return name + "(key=" + key + ", columns=" + columns + ", rows=" + rows + ")";
        }
    }

    @Override
    public String toString() {
        return tables.toString();
    }
}
