/*
 * Supplies every typed accessor of Record by routing it to one abstract method, getAs, which
 * receives both the column's position and its name. An implementation only has to write getAs and
 * the two column lookups. Index-based calls find the name with getColumnName and name-based calls
 * find the position with getColumnIndex, then both pass the requested Class to getAs. The
 * primitive getters go through the boxed getAs methods and turn a null into false or zero.
 */
package com.zoho.mickey.ds.internal.records;

import com.zoho.mickey.ds.Record;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

public interface SingleSourceRecord extends Record {

    /**
     * Passing Object.class asks getAs for the value without naming a narrower type.
     */
    @Override
    default Object getObject(int columnIndex) { return getObject(columnIndex, Object.class); }

    @Override
    default Object getObject(String columnName) { return getObject(columnName, Object.class); }

    /**
     * A null column reads as false, so false here cannot tell a null from a stored false.
     * getAsBoolean keeps that difference.
     */
    @Override
    default boolean getBoolean(int columnIndex) {
        var b = getAsBoolean(columnIndex);
        return b != null && b;
    }

    @Override
    default boolean getBoolean(String columnName) {
        var b = getAsBoolean(columnName);
        return b != null && b;
    }

    /**
     * Unboxes getAsShort and maps null to 0. A null column gives 0 here but null from
     * getAsShort(columnIndex).
     */
    @Override
    default short getShort(int columnIndex) {
        var s = getAsShort(columnIndex);
        return s == null ? 0 : s;
    }

    @Override
    default short getShort(String columnName) {
        var s = getAsShort(columnName);
        return s == null ? 0 : s;
    }

    /**
     * The same null-to-zero rule holds for the int, long, float and double getters below. A caller
     * that must tell null from 0 uses the matching getAs method instead.
     */
    @Override
    default int getInt(int columnIndex) {
        var s = getAsInt(columnIndex);
        return s == null ? 0 : s;
    }

    @Override
    default int getInt(String columnName) {
        var s = getAsInt(columnName);
        return s == null ? 0 : s;
    }

    @Override
    default long getLong(int columnIndex) {
        var s = getAsLong(columnIndex);
        return s == null ? 0 : s;
    }

    @Override
    default long getLong(String columnName) {
        var s = getAsLong(columnName);
        return s == null ? 0 : s;
    }

    @Override
    default float getFloat(int columnIndex) {
        var s = getAsFloat(columnIndex);
        return s == null ? 0 : s;
    }

    @Override
    default float getFloat(String columnName) {
        var s = getAsFloat(columnName);
        return s == null ? 0 : s;
    }

    @Override
    default double getDouble(int columnIndex) {
        var s = getAsDouble(columnIndex);
        return s == null ? 0 : s;
    }

    @Override
    default double getDouble(String columnName) {
        var s = getAsDouble(columnName);
        return s == null ? 0 : s;
    }

    /**
     * Each boxed and reference getter from here on is a one-line call to getObject with the
     * matching class. Conversion and null handling are therefore wholly up to getAs.
     */
    @Override
    default Short getAsShort(int columnIndex) { return getObject(columnIndex, Short.class); }

    @Override
    default Short getAsShort(String columnName) { return getObject(columnName, Short.class); }

    @Override
    default Boolean getAsBoolean(int columnIndex) { return getObject(columnIndex, Boolean.class); }

    @Override
    default Boolean getAsBoolean(String columnName) { return getObject(columnName, Boolean.class); }

    @Override
    default Integer getAsInt(int columnIndex) { return getObject(columnIndex, Integer.class); }

    @Override
    default Integer getAsInt(String columnName) { return getObject(columnName, Integer.class); }

    @Override
    default Long getAsLong(int columnIndex) { return getObject(columnIndex, Long.class); }

    @Override
    default Long getAsLong(String columnName) { return getObject(columnName, Long.class); }

    @Override
    default Float getAsFloat(int columnIndex) { return getObject(columnIndex, Float.class); }

    @Override
    default Float getAsFloat(String columnName) { return getObject(columnName, Float.class); }

    @Override
    default Double getAsDouble(int columnIndex) { return getObject(columnIndex, Double.class); }

    @Override
    default Double getAsDouble(String columnName) { return getObject(columnName, Double.class); }

    /**
     * BigDecimal, String and the date, time and stream types follow the same pattern with no null
     * mapping, so a null column returns null.
     */
    @Override
    default BigDecimal getBigDecimal(int columnIndex) { return getObject(columnIndex, BigDecimal.class); }

    @Override
    default BigDecimal getBigDecimal(String columnName) { return getObject(columnName, BigDecimal.class); }

    @Override
    default String getString(int columnIndex) { return getObject(columnIndex, String.class); }

    @Override
    default String getString(String columnName) { return getObject(columnName, String.class); }

    @Override
    default Date getDate(int columnIndex) { return getObject(columnIndex, Date.class); }

    @Override
    default Date getDate(String columnName) { return getObject(columnName, Date.class); }

    @Override
    default Time getTime(int columnIndex) { return getObject(columnIndex, Time.class); }

    @Override
    default Time getTime(String columnName) { return getObject(columnName, Time.class); }

    @Override
    default Timestamp getTimestamp(int columnIndex) { return getObject(columnIndex, Timestamp.class); }

    @Override
    default Timestamp getTimestamp(String columnName) { return getObject(columnName, Timestamp.class); }

    @Override
    default InputStream getBlob(int columnIndex) { return getObject(columnIndex, InputStream.class); }

    @Override
    default InputStream getBlob(String columnName) { return getObject(columnName, InputStream.class); }

    @Override
    default LocalTime getLocalTime(int columnIndex) { return getObject(columnIndex, LocalTime.class); }

    @Override
    default LocalTime getLocalTime(String columnName) { return getObject(columnName, LocalTime.class); }

    @Override
    default LocalDate getLocalDate(int columnIndex) { return getObject(columnIndex, LocalDate.class); }

    @Override
    default LocalDate getLocalDate(String columnName) { return getObject(columnName, LocalDate.class); }

    @Override
    default LocalDateTime getLocalDateTime(int columnIndex) { return getObject(columnIndex, LocalDateTime.class); }

    @Override
    default LocalDateTime getLocalDateTime(String columnName) { return getObject(columnName, LocalDateTime.class); }

    /**
     * Looks up the name from the position before calling getAs, so each index-based read also
     * costs a getColumnName lookup.
     */
    @Override
    default <T> T getObject(int columnIndex, Class<T> clazz) { return getAs(columnIndex,getColumnName(columnIndex),clazz); }

    <T> T getAs(int columnIndex, String columnName, Class<T> clazz);

    /**
     * Looks up the position from the name, so getAs gets both forms of the column whichever one
     * the caller used.
     */
    @Override
    default <T> T getObject(String columnName, Class<T> clazz) { return getAs(getColumnIndex(columnName),columnName,clazz); }
}
