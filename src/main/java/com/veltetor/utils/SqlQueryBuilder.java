package com.veltetor.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.veltetor.base.utils.LogUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A convenience class to assist in writing query strings.
 * 
 */
public class SqlQueryBuilder {

    /**
     * When null, projections pass through unchanged. When set, every requested column must be a
     * key here or an " AS " alias outside strict mode.
     */
    private Map<String, String> columnMap = null;

    private String tables = "";
    /**
     * When non-empty, this is prefixed to every selection in buildQueryString. Its text is
     * expected to carry its own opening parenthesis, because only ')' is appended.
     */
    private StringBuilder whereClause = null;
    private boolean distinct = false;
    private SQLiteDatabase.CursorFactory cursorFactory = null;
    /**
     * When true, unmapped alias columns are rejected and the parenthesised selection is built for
     * logQuery.
     */
    private boolean strictMode;
    /**
     * Accepts only "N" or "N,M" with optional spaces, such as "10" or " 5 , 20 ". Text like "10
     * OFFSET 5" fails.
     */
    private static final Pattern limitPattern = Pattern.compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");
    /**
     * Create a query from the components of a single SELECT statement.
     * 
     * @param distinct true if the query is distinct.
     * @param tables the tables to query
     * @param columns a list of the columns to output for the query
     * @param where A filter declaring which rows to return, formatted as an SQL
     *            WHERE clause (excluding the WHERE itself). Passing null will
     *            return all rows for the given tables.
     * @param groupBy A filter declaring how to group rows, formatted as an SQL
     *            GROUP BY clause (excluding the GROUP BY itself). Passing null
     *            will cause the rows to not be grouped.
     * @param having A filter declare which row groups to include in the cursor,
     *            if row grouping is being used, formatted as an SQL HAVING
     *            clause (excluding the HAVING itself). Passing null will cause
     *            all row groups to be included, and is required when row
     *            grouping is not being used.
     * @param orderBy How to order the rows, formatted as an SQL ORDER BY
     *            clause (excluding the ORDER BY itself). Passing null will use
     *            the default sort order, which may be unordered.
     * @param limit Limits the number of rows returned by the query,
     *            formatted as LIMIT clause. Passing null denotes no LIMIT clause.
     * @return the SQL query string
     */
    public static String buildQuery(
            boolean distinct, String tables, String[] columns, String where,
            String groupBy, String having, String orderBy, String limit) {

        // HAVING without GROUP BY is rejected before any text is built.
        if ((TextUtils.isEmpty(groupBy)) && !TextUtils.isEmpty(having)) {
            throw new IllegalArgumentException(
                    "HAVING clauses are only permitted when using a groupBy clause");
        }

        // Skipped for a null or empty limit, which simply leaves out the LIMIT clause.
        if (!TextUtils.isEmpty(limit) && !limitPattern.matcher(limit).matches()) {
            throw new IllegalArgumentException("invalid LIMIT clauses:" + limit);
        }

        StringBuilder query = new StringBuilder(120);

        query.append("SELECT ");
        if (distinct) {
            query.append("DISTINCT ");
        }
        // A null or empty column list selects "*".
        if (columns != null && columns.length != 0) {
            appendColumns(query, columns);
        } else {
            query.append("* ");
        }
        query.append("FROM ");
        query.append(tables);
        // The clause order follows SQL grammar, and null or empty clauses are left out. For
        // example, tables "t", where "a=1" and limit "5" give "SELECT * FROM t WHERE a=1 LIMIT 5".
        appendClause(query, " WHERE ", where);
        appendClause(query, " GROUP BY ", groupBy);
        appendClause(query, " HAVING ", having);
        appendClause(query, " ORDER BY ", orderBy);
        appendClause(query, " LIMIT ", limit);

        return query.toString();
    }

