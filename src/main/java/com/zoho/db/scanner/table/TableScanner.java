package com.zoho.db.scanner.table;

import com.zoho.database.model.Table;
import com.zoho.db.scanner.Scanner;

/**
 * represents logic associated with a table level objects
 */
public interface TableScanner extends Scanner<Table> {

}
