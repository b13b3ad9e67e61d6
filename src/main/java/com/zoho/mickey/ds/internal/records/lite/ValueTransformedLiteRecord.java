/*
 * Overlays one column of another record with a replacement value. Every getter first compares the
 * requested position with the replaced one. On a match it converts the stored value with
 * Utils.getValueAs to the getter's type; otherwise it forwards the same position to the wrapped
 * record. Primitive getters turn a null conversion result into false or 0, while boxed and object
 * getters return it as is.
 */
package com.zoho.mickey.ds.internal.records.lite;

import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.internal.Utils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;

public final class ValueTransformedLiteRecord extends AbstractTransformedLiteRecord {

  /**
   * Supplies every column except the replaced one; its own value at that position is never read by
   * the getters here.
   */
  private final Record record;
  /**
   * Compared with == against the caller's position as given, with no range check or translation,
   * so it must use the same numbering the callers use.
   */
  private final int newValueColumnIndex;
  /**
   * Public and not final: each getter reads it at call time, so assigning it later changes what
   * the replaced column returns from then on.
   */
  public Object newValue;

  public ValueTransformedLiteRecord(List<Meta> metas, List<String> columnNames, Record record,
                                    int newValueColumnIndex, Object newValueForTheIndex) {
    super(metas, columnNames);
    this.record = record;
    this.newValueColumnIndex = newValueColumnIndex;
    this.newValue = newValueForTheIndex;
  }

  @Override
  public Object getObject(int index) {
    // The raw stored object is returned here with no conversion, unlike the typed getters.
    return newValueColumnIndex == index ? newValue : record.getObject(index);
  }

  @Override
  public boolean getBoolean(int index) {
    if (newValueColumnIndex == index) {
      Boolean value = Utils.getValueAs(newValue, Boolean.class);
      // A null result becomes false. Example: with newValue null and newValueColumnIndex 2,
      // getBoolean(2) returns false while getAsBoolean(2) returns null.
      return value == null ? false : value;
    }
    return record.getBoolean(index);
  }

  @Override
  public short getShort(int index) {
    if (newValueColumnIndex == index) {
      Short value = Utils.getValueAs(newValue, Short.class);
      // Null maps to 0 here, as in the other numeric primitive getters below.
      return value == null ? 0 : value;
    }
    return record.getShort(index);
  }

  @Override
  public int getInt(int index) {
    if (newValueColumnIndex == index) {
      Integer value = Utils.getValueAs(newValue, Integer.class);
      return value == null ? 0 : value;
    }
    return record.getInt(index);
  }

  @Override
  public long getLong(int index) {
    if (newValueColumnIndex == index) {
      Long value = Utils.getValueAs(newValue, Long.class);
      return value == null ? 0 : value;
    }
    return record.getLong(index);
  }

  @Override
  public float getFloat(int index) {
    if (newValueColumnIndex == index) {
      Float value = Utils.getValueAs(newValue, Float.class);
      return value == null ? 0 : value;
    }
    return record.getFloat(index);
  }

  @Override
  public double getDouble(int index) {
    if (newValueColumnIndex == index) {
      Double value = Utils.getValueAs(newValue, Double.class);
      return value == null ? 0 : value;
    }
    return record.getDouble(index);
  }

  @Override
  public Boolean getAsBoolean(int index) {
    // Boxed getters keep null, so callers can tell a missing value from false or 0.
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, Boolean.class) : record.getAsBoolean(index);
  }

  @Override
  public Short getAsShort(int index) {
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, Short.class) : record.getAsShort(index);
  }

  @Override
  public Integer getAsInt(int index) {
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, Integer.class) : record.getAsInt(index);
  }

  @Override
  public Long getAsLong(int index) {
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, Long.class) : record.getAsLong(index);
  }

  @Override
  public Float getAsFloat(int index) {
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, Float.class) : record.getAsFloat(index);
  }

  @Override
  public Double getAsDouble(int index) {
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, Double.class) : record.getAsDouble(index);
  }

  @Override
  public BigDecimal getBigDecimal(int index) {
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, BigDecimal.class) : record.getBigDecimal(index);
  }

  @Override
  public String getString(int index) {
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, String.class) : record.getString(index);
  }

  @Override
  public Date getDate(int index) {
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, Date.class) : record.getDate(index);
  }

  @Override
  public Time getTime(int index) {
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, Time.class) : record.getTime(index);
  }

  @Override
  public Timestamp getTimestamp(int index) {
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, Timestamp.class) : record.getTimestamp(index);
  }

  @Override
  public LocalTime getLocalTime(int index) {
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, LocalTime.class) : record.getLocalTime(index);
  }

  @Override
  public LocalDate getLocalDate(int index) {
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, LocalDate.class) : record.getLocalDate(index);
  }

  @Override
  public LocalDateTime getLocalDateTime(int index) {
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, LocalDateTime.class) : record.getLocalDateTime(index);
  }

  @Override
  public InputStream getBlob(int index) {
    // For the replaced column the stream comes from converting newValue, not from the wrapped
    // record.
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, InputStream.class) : record.getBlob(index);
  }

  @Override
  public <T> T getObject(int index, Class<T> type) {
    // On a match the caller's type goes to Utils.getValueAs; otherwise the wrapped record does the
    // conversion.
    return newValueColumnIndex == index ? Utils.getValueAs(newValue, type) : record.getObject(index, type);
  }
}
