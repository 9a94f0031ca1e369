/*
 * Builds SQLite schema text for tables and views from fluent Java descriptions, and inserts rows
 * in bulk. Callers create Table objects through createTable, add column definitions, unique
 * constraints and a foreign key, and define views as raw SQL, as joins or as merged views. Tables
 * are kept in registration order and views are kept by name. createStatements emits every CREATE
 * TABLE, then the view SQL, then any extra statements, while dropViewStatements yields
 * drop-and-recreate pairs for the views. Table.bulkInsert compiles one cached INSERT OR REPLACE
 * per table and binds each ContentValues row by column type inside a single transaction.
 */
package com.bn.nook.cloud.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import debug.DebugConfig;

public class DbSchemaBuilder {
    /**
     * Common view of tables and views that the join and merge builders read: a name for the FROM
     * and JOIN clauses, and the ordered column names that end up in the resulting View.
     */
    interface SchemaSource {
        public ArrayList<String> getColumnNames();

        public String getName();
    }

    /**
     * The constant name is written verbatim after ON CONFLICT in a unique constraint, so each
     * constant must match an SQLite conflict resolution keyword.
     */
    public enum ConflictAlgorithm {
        ABORT,
        IGNORE
    }

    /**
     * The constant name is written verbatim as the column type in CREATE TABLE, and SQLite accepts
     * BOOLEAN and LONG through its type-affinity rules; bulkInsert uses the constant to choose how
     * each value is bound.
     */
    public enum ColumnType {
        INTEGER, TEXT, BLOB, BOOLEAN, LONG, REAL
    }

    /**
     * Table-level multi-column uniqueness clause, appended by Table.toString after the columns and
     * any foreign key.
     */
    private class UniqueConstraint {
        private String name;
        private String[] columns;
        ConflictAlgorithm conflictAlgorithm;

        public UniqueConstraint(String name, ConflictAlgorithm conflictAlgorithm, String ... columns) {
            this.name = name;
            this.columns = columns;
            this.conflictAlgorithm = conflictAlgorithm;
        }

        /**
         * Joins the columns with bare commas; for example, name uq_item, columns (ean, shelf) and
         * IGNORE give "CONSTRAINT uq_item UNIQUE (ean,shelf) ON CONFLICT IGNORE".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("CONSTRAINT " + name + " UNIQUE (");
            for (int i = 0; i < columns.length; i++) {
                sb.append(columns[i]);
                if (i != columns.length - 1) {
                    sb.append(",");
                }
            }
            sb.append(")");
            sb.append(" ON CONFLICT " + conflictAlgorithm.name());
            return sb.toString();
        }
    };

    /**
     * Single table-level foreign key; a Table holds at most one, because setForeignKey replaces
     * the previous one.
     */
    private class ForeignKey {
        private String column;
        private String referenceTable;
        private String referenceColumn;
        private boolean cascadeOnDelete;

        public ForeignKey(String _column, String _referenceTable, String _referenceColumn, boolean _cascadeOnDelete) {
            column = _column;
            referenceTable = _referenceTable;
            referenceColumn = _referenceColumn;
            cascadeOnDelete = _cascadeOnDelete;
        }

        /**
         * Produces "FOREIGN KEY(col) REFERENCES table(refcol)", with the ON DELETE CASCADE text
         * appended directly after it when cascadeOnDelete is set.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("FOREIGN KEY(" + column + ")" + " REFERENCES " + referenceTable + "(" + referenceColumn + ")");
            if (cascadeOnDelete) {
                sb.append("ON DELETE CASCADE ");
            }
            return sb.toString();
        }
    };

    /**
     * One column definition; the setters return this so they can be chained after Table.addColumn,
     * e.g. addColumn("size", ColumnType.LONG).setNotNull().setDefaultLong(0).
     */
    public class Column {
        private String name;
        private ColumnType type;
        private boolean primaryKey = false;
        private boolean notNull = false;
        private boolean unique = false;
        /**
         * When set, DEFAULT NULL is emitted and takes precedence over defaultValue in the DDL;
         * bulkInsert does not read this flag and only looks at defaultValue.
         */
        private boolean nullDefault = false;
        private boolean autoIncrement = false;
        /**
         * Raw SQL text written after DEFAULT in the DDL; for rows that lack the column, bulkInsert
         * also parses it according to the column type.
         */
        private String defaultValue;
        private String referenceTable;
        private String referenceColumn;
        
