// Stand-in for the persistence framework's UpdateQueryImpl (com.adventnet, not available).
package com.adventnet.ds.query;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
public class UpdateQueryImpl implements UpdateQuery {
    private final String tableName;
    @Setter
    private Criteria criteria;
    private final Map<String, Object> updateColumns = new LinkedHashMap<>();

    public UpdateQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void setUpdateColumn(String columnName, Object value) {
        updateColumns.put(columnName, value);
    }
}
