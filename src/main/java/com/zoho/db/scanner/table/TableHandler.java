/*
 * A DataHandler specialised for Table objects, with no extra methods.
 */
package com.zoho.db.scanner.table;

import com.zoho.database.model.Table;
import com.zoho.db.scanner.DataHandler;

public interface TableHandler extends DataHandler<Table> {
}
