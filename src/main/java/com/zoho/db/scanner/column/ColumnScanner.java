package com.zoho.db.scanner.column;

import com.zoho.database.model.Column;
import com.zoho.db.scanner.Scanner;

/**
 * represents logic associated with a column level objects
 */
public interface ColumnScanner extends Scanner<Column> {

}
