/*
 * Gives one table's DTO type a shared SQLite access layer: subclasses supply DTO creation,
 * cursor-to-DTO mapping, the last-insert query and their own exception type, while this class runs
 * reads, updates and inserts. Each execute method locks the static SYNC_OBJ, turns write-ahead
 * logging on, opens the writable database from the DBManagerBase, then in finally closes cursor or
 * statement and database and turns WAL off again. Helpers on top build aggregate and max-date SQL
 * over the date column, generate CREATE and ALTER statements from Column lists, and map raw rows
 * onto ChartView classes by reflection.
 */
package com.garnolia.healthcare.data.sdbc;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.column.Column;
import com.garnolia.healthcare.data.column.ColumnDateText;
import com.garnolia.healthcare.data.column.ColumnInt;
import com.garnolia.healthcare.data.dto.DtoData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.data.view.ChartView;
import com.garnolia.healthcare.data.view.annotations.ChartViewQuery;
import com.garnolia.healthcare.utils.Utils;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T is the row DTO that subclasses build from a cursor, and EXCEPTION is the subclass's own
 * exception type, which createException returns so that each failure surfaces as that type.
 */
public abstract class SqliteBase<T extends DtoData, EXCEPTION extends SqliteBaseException> {
    /**
     * Static, so one lock is shared by every subclass instance: a query on one table waits for a
     * running update on any other table, and the WAL on/off toggling of separate calls cannot
     * interleave.
     */
    protected static final Object SYNC_OBJ = new Object();

    private static final String TAG = SqliteBase.class.getSimpleName();
    private static final String SQL_CREATE_TABLE = "create table ";
    private static final String NOT_EXISTS = "if not exists ";
    private static final String SQL_OPEN = "( ";
    private static final String SQL_CLOSE = ");";
    private static final String SQL_COMMA = ", ";
    private static final String SQL_ALTER_TABLE = "alter table ";

    /**
     * Connection source for every call; WAL is switched on it before getWritableDatabase and
     * switched off after each close.
     */
    private final DBManagerBase DB_CHOOSE;

    public SqliteBase(@NonNull DBManagerBase table) {
        DB_CHOOSE = table;
    }

    /**
     * Maps both a real null and the literal text "null" to null, so a value that went through
     * String.valueOf(null) is treated as absent; e.g. 5 gives "5", "null" gives null.
     */
    protected String stringValueOf(Object value) {
        return value == null || "null".equals(value) ? null : String.valueOf(value);
    }

    public DBManagerBase getConnection() {
        return DB_CHOOSE;
    }

    /**
     * Binds each non-null argument by its runtime type: Long and Integer as long, Double and Float
     * as double, everything else as its String.valueOf text. A null entry is skipped and its
     * placeholder stays unbound. The loop runs from the last index down, but each index is set on
     * its own, so the order does not change the result.
     */
    protected void applyStatementData(SQLiteStatement stmt, Object[] bindArgs) {
        if (bindArgs != null) {
            int size = bindArgs.length;
            for (int i = size - 1; i > -1; i--) {
                Object arg = bindArgs[i];
                if (arg == null) continue;
                // SQLite placeholder indexes start at 1, so array slot 0 fills the first ?.
                int idx = i + 1;
                if (arg instanceof Long || arg instanceof Integer) {
                    stmt.bindLong(idx, Long.parseLong(String.valueOf(arg)));
                } else if (arg instanceof Double || arg instanceof Float) {
                    stmt.bindDouble(idx, Double.valueOf(String.valueOf(arg)));
                } else {
                    stmt.bindString(idx, String.valueOf(arg));
                }
            }
        }
    }

