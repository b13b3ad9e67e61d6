/*
 * Static helpers behind a JDBC-backed record layer. They bind statement parameters, read
 * result-set metadata and row values into unmodifiable lists, convert values between JDBC,
 * java.time, string and stream forms, and compare or hash values by content. Other helpers
 * validate arguments by throwing IllegalArgumentException or IllegalStateException, and walk
 * nested collections and iterators. The usual read path is getMetas and getColumnNames once per
 * result set, then getValues for each row, with each value passed through the matching SqlRegister
 * suppliers. Stream values are shared by many callers, so every method that reads one rewinds it
 * with resetAndGet before and after, letting the same stream be compared, hashed or printed again.
 */
package com.zoho.mickey.ds.internal;

import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Index;
import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordComparator;
import com.zoho.mickey.ds.ResultSetValueSupplier;
import com.zoho.mickey.ds.ValueSupplier;
import com.zoho.mickey.exception.UncheckedSQLException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.collections4.iterators.LazyIteratorChain;
import org.apache.commons.collections4.iterators.ReverseListIterator;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Lombok makes the class final and gives it a private constructor, so it is never instantiated and
 * every member is reached statically.
 */
@UtilityClass
public class Utils {
	
	public static final String POSTGRES = "postgres";
	public static final String MYSQL = "mysql";
	public static final String MSSQL = "mssql";
	
	public static final String META_HEADER = "meta";
	public static final String DATATYPE_HEADER = "datatype";

	public static final String TYPE_HEADER = "type";

	public static final String FORMAT_HEADER = "format";

	public static final String KEY_HEADER = "keys";

	public static final String VALUE_HEADER = "values";
	
	/**
	 * The logger is looked up on each call rather than held in a field; the JDK returns the same
	 * named logger each time.
	 */
	private static Logger logger() {
		return Logger.getLogger(Utils.class.getName());
	}

	/**
	 * Binds values to parameters in array order and returns the same statement for chaining. The
	 * first value goes to parameter 1, so a call with (10, "x") runs setInt(1, 10) and then
	 * setObject(2, "x").
	 */
	public static PreparedStatement setPreparedStatement(PreparedStatement preparedStatement, Object... values) throws SQLException {
		int i = 0;
		while(i < values.length) {
			Object value = values[i];
			// Incrementing before binding turns the 0-based array position into the 1-based JDBC
			// parameter index.
			++i;
			if(value instanceof Integer) {
				preparedStatement.setInt(i, (Integer)value);
			} else if(value instanceof Float) {
				preparedStatement.setFloat(i, (Float)value);
			} else if(value instanceof Long) {
				preparedStatement.setLong(i, (Long)value);
			} else if(value instanceof Boolean) {
				preparedStatement.setBoolean(i, (Boolean)value);
			} else if(value instanceof Double) {
				preparedStatement.setDouble(i, (Double)value);
			} else if(value instanceof Date) {
				preparedStatement.setDate(i, (Date)value);
			} else if(value instanceof Time) {
				preparedStatement.setTime(i, (Time)value);
			} else if(value instanceof Timestamp) {
				preparedStatement.setTimestamp(i, (Timestamp)value);
			} else if(value instanceof InputStream) {
				preparedStatement.setBinaryStream(i, (InputStream)value);
			} else {
				// Strings, BigDecimal, null and any other unlisted type fall through to setObject,
				// which leaves the mapping to the driver.
				preparedStatement.setObject(i, value);
			}
		}
		return preparedStatement;
	}

	/**
	 * Runs the value through every register whose matcher accepts the column's Meta, in the set's
	 * iteration order. Each supplier receives the previous supplier's output, so with two matching
	 * registers A then B the result is B(A(raw)). If none match, the raw value comes back
	 * unchanged.
	 */
	public static Object getValueAs(Object value, Meta meta, int columnIndex, String columnName, Set<SqlRegister> valueSuppliers) {
		for(SqlRegister register : valueSuppliers) {
			if(register.matcher().test(meta)) {
				@SuppressWarnings("unchecked")
				ValueSupplier<Object, Object> valueSupplier = (ValueSupplier<Object, Object>)register.valueSupplier();
				value = valueSupplier.get(columnIndex, columnName, meta, value);
			}
		}
		return value;
	}
	
	/**
	 * First applies the register chain, then coerces the result to the requested class with the
	 * plain getValueAs.
	 */
	public static <T> T getValueAs(Object value, Meta meta, int columnIndex, String columnName, Set<SqlRegister> valueSuppliers, Class<T> clazz) {
		value = getValueAs(value, meta, columnIndex, columnName, valueSuppliers);
		return getValueAs(value, clazz);
	}

