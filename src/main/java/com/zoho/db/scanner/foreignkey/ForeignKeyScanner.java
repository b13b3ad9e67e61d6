package com.zoho.db.scanner.foreignkey;

import com.zoho.database.model.ForeignKey;
import com.zoho.db.scanner.Scanner;

/**
 * represents logic associated with a foreign key level objects
 */
public interface ForeignKeyScanner extends Scanner<ForeignKey> {


}