    /**
     * Returns the DTO for the first row only, through fetchSingleResult, or null when there is no
     * row or that row has no idx. Any failure is logged and rethrown as the subclass exception
     * built by createException.
     */
    protected T executeQuerySingle(String query, String[] bindArgs) throws SqliteBaseException {
        synchronized (SYNC_OBJ) {
            T result = null;
            SQLiteDatabase db = null;
            Cursor cr = null;
            try {
                // WAL is enabled before the database is opened so that the open uses it; the
                // finally block turns it off again after the database is closed.
                getConnection().setWriteAheadLoggingEnabled(true);
                db = getConnection().getWritableDatabase();

                Log.d(TAG, "executeQuerySingle : " + query);

                if (bindArgs != null) {
                    for (String arg : bindArgs) {
                        Log.d(TAG, "executeQuerySingle arg : " + arg);
                    }
                }

                cr = db.rawQuery(query, bindArgs);

                result = fetchSingleResult(cr); // 결과를 읽어온다.

                return result;

            } catch (Exception e) {
                // Both branches wrap the error through createException; they differ only in the
                // message prefix and the log text.
                if (e instanceof SQLException) {
                    Log.e(TAG, "SQLException: ", e);
                    throw createException("SQLException: " + e.getMessage(), e);
                }
                Log.e(TAG, "Exception: ", e);
                throw createException("Exception: " + e.getMessage(), e);
            } finally {
                try {
                    if (cr != null) cr.close();
                    // The database is closed after every call, so no cursor or DTO field that
                    // still needs the database may outlive this method.
                    if (db != null) db.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                getConnection().setWriteAheadLoggingEnabled(false);
            }
        }
    }

    /**
     * Runs an UPDATE or DELETE through a compiled statement and returns the affected row count
     * from executeUpdateDelete. The result stays -1 only when an exception is thrown, and in that
     * case the exception propagates instead.
     */
    protected int executeUpdate(String query, String[] bindArgs) throws SqliteBaseException {
        synchronized (SYNC_OBJ) {
            int result = -1;
            SQLiteDatabase db = null;
            SQLiteStatement stmt = null;
            // These two calls sit before the try, so an error while enabling WAL or opening the
            // database propagates as thrown rather than through createException, and the finally
            // cleanup does not run for it.
            getConnection().setWriteAheadLoggingEnabled(true);
            db = getConnection().getWritableDatabase();
            try {
                Log.d(TAG, "executeUpdate sql : " + query);
                if (bindArgs != null) {
                    for (String arg : bindArgs) {
                        Log.d(TAG, "executeUpdate arg : " + arg);
                    }
                }

                stmt = db.compileStatement(query);
                // bindArgs is a String[], so every non-null argument takes the bindString branch
                // of applyStatementData.
                applyStatementData(stmt, bindArgs);

                result = stmt.executeUpdateDelete();

                Log.d(TAG, "executeUpdate : " + String.valueOf(result));

            } catch (Exception e) {
                if (e instanceof SQLException) {
                    Log.e(TAG, "SQLException: " + e.getMessage(), e);
                    throw createException("SQLException: " + e.getMessage(), e);
                }
                Log.e(TAG, "Exception: " + e.getMessage(), e);
                throw createException("Exception: " + e.getMessage(), e);
            } finally {
                try {
                    if (stmt != null) stmt.close();
                    if (db != null) db.close();

                } catch (Exception ignore) {}
                getConnection().setWriteAheadLoggingEnabled(false);
            }
            return result;
        }
    }

    /**
     * Turns every row into a map from column label to the column's text value, for the reflective
     * ChartView mapping in findChartView. On an empty result moveToFirst fails and isAfterLast is
     * already true, so an empty list is returned, not null.
     */
    private List<Map<String, String>> executeRawQuery(String query, String[] bindArgs) throws SqliteBaseException {
        synchronized (SYNC_OBJ) {
            List<Map<String, String>> result = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                Log.d(TAG, "executeRawQuery sql : " + query);
                if (bindArgs != null) {
                    for (String arg : bindArgs) {
                        Log.d(TAG, "executeRawQuery arg : " + arg);
                    }
                }

                getConnection().setWriteAheadLoggingEnabled(true);
                db = getConnection().getWritableDatabase();

                cursor = db.rawQuery(query, bindArgs);
                cursor.moveToFirst();

                result = new ArrayList<>();
                Log.i(TAG, "executeRawQuery cursor count : " + cursor.getCount());
                while (!cursor.isAfterLast()) {
                    Map<String, String> map = new HashMap<>();

                    // The maps are keyed by the labels the query returns, so aliases in the SQL
                    // must match ChartView field names once toCamelCase has converted them.
                    String[] columns = cursor.getColumnNames();
                    for(String column : columns) {
                        map.put(column, cursor.getString(cursor.getColumnIndex(column)));
                    }

                    // A map is empty only when the query returns no columns, so rows are dropped
                    // only in that case.
                    if (!map.isEmpty()) {
                        result.add(map);
                    }

                    cursor.moveToNext();
                }

            } catch (Exception e) {
                if (e instanceof SQLException) {
                    Log.e(TAG, "SQLException: ", e);
                    throw createException("SQLException: " + e.getMessage(), e);
                }
                Log.e(TAG, "Exception: ", e);
                throw createException("Exception: " + e.getMessage(), e);
            } finally {
                try {
                    if (cursor != null) cursor.close();
                    if (db != null) db.close();

                } catch (Exception ignore) {}
                getConnection().setWriteAheadLoggingEnabled(false);
            }

            return result;
        }
    }