        public Column(String _name, ColumnType _type) {
            name = _name;
            type = _type;
        }

        public Column setAutoIncrement() {
            this.autoIncrement = true;
            return this;
        }
        
        public Column setNullDefault(){
            this.nullDefault = true;
            return this;
        }
        
        public Column setDefaultLong(long defaultValue) {
            return setDefaultValue(String.valueOf(defaultValue));
        }
        
        public Column setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }
        
        public String getDefaultValue() {
            return defaultValue;
        }

        public String getName() {
            return name; 
        }

        public ColumnType getType() {
            return type;
        }
        
        public boolean isNotNull() {
            return notNull;
        }
        
        public boolean isPrimaryKey() {
            return primaryKey;
        }

        public Column setNotNull() {
            notNull = true;
            return this;
        }

        public Column setPrimaryKey() {
            primaryKey = true;
            return this;
        }

        public Column setUnique() {
            unique = true;
            return this;
        }

        /**
         * Renders the definition used in CREATE TABLE. A primary key drops NOT NULL and UNIQUE,
         * and an empty default string counts as no default. For example, column count of type
         * INTEGER with setDefaultLong(0) and setNotNull gives "count INTEGER DEFAULT 0 NOT NULL".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(name);
            sb.append(" ");
            sb.append(type.name());
            if (nullDefault) {
                sb.append(" DEFAULT NULL ");
            } else if (!TextUtils.isEmpty(defaultValue)) {
                sb.append(" DEFAULT ");
                sb.append(defaultValue);
            }
            if (primaryKey) {
                sb.append(" PRIMARY KEY");
            } else {
                if (notNull) {
                    sb.append(" NOT NULL");
                }
                if (unique) {
                    sb.append(" UNIQUE");
                }
            }
            if (autoIncrement) {
                sb.append(" AUTOINCREMENT");
            }
            if (referenceTable != null && referenceColumn != null) {
                sb.append(String.format(" REFERENCES %s(%s)", referenceTable, referenceColumn));
            }
            return sb.toString();
        }
    };

    /**
     * Table definition that also owns its cached insert statement. The column map is keyed by name
     * and keeps insertion order, which fixes both the CREATE TABLE column order and the bind
     * positions used by bulkInsert.
     */
    public class Table implements SchemaSource {
        /**
         * Adding a column under an existing name replaces its definition but keeps the original
         * position, because putting an existing key into a LinkedHashMap again does not change its
         * order.
         */
        private LinkedHashMap columns = new LinkedHashMap<String, Column>();
        private String tableName;
        private ForeignKey foreignKey = null;
        private ArrayList<UniqueConstraint> constraints = new ArrayList<UniqueConstraint>();
        /**
         * Compiled on the first bulkInsert against that call's database and reused afterwards, so
         * columns added later are not part of it.
         */
        private SQLiteStatement insertStatement = null;

        public Table(String _tableName) {
            tableName = _tableName;
        }

        /**
         * Lists every column except a primary key named _id, which leaves that id for SQLite to
         * assign. For example, columns _id (primary key), title and size give "INSERT OR REPLACE
         * INTO books (title,size) VALUES (?,?);". The skip rule must stay identical to the one in
         * bulkInsert, or the bind positions would shift.
         */
        private void compileInsertStatement(SQLiteDatabase db) {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT OR REPLACE INTO ").append(tableName);

            StringBuilder columnNameSb = new StringBuilder(" (");
            StringBuilder parameterSb = new StringBuilder(" VALUES (");

            int i = 0;
            for (Object obj : columns.values()) {
                Column column = (Column) obj;
                if (column.isPrimaryKey() && column.getName().equals("_id")) {
                    continue;
                }

                columnNameSb.append(i > 0 ? "," : "").append(column.getName());
                parameterSb.append(i > 0 ? ",?" : "?");
                i++;
            }

            columnNameSb.append(')');
            parameterSb.append(')');

            sb.append(columnNameSb.toString()).append(parameterSb.toString()).append(';');
            String sql = sb.toString();
            insertStatement = db.compileStatement(sql);
        }
        
