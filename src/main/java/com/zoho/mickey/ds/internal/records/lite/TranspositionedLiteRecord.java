/*
 * Presents another record with its columns in a different order. A position read here is
 * range-checked and translated through the new-to-old index pairs, and the translated position is
 * used on the wrapped record. A name read is resolved by the parent's getColumnIndex, and that
 * number goes to the wrapped record as it is. Every getter comes as an int/String pair that
 * differs only in which of the two index helpers it calls, so adding a getter means adding both.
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

public final class TranspositionedLiteRecord extends AbstractLiteRecord {

  /**
   * Source of every value; this class only changes which of its columns a position reaches.
   */
  private final Record record;
  /**
   * Pairs each position of this record with a position in the wrapped record; it is kept as given
   * and read on every positional call.
   */
  private final List<NewIndexVsOldIndex> newIndexVsOldIndexes;

  /**
   * Package-private, so only code in this package builds it; metas and columnNames go to the
   * parent, which the helpers below rely on for range checks and name lookups.
   */
  TranspositionedLiteRecord(List<Meta> metas, Record record, List<String> columnNames, List<NewIndexVsOldIndex> newIndexVsOldIndexes) {
    super(metas, columnNames);
    this.record = record;
    this.newIndexVsOldIndexes = newIndexVsOldIndexes;
  }

  /**
   * checkRange runs first, so a position outside this record fails before the pair list is
   * searched. Example: if the pairs map new position 1 to old position 3, getInt(1) ends in
   * record.getInt(3).
   */
  private int index(int index) {
    checkRange(index);
    return NewIndexVsOldIndex.originalIndex(newIndexVsOldIndexes, index);
  }

  /**
   * Returns the parent's lookup result directly; unlike index(int), no pair lookup and no
   * checkRange call happen on this path.
   */
  private int index(String column) {
    return getColumnIndex(column);
  }

  /**
   * Each positional getter is one call: translate with index(int), then read the same-named getter
   * on the wrapped record.
   */
  @Override
  public Object getObject(int index) {
    return record.getObject(index(index));
  }

  /**
   * Name-based getters go through index(String), so the number sent to the wrapped record is the
   * parent's column index for that name.
   */
  @Override
  public Object getObject(String column) {
    return record.getObject(index(column));
  }

  @Override
  public short getShort(int index) {
    return record.getShort(index(index));
  }

  @Override
  public short getShort(String column) {
    return record.getShort(index(column));
  }

  @Override
  public boolean getBoolean(int index) {
    // Null handling for primitives is left to the wrapped record's getBoolean; nothing here picks
    // a default.
    return record.getBoolean(index(index));
  }

  @Override
  public boolean getBoolean(String column) {
    return record.getBoolean(index(column));
  }

  @Override
  public int getInt(int index) {
    return record.getInt(index(index));
  }

  @Override
  public int getInt(String column) {
    return record.getInt(index(column));
  }

  @Override
  public long getLong(int index) {
    return record.getLong(index(index));
  }

  @Override
  public long getLong(String column) {
    return record.getLong(index(column));
  }

  @Override
  public float getFloat(int index) {
    return record.getFloat(index(index));
  }

  @Override
  public float getFloat(String column) {
    return record.getFloat(index(column));
  }

  @Override
  public double getDouble(int index) {
    return record.getDouble(index(index));
  }

  @Override
  public double getDouble(String column) {
    return record.getDouble(index(column));
  }

  @Override
  public Boolean getAsBoolean(int index) {
    return record.getAsBoolean(index(index));
  }

  @Override
  public Boolean getAsBoolean(String column) {
    return record.getAsBoolean(index(column));
  }

  @Override
  public Short getAsShort(int index) {
    return record.getAsShort(index(index));
  }

  @Override
  public Short getAsShort(String column) {
    return record.getAsShort(index(column));
  }

  @Override
  public Integer getAsInt(int index) {
    return record.getAsInt(index(index));
  }

  @Override
  public Integer getAsInt(String column) {
    return record.getAsInt(index(column));
  }

  @Override
  public Long getAsLong(int index) {
    return record.getAsLong(index(index));
  }

  @Override
  public Long getAsLong(String column) {
    return record.getAsLong(index(column));
  }

  @Override
  public Float getAsFloat(int index) {
    return record.getAsFloat(index(index));
  }

  @Override
  public Float getAsFloat(String column) {
    return record.getAsFloat(index(column));
  }

  @Override
  public Double getAsDouble(int index) {
    return record.getAsDouble(index(index));
  }

  @Override
  public Double getAsDouble(String column) {
    return record.getAsDouble(index(column));
  }

  @Override
  public BigDecimal getBigDecimal(int index) {
    return record.getBigDecimal(index(index));
  }

  @Override
  public BigDecimal getBigDecimal(String column) {
    return record.getBigDecimal(index(column));
  }

  @Override
  public String getString(int index) {
    return record.getString(index(index));
  }

  @Override
  public String getString(String column) {
    return record.getString(index(column));
  }

  @Override
  public Date getDate(int index) {
    return record.getDate(index(index));
  }

  @Override
  public Date getDate(String column) {
    return record.getDate(index(column));
  }

  @Override
  public Time getTime(int index) {
    return record.getTime(index(index));
  }

  @Override
  public Time getTime(String column) {
    return record.getTime(index(column));
  }

  @Override
  public Timestamp getTimestamp(int index) {
    return record.getTimestamp(index(index));
  }

  @Override
  public Timestamp getTimestamp(String column) {
    return record.getTimestamp(index(column));
  }

  @Override
  public LocalTime getLocalTime(int index) {
    return record.getLocalTime(index(index));
  }

  @Override
  public LocalTime getLocalTime(String column) {
    return record.getLocalTime(index(column));
  }

  @Override
  public LocalDate getLocalDate(int index) {
    return record.getLocalDate(index(index));
  }

  @Override
  public LocalDate getLocalDate(String column) {
    return record.getLocalDate(index(column));
  }

  @Override
  public LocalDateTime getLocalDateTime(int index) {
    return record.getLocalDateTime(index(index));
  }

  @Override
  public LocalDateTime getLocalDateTime(String column) {
    return record.getLocalDateTime(index(column));
  }

  /**
   * The stream comes straight from the wrapped record; this class neither opens nor closes it.
   */
  @Override
  public InputStream getBlob(int index) {
    return record.getBlob(index(index));
  }

  @Override
  public InputStream getBlob(String column) {
    return record.getBlob(index(column));
  }

  /**
   * The wanted type passes through untouched, so the conversion rules are those of the wrapped
   * record.
   */
  @Override
  public <T> T getObject(int index, Class<T> type) {
    return record.getObject(index(index), type);
  }

  @Override
  public <T> T getObject(String column, Class<T> type) {
    return record.getObject(index(column), type);
  }

}