    protected T[] executeQuery(String query) throws SqliteBaseException {
        return executeQuery(query, null);
    }

    /**
     * Returns one DTO per row, in cursor order, through fetchMultipleResults; no rows gives an
     * empty array. Errors are rethrown as the subclass exception.
     */
    protected T[] executeQuery(String query, String[] bindArgs) throws SqliteBaseException {
        synchronized (SYNC_OBJ) {
            T[] result = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                Log.i(TAG, "executeQuery sql : " + query);
                if (bindArgs != null) {
                    for (String s : bindArgs) {
                        Log.d(TAG, "executeQuery arg : " + s);
                    }
                }

                getConnection().setWriteAheadLoggingEnabled(true);
                db = getConnection().getWritableDatabase();

                cursor = db.rawQuery(query, bindArgs);

                result = fetchMultipleResults(cursor);

            } catch (Exception e) {
                if (e instanceof SQLException) {
                    Log.e(TAG, "SQLException: ", e);
                    throw createException("SQLException: " + e.getMessage(), e);
                }
                Log.e(TAG, "Exception: ", e);
                throw createException("Exception: " + e.getMessage(), e);
            } finally {
                try {
                    if (cursor != null) cursor.close();
                    if (db != null) db.close();

                } catch (Exception ignore) {}
                getConnection().setWriteAheadLoggingEnabled(false);
            }

            return result;
        }
    }

    /**
     * Returns column 0 of the first row as an int. If the query returns no row the result is -1,
     * and if anything throws the error is only logged and 0 is returned, so callers cannot tell a
     * failure from a real zero. An aggregate without GROUP BY always returns one row, so for
     * findValue the -1 path is not reached.
     */
    protected int executeQueryValueInt(String query, String[] bindArgs) {
        synchronized (SYNC_OBJ) {
            int result = 0;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                Log.d(TAG, "executeQueryValueInt sql : " + query);
                if (bindArgs != null) {
                    for (String s : bindArgs) {
                        Log.d(TAG, "executeQueryValueInt arg : " + s);
                    }
                }

                getConnection().setWriteAheadLoggingEnabled(true);
                db = getConnection().getWritableDatabase();

                cursor = db.rawQuery(query, bindArgs);

                if (cursor.moveToFirst()) {
                    result = cursor.getInt(0);
                } else {
                    result = -1;
                }

                Log.d(TAG, "executeQueryValueInt : " + result);

            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);

            } finally {
                try {
                    if (cursor != null) cursor.close();
                    if (db != null) db.close();

                } catch (Exception ignore) {}
                getConnection().setWriteAheadLoggingEnabled(false);
            }

            return result;
        }
    }

    /**
     * Reads the first row through a ColumnDateText named "updated" bound to the cursor and returns
     * its get() value. The result is null when there is no row, and errors are logged, not thrown,
     * so null also covers failures.
     */
    protected Calendar executeQueryValueCalendar(String query, String[] bindArgs) {
        synchronized (SYNC_OBJ) {
            Calendar result = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                Log.d(TAG, "executeQueryValueCalendar sql : " + query);
                if (bindArgs != null) {
                    for (String s : bindArgs) {
                        Log.d(TAG, "executeQueryValueCalendar arg : " + s);
                    }
                }

                getConnection().setWriteAheadLoggingEnabled(true);
                db = getConnection().getWritableDatabase();

                cursor = db.rawQuery(query, bindArgs);

                if (cursor.moveToFirst()) {
                    ColumnDateText<T> columnDateText = new ColumnDateText<>("updated", null);
                    columnDateText.setCursor(cursor);

                    result = columnDateText.get();
                }

                Log.d(TAG, "executeQueryValueCalendar : " + String.valueOf(result));

            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);

            } finally {
                try {
                    if (cursor != null) cursor.close();
                    if (db != null) db.close();

                } catch (Exception ignore) {}
                getConnection().setWriteAheadLoggingEnabled(false);
            }

            return result;
        }
    }

    /**
     * The cursor position is ignored: moveToFirst always reads the first row, and the DTO is
     * returned only when populateData gave it a non-null idx.
     */
    protected T fetchSingleResult(Cursor cr) {
        Log.d(TAG, "fetchSingleResult : " + cr.getCount() + ", " + cr.getPosition());

        if (!cr.moveToFirst()) {
            Log.d(TAG, "fetchSingleResult cr.moveToNext is not valid");
            return null;
        }

        T item = createDto();
        populateData(item, cr);

        Log.d(TAG, "fetchSingleResult : " + String.valueOf(item));

        return item.getIdx() != null ? item : null;
    }

    /**
     * A do-while after moveToFirst visits every row exactly once; e.g. 3 rows give 3 DTOs in
     * cursor order.
     */
    protected T[] fetchMultipleResults(Cursor cr) {
        ArrayList<T> resultList = new ArrayList<>();
        if (cr.moveToFirst()) {
            do {
                T item = createDto();
                populateData(item, cr);

                resultList.add(item);

            } while (cr.moveToNext());
        }

        // The array is created at the exact list size, so toArray fills it in place and returns
        // that same array, typed by the subclass through createDtoList.
        final T[] result = createDtoList(resultList.size());
        resultList.toArray(result);

        return result;
    }

    /**
     * Subclasses copy the current cursor row into the DTO; the cursor is already positioned on the
     * row and must not be moved here.
     */
    protected abstract void populateData(T item, Cursor cr);

    /**
     * Executes an INSERT, then runs the subclass's last-insert query on the same open database and
     * returns its first column as an int, or -1 if that query returns no row. Any error is kept
     * until cursor, statement and database are closed and WAL is off, then thrown.
     */
    protected int executeInsert(String query, Object[] bindArgs) throws SqliteBaseException {
        synchronized (SYNC_OBJ) {
            int result = -1;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            SQLiteStatement stmt = null;
            SqliteBaseException exception = null;

            getConnection().setWriteAheadLoggingEnabled(true);
            db = getConnection().getWritableDatabase();

            try {
                Log.d(TAG, "executeInsert sql : " + query);
                if (bindArgs != null) {
                    for (Object arg : bindArgs) {
                        Log.d(TAG, "executeInsert arg : " + String.valueOf(arg));
                    }
                }

                stmt = db.compileStatement(query);
                applyStatementData(stmt, bindArgs);

                stmt.execute();

                // This must run before db.close() so that it reads the same connection that just
                // did the insert.
                cursor = db.rawQuery(getLastInsertIdxQuery(), null);
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(0);
                }
                Log.d(TAG, "executeInsert : " + String.valueOf(result));

            } catch (android.database.SQLException e) {
                exception = createException("SQLException: " + e.getMessage(), e);

            } catch (Exception e) {
                exception = createException("Exception: " + e.getMessage(), e);

            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignore) {}
                }
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception ignore) {}
                }
                if (db != null) {
                    try {
                        db.close();
                    } catch (Exception ignore) {}
                }
                getConnection().setWriteAheadLoggingEnabled(false);
            }

            if (exception != null) {
                throw exception;
            }

            return result;
        }
    }

    protected abstract T createDto();

    protected abstract T[] createDtoList(int size);

    /**
     * Query whose first column of the first row is the id that executeInsert returns.
     */
    protected abstract String getLastInsertIdxQuery();

    /**
     * Builds the EXCEPTION returned by every wrapping catch in this class, with the message and
     * original cause.
     */
    protected abstract EXCEPTION createException(String message, Throwable e);

    /**
     * Table name, concatenated unquoted into the FROM clauses that findValue and findCalendarMax
     * build.
     */
    public abstract String getName();

    /**
     * Column that findValue compares against its date bounds, concatenated into the SQL as
     * written.
     */
    public abstract String getDateColumnName();

    protected abstract ColumnDateText<T> getDateColumn();

    protected abstract String getDateColumnToQueryString();

    /**
     * The two-argument overloads pass a null startDate, so only the endDate upper bound is
     * applied.
     */
    public int findValueMin(String colType, Calendar endDate) {
        return findValueMin(colType, endDate, null);
    }

    public int findValueMin(String colType, Calendar endDate, Calendar startDate) {
        return findValue(colType, "MIN", endDate, startDate);
    }

    public int findValueMax(String colType, Calendar endDate) {
        return findValueMax(colType, endDate, null);
    }

    public int findValueMax(String colType, Calendar endDate, Calendar startDate) {
        return findValue(colType, "MAX", endDate, startDate);
    }

    public int findValueAvg(String colType, Calendar endDate) {
        return findValueAvg(colType, endDate, null);
    }

    public int findValueAvg(String colType, Calendar endDate, Calendar startDate) {
        return findValue(colType, "AVG", endDate, startDate);
    }

    public int findValueSum(String colType, Calendar endDate, Calendar startDate) {
        return findValue(colType, "SUM", endDate, startDate);
    }

    /**
     * Builds SELECT <function>(<colType>) FROM <table> WHERE ... and returns the int from
     * executeQueryValueInt. Only the dates are bound; colType and function are concatenated into
     * the SQL as given. e.g. findValueMax("bpm", end, start) gives SELECT MAX(bpm) FROM t WHERE
     * strftime('%s',d)<strftime('%s',?) AND strftime('%s',d)>strftime('%s',?) with args {end,
     * start}.
     */
    public int findValue(String colType, String function, Calendar endDate, Calendar startDate) {
        StringBuilder sb = new StringBuilder()
                .append("SELECT ").append(function).append("(").append(colType).append(")")
                .append(" FROM ").append(getName())
                .append(" WHERE ");

        // strftime('%s', ...) turns both sides into epoch seconds, so the comparison is numeric.
        // If SQLite cannot parse a value, strftime yields NULL and that row never matches.
        String[] bindArgs = new String[]{convertCalendarToString(endDate)};
        // The date column must be earlier than endDate and, when startDate is given, later than
        // startDate, so endDate is the upper bound and startDate the lower one. Both comparisons
        // are strict, so rows exactly on either bound are excluded.
        sb.append("strftime('%s',")
                .append(getDateColumnName())
                .append(")").append("<strftime('%s',?)");
        if (startDate != null) {
            sb.append(" AND ")
                    .append("strftime('%s',")
                    .append(getDateColumnName())
                    .append(")").append(">strftime('%s',?)");

            // Rebuilt so the arguments follow the placeholder order: endDate fills the first ?,
            // startDate the second.
            bindArgs = new String[]{convertCalendarToString(endDate), convertCalendarToString(startDate)};
        }

        // getInt reads AVG as an int and the SQL NULL that an aggregate gives over no rows as 0;
        // errors also come back as 0.
        return executeQueryValueInt(sb.toString(), bindArgs);
    }

    /**
     * Selects the largest value of colDate among rows whose cls column equals clsIdx. clsIdx is
     * concatenated, not bound, so a null gives "= null", which matches no row in SQL.
     */
    public Calendar findCalendarMax(Integer clsIdx, ColumnInt cls, ColumnDateText colDate) {

        StringBuilder sb =
                new StringBuilder()
                        .append("SELECT ")
                        .append("max(" + colDate.getName() + ")")
                        .append(" FROM ").append(getName())
                        .append(" WHERE ")
                        .append(cls.getName() + " = " + clsIdx);

        return executeQueryValueCalendar(sb.toString(), null);
    }


    /**
     * Calendar -> String 변환
     * @param cal Calendar
     * @return String
     */
    public static String convertCalendarToString(Calendar cal) {
        // A null Calendar stays null instead of reaching ColumnDateText.
        if (cal == null) {
            return null;
        }

        // Uses the ColumnDateText conversion, so the text bound in findValue has the same form as
        // the date values written through that column type.
        ColumnDateText columnDateText = new ColumnDateText<>("convertCalendarToString", null, cal);
        return columnDateText.convertToDbData(cal);
    }

    /**
     * String -> Calendar 변환
     * @param date String
     * @return Calendar
     */
    public static Calendar convertStringToCalendar(String date) {
        // There is no null check here; a null or malformed string is handled by
        // ColumnDateText.convertToJavaData as it stands.
        ColumnDateText columnDateText = new ColumnDateText<>("convertCalendarToString", null, null);
        return columnDateText.convertToJavaData(date);
    }

    /*--------------------------------*
     *           Create Table          *
      *--------------------------------*/

    public static <DTO extends DtoData> String getQueryTableCreate(String name, ArrayList<Column<?, ?, DTO>> columns) {
        // Returns null instead of SQL when there are no columns, so callers must check before
        // executing.
        if (columns == null || columns.isEmpty()) {
            return null;
        }

        int size = columns.size();
        // e.g. name "pulse" with column definitions a and b gives "create table if not exists
        // pulse( a, b);", with a comma only between definitions.
        String sql = SQL_CREATE_TABLE + NOT_EXISTS + name + SQL_OPEN;

        for (int i = 0; i < size; i++) {
            Column<?, ?, DTO> column = columns.get(i);
            sql += column.createColumnQuery();

            if (i < size - 1) {
                sql += SQL_COMMA;
            }
        }
        sql += SQL_CLOSE;

        return sql;
    }

    /**
     * Each column decides from oldVersion whether it needs an ALTER; each non-null fragment runs
     * as its own statement in list order. A failing one throws from execSQL, and the ones before
     * it stay applied.
     */
    public static <DTO extends DtoData> void runUpdateQuery(SQLiteDatabase db, String name, ArrayList<Column<?, ?, DTO>> columns, int oldVersion) {
        String sql = SQL_ALTER_TABLE + name;

        for (Column<?, ?, DTO> column : columns) {
            String query = column.getUpdateQuery(oldVersion);
            if (query != null) {
                // No separator is added after the table name, so each fragment from getUpdateQuery
                // must begin with its own leading space.
                String updateSql = sql + query;
                Log.d(TAG, "runUpdateQuery : " + updateSql);
                db.execSQL(updateSql);
            }
        }
    }

    /**
     * For each raw row, creates a view instance and sets each field found by the camelCase form of
     * a column label, converting by field type: Integer truncates a float parse, e.g. "72.6" to
     * 72; Float parses directly; Calendar parses with the format for the view type. A label with
     * no matching field declared on the view class itself throws NoSuchFieldException out of the
     * method. Per-field parse errors, including null values, are printed and skipped.
     */
    public <T extends ChartView> ArrayList<T> populateData(Class<T> view, List<Map<String, String>> resultRawList, Utils.ViewState type) throws IllegalAccessException, InstantiationException, NoSuchFieldException {
        Log.d(TAG, "populateData");

        ArrayList<T> dtoList = new ArrayList<>();

        for(Map<String, String> resultList : resultRawList) {
            T dataView = view.newInstance();
            boolean isData = false;

            for(String key : resultList.keySet()) {
                String value = resultList.get(key);

                Field field = view.getDeclaredField(toCamelCase(key));
                field.setAccessible(true);

                try {
                    // Types are matched by simple name, so fields of any other type, primitives
                    // included, are left unset and do not count as data.
                    if (Integer.class.getSimpleName().equals(field.getType().getSimpleName())) {
                        field.set(dataView, (int)Float.valueOf(value).floatValue());
                        isData = true;

                    } else if (Float.class.getSimpleName().equals(field.getType().getSimpleName())) {
                        field.set(dataView, Float.valueOf(value));
                        isData = true;

                    } else if (Calendar.class.getSimpleName().equals(field.getType().getSimpleName())) {
                        Calendar calendar = GregorianCalendar.getInstance();
                        Log.d(TAG, "populateData calendarl : " + value);
                        String dateFormat = getChartViewDateFormat(type);
                        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
                        calendar.setTime(format.parse(value));

                        field.set(dataView, calendar);
                        isData = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A row is kept only when at least one field was converted; newInstance never returns
            // null, so isData alone decides.
            if (dataView != null && isData) {
                dtoList.add(dataView);
            }
        }

        return dtoList;
    }

    private static final String weeklyDateFormat = "yyyy-MM-dd";
    private static final String monthlyDateFormat = "yyyy-MM-dd";
    private static final String dailyDateFormat = "yyyy-MM-dd HH:mm";
    private static final String yearlyDateFormat = "yyyy-MM";

    // Indexed by Utils.ViewState ordinal
    private static final String[] chartDateFormat = {
            "yyyy-MM-dd HH:mm",
            monthlyDateFormat,
            weeklyDateFormat,
            yearlyDateFormat
    };

    String getChartViewDateFormat(Utils.ViewState type) {
        return chartDateFormat[type.ordinal()];
    }

    /**
     * Splits on underscores, title-cases each part and lowercases the first letter, e.g.
     * "avg_value" and "AVG_VALUE" both give "avgValue". Empty parts add nothing, but an empty
     * input leaves nothing to index and substring throws.
     */
    public static String toCamelCase(String s) {
        String[] parts = s.split("_");
        String camelCaseString = "";
        for (String part : parts){
            camelCaseString = camelCaseString + toProperCase(part);
        }
        return camelCaseString.substring(0, 1).toLowerCase() + camelCaseString.substring(1);
    }

    private static String toProperCase(String s) {
        return s == null || s.isEmpty() ? "" : s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    /**
     * The SQL comes from the ChartViewQuery lookup for the class and type, and its single
     * placeholder is always filled with the date as yyyy-MM-dd, whatever the view type. Database
     * errors propagate as the subclass exception, while reflection failures yield an empty list.
     */
    protected <T extends ChartView> ArrayList<T> findChartView(Calendar calendar, Utils.ViewState type, Class<T> viewClass) throws SqliteBaseException {
        String query = getChartViewQuery(viewClass, type);
        DateFormat format = new SimpleDateFormat(weeklyDateFormat);
        String dateStr = format.format(calendar.getTime());
        List<Map<String, String>> dto = executeRawQuery(query, new String[]{dateStr});

        ArrayList<T> list;
        try {
            list = populateData(viewClass, dto, type);
        } catch (IllegalAccessException | InstantiationException | NoSuchFieldException e) {
            list = new ArrayList<>();
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Delegates to ChartViewQuery.getQuery, which supplies the SQL that findChartView runs for
     * this view class and type.
     */
    public static String getChartViewQuery(Class<? extends ChartView> view, Utils.ViewState type) {
        return ChartViewQuery.getQuery(view, type);
    }
}
