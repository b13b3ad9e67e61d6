/*
 * Presents several records side by side as one wide record, numbering their columns one after
 * another in the order the records were supplied. Every getter, by index or by name, first gets a
 * combined 1-based position from checkRange or getColumnIndex in the base class. It then walks the
 * records, subtracting each one's column count until the position falls inside one of them, and
 * forwards the call with that local position to that record. Nothing is cached, so each call walks
 * the records again. A position past the combined width ends in an IllegalStateException built by
 * the two helpers at the bottom.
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

/**
 * This is a very basic low paper cut implementation of a Flat Zipped Record
 */
public final class FlatZippedLiteRecord extends AbstractLiteRecord {

    /**
     * Sub-records in column order; the combined layout follows this order and each record's
     * current getColumnCount, so reordering the array moves every column.
     */
    private final Record[] records;

    /**
     * Not exposed outside ds package
     */
    FlatZippedLiteRecord(List<Meta> newMetas, List<String> newColumnNames, Record... records) {
        // The metas and names describe the combined layout, while the sub-records are reached only
        // by position, so the caller has to keep the names' order in step with the records' column
        // order.
        super(newMetas, newColumnNames);
        // The varargs array is stored as given, without a copy, so the caller's array and this
        // record share it.
        this.records = records;
    }

    /**
     * Example: with records of 3 and 2 columns, index 4 fails 4 <= 3 and becomes 1, then passes 1
     * <= 2, so the second record's column 1 is returned; index 6 becomes 3, then 1, leaves the
     * loop and reaches the throw.
     */
    @Override
    public Object getObject(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            // The test is <= because positions are 1-based, so a position equal to a record's
            // column count names that record's last column.
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getObject(newColumnIndex);
            }

