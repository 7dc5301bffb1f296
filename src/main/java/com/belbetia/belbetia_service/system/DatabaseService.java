/*
 * Maps annotated entity classes onto SQLite tables through reflection, and offers a single service
 * instance for saving, listing and deleting their rows. When the service is built, each class in
 * the table list is scanned, and its annotated, non-static, non-transient fields become column
 * descriptors grouped into a table descriptor stored by class. Only then is the open helper
 * created. On every open, the helper compares each live table's columns with its descriptor and
 * adds or drops columns, or rebuilds the table when the id column is absent. The public methods
 * forward to the helper, which turns field values into ContentValues on write and copies cursor
 * values back into new instances on read.
 */
package com.belbetia.belbetia_service.system;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.database.interfaces.DbTable;
import com.belbetia.belbetia_app.database.interfaces.DbTableColumn;
import com.belbetia.belbetia_app.database.interfaces.TableInterface;
import com.belbetia.belbetia_app.database.tables.UserSearchRecord;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.ServiceTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.text.WordUtils;

public class DatabaseService extends Base {
	/**
	 * Every database table needs to be included to this array.
	 */
	@DbTable
	private final static Class[] TABLE_LIST = { UserSearchRecord.class };

    /**
     * Holds one descriptor per registered entity class. It is filled only in the constructor,
     * before the helper exists, and every helper callback and query reads it, so a class not
     * listed here has no descriptor and lookups for it return null.
     */
    private Map<Class, Table> tables = new HashMap<Class, Table>();
    private DatabaseHelper databaseHelper;
    /**
     * Fetched during field initialization, which runs before the constructor body, so it is
     * already set when the helper constructor reads the context and config strings from it.
     */
    private SystemService systemService = (SystemService) ServiceFactory.get(ServiceFactory.Service.SYSTEM);

    /**
     * Order matters: the tables map must be filled before the helper is built, because the
     * helper's configure and create callbacks iterate over it.
     */
    private DatabaseService() {
		/* Setup tables */
        for (@DbTable final Class entityClass : TABLE_LIST) {
            // A class without the table annotation is logged and skipped inside setupTable, so it
            // gets no descriptor.
            setupTable(entityClass);
        }

        databaseHelper = new DatabaseHelper();
    }

    /**
     * Holder class: the ServiceTask is created the first time getServiceTask touches CREATOR,
     * through the JVM's lazy class initialization.
     */
    private static final class CREATOR {
        private static final ServiceTask INSTANCE = new ServiceTask(DatabaseService.class);
    }

    public static DatabaseService getInstance() {
        // The cast holds because the task was built for DatabaseService.class in CREATOR.
        return (DatabaseService) getServiceTask().get();
    }

    public static ServiceTask getServiceTask() {
        return CREATOR.INSTANCE;
    }

    @Override
    public void shutdown() {
        log();

        super.shutdown();
    }

    public int addOrUpdate(@DbTable final TableInterface item) {
        return databaseHelper.addOrUpdate(item);
    }

    public <T> List<T> getAll(@DbTable final Class<T> entityClass) {
        return databaseHelper.getAll(entityClass);
    }

    public boolean deleteAll() {
        boolean success = true;

        for (@DbTable final Class entityClass : TABLE_LIST) {
            // The &= operator does not short-circuit, so every table is cleared even after one
            // reports false. A table that had no rows reports false, so one full table and one
            // empty table give false, even though both end up empty.
            success &= databaseHelper.deleteAll(entityClass);
        }

        return success;
    }

    public <T> boolean deleteAll(@DbTable final Class<T> entityClass) {
        return databaseHelper.deleteAll(entityClass);
    }

    public boolean delete(final TableInterface item) {
        return databaseHelper.delete(item);
    }

    private String convertToDbName(final Class clazz) {
        return convertToDbName(clazz.getSimpleName());
    }

