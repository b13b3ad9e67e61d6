/*
 * A DataHandler specialised for UniqueKey objects, with no extra methods.
 */
package com.zoho.db.scanner.uniquekey;

import com.zoho.database.model.UniqueKey;
import com.zoho.db.scanner.DataHandler;

public interface UniqueKeyHandler extends DataHandler<UniqueKey> {
}
