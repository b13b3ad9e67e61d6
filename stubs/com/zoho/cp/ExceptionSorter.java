// Stand-in for Zoho's connection pool (com.zoho.cp), which is not available: the interface a pool
// consults to judge whether a driver exception means the connection is broken.
package com.zoho.cp;

import java.sql.SQLException;

public interface ExceptionSorter {

    boolean isExceptionFatal(SQLException e);

    void checkAndSetFatality(SQLException e);
}
