// Stand-in for the persistence framework's Row (com.adventnet, not available): the values of one row of a table.
// A table registered with MetaDataUtil gives the row its columns (1-based positions) and, for columns with
// unique-value generation, a new generated value; a row of an unregistered table takes its columns as they are set.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.internal.SequenceGeneratorRepository;

public class Row {
    private final String tableName;
    private final TableDefinition td;
    private final List<String> columns = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public Row(String tableName) {
        this.tableName = tableName;
        TableDefinition definition;
        try {
            definition = MetaDataUtil.getTableDefinitionByName(tableName);
        } catch (MetaDataException e) {
            definition = null;
        }
        this.td = definition;
        if (td != null) {
            for (ColumnDefinition cd : td.getColumnList()) {
                columns.add(cd.getColumnName());
                values.add(null);
                if (cd.getUniqueValueGeneration() != null) {
                    if (SequenceGeneratorRepository.get(cd.getUniqueValueGeneration().getGeneratorName()) == null) {
                        SequenceGeneratorRepository.initGeneratorValues(td);
                    }
                    values.set(values.size() - 1, SequenceGeneratorRepository.get(cd.getUniqueValueGeneration().getGeneratorName()).nextValue());
                }
            }
        }
    }

    public String getTableName() {
        return tableName;
    }

    public List<String> getColumns() {
        return Collections.unmodifiableList(columns);
    }

    public List<Object> getValues() {
        return Collections.unmodifiableList(values);
    }

    public Object get(int columnIndex) {
        return values.get(columnIndex - 1);
    }

    public Object get(String columnName) {
        int index = indexOf(columnName);
        return index < 0 ? null : values.get(index);
    }

    public void set(int columnIndex, Object value) {
        values.set(columnIndex - 1, value);
    }

    public void set(String columnName, Object value) {
        int index = indexOf(columnName);
        if (index >= 0) {
            values.set(index, value);
        } else if (td == null) {
            columns.add(columnName);
            values.add(value);
        } else {
            throw new IllegalArgumentException("Column [" + columnName + "] is not present in table [" + tableName + "]");
        }
    }

    public String getColumnType(int columnIndex) {
        return td == null ? null : td.getColumnList().get(columnIndex - 1).getDataType();
    }

    public int getSQLType(int columnIndex) {
        return td == null ? java.sql.Types.JAVA_OBJECT : td.getColumnList().get(columnIndex - 1).getSQLType();
    }

    public void validate() throws MetaDataException {
        for (int i = 1; td != null && i <= values.size(); i++) {
            MetaDataUtil.validate(values.get(i - 1), getColumnType(i));
        }
    }

    /** True when every value set in the given row equals this row's value of that column. */
    public boolean matches(Row condition) {
        for (int i = 0; i < condition.columns.size(); i++) {
            Object value = condition.values.get(i);
            if (value != null && !Objects.equals(value, get(condition.columns.get(i)))) {
                return false;
            }
        }
        return tableName.equalsIgnoreCase(condition.tableName);
    }

    private int indexOf(String columnName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return tableName + columns + values;
    }
}
