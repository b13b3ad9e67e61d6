/*
 * Presents another record under new metas and column names without touching its values. Each
 * positional getter passes the index unchanged to the wrapped record, so position n here reads the
 * wrapped record's column n. Any conversion, null handling or range check is whatever that record
 * does. The new metas and names go only to the parent class.
 */
package com.zoho.mickey.ds.internal.records.lite;

import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.Record;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;

public final class TransformedLiteRecord extends AbstractTransformedLiteRecord {

  /**
   * The record that supplies every value read through the getters below; the reference is held,
   * not copied.
   */
  private final Record record;

  /**
   * Package-private, so instances are built from within this package; newColumnNames relabels the
   * columns while record keeps their order and contents.
   */
  TransformedLiteRecord(List<Meta> metas, List<String> newColumnNames, Record record) {
    super(metas, newColumnNames);
    this.record = record;
  }

  @Override
  public Object getObject(int index) {
    return record.getObject(index);
  }

  @Override
  public boolean getBoolean(int index) {
    // Primitive getters return whatever the wrapped record gives for a null cell; no default is
    // chosen here.
    return record.getBoolean(index);
  }

  @Override
  public short getShort(int index) {
    return record.getShort(index);
  }

  @Override
  public int getInt(int index) {
    return record.getInt(index);
  }

  @Override
  public long getLong(int index) {
    return record.getLong(index);
  }

  @Override
  public float getFloat(int index) {
    return record.getFloat(index);
  }

  @Override
  public double getDouble(int index) {
    return record.getDouble(index);
  }

  @Override
  public Boolean getAsBoolean(int index) {
    return record.getAsBoolean(index);
  }

  @Override
  public Short getAsShort(int index) {
    return record.getAsShort(index);
  }

  @Override
  public Integer getAsInt(int index) {
    return record.getAsInt(index);
  }

  @Override
  public Long getAsLong(int index) {
    return record.getAsLong(index);
  }

  @Override
  public Float getAsFloat(int index) {
    return record.getAsFloat(index);
  }

  @Override
  public Double getAsDouble(int index) {
    return record.getAsDouble(index);
  }

  @Override
  public BigDecimal getBigDecimal(int index) {
    return record.getBigDecimal(index);
  }

  @Override
  public String getString(int index) {
    return record.getString(index);
  }

  @Override
  public Date getDate(int index) {
    return record.getDate(index);
  }

  @Override
  public Time getTime(int index) {
    return record.getTime(index);
  }

  @Override
  public Timestamp getTimestamp(int index) {
    return record.getTimestamp(index);
  }

  @Override
  public InputStream getBlob(int index) {
    return record.getBlob(index);
  }

  @Override
  public LocalTime getLocalTime(int index) {
    return record.getLocalTime(index);
  }

  @Override
  public LocalDate getLocalDate(int index) {
    return record.getLocalDate(index);
  }

  @Override
  public LocalDateTime getLocalDateTime(int index) {
    return record.getLocalDateTime(index);
  }

  @Override
  public <T> T getObject(int index, Class<T> type) {
    // The requested type is passed through, so the conversion is decided by the wrapped record,
    // not by the new metas.
    return record.getObject(index, type);
  }
}