    private String convertToDbName(final String className) {
        // With '_' as the only delimiter, this lowercases the first letter of each
        // underscore-separated word and leaves the rest unchanged, so "UserSearchRecord" becomes
        // "userSearchRecord" and "Foo_Bar" becomes "foo_bar".
        return WordUtils.uncapitalize(className, '_');
    }

    private void setupTable(@DbTable final Class entityClass) {
        final DbTable annotation = (DbTable) entityClass.getAnnotation(DbTable.class);

        if (annotation == null) {
            log(new Exception(String.format("Class %s not using %s annotation", entityClass.getSimpleName(), DbTable.class.getSimpleName())));

            return;
        }

        final Table table = new Table(entityClass);
        Class curEntityClass = entityClass;

        /* Loop to get all inherited variables */
        while (curEntityClass.getSuperclass() != null) {
            curEntityClass = curEntityClass.getSuperclass();
            final Field[] inheritedFields = curEntityClass.getDeclaredFields();

            for (final Field field : inheritedFields) {
                setupColumn(table, field);
            }
        }

        /* Get the entity class's own fields */
        final Field[] fields = entityClass.getDeclaredFields();

        for (final Field field : fields) {
            setupColumn(table, field);
        }

        // Keyed by the exact class, so a lookup using a subclass instance's getClass() does not
        // find this entry.
        tables.put(entityClass, table);
    }

    private void setupColumn(final Table table, final Field field) {
        final int fieldModifiers = field.getModifiers();

        /* Ignore some fields */
        if (Modifier.isStatic(fieldModifiers)) {
			/* in case of static fields */
            return;
        } else if (Modifier.isInterface(fieldModifiers)) {
            return;
        } else if (Modifier.isTransient(fieldModifiers)) {
			/* in case of transient fields */
            return;
        } else if (field.getType().equals(Field.class)) {
			/* in case of internal fields */
            return;
        }

        // Only fields that carry the column annotation become columns; all other fields of the
        // entity are ignored.
        final DbTableColumn annotation = (DbTableColumn) field.getAnnotation(DbTableColumn.class);

        if (annotation == null) {
            return;
        }

        table.addColumn(new TableColumn(field));
    }

    /**
     * Describes one physical table: its name, its primary key column and its columns keyed by
     * physical column name.
     */
    private class Table {
        /**
         * Name of the physical table (Generated from annotation params if available)
         */
        private String tableName;

        /**
         * Simple reference to {@link DbTable} annotation attached on class
         */
        private DbTable annotation;

        /**
         * Primary key of the table (Generated from annotation params if available)
         */
        private TableColumn primaryKey;

        /**
         * Table columns in a map
         */
        private Map<String, TableColumn> columns = new HashMap<String, TableColumn>();

        private Table(@DbTable final Class entityClass) {
            annotation = (DbTable) entityClass.getAnnotation(DbTable.class);

            // An empty annotation name falls back to the class's simple name with its first letter
            // lowercased; for example, a class SearchItem gives the table searchItem.
            setTableName(annotation.name().isEmpty() ? convertToDbName(entityClass) : annotation.name());
        }

        private String getTableName() {
            return tableName;
        }

        private TableColumn getPrimaryKey() {
            return primaryKey;
        }

        private void setTableName(final String tableName) {
            this.tableName = tableName;
        }

        private void addColumn(final TableColumn column) {
            if (column.isPrimaryKey()) {
                // A later primary-key column replaces an earlier one, so when several fields are
                // flagged, only the last one added is used for updates and deletes.
                this.primaryKey = column;
            }

            // Duplicate column names overwrite each other, and the column added last under a name
            // is kept.
            columns.put(column.getColumnName(), column);
        }

        private Collection<TableColumn> getColumns() {
            // Backed by a HashMap, so the column order in the generated SQL follows hash order,
            // not field declaration order.
            return columns.values();
        }

        private boolean containsColumn(final String columnName) {
            return columns.containsKey(columnName);
        }

        private Set<String> getColumnNames() {
            return columns.keySet();
        }

        private TableColumn getColumnByName(final String columnName) {
            return containsColumn(columnName) ? columns.get(columnName) : null;
        }

