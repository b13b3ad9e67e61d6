/*
 * Builds a pooled DataSource from connection properties. A ConnectionCreator is initialized from
 * them and then handed to a ConnectionPool that is sized and timed from the same properties. The
 * pool is then exposed through a TxDataSource. Parsing and initialization errors propagate to the
 * caller.
 */
package com.zoho.postgres.scanner.ds;

import com.zoho.cp.ConnectionCreator;
import com.zoho.cp.ConnectionPool;
import com.zoho.cp.TxDataSource;

import java.util.Properties;

import javax.sql.DataSource;

public class DataSourceHandler {

    public  static DataSource createDataSource(Properties dbProps) throws Exception{
        DataSource ds = getDataSource(dbProps);
       return ds;
    }

    private static DataSource getDataSource(Properties props) throws Exception {
        ConnectionCreator creator = new ConnectionCreator();
        // The creator is initialized before the pool receives it.
        creator.initialize(props);


        ConnectionPool connPool = createConnectionPool(props, creator);
        DataSource ds = new TxDataSource(connPool);

        return ds;
    }
    private static ConnectionPool createConnectionPool(Properties props,ConnectionCreator creator) throws Exception{
        // Missing keys fall back to 30 and 1800. Values are trimmed before parsing, so " 45 "
        // parses as 45, while a non-numeric value throws NumberFormatException.
        int blockingTimeout = Integer.parseInt(props.getProperty("blockingtimeout", "30").trim());
        int idleTimeout = Integer.parseInt(props.getProperty("idletimeout", "1800").trim());

        // maxsize has no default, so if it is absent the toString call throws
        // NullPointerException. Tracing is on only when trace.connections equals true, ignoring
        // case.
        ConnectionPool connPool = new ConnectionPool(Integer.parseInt(props.get("maxsize").toString()), creator, blockingTimeout, idleTimeout, Boolean.parseBoolean(props.getProperty("trace.connections", "false")), props.getProperty("traceinfometadata"));
        return connPool;
    }
}