	/**
	 * Converts a value to clazz. A null value stays null, and a value already of that type is
	 * returned as it is, with a stream rewound first. Otherwise only the specific source-to-target
	 * pairs below are handled; any other pair ends in IllegalArgumentException.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getValueAs(Object value, Class<T> clazz) {
		if(value == null) {
			return null;
		} else if(clazz.isInstance(value)) {
			if(value instanceof InputStream) { // streams are rewound before being handed out
				return (T) resetAndGet((InputStream)value);
			}
			return (T)value;
		} else if(clazz.equals(String.class)) {
			return (T) value.toString();
		} else if(Number.class.isAssignableFrom(clazz) && value instanceof Number) {
			return Numbers.convertValue((Number)value, clazz);
		} else if(clazz.equals(Date.class)) {
			if(value instanceof java.sql.Timestamp) {
				return (T) new java.sql.Date(((java.sql.Timestamp)value).getTime());
			} else if(value instanceof LocalDate) {
				return (T) java.sql.Date.valueOf((LocalDate) value);
			} 
		} if(clazz.equals(Time.class)) {
			if(value instanceof java.sql.Timestamp) {
				return (T) Time.valueOf(((java.sql.Timestamp)value).toLocalDateTime().toLocalTime());
			} else if(value instanceof LocalTime) {
				return (T) Time.valueOf((LocalTime) value);
			}
		} if(clazz.equals(Timestamp.class)) {
			if(value instanceof LocalDateTime) {
				return (T) Timestamp.valueOf((LocalDateTime) value);
			} 
		} if(clazz.equals(LocalDate.class)) {
			if(value instanceof java.sql.Timestamp) {
				return (T) ((java.sql.Timestamp)value).toLocalDateTime().toLocalDate();
			} else if(value instanceof java.sql.Date) {
				return (T) ((java.sql.Date)value).toLocalDate();
			} 
		} if(clazz.equals(LocalTime.class)) {
			if(value instanceof java.sql.Timestamp) {
				return (T) ((java.sql.Timestamp)value).toLocalDateTime().toLocalTime();
			} else if(value instanceof java.sql.Time) {
				return (T) ((java.sql.Time)value).toLocalTime();
			}
		} if(clazz.equals(LocalDateTime.class)) {
			if(value instanceof java.sql.Timestamp) {
				return (T) ((java.sql.Timestamp)value).toLocalDateTime();
			} 
		} if((clazz.equals(InputStream.class) || clazz.equals(ByteArrayInputStream.class)) && value instanceof byte[]) {
			return (T) new ByteArrayInputStream((byte[]) value);
		} if(Hacks.isProtobufPresent() && clazz.equals(com.google.protobuf.Timestamp.class)) {
			if(value instanceof java.sql.Timestamp) {
				Instant instant = ((java.sql.Timestamp) value).toInstant();
				return (T) com.google.protobuf.Timestamp.newBuilder().setSeconds(instant.getEpochSecond()).setNanos(instant.getNano()).build();
			}
		}
		// Reached by every unsupported pair, including a supported target whose source type
		// matched none of its branches.
		throw new IllegalArgumentException("Cannot convert value which is of type " + value.getClass().getName() + " to " + clazz + ". Use Record.transform or Transformers.");
	}

	/**
	 * Returns the column value through the record's own typed lookup, so comparators can use
	 * compareTo without casting.
	 */
	public static Comparable<Object> getValueAsComparable(Record record, int columnIndex) {
		return record.getObject(columnIndex, Comparable.class);
	}
	