        /**
         * Returns a new list in column order, including any _id column that the insert statement
         * leaves out.
         */
        @Override
        public ArrayList<String> getColumnNames() { 
            ArrayList<String> columnNames = new ArrayList<String>();
            for (Object obj: columns.values()) {
                Column column = (Column) obj;
                columnNames.add(column.getName());
            }
            return columnNames;
        }
        
        /**
         * The varargs array is stored as passed and is rendered by toString in the given order.
         */
        public void addUniqueConstraint(String name, ConflictAlgorithm conflictAlgorithm, String ... columns) {
            UniqueConstraint uc = new UniqueConstraint(name, conflictAlgorithm, columns);
            constraints.add(uc);
        }
        
        public Column addColumn(String name, ColumnType type) {
            Column col = new Column(name, type);
            columns.put(name, col);
            return col;
        }

        /**
         * Writes all rows in one transaction and returns true only when every row was executed.
         * Any exception on any row, including a failed type conversion or the column count check,
         * is logged and makes the method return false. Because setTransactionSuccessful was then
         * never reached, endTransaction rolls back the rows already written. Null or empty input
         * returns false without touching the database.
         */
        public boolean bulkInsert(SQLiteDatabase db, ContentValues[] values) {
            if (values == null || values.length == 0) return false;

            if (insertStatement == null) {
                compileInsertStatement(db);
            }

            db.beginTransaction();
            try {
                for (ContentValues value : values) {
                    // Clearing keeps the previous row's bindings from leaking into this one; each
                    // position is then bound below, or an exception ends the batch.
                    insertStatement.clearBindings();
                    
                    // i is the 1-based bind position and advances only for columns that appear in
                    // the compiled statement; columnCount counts the keys of this row that matched
                    // a column.
                    int i = 0;
                    int columnCount = 0;
                    for (Object obj : columns.values()) {
                        Column column = (Column) obj;
                        String columnName = column.getName();
                        if (column.isPrimaryKey() && columnName.equals("_id")) {
                            continue;
                        }

                        i++;
                        boolean isColumnValueSet = value.containsKey(columnName);

                        if (isColumnValueSet) {
                            columnCount++;
                            Object v = value.get(columnName);
                            ColumnType type = column.getType();
                            
                            if (v == null) {
                                insertStatement.bindNull(i);
                            } else switch(type) {
                            case TEXT:
                                insertStatement.bindString(i, value.getAsString(columnName));
                                break;
                            case INTEGER:
                            case LONG:
                                // A Boolean value becomes 1 or 0; any other value goes through
                                // ContentValues.getAsLong, which also converts numeric strings.
                                long lVal = (v instanceof Boolean ? (value.getAsBoolean(columnName)?1:0) : value.getAsLong(columnName));
                                insertStatement.bindLong(i, lVal);
                                break;
                            case BOOLEAN:
                                // String values are matched as text: "1" or "true" in any letter
                                // case binds 1, and every other string, such as "yes" or "0",
                                // binds 0.
                                if (v instanceof String) {
                                    String sVal = (String) v;
                                    if (sVal.equals("1") || sVal.toLowerCase().equals("true")) {
                                        insertStatement.bindLong(i, 1);
                                    } else {
                                        insertStatement.bindLong(i, 0); // i.e., false
                                    }
                                } else {
                                    // Non-string values are converted by
                                    // ContentValues.getAsBoolean and bound as 1 or 0.
                                    insertStatement.bindLong(i, value.getAsBoolean(columnName)?1:0);
                                }
                                break;
                            case REAL:
                                // The value is bound as a double, so its full precision is kept.
                                double dVal = value.getAsDouble(columnName);
                                insertStatement.bindDouble(i, dVal);
                                break;
                            case BLOB:
                                // A byte array is stored as is; any other object is written with
                                // Java serialization, so it must be Serializable, or the write
                                // throws and the whole batch fails.
                                if (v instanceof byte[]) {
                                    byte[] byteArray = value.getAsByteArray(columnName);
                                    insertStatement.bindBlob(i, byteArray);
                                } else {
                                    ByteArrayOutputStream oBs = new ByteArrayOutputStream();
                                    ObjectOutputStream oOs = new ObjectOutputStream(oBs);
                                    oOs.writeObject(v);
                                    oOs.close();
                                    byte[] byteArray = oBs.toByteArray();
                                    insertStatement.bindBlob(i, byteArray);
                                }
                                break;
                            default:
                                throw new RuntimeException("Unsupported data type" + column.getType());
                            }
                        } else {
                            // The INSERT names every column, so SQLite's own DEFAULT clause never
                            // applies; a column missing from the row gets its default bound here
                            // instead, parsed by type. For example, setDefaultLong(0) on a LONG
                            // column binds 0. A BOOLEAN default is parsed as a long, and a BLOB
                            // column with a default reaches the throwing branch.
                            if (column.getDefaultValue() != null) {
                                // Prepare default value for column
                                // Refer to toString method
                                String value2Set = column.getDefaultValue();
                                ColumnType type = column.getType();
                                switch(type) {
                                case TEXT:
                                    insertStatement.bindString(i, value2Set);
                                    break;
                                case INTEGER:
                                case LONG:
                                case BOOLEAN:
                                    long lVal = Long.parseLong(value2Set);
                                    insertStatement.bindLong(i, lVal);
                                    break;
                                case REAL:
                                    double dVal = Double.parseDouble(value2Set);
                                    insertStatement.bindDouble(i, dVal);
                                    break;
                                default:
                                    throw new RuntimeException("No value for property:" + columnName);
                                }
                            } else {
                                // Without a default, a missing NOT NULL column aborts the batch;
                                // otherwise NULL is stored, which also covers columns marked only
                                // with setNullDefault.
                                if (column.isNotNull()) {
                                    throw new RuntimeException("Missing value for not null property:" + columnName);
                                } else {
                                    insertStatement.bindNull(i);
                                }
                            }
                        }
                    }

                    // Every key in the row must name a column of this table. A key that is not a
                    // column, or an _id key for the skipped primary key, leaves columnCount below
                    // value.size(), and the row then fails the whole batch. For example, columns
                    // _id and title with a row {title, author} give columnCount 1 against size 2.
                    if (columnCount != value.size()) {
                        if (DebugConfig.enabled) {
                            Log.e(TAG, "Can't find some columns in table:" + tableName);
                            Log.d(TAG, value.toString());
                        }
                        throw new RuntimeException();
                    }

                    insertStatement.execute();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "bulkInsert", e);
                return false;
            } finally {
                db.endTransaction();
            }

            return true;
        }

