// Stand-in for the AdventNet persistence framework's SQL generator: SELECT of the query's columns from its tables,
// with the WHERE clause of a select query's criteria (values as literals; LIKE patterns use '*' and '?').
package com.adventnet.db.adapter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;

import java.util.Arrays;
import java.util.stream.Collectors;

public class SQLGenerator {

    public String getSQLForSelect(Query query) throws QueryConstructionException {
        if (query.getSelectColumns().isEmpty() || query.getTableList().isEmpty()) {
            throw new QueryConstructionException("A query needs select columns and tables");
        }
        Criteria criteria = query instanceof SelectQuery ? ((SelectQuery) query).getCriteria() : null;
        return "SELECT " + query.getSelectColumns().stream().map(SQLGenerator::selectColumn).collect(Collectors.joining(", "))
                + " FROM " + query.getTableList().stream().map(t -> t.getTableName() + " " + t.getTableAlias())
                        .collect(Collectors.joining(", "))
                + (criteria == null ? "" : " WHERE " + where(criteria));
    }

    private static String selectColumn(Column column) {
        String name = columnName(column);
        return column.getColumnAlias() == null ? name : name + " AS \"" + column.getColumnAlias() + "\"";
    }

    private static String columnName(Column column) {
        return column.getTableAlias() == null ? column.getColumnName() : column.getTableAlias() + "." + column.getColumnName();
    }

    private static String where(Criteria criteria) throws QueryConstructionException {
        String sql = criteria.getLeftCriteria() != null
                ? "(" + where(criteria.getLeftCriteria()) + criteria.getOperator() + where(criteria.getRightCriteria()) + ")"
                : condition(criteria);
        return criteria.isNegate() ? "NOT (" + sql + ")" : sql;
    }

    private static String condition(Criteria criteria) throws QueryConstructionException {
        boolean lower = !criteria.isCaseSensitive();
        String column = lower ? "LOWER(" + columnName(criteria.getColumn()) + ")" : columnName(criteria.getColumn());
        Object value = criteria.getValue();
        Object[] values = value instanceof Object[] ? (Object[]) value : new Object[] { value };
        String text = lower ? String.valueOf(value).toLowerCase() : String.valueOf(value);
        String escaped = text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        return column + switch (criteria.getComparator()) {
            case 0 -> " = " + literal(value, lower);
            case 1 -> " <> " + literal(value, lower);
            case 2 -> " LIKE " + literal(escaped.replace('*', '%').replace('?', '_'), false);
            case 3 -> " NOT LIKE " + literal(escaped.replace('*', '%').replace('?', '_'), false);
            case 4 -> " >= " + literal(value, lower);
            case 5 -> " > " + literal(value, lower);
            case 6 -> " <= " + literal(value, lower);
            case 7 -> " < " + literal(value, lower);
            case 8, 9 -> (criteria.getComparator() == 8 ? " IN (" : " NOT IN (")
                    + Arrays.stream(values).map(v -> literal(v, lower)).collect(Collectors.joining(", ")) + ")";
            case 10 -> " LIKE " + literal(escaped + "%", false);
            case 11 -> " LIKE " + literal("%" + escaped, false);
            case 12 -> " LIKE " + literal("%" + escaped + "%", false);
            case 13 -> " NOT LIKE " + literal("%" + escaped + "%", false);
            case 14, 15 -> (criteria.getComparator() == 14 ? " BETWEEN " : " NOT BETWEEN ") + literal(values[0], lower)
                    + " AND " + literal(values[1], lower);
            default -> throw new QueryConstructionException("Comparator " + criteria.getComparator() + " is not supported: " + criteria);
        };
    }

    private static String literal(Object value, boolean lower) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        String text = lower ? value.toString().toLowerCase() : value.toString();
        return "'" + text.replace("'", "''") + "'";
    }
}
