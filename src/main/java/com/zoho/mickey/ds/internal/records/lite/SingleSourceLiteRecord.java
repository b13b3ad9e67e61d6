/*
 * Serves column values from one shared value supplier: getAs hands it the column position, the
 * column name, the matching meta and the wanted type.
 */
package com.zoho.mickey.ds.internal.records.lite;

import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.internal.functions.RecordValueSupplier;
import com.zoho.mickey.ds.internal.records.SingleSourceRecord;

import java.util.List;

public final class SingleSourceLiteRecord extends AbstractLiteRecord implements SingleSourceRecord{

  private final RecordValueSupplier<?> valueSupplier;

  public SingleSourceLiteRecord(List<Meta> metas, List<String> columnNames, RecordValueSupplier<?> valueSupplier) {
    super(metas, columnNames);
    this.valueSupplier = valueSupplier;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getAs(int index, String column, Class<T> type) {
    // Positions are 1-based: index 1 reads metas element 0, and index 0 would fail on the list
    // lookup.
    return ((RecordValueSupplier<T>) valueSupplier).get(index, column, metas.get(index - 1), type);
  }
}