        public void setForeignKey(String column, String referenceTable, String referenceColumn, boolean cascadeOnDelete) {
            foreignKey = new ForeignKey(column, referenceTable, referenceColumn, cascadeOnDelete);
        }

        @Override
        public String getName() {
            return tableName;
        }

        /**
         * Joins the column definitions with commas, then appends the foreign key and each unique
         * constraint. For example: "CREATE TABLE books (_id INTEGER PRIMARY KEY
         * AUTOINCREMENT,title TEXT,CONSTRAINT uq UNIQUE (title) ON CONFLICT IGNORE);".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE " + tableName + " (");

            int i = 0;
            for (Object obj : columns.values()) {
                Column column = (Column) obj;
                sb.append(column.toString());
                if (i != columns.size() - 1) {
                    sb.append(",");
                }
                i++;
            }

            if (foreignKey != null) {
                sb.append(",");
                sb.append(foreignKey.toString());
            }
            for (UniqueConstraint uc : constraints) {
                sb.append(",");
                sb.append(uc.toString());
            }

            sb.append(");");

            return sb.toString();
        }
    }

    /**
     * View holding its creation SQL and its column names. The set drops duplicate names while
     * keeping first-seen order, so a column shared by joined tables is listed once.
     */
    public class View implements SchemaSource {
        private String tableName;
        private LinkedHashSet columns = new LinkedHashSet<String>();
        private String sql;
        
        public View(String tableName) {
            this.tableName = tableName;
        }
        
        @Override
        public ArrayList<String> getColumnNames() {
            ArrayList<String> columnNames = new ArrayList<String>();
            for (Object c: columns) {
                columnNames.add((String)c);
            }
            
            return columnNames;
        }
        
        public void addColumn(String column) {
            columns.add(column);
        }
        
        public void addColumns(ArrayList<String> newColumns) {
            for (String column: newColumns) {
                columns.add(column);
            }
        }
        
        public void setSql(String newSql) {
            sql = newSql;
        }
        
        @Override
        public String getName() {
            return tableName;
        }
        
        @Override
        public String toString() {
            // Returns the SQL passed to setSql, which is null until it has been set.
            return sql;
        }
    }

