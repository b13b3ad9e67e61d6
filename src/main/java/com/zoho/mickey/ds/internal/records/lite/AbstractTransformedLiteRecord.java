package com.zoho.mickey.ds.internal.records.lite;

import com.zoho.mickey.ds.Meta;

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
 * A sub part of {@link AbstractLiteRecord} designed as such that the
 * subclass do not store values. Anything that stores the values or information
 * for processing values such as {@link MetaTransformer},
 * {@link ValueTransformer}, {@link Meta}, etc. need to be stored for
 * processing.
 * 
 * 
 */
public abstract class AbstractTransformedLiteRecord extends AbstractLiteRecord {

	AbstractTransformedLiteRecord(final List<Meta> metas, final List<String> columnNames) {
		super(metas, columnNames);
	}

	/**
	 * Invokes {@link #getObject(int)} with the mapped index for the given
	 * {@code columnName}.
	 * 
	 * @param columnName
	 *            The name of the column for which its value of interest
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public Object getObject(final String columnName) {
		return getObject(getColumnIndex(columnName));
	}

	/**
	 * Invokes {@link #getBoolean(int)} with the mapped index for the given
	 * {@code columnName}.
	 * 
	 * @param columnName
	 *            The name of the column for which its value of interest
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public boolean getBoolean(final String columnName) {
		return getBoolean(getColumnIndex(columnName));
	}

	/**
	 * Invokes {@link #getShort(int)} with the mapped index for the given
	 * {@code columnName}.
	 * 
	 * @param columnName
	 *            The name of the column for which its value of interest
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public short getShort(final String columnName) {
		return getShort(getColumnIndex(columnName));
	}

	/**
	 * Invokes {@link #getInt(int)} with the mapped index for the given
	 * {@code columnName}.
	 * 
	 * @param columnName
	 *            The name of the column for which its value of interest
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public int getInt(final String columnName) {
		return getInt(getColumnIndex(columnName));
	}

	/**
	 * Invokes {@link #getLong(int)} with the mapped index for the given
	 * {@code columnName}.
	 * 
	 * @param columnName
	 *            The name of the column for which its value of interest
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public long getLong(final String columnName) {
		return getLong(getColumnIndex(columnName));
	}

	/**
	 * Invokes {@link #getFloat(int)} with the mapped index for the given
	 * {@code columnName}.
	 * 
	 * @param columnName
	 *            The name of the column for which its value of interest
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public float getFloat(final String columnName) {
		return getFloat(getColumnIndex(columnName));
	}

	/**
	 * Invokes {@link #getDouble(int)} with the mapped index for the given
	 * {@code columnName}.
	 * 
	 * @param columnName
	 *            The name of the column for which its value of interest
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public double getDouble(final String columnName) {
		return getDouble(getColumnIndex(columnName));
	}

	@Override
	public Boolean getAsBoolean(final String columnName) {
		return getAsBoolean(getColumnIndex(columnName));
	}

	@Override
	public Short getAsShort(final String columnName) {
		return getAsShort(getColumnIndex(columnName));
	}

	@Override
	public Integer getAsInt(final String columnName) {
		return getAsInt(getColumnIndex(columnName));
	}

	@Override
	public Long getAsLong(final String columnName) {
		return getAsLong(getColumnIndex(columnName));
	}

	@Override
	public Float getAsFloat(final String columnName) {
		return getAsFloat(getColumnIndex(columnName));
	}

	@Override
	public Double getAsDouble(final String columnName) {
		return getAsDouble(getColumnIndex(columnName));
	}

	@Override
	public BigDecimal getBigDecimal(final String columnName) {
		return getBigDecimal(getColumnIndex(columnName));
	}

	/**
	 * Invokes {@link #getString(int)} with the mapped index for the given
	 * {@code columnName}.
	 * 
	 * @param columnName
	 *            The name of the column for which its value of interest
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public String getString(final String columnName) {
		return getString(getColumnIndex(columnName));
	}

	/**
	 * Invokes {@link #getDate(int)} with the mapped index for the given
	 * {@code columnName}.
	 * 
	 * @param columnName
	 *            The name of the column for which its value of interest
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public Date getDate(final String columnName) {
		return getDate(getColumnIndex(columnName));
	}

	/**
	 * Invokes {@link #getTime(int)} with the mapped index for the given
	 * {@code columnName}.
	 * 
	 * @param columnName
	 *            The name of the column for which its value of interest
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public Time getTime(final String columnName) {
		return getTime(getColumnIndex(columnName));
	}

	/**
	 * Invokes {@link #getTimestamp(int)} with the mapped index for the given
	 * {@code columnName}.
	 * 
	 * @param columnName
	 *            The name of the column for which its value of interest
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public Timestamp getTimestamp(final String columnName) {
		return getTimestamp(getColumnIndex(columnName));
	}

	/**
	 * Invokes {@link #getLocalTime(int)} with the mapped index for the given
	 * {@code columnName}.
	 * 
	 * @param columnName
	 *            The name of the column for which its value of interest
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public LocalTime getLocalTime(final String columnName) {
		return getLocalTime(getColumnIndex(columnName));
	}

	/**
	 * Invokes {@link #getLocalDate(int)} with the mapped index for the given
	 * {@code columnName}.
	 * 
	 * @param columnName
	 *            The name of the column for which its value of interest
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public LocalDate getLocalDate(final String columnName) {
		return getLocalDate(getColumnIndex(columnName));
	}

	/**
	 * Invokes {@link #getLocalDateTime(int)} with the mapped index for the
	 * given {@code columnName}.
	 * 
	 * @param columnName
	 *            The name of the column for which its value of interest
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public LocalDateTime getLocalDateTime(final String columnName) {
		return getLocalDateTime(getColumnIndex(columnName));
	}

	/**
	 * Invokes {@link #getBlob(int)} with the mapped index for the given
	 * {@code columnName}.
	 * 
	 * @param columnName
	 *            The name of the column for which its value of interest
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public InputStream getBlob(final String columnName) {
		return getBlob(getColumnIndex(columnName));
	}

	/**
	 * Invokes {@link #getObject(int,Class)} with the mapped index for the given
	 * {@code columnName}.
	 * 
	 * @param columnName  The name of the column for which its value of interest
	 * @param type        Type the value of interest
	 * @param           <T> Type of value returned
	 * @return Returns the value of the column with the given {@code columnName}
	 * 
	 */
	@Override
	public <T> T getObject(final String columnName, final Class<T> type) {
		return getObject(getColumnIndex(columnName), type);
	}
}