	public static Comparable<Object> getValueAsComparable(Record record, String columnName) {
		return record.getObject(columnName, Comparable.class);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T get(Record record, int columnIndex) {
		return (T) record.getObject(columnIndex);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T get(Record record, String columnName) {
		return (T) record.getObject(columnName);
	}

	/**
	 * Reads one row of count columns. Each raw getObject value goes through the register chain for
	 * its column's Meta and name, and the row comes back as an unmodifiable list. metas and
	 * columnNames must hold at least count entries, indexed from 0.
	 */
	public static List<Object> getValues(int count, ResultSet rs, List<Meta> metas, List<String> columnNames, Set<SqlRegister> valueSuppliers) {
		try {
			List<Object> values = new ArrayList<>(count);
			int i = 0;
			while(i < count) {
				String columnName = columnNames.get(i);
				Meta meta = metas.get(i);
				// i is 0-based for the metas and columnNames lists before this step and 1-based
				// for the JDBC column afterwards. With count 2, list entries 0 and 1 pair with
				// columns 1 and 2.
				++i;
				Object value = rs.getObject(i);
				value = getValueAs(value, meta, i, columnName, valueSuppliers);
				values.add(value);
			}
			// The row is wrapped as unmodifiable so callers cannot change it after reading.
			return Collections.unmodifiableList(values);
		} catch (SQLException exc) {
			throw new UncheckedSQLException(exc);
		}
	}
	
	/**
	 * Same as the register-chain version, except the raw value comes from resultSetValueSupplier
	 * instead of rs.getObject, so a caller can pick the JDBC getter for each column.
	 */
	public static List<Object> getValues(int count, ResultSet rs, List<Meta> metas, List<String> columnNames, Set<SqlRegister> valueSuppliers, ResultSetValueSupplier<?> resultSetValueSupplier) {
		try {
			List<Object> values = new ArrayList<>(count);
			int i = 0;
			while(i < count) {
				String columnName = columnNames.get(i);
				Meta meta = metas.get(i);
				++i;
				// The supplier gets the 1-based column index together with its name and Meta.
				Object value = resultSetValueSupplier.get(i, columnName, meta, rs);
				value = getValueAs(value, meta, i, columnName, valueSuppliers);
				values.add(value);
			}
			return Collections.unmodifiableList(values);
		} catch (SQLException exc) {
			throw new UncheckedSQLException(exc);
		}
	}

	/**
	 * Reads raw driver values with no conversion, for columns 1 to count.
	 */
	public static List<Object> getValues(int count, ResultSet rs) {
		try {
			List<Object> values = new ArrayList<>(count);
			for(int i = 1; i <= count; ++i) {
				values.add(rs.getObject(i));
			}
			return Collections.unmodifiableList(values);
		} catch (SQLException exc) {
			throw new UncheckedSQLException(exc);
		}
	}

	/**
	 * Values come only from the supplier, with no register chain applied afterwards.
	 */
	public static List<Object> getValues(int count, ResultSet rs, List<Meta> metas, List<String> columnNames, ResultSetValueSupplier<?> resultSetValueSupplier) {
		try {
			List<Object> values = new ArrayList<>(count);
			int i = 0;
			while(i < count) {
				String columnName = columnNames.get(i);
				Meta meta = metas.get(i);
				++i;
				Object value = resultSetValueSupplier.get(i, columnName, meta, rs);
				values.add(value);
			}
			return Collections.unmodifiableList(values);
		} catch (SQLException exc) {
			throw new UncheckedSQLException(exc);
		}
	}

	/**
	 * Uses getColumnLabel, so an SQL alias such as "SELECT id AS key" yields "key" rather than the
	 * underlying column name.
	 */
	public static List<String> getColumnNames(int count, ResultSet rs) {
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			List<String> columnNames = new ArrayList<>(count);
			for(int i = 1; i <= count; ++i) {
				columnNames.add(rsmd.getColumnLabel(i));
			}
			return Collections.unmodifiableList(columnNames);
		} catch (SQLException exc) {
			throw new UncheckedSQLException(exc);
		}
	}
	
	/**
	 * Merges explicit indexes and indexes resolved from names into one ascending array. size must
	 * equal columnIndexes.length plus columnNames.length. A larger size leaves zeros that sort to
	 * the front; a smaller one overflows the array. With 3 columns, indexes [3, 1] and a name at
	 * column 2, the result is [1, 2, 3]. Duplicates are kept.
	 */
	public static int[] sortedNewColumnIndexes(Record record, int size, int[] columnIndexes, String[] columnNames) {
		int maxSize = record.getColumnCount();
		int[] newColumnIndexes = new int[size];
		int newIndex = 0;
		for(int index : columnIndexes) {
			// Only the upper bound is checked here; an index above getColumnCount is rejected with
			// the column count in the message.
			if(maxSize < index) {
				throw new IllegalArgumentException("The given index [" + index + "] exceeds the total number of columns [" + maxSize + "] present");
			}
			newColumnIndexes[newIndex++] = index;
		}
		for(String columnName : columnNames) {
			newColumnIndexes[newIndex++] = record.getColumnIndex(columnName);
		}
		// Sorting gives callers a column order that does not depend on the order the arguments
		// were given in.
		Arrays.sort(newColumnIndexes);
		return newColumnIndexes;
	}
	
	//Record# index starts with 1 not 0
	public static int columnIndexInList(List<String> columnNames, String columnName) {
        // An exact, case-sensitive match wins. The result is a 0-based list position and -1 when
        // absent. With ["Id", "id"], "id" returns 1 even though "Id" comes first.
        int pos = columnNames.indexOf(columnName);
        if (pos >= 0) { // Found without ignoring case. Return the index
            return pos;
        } else { // Not found. Now try ignore case.
        	// Only when no exact match exists does the case-insensitive search through
        	// Strings.indexOfIgnoreCase run.
        	pos = Strings.indexOfIgnoreCase(columnNames, columnName);
        	if (pos >= 0) { // Now its fine
        		return pos;
			} else { // Even now its not found.
				return -1;
			}
        }
    }
    
    /**
     * Same lookup as columnIndexInList, but a miss throws IllegalArgumentException listing the
     * available columns instead of returning -1.
     */
    public static int validateAndGetColumnIndexInList(List<String> columnNames, String columnName) {
    	int pos = columnIndexInList(columnNames, columnName);
		if (pos == -1) { // Even now its not found.
    		throw new IllegalArgumentException("Specified column [" + columnName + "] was not found in available columns " + columnNames);
    	}
    	return pos;
	}

	/**
	 * These validators return their argument so a call can sit inline; a null triggers a
	 * NullPointerException carrying the given message.
	 */
	public static Record validateZipped(Record newRecord) {
		return Objects.requireNonNull(newRecord, "Returned zipped record cannot be null");
	}
	
	public static Record validateJoined(Record newRecord) {
		return Objects.requireNonNull(newRecord, "Returned joined record cannot be null");
	}
	
	public static String validate(String newColumnName) {
		return (String) Objects.requireNonNull(newColumnName, "Generated new column name cannot be null");
	}
	
	public static String validateContainer(String container) {
		return (String) Objects.requireNonNull(container, "Generated table or container name cannot be null");
	}
	
	public static Meta validate(Meta newMeta) {
		return Objects.requireNonNull(newMeta, "Generated new meta cannot be null");
	}
	
	/**
	 * Accepts 1-based indexes from 1 to count inclusive. With count 3, 0 and -1 fail the first
	 * test, 4 fails the second, and 3 passes.
	 */
	public static void validateRange(int columnIndex, int count) {
		if(columnIndex <= 0) {
			throw new IllegalArgumentException("Cant provide 0 or negative as column index. Provide column index from 1 to " + count);
		} else if(count < columnIndex) {
			throw new IllegalArgumentException("Number of columns present is " + count + " but provided values is " + columnIndex + " greater");
		}
	}
	
	/**
	 * Each closeable is closed on its own, so one failure does not stop the rest.
	 */
	public static void close(AutoCloseable... closeables) {
		for(AutoCloseable closeable : closeables) {
			close(closeable);
		}
	}
	
	public static void close(Iterable<? extends AutoCloseable> closeables) {
		for(AutoCloseable closeable : closeables) {
			close(closeable);
		}
	}
	
	/**
	 * Nulls are skipped. Any Throwable from close, including errors, is logged at WARNING and
	 * swallowed, so cleanup never throws to the caller.
	 */
	public static void close(AutoCloseable closeable) {
		if(closeable != null) {
			try {
				closeable.close();
			} catch (Throwable t) {
				logger().log(Level.WARNING, t.getMessage(), t);
			}
		}
	}
	
	/**
	 * Compares position by position using the scalar valueEquals and stops at the first mismatch.
	 * Only values1.size() positions are read, so callers must pass lists of the same length.
	 */
	public static boolean valueEquals(List<Object> values1, List<Object> values2) {
		int size = values1.size();
		for(int i = 0; i < size; ++i) {
			Object v1 = values1.get(i);
			Object v2 = values2.get(i);
			if(!valueEquals(v1, v2)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Produces a hash that agrees with valueEquals: streams hash by their full byte content and
	 * BigDecimals by their stripped value. Everything else uses Objects.hashCode, which gives 0
	 * for null.
	 */
	public static int valueHashCode(Object value) {
		if(value instanceof InputStream) {
			InputStream is = (InputStream)value;
			try {
				// The stream is rewound before reading so the hash covers all of its content, not
				// just what is left after an earlier read.
				resetAndGet(is);
				byte[] byteArray = IOUtils.toByteArray((InputStream)value);
				return Arrays.hashCode(byteArray);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} finally {
				// Rewinding again in finally leaves the stream readable by the next caller, even
				// when the read fails.
				resetAndGet(is);
			}
		} else if(value instanceof BigDecimal) { // BigDecimal.equals/hashCode depend on the scale
			value = ((BigDecimal) value).stripTrailingZeros(); // hash consistent with compareTo based equality
			return value.hashCode();
		}
		return Objects.hashCode(value);
	}
	
	/**
	 * Treats two streams as equal when their bytes are equal, and two values of the same
	 * Comparable class as equal when compareTo returns 0, so BigDecimal 2.50 and 2.5 match. Values
	 * of different classes, such as Integer 1 and Long 1, go to Objects.deepEquals and do not
	 * match.
	 */
	public static boolean valueEquals(Object value1, Object value2) {
		if(value1 == value2) {
			return true;
		} else if(value1 == null) {
			return false;
		} else if(value2 == null) {
			return false;
		} else if(value1 instanceof InputStream && value2 instanceof InputStream) {
			InputStream is1 = (InputStream) value1;
			InputStream is2 = (InputStream) value2;
			resetAndGet(is1);
			resetAndGet(is2);
			boolean check;
			try {
				check = IOUtils.contentEquals(is1, is2);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			resetAndGet(is1);
			resetAndGet(is2);
			return check;
		} else if(value1.getClass().equals(value2.getClass())) {
			if(value1 instanceof Comparable) {
				return ((Comparable)value1).compareTo(value2) == 0;
			}
		}
		// deepEquals also compares arrays by content, so two byte[] with the same bytes are equal.
		return Objects.deepEquals(value1, value2);
	}
	
	/**
	 * Parses a column's text form back into a typed value, picking the Java type from the database
	 * type name. A null value stays null, an empty type name returns the text unchanged, and a
	 * name not listed below also returns the text. Numeric parse failures throw
	 * NumberFormatException.
	 */
	public static Object valueFromSQLType(String dataType, final int type, String value) {
		if(value == null) {
			return null;
		} else if(StringUtils.isEmpty(dataType)) {
			return value;
		}
		dataType = dataType.toLowerCase(Locale.ENGLISH); // For switch case to work, everthing must be lowercase so as to match.
		// Some type names are ambiguous; the JDBC type decides for them
		if(type == Types.BIT) {
			// When the JDBC type is BIT, "tinyint" is read as a Boolean instead of the Short it
			// would become in the switch.
			if(dataType.equals("tinyint")) {
				return asBoolean(value);
			}
		} else if(type == Types.REAL) {
			// When the JDBC type is REAL, "float" and "real" become Float; without this check the
			// switch would turn them into Double.
			if(dataType.equals("float") || dataType.equals("real")) {
				return Float.valueOf(value);
			}
		}
		switch(dataType) {
			case ("bytea"):
			case ("binary"):
			case ("varbinary"):
			case ("long varbinary"):
			case ("mediumblob"):
			case ("longblob"):
			case ("blob"):
			case ("tinyblob"): {
				// Binary types are stored as Base64 text, decoded here into a resettable
				// ByteArrayInputStream.
				return new ByteArrayInputStream(Base64.getDecoder().decode(value));
			}
			case ("int8"):
			case ("oid"):
			case ("bigint"): {
				return Long.valueOf(value);
			}

			case ("int2"):
			case ("smallint"):
			case ("tinyint"): {
				return Short.valueOf(value);
			}

			case ("int4"):
			case ("int"):
			case ("integer"):
			case ("mediumint"): {
				return Integer.valueOf(value);
			}

			case ("bit"):
			case ("bool"):
			case ("tinyint(1)"): {
				// "1" means true; any other text goes to Boolean.valueOf, so "TRUE" is true and
				// "0" or "yes" are false.
				return (value.equals("1")? true : Boolean.valueOf(value));
			}

			case("float8"):
			case("float"):
			case("double"):
			case("double precision"):
			case("real"): {
				return Double.valueOf(value);
			}
			case("float4"): {
				return Float.valueOf(value);
			}
			
			case("decfloat"):
			case("smallmoney"):
			case("money"):
			case ("numeric"):
			case ("decimal"): {
				return new BigDecimal(value);
			}

			
			case ("datetime"):
			case ("timestamp"):
			case ("smalldatetime"):
			case ("datetime2"): {
				return Timestamp.valueOf(value);
			}
				
			case("timestamptz"):{
				return value.indexOf('T') > 0 ? OffsetDateTime.parse(value) : Timestamp.valueOf(value); // ISO offset text, or the writers' Timestamp.toString()
			}

			case("year"):
			case ("date"): {
				return Date.valueOf(value);
			}

			
			case ("time"): {
				return Time.valueOf(value);
			}
		}
		// Reached by any type name that is not listed, so unknown types keep their text form.
		return value;
	}

	/**
	 * Same rule as the bit case: "1" or any casing of "true" gives TRUE, and anything else gives
	 * FALSE.
	 */
	private static Boolean asBoolean(String value) {
		return value.equals("1")? Boolean.TRUE : Boolean.valueOf(value);
	}
	
	/**
	 * Returns a Runnable that does nothing, for callers that need a callback but have no action.
	 */
	public static Runnable noop() {
		return () -> {
			
		};
	}

	/**
	 * Returns the first position whose element equals value, ignoring case, or -1. A null value
	 * instead finds the first null element through commons-lang3.
	 */
	public static int indexOfIgnoreCase(String[] values, String value) {
		if(value == null) {
			return org.apache.commons.lang3.ArrayUtils.indexOf(values, null);
		}
		int size = values.length;
		for(int i = 0; i < size; ++i) {
			if(value.equalsIgnoreCase(values[i])) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Only streams that support mark are rewound; others come back as they are. A failed reset is
	 * logged at FINE and not thrown, so callers cannot tell whether the stream was rewound.
	 */
	public static InputStream resetAndGet(InputStream inputStream) {
		if(inputStream.markSupported()) {
			try {
				inputStream.reset();
			} catch (IOException e) {
				logger().log(Level.FINE, e.getMessage(), e);
			}
		}
		return inputStream;
	}

	/**
	 * Copies list and pads it with nulls up to count; with count 4 and [a, b] the result is [a, b,
	 * null, null]. A list longer than count is copied whole, not trimmed.
	 */
	public static <T> List<T> newFilledList(int count, List<T> list) {
		List<T> newList = new ArrayList<>(count);
		newList.addAll(list);
		for(int i = list.size() ; i < count; ++i) {
			newList.add(null);
		}
		return newList;
	}
	
	/**
	 * Lists use their own indexOf. Other iterables go through Iterables.indexOf with an equals
	 * test on each element.
	 */
	public static <T> int indexOf(Iterable<T> values, T value) {
		return (values instanceof List<?> ? ((List<T>)values).indexOf(value) : Iterables.indexOf(values, objects -> objects.equals(value)));
	}

	public static <T> int indexOfPredicate(Iterable<T> values, Predicate<T> predicate) {
		return Iterables.indexOf(values, predicate);
	}
	
	/**
	 * Checks min and max through Comparables.validateBetween, then requires both to have exactly
	 * the same class and returns that class.
	 */
	public static <T extends Comparable<T>> Class<T> validateBetween(T min, T max) {
		Comparables.validateBetween(min, max);
		Class<T> tClass = Utils.getBaseClass(min, max);
		return tClass;
	}
	
	/**
	 * True only when value fully matches every pattern, because matches() covers the whole string
	 * rather than searching inside it. A null value is false.
	 */
	public static boolean likeAll(String value, Pattern[] patterns) {
		if(value == null) {
			return false;
		}
		return ArrayUtils.allMatch(patterns, (pattern) -> {
			return pattern.matcher(value).matches();
		});
	}

	public static boolean likeAny(String value, Pattern[] patterns) {
		if(value == null) {
			return false;
		}
		return ArrayUtils.anyMatch(patterns, (pattern) -> {
			return pattern.matcher(value).matches();
		});
	}

	/**
	 * True when value fully matches none of the patterns. A null value gives false here too, not
	 * true.
	 */
	public static boolean notLikeAll(String value, Pattern[] patterns) {
		if(value == null) {
			return false;
		}
		return ArrayUtils.allMatch(patterns, (pattern) -> {
			return !(pattern.matcher(value).matches());
		});
	}

	/**
	 * True when at least one pattern does not fully match value; a null value is false.
	 */
	public static boolean notLikeAny(String value, Pattern[] patterns) {
		if(value == null) {
			return false;
		}
		return ArrayUtils.anyMatch(patterns, (pattern) -> {
			return !(pattern.matcher(value).matches());
		});
	}

	/**
	 * Returns null for a null value instead of throwing as getBaseClass would.
	 */
	public static <T> Class<T> getBaseClassOrNull(T value) {
		return (value == null ? null : Utils.getBaseClass(value));
	}
	
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getBaseClass(T values) {
		return (Class<T>) values.getClass();
	}
	
	/**
	 * Requires exactly the same runtime class for both values: Integer and Long, or a subclass and
	 * its parent, give the mismatch exception. A null value1 throws NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getBaseClass(T value1, T value2) {
		Class<T> clazz = Utils.getBaseClass(value1);
		if(clazz.equals(value2.getClass())) {
			return clazz;
		} else
			throw missMatchTypes(clazz, value2.getClass());
	}

	public static <T> Class<T> getBaseClass(T[] values) {
		return getBaseClass(Arrays.asList(values));
	}

	/**
	 * Null elements are skipped. The first non-null element fixes the class, and any later element
	 * of another exact class throws.
	 */
	public static <T> Class<T> getBaseClass(Iterable<T> values) {
		Class<T> clazz = null;
		for(T v : values) {
			if(v == null) {
				//allowing nulls
				continue;
			}
			if(clazz == null) {
				clazz = Utils.getBaseClass(v);
			} else {
				if(!clazz.equals(v.getClass())) {
					throw missMatchTypes(clazz, v.getClass());
				}
			}
		}
		// Null when the iterable is empty or holds only nulls, so callers must handle a missing
		// class.
		return clazz;
	}

	/**
	 * Builds, but does not throw, the exception, so callers write "throw missMatchTypes(...)".
	 */
	public static IllegalArgumentException missMatchTypes(Class<?> class1, Class<?> class2) {
		return new IllegalArgumentException("Values of multiple types [" + class1.getCanonicalName() + "] and [" + class2.getCanonicalName() + "] cannot be provided. All values must by of same type.");
	}

	public static IllegalStateException unknownZip(Record.Zip zip) {
		return new IllegalStateException("Unknown Zip " + zip);
	}

	/**
	 * Throws when the number of values supplied differs from the column count, naming both
	 * numbers.
	 */
	public static void validateNumberOfValuesUnequal(int expectedCount, int currentCount) {
		if(expectedCount != currentCount) {
			throw new IllegalArgumentException("Number of values provided [" + currentCount + "] should be equal to the number of columns [" + expectedCount + "]");
		}
	}

	
	public static void validateNumberOfColumnsUnequal(String[] columnNames1, String[] columnNames2) {
		if(columnNames1.length != columnNames2.length) {
			throw numberOfColumnsUnequal(columnNames1.length, columnNames2.length);
		}
	}

	public static void validateNumberOfColumnsUnequal(int[] columnIndexes1, int[] columnIndexes2) {
		if(columnIndexes1.length != columnIndexes2.length) {
			throw numberOfColumnsUnequal(columnIndexes1.length, columnIndexes2.length);
		}
	}

	public static IllegalArgumentException numberOfColumnsUnequal(int count1, int count2) {
		return new IllegalArgumentException("Not provided same number of column [" + count1 + "] != [" + count2 + "]");
	}

	/**
	 * Checks that record has the same column count, the same metas in order, and the same
	 * case-sensitive column names as recordToCheckWith, in that order of checks.
	 */
	public static void validateStructure(Record recordToCheckWith, Record record) {
		validateStructure(recordToCheckWith.getMeta(), recordToCheckWith.getColumnNames(), record);
	}

	/**
	 * The count is checked first so that a size difference gets its own message before the list
	 * comparisons run.
	 */
	public static void validateStructure(List<Meta> metas, List<String> columnNames, Record record) {
		if(columnNames.size() != record.getColumnCount()) {
			throw new IllegalArgumentException("Number of columns doesnt match : " + columnNames.size() + " != " + record.getColumnCount());
		} else if(!metas.equals(record.getMeta())) {
			throw new IllegalArgumentException("Record meta doesnt match : " + metas + " != " + record.getMeta());
		} else if(!columnNames.equals(record.getColumnNames())) {
			throw new IllegalArgumentException("Column names doesnt match : " + columnNames + " != " + record.getColumnNames());
		}
	}

	/**
	 * The three sizes must be equal and no Meta may be null; column names and values may contain
	 * nulls.
	 */
	public static void validate(Collection<Meta> metas, Collection<String> columnNames, Collection<?> values) {
		if(metas.size() == columnNames.size() && metas.size() == values.size()) {
			if(Iterables.anyMatch(metas, Objects::isNull)) {
				throw new IllegalArgumentException("Elements in [" + metas + "] cannot be null");
			}
		} else {
			throw new IllegalArgumentException("Number of meta [" + metas.size() + "] column names [" + columnNames.size() + "] and values [" + values.size() + "] should be same");
		}
	}

	public static void validate(Collection<Meta> metas, Collection<String> columnNames) {
		if(metas.size() == columnNames.size()) {
			if(Iterables.anyMatch(metas, Objects::isNull)) {
				throw new IllegalArgumentException("Elements in [" + metas + "] cannot be null");
			}
		} else {
			throw new IllegalArgumentException("Number of meta [" + metas.size() + "] and column names [" + columnNames.size() + "] should be same");
		}
	}

	public static void validate(Collection<Meta> metas, Collection<String> columnNames, Object[] values) {
		if(metas.size() == columnNames.size() && metas.size() == values.length) {
			if(Iterables.anyMatch(metas, Objects::isNull)) {
				throw new IllegalArgumentException("Elements in [" + metas + "] cannot be null");
			}
		} else {
			throw new IllegalArgumentException("Number of meta [" + metas.size() + "] column names [" + columnNames.size() + "] and values [" + values.length + "] should be same");
		}
	}
	
	/**
	 * Logs the offending key values at FINE under the caller's class logger, then throws an
	 * exception whose message leaves out the keys.
	 */
	public static IllegalArgumentException uniqueViolation(Record record, int[] columnIndexes, Class<?> clazz) {
		// The supplier form builds the key string only when FINE logging is on for that logger.
		Logger.getLogger(clazz.getName()).fine(() -> {
			return Arrays.stream(columnIndexes).mapToObj(record::getString).collect(Collectors.joining(", ", "Cant add Record with key(s) [", "] which was already indexed before."));
		});
		throw new IllegalArgumentException("Cant add Record with key(s) already indexed before");
	}

	public static UnsupportedOperationException unsupportedIndex(Class<?> clazz, Filter filter) {
		return new UnsupportedOperationException("Indexing is not implemented by " + clazz + " for the given filter " + filter);
	}
	
	public static UnsupportedOperationException unsupportedIndexForSort(Class<?> clazz, RecordComparator comparator) {
		return new UnsupportedOperationException("Indexing is not implemented by " + clazz + " for the given comparator " + comparator);
	}
	
	/**
	 * Returns defaultValue for null. A stream is read as text in the platform default charset and
	 * rewound before and after, while a byte[] is decoded as UTF-8. Anything else uses toString.
	 */
	public static String toPrintableString(Object value, String defaultValue) {
		if(value == null) {
			return defaultValue;
		} else if(value instanceof InputStream) {
			InputStream inputStream = (InputStream) value;
			try {
				resetAndGet(inputStream);
				return IOUtils.toString(inputStream, Charset.defaultCharset());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} finally {
				resetAndGet(inputStream);
			}
		} else if(value instanceof byte[]) {
			return new String((byte[])value, StandardCharsets.UTF_8);
		}
		return value.toString();
	}
	
	/**
	 * Empty if the list is null or empty. A null first element makes Optional.of throw.
	 */
	public static <T> Optional<T> findFirst(List<T> list) {
		return (CollectionUtils.isEmpty(list) ? Optional.empty() : Optional.of(list.get(0)));
	}
	
	public static <T> Optional<T> findFirst(Collection<T> collection) {
		if(CollectionUtils.isEmpty(collection)) {
			return Optional.empty();
		}
		T value = collection.iterator().next();
		return Optional.of(value);
	}

	public static <T> Optional<T> findNestedLast(Map<?, ? extends Collection<T>> map) {
		return findNestedLast(map.values());
	}

	public static <T> Optional<T> findNestedFirst(Map<?, ? extends Collection<T>> map) {
		return Utils.findNestedFirst(map.values());
	}
	
	/**
	 * Returns the first element of the first non-empty collection, skipping empty or null ones;
	 * with [[], [x, y]] it gives x.
	 */
	public static <T> Optional<T> findNestedFirst(Iterable<? extends Collection<T>> iterable) {
		for(Collection<T> values : iterable) {
			if(CollectionUtils.isNotEmpty(values)) {
				T value = (values instanceof List? ((List<T>)values).get(0) : values.iterator().next());
				return Optional.of(value);
			}
		}
		return Optional.empty();
	}
	
	/**
	 * Builds a lazy flattening iterator. Each inner iterator is fetched only after the previous
	 * one runs out, and returning null tells LazyIteratorChain that no iterators remain.
	 */
	public static <T> Iterator<T> iteratorFromNested(Iterable<? extends Iterable<? extends T>> nested) {
		Iterator<? extends Iterable<? extends T>> iterator = nested.iterator();
		return new LazyIteratorChain<T>() {

			@Override
			protected Iterator<? extends T> nextIterator(int count) {
				return (iterator.hasNext() ? iterator.next().iterator() : null);
			}
		};
	}

	/**
	 * Yields every element of iterable first, then the flattened nested elements.
	 */
	public static <T> Iterator<T> iteratorFromNested(Iterable<? extends T> iterable, Iterable<? extends Iterable<? extends T>> nested) {
		return IteratorUtils.chainedIterator(iterable.iterator(), Utils.iteratorFromNested(nested));
	}
	
	/**
	 * Total number of elements across all collections in the map; {a: [1, 2], b: [3]} gives 3.
	 */
	public static int size(Map<?, ? extends Collection<?>> map) {
		return (map.isEmpty() ? 0 : map.values().stream().mapToInt(Collection::size).sum()); // sum of empty stream is 0 by default
	}

	/**
	 * Removes matching elements from each collection, then drops every key whose collection is now
	 * empty, including ones that were empty before. The keys are collected into a list first, so
	 * the map is not changed while its entry set is still being streamed.
	 */
	public static <T> void remove(Map<?, ? extends Collection<T>> map, Predicate<? super T> filter) {
		map.entrySet().stream().peek(entry -> {
			entry.getValue().removeIf(filter);
		}).filter(entry -> {
			return entry.getValue().isEmpty();
		}).map(Map.Entry::getKey).collect(Collectors.toList()).forEach(map::remove);
	}

	/**
	 * Throws if any given index already holds entries, so only empty indexes can be attached.
	 */
	public static void validateEmptyIndex(List<Index> indexes) {
		if(Iterables.anyMatch(indexes, index -> !index.isEmpty())) {
			throw new IllegalArgumentException("Only empty Index should be added");
		}
	}

	/**
	 * Walks to the end and returns the last element. The do-while calls next before checking, so
	 * an empty iterator throws NoSuchElementException.
	 */
	public static <T> T findLast(Iterator<T> iterator) {
		T last;
		do {
			last = iterator.next();
		} while(iterator.hasNext());
		return last;
	}

	/**
	 * Checks hasNext first, so an empty iterator gives defaultValue.
	 */
	public static <T> T findLast(Iterator<T> iterator, T defaultValue) {
		return (iterator.hasNext() ? findLast(iterator) : defaultValue);
	}
	
	private static <T> T _findFirst(Collection<T> collection) {
		return (collection instanceof List ? ((List<T>)collection).get(0) : collection.iterator().next());
	}
	
	/**
	 * Lists read their last position directly; other collections are walked to the end. An empty
	 * collection throws.
	 */
	public static <T> T last(Collection<T> collection) {
		return (collection instanceof List ? Utils.last((List<T>) collection) : Utils.findLast(collection.iterator()));
	}
	
	public static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}
	
	/**
	 * Prefers the last of others. Only when others is empty is first returned, and a null first in
	 * that case throws through noRecordPresent.
	 */
	public static <T> T last(T first, Collection<T> others) {
		if(others.isEmpty()) {
			if(first == null) {
				throw noRecordPresent();
			}
			return first;
		}
		return getLastOrThrow(others);
	}
	
	private static <T> T _findLast(Collection<T> collection) {
		if(collection instanceof List) {
			List<T> values = (List<T>) collection;
			return values.get(values.size() - 1);
		} else {
			return Utils.findLast(collection.iterator());
		}
	}
	
	/**
	 * Throws through noRecordPresent for an empty collection instead of an index or iteration
	 * exception.
	 */
	public static <T> T getLastOrThrow(Collection<T> collection) {
		if(collection.isEmpty()) {
			throw noRecordPresent();
		}
		return _findLast(collection);
	}

	public static <T> T getFirstOrThrow(Collection<T> collection) {
		if(collection.isEmpty()) {
			throw noRecordPresent();
		}
		return _findFirst(collection);
	}

	public static Supplier<IllegalStateException> noRecord() {
		return Utils::noRecordPresent;
	}
	
	public static IllegalStateException noRecordPresent() {
		throw new IllegalArgumentException("No Record present");
	}

	/**
	 * A List gets a ReverseListIterator view that starts at its end. Any other collection is
	 * copied into a new list that is reversed, so later changes to the original are not seen.
	 */
	public static <T> Iterator<T> reverseIterator(Collection<T> collection) {
		return (collection instanceof List ? new ReverseListIterator((List<T>) collection) : reverse(collection).iterator());
	}

	private static <T> List<T> reverse(Collection<T> collection) {
		List<T> newValues = new ArrayList<>(collection);
		Collections.reverse(newValues);
		return newValues;
	}

	/**
	 * Empty for a null or empty list, otherwise the record at the last position.
	 */
	public static Optional<Record> findLast(List<Record> records) {
		return (CollectionUtils.isEmpty(records) ? Optional.empty() : Optional.of(Utils.last(records)));
	}
	
	/**
	 * For collections, walks the outer collection backwards and returns the last element of the
	 * last non-empty inner collection; [[a], [b, c], []] gives c. Other iterables go through
	 * Streams.findLast on the non-empty collections.
	 */
	public static <T> Optional<T> findNestedLast(Iterable<? extends Collection<T>> iterable) {
		if(iterable instanceof Collection) {
			Iterator<? extends Collection<T>> iterator = reverseIterator((Collection<? extends Collection<T>>) iterable);
			while(iterator.hasNext()) {
				Collection<T> records = iterator.next();
				if(CollectionUtils.isNotEmpty(records)) {
					return Optional.of(Utils.last(records));
				}
			}
			return Optional.empty();
		}
		return Streams.findLast(Streams.stream(iterable).filter(CollectionUtils::isNotEmpty).map(Utils::_findLast));
	}

	/**
	 * Builds one Meta per column, in column order, as an unmodifiable list.
	 */
	public static List<Meta> getMetas(ResultSet resultSet) {
		try {
			return getMetas(resultSet.getMetaData());
		} catch (SQLException e) {
			throw new UncheckedSQLException(e);
		}
	}

	public static List<Meta> getMetas(ResultSetMetaData rsmd) {
		try {
			int count = rsmd.getColumnCount();
			List<Meta> metas = new ArrayList<>(count);
			for(int i = 1; i <= count; ++i) {
				metas.add(getMeta(rsmd, i));
			}
			metas = Collections.unmodifiableList(metas);
			return metas;
		} catch (SQLException e) {
			throw new UncheckedSQLException(e);
		}
	}

	/**
	 * A Meta pairs the database type name with the JDBC type code, the same pair valueFromSQLType
	 * chooses between.
	 */
	public static Meta getMeta(ResultSetMetaData rsmd, int columnIndex) throws SQLException {
		return Meta.of(rsmd.getColumnTypeName(columnIndex), rsmd.getColumnType(columnIndex));
	}

	public static void validateJoinNotNull(Record matchRecord) {
		if(matchRecord == null) {
			throw new IllegalStateException("No Records to Join with");
		}
	}
	
	/**
	 * Matches two records when the metas and values of the paired columns are equal. The meta
	 * check runs only on the first call and its result is cached in the predicate. Every later
	 * pair reuses it, so one predicate should only be used for records with the same structure.
	 */
	public static BiPredicate<Record, Record> columnMetaAndValueEquals(final int[] columnIndexes1, final int[] columnIndexes2) {
		BiPredicate<Record, Record> metaEquals = new BiPredicate<Record, Record>() {
			Boolean isEqual;
			@Override
			public boolean test(Record record1, Record record2) {
				// The loop does not stop at the first mismatch, but the result is the same: any
				// differing pair leaves the cached value false.
				if(isEqual == null) {
					isEqual = true;
					for(int i = 0; i < columnIndexes1.length; ++i) {
						if(!record1.getMeta(columnIndexes1[i]).equals(record2.getMeta(columnIndexes2[i]))) {
							isEqual = false;
						}
					}
				}
				return isEqual;
			}
		};
		// and() evaluates the meta check first, so values are compared only when the metas
		// matched. Building the value predicate checks that both index arrays have the same
		// length.
		return metaEquals.and(Utils.valueEquals(columnIndexes1, columnIndexes2));
	}
	
	/**
	 * Compares the values of paired columns with the scalar valueEquals and stops at the first
	 * mismatch. Arrays of different lengths are rejected when the predicate is built, not when it
	 * is used.
	 */
	public static BiPredicate<Record, Record> valueEquals(final int[] columnIndexes1, final int[] columnIndexes2) {
		Utils.validateNumberOfColumnsUnequal(columnIndexes1, columnIndexes2);
		return (record1, record2) -> {
			for(int i = 0; i < columnIndexes1.length; ++i) {
				if(!Utils.valueEquals(record1.getObject(columnIndexes1[i]), record2.getObject(columnIndexes2[i]))) {
					return false;
				}
			}
			return true;
		};
	}

	/**
	 * Name-based twin of the index version, with the same one-time meta check cached per
	 * predicate.
	 */
	public static BiPredicate<Record, Record> columnMetaAndValueEquals(final String[] columnNames1, final String[] columnNames2) {
		BiPredicate<Record, Record> metaEquals = new BiPredicate<Record, Record>() {
			Boolean isEqual;
			@Override
			public boolean test(Record record1, Record record2) {
				if(isEqual == null) {
					isEqual = true;
					for(int i = 0; i < columnNames1.length;++i) {
						if(!record1.getMeta(columnNames1[i]).equals(record2.getMeta(columnNames2[i]))) {
							isEqual = false;
						}
					}
				}
				return isEqual;
			}
		};
		return metaEquals.and(Utils.valueEquals(columnNames1, columnNames2));
	}
	
	public static BiPredicate<Record, Record> valueEquals(final String[] columnNames1, final String[] columnNames2) {
		Utils.validateNumberOfColumnsUnequal(columnNames1, columnNames2);
		return (record1, record2) -> {
			for(int i = 0; i < columnNames1.length; ++i) {
				if(!Utils.valueEquals(record1.getObject(columnNames1[i]), record2.getObject(columnNames2[i]))) {
					return false;
				}
			}
			return true;
		};
	}
	
	/**
	 * Maps each column label to its Meta in column order. If a label repeats, the later column's
	 * Meta replaces the earlier one but keeps the first position.
	 */
	public static Map<String, Meta> getColumnVsMeta(ResultSet resultSet) {
		try {
			ResultSetMetaData metaData = resultSet.getMetaData();
			Map<String, Meta> columnVsMeta = new LinkedHashMap<>();
			int size = metaData.getColumnCount();
			for(int i = 1; i <= size; ++i) {
				columnVsMeta.put(metaData.getColumnLabel(i), getMeta(metaData, i));
			}
			return Collections.unmodifiableMap(columnVsMeta);
		} catch(SQLException e) {
			throw new UncheckedSQLException(e);
		}
	}

	/**
	 * Returns -1 for an absent column instead of letting getColumnIndex fail.
	 */
	public static int indexOf(Record record, String columnName) {
		return (record.hasColumnName(columnName) ? record.getColumnIndex(columnName) : -1);
	}

	/**
	 * Adds element only when contains reports it absent, so a List keeps one copy of each element.
	 * Each call costs a contains check.
	 */
	public static <T> void checkAndAddIfNotExists(Collection<T> collection, T element) {
		if(!collection.contains(element)) {
			collection.add(element);
		}
	}
	
	public static int[] toIntArray(List<Integer> integers) {
		return integers.stream().mapToInt(Integer::intValue).toArray();
	}
	
	/**
	 * Null or empty gives the shared empty list. Otherwise the result is a read-only view, so
	 * later changes to the original list still show through.
	 */
	public static <T> List<T> asUnmodifiableOrEmptyList(List<T> list) {
		return (CollectionUtils.isEmpty(list) ? Collections.emptyList() : Collections.unmodifiableList(list));
	}
	
	/**
	 * Same rule for maps: null or empty gives the shared empty map, otherwise a read-only view of
	 * the original.
	 */
	public static <K, V> Map<K, V> asUnmodifiableOrEmptyMap(Map<K, V> map) {
		return (MapUtils.isEmpty(map) ? Collections.emptyMap() : Collections.unmodifiableMap(map));
	}
	
}
