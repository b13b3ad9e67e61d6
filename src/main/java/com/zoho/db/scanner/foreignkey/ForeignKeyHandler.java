/*
 * A DataHandler specialised for ForeignKey objects, with no extra methods.
 */
package com.zoho.db.scanner.foreignkey;

import com.zoho.database.model.ForeignKey;
import com.zoho.db.scanner.DataHandler;

public interface ForeignKeyHandler extends DataHandler<ForeignKey> {
}