    private static final String TAG = "NookDbSchemaBuilder";
    /**
     * Declared with SchemaSource values, but createStatements and getTable cast every entry to
     * Table, so only createTable fills it.
     */
    private LinkedHashMap tables = new LinkedHashMap<String, SchemaSource>();
    /**
     * Maps each view name to its creation SQL in registration order; registering a name again
     * replaces its SQL but keeps its place.
     */
    private LinkedHashMap viewSql = new LinkedHashMap<String, String>();
    /**
     * Raw statements that createStatements emits verbatim after all tables and views.
     */
    private ArrayList extraStatements = new ArrayList<String>();
    
    /**
     * joinCondition names one column expected in both tables, and each joined table is matched
     * against the main table. For example, leftJoinView("v", books, "ean", prices) yields "CREATE
     * VIEW v AS SELECT * FROM books LEFT JOIN prices ON books.ean = prices.ean ". The view's
     * column list is the main table's columns followed by each joined table's new ones.
     */
    private View buildJoinView(String viewName, SchemaSource mainTable, String joinType, String joinCondition, Table ...joinTables) {
        View view = new View(viewName);
        
        // Get all columns from the main table
        ArrayList<String> columns = mainTable.getColumnNames();
        view.addColumns(columns);
        
        // Build sql for join view
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE VIEW ");
        sb.append(viewName);
        sb.append(" AS ");
        sb.append("SELECT * FROM ").append(mainTable.getName());

        int length = joinTables.length;
        for (int i = 0; i < length; i++) {
            Table joinTable = joinTables[i];
           
            sb.append(' ').append(joinType).append(' ').append(joinTable.getName());
            sb.append(String.format(" ON %s.%s = %s.%s ", mainTable.getName(), joinCondition, joinTable.getName(), joinCondition));
            
            // Update columns
            view.addColumns(joinTable.getColumnNames());
        }
        
        view.setSql(sb.toString());
        viewSql.put(viewName, view.toString());
        
        return view;
    }
    
    public void addExtraStatement(String sql) {
        extraStatements.add(sql);
    }
    
    // Add a table and return it
    public Table createTable(String tableName) {
        Table table = new Table(tableName);
        tables.put(tableName, table);
        return table;
    }

    // Register the creation SQL of a view
    public void putViewSql(String viewName, String sql) {
        viewSql.put(viewName, sql);
    }

    /**
     * Comma-separated column names of the named table, with no prefix and no exclusions.
     */
    public String columnNames(String tableName) {
        return columnNamesExcluding(tableName, null);
    }
    
    /**
     * Here excludeTable is the table whose columns are listed. A name not registered through
     * createTable makes getTable return null, and the loop then throws NullPointerException. For
     * example, columns _id, title and size with prefix "b." and exclusions [_id] give
     * "b.title,b.size". A comma is written only after the first kept column, so leading exclusions
     * leave no stray comma.
     */
    public String columnNamesWithPrefix(String excludeTable, String prefix, ArrayList<String> excludeColumns) {
        StringBuilder sb = new StringBuilder();
        Table table = getTable(excludeTable);
        int i = 0;
        for(String column : table.getColumnNames()) {
            if (excludeColumns != null && excludeColumns.contains(column)) {
                continue;
            }
            if (i > 0) {
                sb.append(',');
            }
            if (prefix != null) {
                sb.append(prefix);
            }
            sb.append(column);
            i++;
        }
        
        return sb.toString();
    }
    
    /*
     * Return comma separated column names excluding some column names
     */
    public String columnNamesExcluding(String excludeTable, ArrayList<String> excludeColumns) {
        return columnNamesWithPrefix(excludeTable, null, excludeColumns);
    }

    /**
     * Emits tables first, then the view SQL, then the extra statements, each group in registration
     * order.
     */
    public String[] createStatements() {
        ArrayList<String> statements = new ArrayList<String>();
        for (Object obj : tables.values()) {
            Table table = (Table) obj;
            Log.d(TAG, "Generate table " + table.getName() + " schema");
            statements.add(table.toString());
        }
        for (Object obj : viewSql.values()) {
            String sql = (String) obj;
            statements.add(sql);
        }
        for (Object s: extraStatements) {
            String sql = (String) s;
            statements.add(sql);
        }

        return statements.toArray(new String[statements.size()]);
    }
    
