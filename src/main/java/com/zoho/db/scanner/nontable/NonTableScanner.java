/*
 * A Scanner over NonTableObjects that adds nothing beyond the Scanner contract.
 */
package com.zoho.db.scanner.nontable;

import com.zoho.database.model.nontableobjects.NonTableObjects;
import com.zoho.db.scanner.Scanner;

public interface NonTableScanner extends Scanner<NonTableObjects> {

}