        private String getCreationSql() {
            // Each column entry is the column's toString, joined with commas, giving for example
            // "CREATE TABLE t(id ... PRIMARY KEY AUTOINCREMENT not null, query ...);".
            return String.format("CREATE TABLE %s(%s);", getTableName(), TextUtils.join(", ", getColumns()));
        }

        private String getDropSql() {
            // There is no IF EXISTS clause, so executing this against a missing table makes
            // execSQL throw.
            return String.format("DROP TABLE %s;", getTableName());
        }

        private String getDropColumnSql(final String columnName) {
            return String.format("ALTER TABLE %s DROP COLUMN %s;", getTableName(), columnName);
        }

        private String getAddColumnSql(final TableColumn column) {
            // Appends the column's full definition from toString, including any key and not-null
            // clauses.
            return String.format("ALTER TABLE %s ADD %s;", getTableName(), column);
        }
    }

    /**
     * Describes one column built from one annotated field: its physical name, SQL type,
     * primary-key flag and optional maximum length, plus the Field used for reflective reads and
     * writes.
     */
    private class TableColumn {
        /**
         * Simple reference to original field for this column
         */
        private Field field;

        /**
         * Simple reference to {@link DbTableColumn} annotation attached on field
         */
        private DbTableColumn annotation;

        /**
         * Name of the physical column (Generated from annotation params if available)
         */
        private String columnName;

        /**
         * Field name connected to this column
         */
        private String correspondingField;

        /**
         * Database column type (Generated from annotation params if available)
         */
        private DbTableColumn.ColumnType type;

        /**
         * Is this column a primary key for the table
         */
        private boolean isPrimaryKey;

        /**
         * How large this field can be at maximum
         */
        private Integer maxLength;

        private TableColumn(final Field field) {
            annotation = (DbTableColumn) field.getAnnotation(DbTableColumn.class);

            final String fieldName = field.getName();

            // An empty annotation name falls back to the field name with its first letter
            // lowercased; for example, a field searchTerm stays searchTerm.
            columnName = annotation.name().isEmpty() ? convertToDbName(fieldName) : annotation.name();

            DbTableColumn.ColumnType columnType = annotation.columnType();

            // AUTOMATIC defers to the field's Java type through getColumnTypeFromField.
            if (columnType.equals(DbTableColumn.ColumnType.AUTOMATIC)) {
                columnType = getColumnTypeFromField(field);
            }

            this.field = field;

            setColumnName(columnName);
            setCorrespondingField(fieldName);
            setType(columnType);

            if (annotation.primaryKey()) {
                setPrimaryKey(true);
            }

            // Non-positive lengths leave maxLength null. The stored value is not used when the SQL
            // is generated.
            if (annotation.maxLength() > 0) {
                setMaxLength(annotation.maxLength());
            }
        }

        /**
         * The result goes directly into CREATE and ALTER statements, so it must stay valid SQL.
         * SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY, so the key field must
         * resolve to the INTEGER type.
         */
        @Override
        public String toString() {
            String description = String.format("%s %s", getColumnName(), getType());

            if (isPrimaryKey()) {
                description += " PRIMARY KEY AUTOINCREMENT";
            }

            if (!annotation.canBeNull()) {
                description += " not null";
            }

            return description;
        }

        private boolean isPrimaryKey() {
            return isPrimaryKey;
        }

        private void setPrimaryKey(final boolean primaryKey) {
            isPrimaryKey = primaryKey;
        }

        private String getColumnName() {
            return columnName;
        }

        private void setColumnName(final String columnName) {
            this.columnName = columnName;
        }

        private String getCorrespondingField() {
            return correspondingField;
        }

        private void setCorrespondingField(String correspondingField) {
            this.correspondingField = correspondingField;
        }

        private DbTableColumn.ColumnType getType() {
            return type;
        }

        private void setType(final DbTableColumn.ColumnType columnType) {
            type = columnType;
        }

        private Integer getMaxLength() {
            return maxLength;
        }

