// Stand-in for the AdventNet persistence framework's com.adventnet.ds.query.util.QueryUtil.
package com.adventnet.ds.query.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Table;

import java.util.List;

public final class QueryUtil {

    private QueryUtil() {
    }

    public static void setTypeForCriteria(Criteria criteria, List<Table> tables) {
        // TODO after the shared Column lands
    }
}
