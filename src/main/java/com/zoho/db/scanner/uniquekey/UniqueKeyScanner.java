package com.zoho.db.scanner.uniquekey;

import com.zoho.database.model.UniqueKey;
import com.zoho.db.scanner.Scanner;

/**
 * represents logic associated with a unique key level objects
 */
public interface UniqueKeyScanner extends Scanner<UniqueKey> {

}