            // Subtracting the width of the skipped record makes the position relative to the next
            // record.
            newColumnIndex -= record.getColumnCount();
        }

        // Reached only when the position is larger than the total column count of all records,
        // which includes the case of an empty array.
        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * The name is turned into a combined position first, so the sub-record is always queried by
     * position and its own column names never have to match the names of this record.
     */
    @Override
    public Object getObject(String columnName) {
        // No separate range check here; the walk starts from whatever position getColumnIndex
        // returns for the name.
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getObject(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        // The message carries the requested name, not the position that was left after the walk.
        throw shouldNotBeReachable(columnName);
    }

    /**
     * Same walk as getObject; converting the value to a primitive boolean, and what a null gives,
     * are left to the owning record.
     */
    @Override
    public boolean getBoolean(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getBoolean(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * The name resolves to a combined position, then the owning record's getBoolean is called with
     * the local position.
     */
    @Override
    public boolean getBoolean(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getBoolean(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * The owning record does any narrowing or parsing to short; this class only finds which record
     * holds the column.
     */
    @Override
    public short getShort(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getShort(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * Lookup by name ends in the same positional call on the sub-record as getShort(int).
     */
    @Override
    public short getShort(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getShort(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * With records of 2 and 4 columns, index 5 becomes 3 after the first record and reads column 3
     * of the second.
     */
    @Override
    public int getInt(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getInt(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getInt; the position comes from getColumnIndex instead of checkRange.
     */
    @Override
    public int getInt(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getInt(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * The owning record produces the long; no widening happens here.
     */
    @Override
    public long getLong(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getLong(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * The name is mapped to a combined position and the owning record is then read by position.
     */
    @Override
    public long getLong(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getLong(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * Forwards to the owning record's getFloat with the local position.
     */
    @Override
    public float getFloat(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getFloat(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getFloat, using the same subtraction walk.
     */
    @Override
    public float getFloat(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getFloat(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * Forwards to the owning record's getDouble; the result is returned unchanged.
     */
    @Override
    public double getDouble(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getDouble(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getDouble.
     */
    @Override
    public double getDouble(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getDouble(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * Boxed getters return the owning record's value as it is, so a null from the sub-record
     * reaches the caller as null.
     */
    @Override
    public Boolean getAsBoolean(int columnIndex) {

        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getAsBoolean(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * The position from getColumnIndex is walked the same way as a checked index.
     */
    @Override
    public Boolean getAsBoolean(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getAsBoolean(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * Boxed short, taken from whichever record owns the position.
     */
    @Override
    public Short getAsShort(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getAsShort(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getAsShort.
     */
    @Override
    public Short getAsShort(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getAsShort(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * Boxed int from the owning record; a null value passes straight through.
     */
    @Override
    public Integer getAsInt(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getAsInt(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getAsInt.
     */
    @Override
    public Integer getAsInt(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getAsInt(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * Boxed long from the owning record.
     */
    @Override
    public Long getAsLong(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getAsLong(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getAsLong.
     */
    @Override
    public Long getAsLong(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getAsLong(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * Boxed float from the owning record.
     */
    @Override
    public Float getAsFloat(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getAsFloat(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getAsFloat.
     */
    @Override
    public Float getAsFloat(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getAsFloat(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * Boxed double from the owning record.
     */
    @Override
    public Double getAsDouble(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getAsDouble(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getAsDouble.
     */
    @Override
    public Double getAsDouble(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getAsDouble(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * The BigDecimal instance comes straight from the owning record; any scale or rounding is that
     * record's.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getBigDecimal(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getBigDecimal.
     */
    @Override
    public BigDecimal getBigDecimal(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getBigDecimal(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * The string form of the value is produced by the owning record, not here.
     */
    @Override
    public String getString(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getString(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getString; the sub-record is still read by position.
     */
    @Override
    public String getString(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getString(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * The java.sql.Date comes from the owning record.
     */
    @Override
    public Date getDate(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getDate(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getDate.
     */
    @Override
    public Date getDate(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getDate(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * The java.sql.Time comes from the owning record.
     */
    @Override
    public Time getTime(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getTime(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getTime.
     */
    @Override
    public Time getTime(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getTime(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * The java.sql.Timestamp comes from the owning record.
     */
    @Override
    public Timestamp getTimestamp(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getTimestamp(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getTimestamp.
     */
    @Override
    public Timestamp getTimestamp(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getTimestamp(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * The LocalTime conversion is done by the owning record.
     */
    @Override
    public LocalTime getLocalTime(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getLocalTime(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getLocalTime.
     */
    @Override
    public LocalTime getLocalTime(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getLocalTime(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * The LocalDate conversion is done by the owning record.
     */
    @Override
    public LocalDate getLocalDate(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getLocalDate(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getLocalDate.
     */
    @Override
    public LocalDate getLocalDate(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getLocalDate(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * The LocalDateTime conversion is done by the owning record.
     */
    @Override
    public LocalDateTime getLocalDateTime(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getLocalDateTime(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getLocalDateTime.
     */
    @Override
    public LocalDateTime getLocalDateTime(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getLocalDateTime(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * The stream is returned exactly as the owning record gives it; it is not wrapped or reset
     * here.
     */
    @Override
    public InputStream getBlob(int columnIndex) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getBlob(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of getBlob.
     */
    @Override
    public InputStream getBlob(String columnName) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getBlob(newColumnIndex);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }

    /**
     * The requested type goes along with the local position, so the conversion to T happens in the
     * owning record.
     */
    @Override
    public <T> T getObject(int columnIndex, Class<T> type) {
        checkRange(columnIndex);
        int newColumnIndex = columnIndex;

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getObject(newColumnIndex, type);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnIndex);
    }

    /**
     * By-name form of the typed getObject; the name is not passed on, only the local position and
     * the type.
     */
    @Override
    public <T> T getObject(String columnName, Class<T> type) {
        int newColumnIndex = getColumnIndex(columnName);

        for (Record record : records) {
            if (newColumnIndex <= record.getColumnCount()) {
                return record.getObject(newColumnIndex, type);
            }

            newColumnIndex -= record.getColumnCount();
        }

        throw shouldNotBeReachable(columnName);
    }
    
    /**
     * Returns the exception rather than throwing it, so each getter can end with throw and the
     * compiler accepts that every path either returns or throws.
     */
    private static IllegalStateException shouldNotBeReachable(String columnName) {
        return new IllegalStateException("This location should not be reachable. Check for name [" + columnName + "]");
    }
    
    /**
     * Reports the combined index the caller passed in, not the local position left after the walk.
     */
    private static IllegalStateException shouldNotBeReachable(int columnIndex) {
        return new IllegalStateException("This location should not be reachable. Check for index [" + columnIndex + "]");
    }

}