        private void setMaxLength(Integer maxLength) {
            this.maxLength = maxLength;
        }

        private Field getOriginalField() {
            return field;
        }

        private String getFieldSetterName() {
            final String fieldName = getCorrespondingField();

            // Builds a JavaBeans-style accessor name; for example, searchTerm gives setSearchTerm
            // here and getSearchTerm in the getter below.
            return String.format("set%s", fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1));
        }

        private String getFieldGetterName() {
            final String fieldName = getCorrespondingField();

            return String.format("get%s", fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1));
        }
    }

    /**
     * Owns the SQLite connection and runs all SQL for the service, taking its schema and field
     * mapping from the shared tables map.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        private DatabaseHelper() {
            // The database name and version come from string resources. The version string is
            // parsed with Integer.valueOf, so a non-numeric value throws NumberFormatException
            // while the service is being constructed.
            super(
                systemService.getContext().getApplicationContext(),
                systemService.getConfigString(R.string.database_name),
                null,
                Integer.valueOf(systemService.getConfigString(R.string.database_version))
            );
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);

            log("DatabaseHelper::onConfiguree:%s", db.getPath());

            db.setForeignKeyConstraintsEnabled(true);

            // onConfigure runs on every open, before onCreate or onUpgrade, so the schema sync
            // comes first. On a new file, updateTables already creates the tables, and the later
            // CREATE statements in onCreate then fail inside createTable, which logs the error and
            // returns false.
            updateTables(db);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            log("DatabaseHelper::onCreate:%s", db.getPath());

            for (Table table : tables.values()) {
                createTable(db, table);
            }
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            log("DatabaseHelper::onUpgradee:%s", db.getPath());

            // Any version change discards all data: every table is dropped and recreated from the
            // current descriptors, with no migration of rows.
            if (oldVersion != newVersion) {
                dropTables(db);
                onCreate(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            log("DatabaseHelper::downgrade");

            if (oldVersion != newVersion) {
                dropTables(db);
                onCreate(db);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);

            log("DatabaseHelper::onOpen");
        }

        private void dropTables(final SQLiteDatabase db) {
            log("DatabaseHelper::dropTables");

            for (final Table table : tables.values()) {
                final String sql = table.getDropSql();

                log("Executing: %s", sql);

                db.execSQL(sql);
            }
        }

        /**
         * Returns false instead of throwing, so callers can move on to other tables; the failure
         * is only logged.
         */
        private boolean createTable(final SQLiteDatabase db, final Table table) {
            try {
                final String sql = table.getCreationSql();

                log("Executing: %s", sql);

                db.execSQL(sql);

                return true;
            } catch (final Exception ex) {
                log(ex);
            }

            return false;
        }

        private void updateTables(final SQLiteDatabase db) {
            log("DatabaseHelper::updateTables");

            /* Upgrade the tables */
            for (final Table table : tables.values()) {
                boolean tableIsOk = true;
                // The query is used only for the column names of its cursor, which are available
                // even when the table has no rows. A thrown query is taken to mean the table does
                // not exist.
                final String queryStr = String.format("SELECT * FROM %s;", table.getTableName());

                Cursor cursor = null;

                /* Check if table exists at all */
                try {
                    cursor = db.rawQuery(queryStr, null);
                } catch (final Exception e) {
                    log(e);

                    // After a table is created here, the cursor stays null, so no column
                    // comparison is made for this table on this pass.
                    tableIsOk = createTable(db, table);
                }

                final List<String> columnsToDrop = new ArrayList<String>();
                final List<String> columnsToAdd = new ArrayList<String>();

                if (tableIsOk && cursor != null) {
                    List<String> databaseColumns = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));

                    // columnsToAdd is the model's columns minus the live ones, and columnsToDrop
                    // is the live columns minus the model's. For example, live [id, query, old]
                    // and model [id, query, created] give drop [old] and add [created].
                    columnsToAdd.addAll(table.getColumnNames());
                    columnsToAdd.removeAll(databaseColumns);

                    for (final String columnName : databaseColumns) {
                        if (!table.containsColumn(columnName)) {
                            columnsToDrop.add(columnName);
                        }
                    }

                    cursor.close();
                }

				/* Drop whole table in case primary key is missing */
                if (columnsToAdd.contains("id")) {
                    log("%s:id primary key missing. Dropping whole table", table.getTableName());

                    try {
                        // A failed drop is only logged, so the create step still runs.
                        db.execSQL(table.getDropSql());
                    } catch (Exception ex) {
                        log(ex);
                    }

                    createTable(db, table);

                    continue;
                }

				/* Drop unused columns */
                for (final String columnName : columnsToDrop) {
                    final String sql = table.getDropColumnSql(columnName);

                    log("Executing: %s", sql);

                    try {
                        db.execSQL(sql);
                    } catch (Exception ex) {
                        log(ex);
                    }
                }

				/* Add new columns */
                for (final String columnName : columnsToAdd) {
                    final String sql = table.getAddColumnSql(table.getColumnByName(columnName));

                    log("Executing: %s", sql);

                    try {
                        db.execSQL(sql);
                    } catch (Exception ex) {
                        log(ex);
                    }
                }
            }
        }

        /**
         * Returns -1 for a null item, an unregistered class or any failure; otherwise it returns
         * the id of the updated or inserted row.
         */
        private int addOrUpdate(final TableInterface item) {
            /* If item is null, failure */
            if (item == null) {
                return -1;
            }

            int id = -1;

            // The lookup uses the item's exact runtime class, so subclasses of registered entities
            // are reported as not found.
            final Table table = tables.get(item.getClass());

            /* Item does not exist in table list */
            if (table == null) {
                log("Table not found by %s", item.getClass());

                return -1;
            }

            final SQLiteDatabase db = getWritableDatabase();

            // Both branches run in one transaction, and nothing is kept unless
            // setTransactionSuccessful is reached before endTransaction runs in the finally block.
            db.beginTransaction();

            try {
				/* Collect values for the database */
                final ContentValues values = new ContentValues();

                // Only Double, Float, Long, Integer, Short, String and Boolean values are copied. A null
                // value or any other type leaves that column out of ContentValues.
                for (final TableColumn column : table.getColumns()) {
                    // An error reading one field is logged for that column only, and the column is
                    // left out, so the write still goes ahead with the others.
                    try {
						/* Get the original field which we can easily modify */
                        column.getOriginalField().setAccessible(true);

						/* Get value for the field set on instance's entity class */
                        final Object value = column.getOriginalField().get(item);

						/* We need to use correctly typed objects to ContentValues */
                        if (value instanceof Double) {
                            values.put(column.getColumnName(), (Double) value);
                        } else if (value instanceof Float) {
                            values.put(column.getColumnName(), (Float) value);
                        } else if (value instanceof Long) {
                            values.put(column.getColumnName(), (Long) value);
                        } else if (value instanceof Integer) {
                            values.put(column.getColumnName(), (Integer) value);
                        } else if (value instanceof Short) {
                            values.put(column.getColumnName(), (Short) value);
                        } else if (value instanceof String) {
                            values.put(column.getColumnName(), (String) value);
                        } else if (value instanceof Boolean) {
                            values.put(column.getColumnName(), (Boolean) value);
                        }

                        /* If this column is primary key, we need its id for update function */
                        if (column.isPrimaryKey() && value != null) {
                            // The cast unboxes an Integer; a key of another type throws
                            // ClassCastException, which the catch below logs, leaving id at -1 so
                            // the item is inserted instead. A null key also means insert, and
                            // SQLite then assigns the key.
                            id = (int) value;
                        }
                    } catch (final Exception ex) {
                        log(ex);
                    }
                }

				/* If this object has a valid id, update the row */
                if (id != -1) {
                    // The update is committed only when exactly one row matched and the follow-up
                    // select finds it. Otherwise it is rolled back and -1 is returned.
                    boolean updated = false;

                    // An id whose row no longer exists is not re-inserted; the update matches zero
                    // rows and the method returns -1 instead of falling back to an insert.
                    if (db.update(table.getTableName(), values, table.getPrimaryKey().getColumnName() + " = ?", new String[]{Integer.toString(id)}) == 1) {
                        final String sql = String.format("SELECT %s FROM %s WHERE %s = ?;", table.getPrimaryKey().getColumnName(), table.getTableName(), table.getPrimaryKey().getColumnName());
                        Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(id)});

                        try {
                            if (cursor.moveToFirst()) {
                                db.setTransactionSuccessful();
                                updated = true;

                                log("Updated entry (%s) to %s", id, table.getTableName());
                            }
                        } catch (final Exception ex) {
                            log(ex);
                        } finally {
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }

                    if (!updated) {
                        id = -1;
                    }
                }
                /* Add new row */
                else {
                    /* Add new row. This returns id value so no need for extra query */
                    id = (int) db.insertOrThrow(table.getTableName(), null, values);

                    log("Inserted new entry (id: %s) to %s", id, table.getTableName());

                    db.setTransactionSuccessful();

                    item.setId(Long.valueOf(id).intValue());
                }
            } catch (final Exception ex) {
                log("Error while trying to add or update %s", table.getTableName());
                log(ex);
            } finally {
                db.endTransaction();
            }

            return id;
        }

        /**
         * entityClass must be a registered class: otherwise tables.get returns null and reading
         * the table name throws before the query is built.
         */
        private <T> List<T> getAll(@DbTable final Class<T> entityClass) {
            if (entityClass == null) {
                return new ArrayList<T>();
            }

            final Table table = tables.get(entityClass);
            final List<T> items = new ArrayList<>();
            final String sql = String.format("SELECT * FROM %s;", table.getTableName());

            Cursor cursor = getReadableDatabase().rawQuery(sql, null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Rows are mapped one at a time; an exception ends the loop, and the rows
                        // built before it are still returned.
                        T item = createFromRow(table, entityClass, cursor);

                        if (item != null) {
                            // createFromRow gives null when the instance could not be created, so
                            // such rows are dropped.
                            items.add(item);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (final Exception ex) {
                log("Error while trying to add or update %s", table.getTableName());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            return items;
        }

        /**
         * Only items with a positive id are deleted, and success means exactly one row matched; an
         * id of zero or below returns false without touching the database.
         */
        private boolean delete(final TableInterface item) {
            /* If item is null, failure */
            if (item == null) {
                return false;
            }

            final Table table = tables.get(item.getClass());

            /* Item does not exist in table list */
            if (table == null) {
                log("Table not found by %s", item.getClass());

                return false;
            }

            boolean success = false;
            final SQLiteDatabase db = getWritableDatabase();

            try {
                /* If this object has a valid id, delete the row */
                if (item.getId() > 0) {
                    final String where = String.format("%s = ?", table.getPrimaryKey().getColumnName());
                    final int affectedCount = db.delete(table.getTableName(), where, new String[]{Integer.toString(item.getId())});
                    success = (affectedCount == 1);

                    log("%s row(s) deleted from %s", affectedCount, table.getTableName());
                }
            } catch (final Exception ex) {
                log("Error while trying to delete row from %s", table.getTableName());
                log(ex);
            }

            return success;
        }

        /**
         * Like getAll, this expects a registered class. With no condition, every row is deleted;
         * the result is true only when at least one row was removed, so a table that was already
         * empty reports false.
         */
        private <T> boolean deleteAll(@DbTable final Class<T> entityClass) {
            if (entityClass == null) {
                return false;
            }

            final Table table = tables.get(entityClass);

            boolean success = false;
            final SQLiteDatabase db = getWritableDatabase();

            try {
                final int affectedCount = db.delete(table.getTableName(), null, null);
                success = (affectedCount > 0);

                log("%s row(s) deleted from %s", affectedCount, table.getTableName());
            } catch (final Exception ex) {
                log("Error while trying to delete all from %s", table.getTableName());
                log(ex);
            }

            return success;
        }

        /**
         * Builds an instance with the no-argument constructor and copies each non-null column into
         * its field. If the instance cannot be created, the method returns null; a failure on one
         * column is logged and leaves that field unset.
         */
        private <T> T createFromRow(final Table table, final Class<T> entityClass, final Cursor cursor) {
            TableInterface item = null;

            try {
                item = (TableInterface) entityClass.newInstance();

                for (final TableColumn column : table.getColumns()) {
                    final int columnIndex = cursor.getColumnIndex(column.getColumnName());

                    /* There is nothing to set if it was set to null in database */
                    if (cursor.isNull(columnIndex)) {
                        continue;
                    }

                    try {
						/* Get the original field type */
                        final Class<?> columnClass = column.getOriginalField().getType();

						/* Make sure we can get the field from inherited classes as well */
                        Field field;

                        try {
                            // When the class itself does not declare the field, the column's own
                            // field is used, whichever superclass declares it.
                            field = entityClass.getDeclaredField(column.getCorrespondingField());
                        } catch (final NoSuchFieldException e) {
                            if (entityClass.getSuperclass() == null) {
                                throw e;
                            }

                            field = column.getOriginalField();
                        }

						/* ... and allow us to modify its value */
                        if (field != null) {
                            field.setAccessible(true);
                        }

						/* Some crude way to find out correctly typed object */
                        if (columnClass.equals(String.class)) {
                            // Matching compares the field's declared class against boxed types
                            // only, so a primitive field such as int matches none of them and
                            // keeps its default value.
                            field.set(item, columnClass.cast(cursor.getString(columnIndex)));
                        } else if (columnClass.equals(Boolean.class)) {
                            // Reads the column as an integer, and any value above zero counts as
                            // true.
                            field.set(item, cursor.getInt(columnIndex) > 0);
                        } else if (columnClass.equals(Integer.class)) {
                            field.set(item, columnClass.cast(cursor.getInt(columnIndex)));
                        } else if (columnClass.equals(Short.class)) {
                            field.set(item, columnClass.cast(cursor.getShort(columnIndex)));
                        } else if (columnClass.equals(Double.class)) {
                            field.set(item, columnClass.cast(cursor.getDouble(columnIndex)));
                        } else if (columnClass.equals(Float.class)) {
                            field.set(item, columnClass.cast(cursor.getFloat(columnIndex)));
                        } else if (columnClass.equals(Long.class)) {
                            field.set(item, columnClass.cast(cursor.getLong(columnIndex)));
                        }
                    } catch (final Exception ex) {
                        log(ex);
                    }
                }

                if (item.getId() == null) {
                    // For example, the third row (cursor position 2) gets id 3. This is the row's
                    // place in the result, not a stored key.
                    item.setId(cursor.getPosition() + 1);

                    log("Primary key was not found from row. Fallback to row number: %s", item.getId());
                }
            } catch (final Exception ex) {
                log(ex);
            }

            return entityClass.cast(item);
        }
    }

    /**
     * Starts from TEXT, so unmatched types, including primitives such as int, become TEXT columns.
     * Integer, Boolean and Short map to INTEGER, while Double, Long and Float map to REAL.
     */
    private DbTableColumn.ColumnType getColumnTypeFromField(final Field field) {
        final Class<?> columnClass = field.getType();
        DbTableColumn.ColumnType type = DbTableColumn.ColumnType.TEXT;

        if (columnClass.equals(String.class)) {
            type = DbTableColumn.ColumnType.TEXT;
        } else if (columnClass.equals(Integer.class) || columnClass.equals(Boolean.class) || columnClass.equals(Short.class)) {
            type = DbTableColumn.ColumnType.INTEGER;
        } else if (columnClass.equals(Double.class) || columnClass.equals(Long.class) || columnClass.equals(Float.class)) {
            type = DbTableColumn.ColumnType.REAL;
        }

        return type;
    }
}
