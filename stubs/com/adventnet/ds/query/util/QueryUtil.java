// Stand-in for the AdventNet persistence framework's com.adventnet.ds.query.util.QueryUtil.
package com.adventnet.ds.query.util;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Table;

import java.util.List;

public final class QueryUtil {

    private QueryUtil() {
    }

    /** Sets the data type and java.sql.Type of the criteria's columns that have none, from their column definitions */
    public static void setTypeForCriteria(Criteria criteria, List<Table> tables) {
        if (criteria.getLeftCriteria() != null) {
            setTypeForCriteria(criteria.getLeftCriteria(), tables);
            setTypeForCriteria(criteria.getRightCriteria(), tables);
            return;
        }
        Column column = criteria.getColumn();
        ColumnDefinition cd = column.getDataType() == null ? column.getDefinition() : null;
        if (cd != null) {
            column.setDataType(cd.getDataType());
            column.setType(cd.getSQLType());
        }
    }
}
