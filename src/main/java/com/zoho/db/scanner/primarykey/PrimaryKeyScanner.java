package com.zoho.db.scanner.primarykey;

import com.zoho.database.model.PrimaryKey;
import com.zoho.db.scanner.Scanner;

/**
 * represents logic associated with a primary key level objects
 */
public interface PrimaryKeyScanner extends Scanner<PrimaryKey> {

}
