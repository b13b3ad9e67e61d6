// Stand-in for Zoho's connection pool (com.zoho.cp), which is not available: holds what the pool needs to
// open connections (url, user, password, drivername) and the ExceptionSorter named by exceptionsorterclassname.
package com.zoho.cp;

import java.util.Properties;

public class ConnectionCreator {

    String url;
    String user;
    String password;
    String driverName;
    ExceptionSorter exceptionSorter;

    public void initialize(Properties props) throws Exception {
        url = props.getProperty("url");
        user = props.getProperty("user");
        password = props.getProperty("password");
        driverName = props.getProperty("drivername");
        String sorterClassName = props.getProperty("exceptionsorterclassname");
        if (sorterClassName != null) {
            exceptionSorter = (ExceptionSorter) Thread.currentThread().getContextClassLoader()
                    .loadClass(sorterClassName).getDeclaredConstructor().newInstance();
        }
    }
}
