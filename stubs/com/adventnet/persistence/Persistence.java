// Stand-in for the persistence framework's Persistence bean (com.adventnet, not available): an in-memory store that
// keeps the rows added to it (with the ids their Rows generated), finds, updates and deletes them by Criteria
// (EQUAL, AND, OR and negation).
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;

public class Persistence {
    private final Map<String, List<Row>> tables = new HashMap<>();

    public DataObject constructDataObject() {
        return new DataObject();
    }

    public synchronized void add(DataObject data) {
        for (String tableName : data.getTableNames()) {
            data.getRows(tableName).forEachRemaining(rows(tableName)::add);
        }
    }

    /** The rows of the table that match the criteria (all of them for null criteria). */
    public synchronized DataObject get(String tableName, Criteria criteria) {
        DataObject data = new DataObject();
        rows(tableName).stream().filter(row -> matches(row, criteria)).forEach(data::addRow);
        return data;
    }

    public synchronized void delete(Criteria criteria) {
        rows(tableOf(criteria)).removeIf(row -> matches(row, criteria));
    }

    public synchronized void update(UpdateQuery query) throws MetaDataException {
        for (Row row : rows(query.getTableName())) {
            if (matches(row, query.getCriteria())) {
                for (Map.Entry<String, Object> column : query.getUpdateColumns().entrySet()) {
                    ColumnDefinition cd = new Column(query.getTableName(), column.getKey()).getDefinition();
                    Object value = column.getValue();
                    row.set(column.getKey(), cd != null && value instanceof String ? MetaDataUtil.convert((String) value, cd.getDataType()) : value);
                }
            }
        }
    }

    private List<Row> rows(String tableName) {
        return tables.computeIfAbsent(tableName.toLowerCase(), t -> new ArrayList<>());
    }

    private static String tableOf(Criteria criteria) {
        return criteria.getLeftCriteria() != null ? tableOf(criteria.getLeftCriteria()) : criteria.getColumn().getTableAlias();
    }

    private static boolean matches(Row row, Criteria criteria) {
        if (criteria == null) {
            return true;
        }
        boolean result;
        if (criteria.getLeftCriteria() != null) {
            boolean left = matches(row, criteria.getLeftCriteria());
            result = criteria.getOperator().trim().equals("AND") ? left && matches(row, criteria.getRightCriteria())
                    : left || matches(row, criteria.getRightCriteria());
        } else if (criteria.getComparator() == QueryConstants.EQUAL) {
            Column column = criteria.getColumn();
            result = Objects.equals(criteria.getValue(), column.getColumnName() != null ? row.get(column.getColumnName()) : row.get(column.getColumnIndex()));
        } else {
            throw new UnsupportedOperationException("Comparator " + criteria.getComparator() + " is not supported: " + criteria);
        }
        return result != criteria.isNegate();
    }
}
