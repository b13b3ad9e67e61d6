/*
 * A DataHandler specialised for PrimaryKey objects, with no extra methods.
 */
package com.zoho.db.scanner.primarykey;

import com.zoho.database.model.PrimaryKey;
import com.zoho.db.scanner.DataHandler;

public interface PrimaryKeyHandler extends DataHandler<PrimaryKey> {
}