    /**
     * A plain JOIN drops main-table rows that have no match in a joined table; leftJoinView keeps
     * them, with NULLs for the missing columns.
     */
    public View innerJoinView(String viewName, SchemaSource mainTable, String joinCondition, Table ... joinTables) {
        return buildJoinView(viewName, mainTable, "JOIN", joinCondition, joinTables);
    }

    public View leftJoinView(String viewName, SchemaSource mainTable, String joinCondition, Table ... joinTables) {
        return buildJoinView(viewName, mainTable, "LEFT JOIN", joinCondition, joinTables);
    }

    /*
     * Create a view over the given source that exposes the union of its columns and the
     * extra column lists; columns missing from the source are selected as NULL
     */
    public View createMergedView(String viewName, SchemaSource schemaSource, boolean changeUniqueKey, String tablePrefix,
            ArrayList<String>... columns) {
        // A null source yields null and registers nothing.
        if (schemaSource == null) {
            return null;
        }

        ArrayList<String> baseColumns = schemaSource.getColumnNames();
        View viewSource = new View(viewName);
        
        // Collect all columns
        AbstractCollection columnCollection = new LinkedHashSet<String>();
        // Base columns come first, then each extra list in turn; the set keeps one copy of each
        // name.
        for (String column : baseColumns) {
            columnCollection.add(column);
        }
        for (ArrayList<String> list : columns) {
            for (String column : list) {
                columnCollection.add(column);
            }        
        }
        
        StringBuilder sb = new StringBuilder();
        // With changeUniqueKey, tablePrefix is pasted verbatim before ||_id, so it must be an SQL
        // expression such as a quoted literal. The view's _id becomes that concatenation, and the
        // source id is kept as row_id. _id is then removed from the set so it is not selected a
        // second time below.
        if (changeUniqueKey && columnCollection.contains("_id")) {
            String alias = tablePrefix + "||_id";
            sb.append(alias + " as _id");
            sb.append(", _id AS " + "row_id");
            
            // Update columns
            viewSource.addColumn("_id");
            viewSource.addColumn("row_id");
            columnCollection.remove("_id");
            if (columnCollection.size() > 0) {
                sb.append(",");
            }
        }
        
        // The remaining names are sorted in natural String order, which puts uppercase before
        // lowercase, so the columns after _id and row_id come out alphabetical rather than in
        // source order.
        int size = columnCollection.size();
        String[] columnArray = new String[size];
        columnCollection.toArray(columnArray);
        Arrays.sort(columnArray);
        
        // Prepare merge view statement
        int i = 0;
        // Columns the source lacks are selected as NULL under their own name. For example, source
        // columns _id and title, extra list [author], changeUniqueKey and tablePrefix "'a'" give
        // "CREATE VIEW v AS SELECT 'a'||_id as _id, _id AS row_id,NULL AS author,title FROM src".
        for(String column : columnArray) {
            if (baseColumns.contains(column)) {
                sb.append(column);
            } else { // if doesn't exist
                sb.append("NULL AS ");
                sb.append(column);
            }
            
            if (i < size - 1) {
                sb.append(",");
            }
            
            // Update new view columns
            viewSource.addColumn(column);
            i++;
        }
        
        String viewSql = "CREATE VIEW " + viewName + " AS SELECT " + sb.toString() + " FROM " + schemaSource.getName();
        viewSource.setSql(viewSql);
        putViewSql(viewName, viewSource.toString());
        return viewSource;
    }
    
    /**
     * Returns null for a name never passed to createTable; views are never stored in this map.
     */
    public Table getTable(String tableName) {
        return (Table) tables.get(tableName);
    }
    
    /**
     * For each registered view, in order, emits a DROP VIEW IF EXISTS followed by its creation
     * SQL, so running the array rebuilds every view; the array holds exactly two entries per view.
     */
    public String[] dropViewStatements() {
        ArrayList<String> list = new ArrayList<String>();
        for (Object e: viewSql.entrySet()) {
            Map.Entry me = (Map.Entry) e;
            list.add("DROP VIEW IF EXISTS " + (String) me.getKey() + ";");          
            list.add((String) me.getValue());
        }
        
       return list.toArray(new String[list.size()]);
    }
};
/*vi:ts=4:et*/
