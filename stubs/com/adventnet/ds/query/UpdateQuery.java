// Stand-in for the persistence framework's UpdateQuery (com.adventnet, not available): sets columns of the rows of a
// table that match a Criteria.
package com.adventnet.ds.query;

import java.util.Map;

public interface UpdateQuery {
    String getTableName();

    Criteria getCriteria();

    Map<String, Object> getUpdateColumns();

    void setCriteria(Criteria criteria);

    void setUpdateColumn(String columnName, Object value);
}