    private static void appendClause(StringBuilder s, String name, String clause) {
        // Appends nothing unless both the keyword and the clause are non-empty and the builder
        // exists.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(clause) && s != null) {
            s.append(name);
            s.append(clause);
        }
    }

    /**
     * Add the names that are non-null in columns to s, separating
     * them with commas.
     */
    public static void appendColumns(StringBuilder s, String[] columns) {
        if (columns == null || s == null || columns == null) {
            return;
        }
        int n = columns.length;

        for (int i = 0; i < n; i++) {
            String column = columns[i];

            // Null names are skipped, so a null element adds no text of its own.
            if (column != null) {
                if (i > 0) {
                    s.append(", ");
                }
                s.append(column);
            }
        }
        // The trailing space lets "FROM " follow directly.
        s.append(' ');
    }

    /**
     * Sets the list of tables to query. Multiple tables can be specified to perform a join.
     * For example:
     *   setTables("foo, bar")
     *   setTables("foo LEFT OUTER JOIN bar ON (foo.id = bar.foo_id)")
     *
     * @param inTables the list of tables to query on
     */
    public void setTables(String inTables) {
        tables = inTables;
    }

    /**
     * Sets a mapping from the original column names to SQL-compliant column names
     *
     * @param columnMap the mapping from column names to SQL-compliant column names
     */
    public void setColumnMap(Map<String, String> columnMap) {
        this.columnMap = columnMap;
    }

    /**
     * Perform a query by combining all current settings and the information passed into
     * this method.
     *
     * @param db the database to query on
     * @param projectionIn A list of which columns to return. Passing null will
     *            return all columns, which is discouraged to prevent reading
     *            data from storage that isn't going to be used.
     * @param selection A filter declaring which rows to return, formatted as an SQL
     *            WHERE clause (excluding the WHERE itself). Passing null will
     *            return all rows for the given URL.
     * @param selectionArgs You may include ?s in selection, which will be
     *         replaced by the values from selectionArgs, in order that they
     *         appear in the selection. The values will be bound as Strings.
     * @param groupBy A filter declaring how to group rows, formatted as an SQL
     *            GROUP BY clause (excluding the GROUP BY itself). Passing null
     *            will cause the rows to not be grouped.
     * @param having A filter declare which row groups to include in the cursor,
     *            if row grouping is being used, formatted as an SQL HAVING
     *            clause (excluding the HAVING itself). Passing null will cause
     *            all row groups to be included, and is required when row
     *            grouping is not being used.
     * @param sortOrder How to order the rows, formatted as an SQL ORDER BY
     *            clause (excluding the ORDER BY itself). Passing null will use
     *            the default sort order, which may be unordered.
     * @return a cursor over the result set
     */
    public Cursor query(SQLiteDatabase db, String[] projectionIn,
                        String selection, String[] selectionArgs, String groupBy,
                        String having, String sortOrder) {
        return queryWithLimit(db, projectionIn, selection, selectionArgs, groupBy,
                having, sortOrder, null);
    }


    public Cursor queryWithLimit(SQLiteDatabase db, String[] projectionIn,
                        String selection, String[] selectionArgs, String groupBy,
                        String having, String sortOrder, String limit) {

        // A null table list returns a null cursor instead of querying, so callers must handle
        // null.
        if (tables == null) {
            return null;
        }

        // Builds a second query string only to pass to logQuery, with the selection wrapped in
        // parentheses.
        if (strictMode && (selection != null) && (selection.length() > 0)) {
            logQuery(db, buildQueryString(projectionIn, "(" + selection + ")", groupBy, having, sortOrder,
                    limit));
        }

        String sql = buildQueryString(
                projectionIn, selection, groupBy, having, sortOrder, limit);

        // The SQL text is logged only when the tag is loggable at DEBUG.
        if (Log.isLoggable("SQLiteQueryBuilder", android.util.Log.DEBUG))
            LogUtils.d("SQLiteQueryBuilder", "Performing query: " + sql);
        // The edit table is taken from the tables string, for example "foo" for "foo, bar".
        return db.rawQueryWithFactory(
                cursorFactory, sql, selectionArgs,
                SQLiteDatabase.findEditTable(tables));
    }

    /**
     * Construct a SELECT statement suitable for use in a group of
     * SELECT statements that will be joined through UNION operators
     * in buildUnionQuery.
     *
     * @param projectionIn A list of which columns to return. Passing
     *    null will return all columns, which can be slower than
     *    specifying the set of columns
     * @param selection A filter declaring which rows to return,
     *   formatted as an SQL WHERE clause (excluding the WHERE
     *   itself). Passing null will return all rows for the given URL.
     * @param groupBy A filter declaring how to group rows, formatted
     *   as an SQL GROUP BY clause (excluding the GROUP BY itself).
     *   Passing null will cause the rows to not be grouped.
     * @param having A filter declare which row groups to include in
     *   the cursor, if row grouping is being used, formatted as an
     *   SQL HAVING clause (excluding the HAVING itself). Passing
     *   null will cause all row groups to be included, and is
     *   required when row grouping is not being used.
     * @param sortOrder How to order the rows, formatted as an SQL
     *   ORDER BY clause (excluding the ORDER BY itself). Passing null
     *   will use the default sort order, which may be unordered.
     * @param limit The limit clause, which applies to the select
     *   within the UNION.
     *
     * @return the resulting SQL SELECT statement
     */
    public String buildQueryString(
            String[] projectionIn, String selection, String groupBy,
            String having, String sortOrder, String limit) {
        // Column mapping happens before the WHERE text is assembled, so a rejected column throws
        // before any SQL exists.
        String[] projection = mapColumns(projectionIn);

        StringBuilder where = new StringBuilder();
        boolean hasBaseWhereClause = whereClause != null && whereClause.length() > 0;

        if (hasBaseWhereClause) {
            where.append(whereClause.toString());
            where.append(')');
        }

        // Tack on the user's selection, if present.
        if (selection != null && selection.length() > 0) {
            // " AND " appears only when both parts exist. Base "(a=1" with selection "b=2" gives
            // "(a=1) AND (b=2)".
            if (hasBaseWhereClause) {
                where.append(" AND ");
            }

            where.append('(');
            where.append(selection);
            where.append(')');
        }

        return buildQuery(
                distinct, tables, projection, where.toString(),
                groupBy, having, sortOrder, limit);
    }

    /**
     * @param unionQuery the single union query (a group of SELECT
     *                   statements) to execute.
     * @return the resulting SQL SELECT statement
     */
    public String buildUnionQuery(String[] unionQuery, String sortOrder, String limit) {
        StringBuilder query = new StringBuilder(128);
        if (unionQuery != null) {
            int queryCount = unionQuery.length;
            // The distinct flag chooses UNION, which drops duplicate rows, over UNION ALL.
            String unionOperator = distinct ? " UNION " : " UNION ALL ";

            // Subqueries are joined in array order. A null array yields only the ORDER BY and
            // LIMIT text.
            for (int i = 0; i < queryCount; i++) {
                if (i > 0) {
                    query.append(unionOperator);
                }
                query.append(unionQuery[i]);

            }
        }

        // ORDER BY and LIMIT apply to the whole union, and this limit is not checked against
        // limitPattern.
        appendClause(query, " ORDER BY ", sortOrder);
        appendClause(query, " LIMIT ", limit);

        return query.toString();
    }


    private void logQuery(SQLiteDatabase db, String sql) {
    }

    private String[] mapColumns(String[] projectionIn) {
        if (projectionIn != null && projectionIn.length > 0) {
            if (columnMap != null) {
                String[] projection = new String[projectionIn.length];
                int length = projectionIn.length;
                for (int i = 0; i < length; i++) {
                    String userColumn = projectionIn[i];
                    String column = columnMap.get(userColumn);
                    // A mapped name always replaces the requested name at the same index.
                    if (column != null) {
                        projection[i] = column;
                    } else {
                        // Unmapped columns pass only outside strict mode and only with " AS " or "
                        // as ". Anything else throws IllegalArgumentException.
                        if (!strictMode
                                && (userColumn.contains(" AS ") || userColumn.contains(" as "))) {
                            projection[i] = userColumn;
                        } else {
                            throw new IllegalArgumentException("Invalid column "
                                    + projectionIn[i]);
                        }
                    }
                }
                return projection;
            } else {
                return projectionIn;
            }
        } else {
            // With no projection but a map, every mapped value is selected.
            if (columnMap != null) {
                Set<Map.Entry<String, String>> entrySet = columnMap.entrySet();
                String[] projection = new String[entrySet.size()];
                Iterator<Map.Entry<String, String>> entryIter = entrySet.iterator();
                int i = 0;
                while (entryIter.hasNext()) {
                    Map.Entry<String, String> entry = entryIter.next();
                    // The _count key is skipped. The array is sized to the full entry set, so a
                    // skipped entry leaves a trailing null, and appendColumns drops it.
                    if (TextUtils.equals(entry.getKey(), BaseColumns._COUNT)) {
                        continue;
                    }
                    projection[i++] = entry.getValue();
                }
                return projection;
            } else {
                // Null here makes buildQuery select "*".
                return null;
            }
        }
    }
}
