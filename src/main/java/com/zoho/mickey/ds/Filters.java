package com.zoho.mickey.ds;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.zoho.mickey.ds.internal.ArrayUtils;
import com.zoho.mickey.ds.internal.Iterables;
import com.zoho.mickey.ds.internal.MUtils;
import com.zoho.mickey.ds.internal.Strings;
import com.zoho.mickey.ds.internal.UnmodifiableList;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.filters.Ands;
import com.zoho.mickey.ds.internal.filters.BetweenIncIndex;
import com.zoho.mickey.ds.internal.filters.BetweenIncName;
import com.zoho.mickey.ds.internal.filters.BetweenIndex;
import com.zoho.mickey.ds.internal.filters.BetweenName;
import com.zoho.mickey.ds.internal.filters.ContainsIgnoreCaseIndex;
import com.zoho.mickey.ds.internal.filters.ContainsIgnoreCaseName;
import com.zoho.mickey.ds.internal.filters.ContainsIndex;
import com.zoho.mickey.ds.internal.filters.ContainsName;
import com.zoho.mickey.ds.internal.filters.EndsWithIgnoreCaseIndex;
import com.zoho.mickey.ds.internal.filters.EndsWithIgnoreCaseName;
import com.zoho.mickey.ds.internal.filters.EndsWithIndex;
import com.zoho.mickey.ds.internal.filters.EndsWithName;
import com.zoho.mickey.ds.internal.filters.EqualIgnoreCaseIndex;
import com.zoho.mickey.ds.internal.filters.EqualIgnoreCaseName;
import com.zoho.mickey.ds.internal.filters.EqualIndex;
import com.zoho.mickey.ds.internal.filters.EqualName;
import com.zoho.mickey.ds.internal.filters.GreatEqualIndex;
import com.zoho.mickey.ds.internal.filters.GreatEqualName;
import com.zoho.mickey.ds.internal.filters.GreatIndex;
import com.zoho.mickey.ds.internal.filters.GreatName;
import com.zoho.mickey.ds.internal.filters.InIgnoreCaseIndex;
import com.zoho.mickey.ds.internal.filters.InIgnoreCaseName;
import com.zoho.mickey.ds.internal.filters.InIndex;
import com.zoho.mickey.ds.internal.filters.InName;
import com.zoho.mickey.ds.internal.filters.LessEqualIndex;
import com.zoho.mickey.ds.internal.filters.LessEqualName;
import com.zoho.mickey.ds.internal.filters.LessIndex;
import com.zoho.mickey.ds.internal.filters.LessName;
import com.zoho.mickey.ds.internal.filters.NotBetweenIncIndex;
import com.zoho.mickey.ds.internal.filters.NotBetweenIncName;
import com.zoho.mickey.ds.internal.filters.NotBetweenIndex;
import com.zoho.mickey.ds.internal.filters.NotBetweenName;
import com.zoho.mickey.ds.internal.filters.NotEqualIndex;
import com.zoho.mickey.ds.internal.filters.NotEqualName;
import com.zoho.mickey.ds.internal.filters.NotInIndex;
import com.zoho.mickey.ds.internal.filters.NotInName;
import com.zoho.mickey.ds.internal.filters.NullIndex;
import com.zoho.mickey.ds.internal.filters.NullName;
import com.zoho.mickey.ds.internal.filters.StartsWithIgnoreCaseIndex;
import com.zoho.mickey.ds.internal.filters.StartsWithIgnoreCaseName;
import com.zoho.mickey.ds.internal.filters.StartsWithIndex;
import com.zoho.mickey.ds.internal.filters.StartsWithName;
import com.zoho.mickey.ds.internal.index.clustered.IndexKey;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Pattern;

import lombok.Generated;
import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

/**
 * This class consists exclusively of static utility methods that generate
 * <tt>Filters</tt> objects by their values such as index or name.
 *
 */
public final class Filters {
	
	/**
	 * Returns a new Filter to check whether two <tt>Records</tt> are
	 * equal by comparing all values they are containing. Returns
	 * <tt>true</tt> if size of the <tt>Record</tt> is same and each
	 * values present in one <tt>Record</tt> is also present in the
	 * other <tt>Record</tt> exactly on the same index
	 * 
	 * @param target with which this record should be compared
	 * @return a Filter to check whether two <tt>Records</tt> are
	 *         equal
	 */
	public static Filter equal(final Record target) {
		return (Filter) record -> Records.equals(record, target);
	}
	
	/**
	 * Returns a new Filter to check whether two <tt>Records</tt> are
	 * not equal by comparing all values they are containing. Returns
	 * <tt>true</tt> if size of the <tt>Record</tt> is same and each
	 * values present in one <tt>Record</tt> is also present in the
	 * other <tt>Record</tt> exactly on the same index
	 * 
	 * @param target with which this record should be compared
	 * @return a Filter to check whether two <tt>Records</tt> are
	 *         equal
	 */
	public static Filter notEqual(final Record target) {
		return (Filter) record -> ! Records.equals(record, target);
	}

	/**
	 * Returns a new Filter to check whether a value is present
	 * at the specified index is Null or not.
	 * 
	 * @param columnIndex index to check whether the value present at
	 *                    that index is Null or not.
	 * @return a new Filter consists of Null check at the specified
	 *         index.
	 */
	public static Filter isNull(final int columnIndex) {
		return new NullIndex(columnIndex);
	}
	
	/**
	 * Returns a new Filter to check whether a value is present
	 * at the specified Column-Name is Null or not.
	 * 
	 * @param columnName Column-Name to check whether the value present at
     *                   that index is Null or not.
	 * @return a new Filter consists of Null check at the specified
	 *         Column-Name.
	 */
	public static Filter isNull(final String columnName) {
		return new NullName(columnName);
	}
	
	/**
	 * Returns a new Filter to check whether a value is present
	 * at the specified index is Not-Null or not.
	 * 
	 * @param columnIndex index to check whether the value present at
     *                    that index is Not-Null or not.
	 * @return a new Filter consists of Not-Null check at the specified
	 *         index.
	 */
	public static Filter notNull(final int columnIndex) {
		return (Filter) record -> record.getObject(columnIndex) != null;
	}
	
	/**
	 * Returns a new Filter to check whether a value is present
	 * at the specified Column-Name is Not-Null or not.
	 * 
	 * @param columnName Column-Name to check whether the value present at
     *                   that index is Not-Null or not.
	 * @return a new Filter consists of Not-Null check at the specified
	 *         Column-Name.
	 */
	public static Filter notNull(final String columnName) {
		return (Filter) record -> record.getObject(columnName) != null;
	}
	
	/**
	 * Returns a new Filter to check whether the value of this index is equal
	 * to the provided value.
	 * 
	 * <p><i>(i.e.)</i> <tt>value equals record.get(index)</tt></p>
	 * 
	 * @param <T> The type of value given.
	 * @param columnIndex to get the value to compare with provided value
	 * @param value to compare with the value present at this index
	 * @return a new Filter consists of equality check between index value
	 *         and provided value.
	 */
	public static <T> Filter equal(final int columnIndex, final T value) {
		return (value == null) ? isNull(columnIndex) : new EqualIndex<T>(columnIndex, value);
	}
	
	/**
	 * Returns a new Filter to check whether the value of this Column-Name is equal
	 * to the provided value.
	 * 
	 * <p><i>(i.e.)</i> <tt>value equals record.get(columnName)</tt></p>
	 * 
	 * @param <T> The type of value given.
	 * @param columnName to get the value to compare with provided value
	 * @param value to compare with the value present at this index
	 * @return a new Filter consists of equality check between Column-Name value
	 *         and provided value.
	 */
	public static <T> Filter equal(final String columnName, final T value) {
		return (value == null) ? isNull(columnName) : new EqualName<T>(columnName, value);
	}

	/**
	 * Returns a new Filter to check whether the string value of this index is
	 * equal to the provided string value.
	 * 
	 * <p><i>(i.e.)</i> <tt>value.equalsIgnoreCase(record.get(index))</tt></p>
	 * 
	 * @param columnIndex to get the string value to compare with provided value
	 * @param value to compare with the string value present at this index
	 * @return a new Filter consists of equality check between String Index value
	 *         and provided string value.
	 */
	public static Filter equalIgnoreCase(final int columnIndex, final String value) {
		return (value == null) ? new NullIndex(columnIndex) : new EqualIgnoreCaseIndex(columnIndex, value);
	}

	/**
	 * Returns a new Filter to check whether the string value of this Column-Name is
	 * equal to the provided string value.
	 * 
	 * <p><i>(i.e.)</i> <tt>value.equalsIgnoreCase(this.get(columnName))</tt></p>
	 * 
	 * @param columnName to get the string value to compare with provided value
	 * @param value to compare with the string value present at this index
	 * @return a new Filter consists of equality check between String Column-Name value
	 *         and provided string value.
	 */
	public static Filter equalIgnoreCase(final String columnName, final String value) {
		return (value == null) ? new NullName(columnName) : new EqualIgnoreCaseName(columnName, value);
	}

	/**
	 * Returns a new Filter to check whether the value of this index is not equal
	 * to the provided non-null value.
	 * 
	 * <p><i>(i.e.)</i> <tt>value not.equals record.get(index)</tt></p>
	 * 
	 * @param <T> The type of value given.
	 * @param columnIndex to get the value to compare with provided value
	 * @param value to compare with the value present at this index
	 * @return a new Filter consists of not equality check between index value
	 *         and provided value.
	 */
	public static <T> Filter notEqual(final int columnIndex, final T value) {

		if (value == null) {
			return notNull(columnIndex);
		}
		Class<T> tClass = Utils.getBaseClass(value);
		return new NotEqualIndex<T>(tClass, columnIndex, value);
	}

	/**
	 * Returns a new Filter to check whether the value of this Column-Name is not equal
	 * to the provided non-null value.
	 * 
	 * <p><i>(i.e.)</i> <tt>value not.equals record.get(columnName)</tt></p>
	 * 
	 * @param <T> The type of value given.
	 * @param columnName to get the value to compare with provided value
	 * @param value to compare with the value present at this index
	 * @return a new Filter consists of not equality check between Column-Name value
	 *         and provided value.
	 */
	public static <T> Filter notEqual(final String columnName, final T value) {

		if (value == null) {
			return notNull(columnName);
		}
		Class<T> tClass = Utils.getBaseClass(value);
		return new NotEqualName<T>(tClass, columnName, value);
	}

	/**
	 * Returns a new Filter to check whether the string value of this index is not
	 * equal to the provided string value.
	 * 
	 * <p><i>(i.e.)</i> <tt>value not.equalsIgnoreCase(record.get(index))</tt></p>
	 * 
	 * @param columnIndex to get the value to compare with provided value
	 * @param value to compare with the string value present at this index
	 * @return a new Filter consists of not equality check between String Index value
	 *         and provided string value.
	 */
	public static Filter notEqualIgnoreCase(final int columnIndex, final String value) {
		return (value == null) ? notNull(columnIndex)
				: (Filter) record -> ! value.equalsIgnoreCase(record.getString(columnIndex));
	}

	/**
	 * Returns a new Filter to check whether the string value of this Column-Name is not
	 * equal to the provided string value.
	 * 
	 * <p><i>(i.e.)</i> <tt>value not.equalsIgnoreCase(this.get(columnName))</tt></p>
	 * 
	 * @param columnName to get the value to compare with provided value
	 * @param value to compare with the string value present at this index
	 * @return a new Filter consists of not equality check between String Column-Name value
	 *         and provided string value.
	 */
	public static Filter notEqualIgnoreCase(final String columnName, final String value) {
		return (value == null) ? notNull(columnName)
				: (Filter) record -> ! value.equalsIgnoreCase(record.getString(columnName));
	}

	/**
	 * Returns a new Filter to check whether the value of this index
	 * is present in the provided values(varargs).
	 * 
	 * <p><i>(i.e.)</i> <tt>asList(values).contains(record.get(index))</tt></p>
	 * 
	 * @param <T> The type of values given.
	 * @param columnIndex to get the value to compare with provided values
	 * @param values to compare with the value present at this index
	 * @return a new Filter consists of check whether the value of this index
     *         is present in the provided values
	 */
	@SafeVarargs
	public static <T> Filter in(final int columnIndex, final @NonNull T... values) {
		return in(columnIndex, Arrays.asList(values));
	}

	/**
	 * Returns a new Filter to check whether the value of this Column-Name
	 * is present in the provided values(varargs).
	 * 
	 * <p><i>(i.e.)</i> <tt>asList(values).contains(this.get(columnName))</tt></p>
	 * 
	 * @param <T> The type of values given.
	 * @param columnName to get the value to compare with provided values
	 * @param values to compare with the value present at this index
	 * @return a new Filter consists of check whether the value of this Column-Name
     *         is present in the provided values
	 */
	@SafeVarargs
	public static <T> Filter in(final String columnName, final @NonNull T... values) {
		return in(columnName, Arrays.asList(values));
	}

	/**
	 * Returns a new Filter to check whether the value of this index
	 * is present in the provided values(List).
	 * 
	 * <p><i>(i.e.)</i> <tt>values.contains(record.get(index))</tt></p>
	 * 
	 * @param <T> The type of values given.
	 * @param columnIndex to get the value to compare with provided values
	 * @param values to compare with the value present at this index
	 * @return a new Filter consists of check whether the value of this index
     *         is present in the provided values
	 */
	public static <T> Filter in(final int columnIndex, final @NonNull Collection<T> values) {
		Class<T> tClass = Utils.getBaseClass(values);
		return tClass == null ? isNull(columnIndex) : new InIndex<>(columnIndex, values);
	}

	/**
	 * Returns a new Filter to check whether the value of this Column-Name
	 * is present in the provided values(List).
	 * 
	 * <p><i>(i.e.)</i> <tt>values.contains(this.get(columnName))</tt></p>
	 * 
	 * @param <T> The type of values given.
	 * @param columnName to get the value to compare with provided values
	 * @param values to compare with the value present at this index
	 * @return a new Filter consists of check whether the value of this Column-Name
	 *         is present in the provided values
	 */
	public static <T> Filter in(final String columnName, final @NonNull Collection<T> values) {
		Class<T> tClass = Utils.getBaseClass(values);
		return tClass == null ? isNull(columnName) : new InName<>(columnName, values);
	}

	/**
	 * Returns a new Filter to check whether the string value of this index
	 * is present in the provided string values(varargs).
	 * 
	 * <p><i>(i.e.)</i> <tt>Stream.of(values).anyMatch(value-> equalsIgnoreCase(value, (String) record.get(index)))</tt></p>
	 * 
	 * @param columnIndex to get the string value to compare with provided string values
	 * @param values to compare with the string value present at this index
	 * @return a new Filter consists of check whether the string value of this index
     *         is present in the provided string values
	 */
	public static Filter inIgnoreCase(final int columnIndex, final @NonNull String... values) {
		return inIgnoreCase(columnIndex, Arrays.asList(values));
	}

	/**
	 * Returns a new Filter to check whether the string value of this
	 * Column-Name is present in the provided string values(varargs).
	 * 
	 * <p><i>(i.e.)</i> <tt>Stream.of(values).anyMatch(value-> equalsIgnoreCase(value, (String) record.get(columnName)))</tt></p>
	 * 
	 * @param columnName to get the string value to compare with provided string values
	 * @param values to compare with the string value present at this index
	 * @return a new Filter consists of check whether the string value of this Column-Name
     *         is present in the provided string values
	 */
	public static Filter inIgnoreCase(final String columnName, final @NonNull String... values) {
		return inIgnoreCase(columnName, Arrays.asList(values));
	}

	/**
	 * Returns a new Filter to check whether the string value of this index
	 * is present in the provided string values(List).
	 * 
	 * <p><i>(i.e.)</i> <tt>values.stream().anyMatch(value-> equalsIgnoreCase(value, (String) record.get(index)))</tt></p>
	 * 
	 * @param columnIndex to get the string value to compare with provided string values
	 * @param values to compare with the string value present at this index
	 * @return a new Filter consists of check whether the string value of this index
     *         is present in the provided string values
	 */
	public static Filter inIgnoreCase(final int columnIndex, final @NonNull Collection<String> values) {
		return new InIgnoreCaseIndex(columnIndex, values);
	}

	/**
	 * Returns a new Filter to check whether the string value of this Column-Name
	 * is present in the provided string values(List).
	 * 
	 * <p><i>(i.e.)</i> <tt>values.stream().anyMatch(value-> equalsIgnoreCase(value, (String) record.get(index)))</tt></p>
	 * 
	 * @param columnName to get the string value to compare with provided string values
	 * @param values to compare with the string value present at this index
	 * @return a new Filter consists of check whether the string value of this Column-Name
     *         is present in the provided string values
	 */
	public static Filter inIgnoreCase(final String columnName, final @NonNull Collection<String> values) {
		return new InIgnoreCaseName(columnName, values);
	}

	/**
	 * Returns a new Filter to check whether the value of this index
	 * is present in no provided values(varargs).
	 * 
	 * <p><i>(i.e.)</i> <tt>noneMatch(values, value-> equals(value, record.get(index)))</tt></p>
	 * 
	 * @param <T> The type of values given.
	 * @param columnIndex to get the value to compare with provided values
	 * @param values to compare with the value present at this index
	 * @return a new Filter consists of check whether the value of this index
	 *         is present in no provided values
	 */
	@SafeVarargs
	public static <T> Filter notIn(final int columnIndex, final @NonNull T... values) {

		Class<T> tClass = Utils.getBaseClass(values);
		return tClass == null ? notNull(columnIndex)
				: new NotInIndex<T>(tClass, columnIndex, UnmodifiableList.asList(values));
	}

	/**
	 * Returns a new Filter to check whether the value of this Column-Name
	 * is present in no provided values(varargs).
	 * 
	 * <p><i>(i.e.)</i> <tt>noneMatch(values, value-> equals(value, record.get(columnName)))</tt></p>
	 * 
	 * @param <T> The type of values given.
	 * @param columnName to get the value to compare with provided values
	 * @param values to compare with the value present at this index
	 * @return a new Filter consists of check whether the value of this Column-Name
	 *         is present in no provided values
	 */
	@SafeVarargs
	public static <T> Filter notIn(final String columnName, final @NonNull T... values) {

		Class<T> tClass = Utils.getBaseClass(values);
		return tClass == null ? notNull(columnName)
				: new NotInName<T>(tClass, columnName, UnmodifiableList.asList(values));
	}

	/**
	 * Returns a new Filter to check whether the value of this index
	 * is present in no provided values(List).
	 * 
	 * <p><i>(i.e.)</i> <tt>values.stream().noneMatch(value-> equals(value, record.get(index)))</tt></p>
	 * 
	 * @param <T> The type of values given.
	 * @param columnIndex to get the value to compare with provided values
	 * @param values to compare with the value present at this index
	 * @return a new Filter consists of check whether the value of this index
	 *         is present in no provided values
	 */
	public static <T> Filter notIn(final int columnIndex, final @NonNull Collection<T> values) {
		Class<T> tClass = Utils.getBaseClass(values);
		return tClass == null ? notNull(columnIndex) : new NotInIndex<T>(tClass, columnIndex, values);
	}

	/**
	 * Returns a new Filter to check whether the value of this Column-Name
	 * is present in no provided values(List).
	 * 
	 * <p><i>(i.e.)</i> <tt>values.stream().noneMatch(value-> equals(value, record.get(columnName)))</tt></p>
	 * 
	 * @param <T> The type of values given.
	 * @param columnName to get the value to compare with provided values
	 * @param values to compare with the value present at this index
	 * @return a new Filter consists of check whether the value of this Column-Name
	 *         is present in no provided values
	 */
	public static <T> Filter notIn(final String columnName, final @NonNull Collection<T> values) {
		Class<T> tClass = Utils.getBaseClass(values);
		return tClass == null ? notNull(columnName) : new NotInName<T>(tClass, columnName, values);
	}

	/**
	 * Returns a new Filter to check whether the string value of this index
	 * is present in no provided string values(varargs).
	 * 
	 * <p><i>(i.e.)</i> <tt>noneMatch(values, value-> equalsIgnoreCase(value, (String) record.get(index)))</tt></p>
	 * 
	 * @param columnIndex to get the string value to compare with provided string values
	 * @param values to compare with the string value present at this index
	 * @return a new Filter consists of check whether the string value of this index
     *         is present in no provided string values
	 */
	public static Filter notInIgnoreCase(final int columnIndex, final @NonNull String... values) {
		return (Filter) record -> {
			String currentValue = record.getString(columnIndex);
			return ArrayUtils.noneMatch(values, value -> Strings.equalsIgnoreCase(value, currentValue));
		};
	}

	/**
	 * Returns a new Filter to check whether the string value of this Column-Name
	 * is present in no provided string values(varargs).
	 * 
	 * <p><i>(i.e.)</i> <tt>noneMatch(values, value-> equalsIgnoreCase(value, (String) record.get(columnName)))</tt></p>
	 * 
	 * @param columnName to get the string value to compare with provided string values
	 * @param values to compare with the string value present at this index
	 * @return a new Filter consists of check whether the string value of this Column-Name
     *         is present in no provided string values
	 */
	public static Filter notInIgnoreCase(final String columnName, final @NonNull String... values) {
		return (Filter) record -> {
			String currentValue = record.getString(columnName);
			return ArrayUtils.noneMatch(values, value -> StringUtils.equalsIgnoreCase(value, currentValue));
		};
	}

	/**
	 * Returns a new Filter to check whether the string value of this index
	 * is present in no provided string values(List).
	 * 
	 * <p><i>(i.e.)</i> <tt>values.stream().noneMatch(value-> equalsIgnoreCase(value, (String) record.get(index)))</tt></p>
	 * 
	 * @param columnIndex to get the string value to compare with provided string values
	 * @param values to compare with the string value present at this index
	 * @return a new Filter consists of check whether the string value of this index
     *         is present in no provided string values
	 */
	public static Filter notInIgnoreCase(final int columnIndex, final @NonNull Collection<String> values) {
		return (Filter) record -> {
			String currentValue = record.getString(columnIndex);
			return Iterables.noneMatch(values, value -> Strings.equalsIgnoreCase(value, currentValue));
		};
	}

	/**
	 * Returns a new Filter to check whether the string value of this Column-Name
	 * is present in no provided string values(List).
	 * 
	 * <p><i>(i.e.)</i> <tt>values.stream().noneMatch(value-> equalsIgnoreCase(value, (String) record.get(columnName)))</tt></p>
	 * 
	 * @param columnName to get the string value to compare with provided string values
	 * @param values to compare with the string value present at this index
	 * @return a new Filter consists of check whether the string value of this Column-Name
     *         is present in no provided string values
	 */
	public static Filter notInIgnoreCase(final String columnName, final @NonNull Collection<String> values) {
		return (Filter) record -> {
			String currentValue = record.getString(columnName);
			return Iterables.noneMatch(values, value -> StringUtils.equalsIgnoreCase(value, currentValue));
		};
	}

	/**
	 * Returns a new Filter to check whether this value is greater than
	 * min value. <p><i>(i.e.)</i> <tt>min < value</tt></p>
	 * 
	 * @param <T> The type of min value given.
	 * @param columnIndex to check the value at this index
	 * @param min strictly greater value to check whether it is less than the index value
	 * @return a new Filter consists of whether this value is
     *         greater than min value.
	 */
	public static <T extends Comparable<T>> Filter greaterThan(final int columnIndex, final @NonNull T min) {
		return new GreatIndex<T>(columnIndex, min);
	}

	/**
	 * Returns a new Filter to check whether this value is greater than
	 * min value. <p><i>(i.e.)</i> <tt>min < value</tt></p>
	 * 
	 * @param <T> The type of min value given.
	 * @param columnName to check the value at this Column-Name
	 * @param min strictly greater value to check whether it is less than the Column-Name value
	 * @return a new Filter consists of whether this value is
     *         greater than min value.
	 */
	public static <T extends Comparable<T>> Filter greaterThan(final String columnName, final @NonNull T min) {
		return new GreatName<T>(columnName, min);
	}

	/**
	 * Returns a new Filter to check whether this value is greater than
	 * or equal to min value. <p><i>(i.e.)</i> <tt>min <= value</tt></p>
	 * 
	 * @param <T> The type of min value given.
	 * @param columnIndex value to check whether it is greater than or equal to index value
	 * @param min value to check whether it is greater than or equal to min value
	 * @return a new Filter consists of whether this value is greater than
     *         or equal to min value.
	 */
	public static <T extends Comparable<T>> Filter greaterThanEqual(final int columnIndex, final @NonNull T min) {
		return new GreatEqualIndex<T>(columnIndex, min);
	}

	/**
	 * Returns a new Filter to check whether this value is greater than
	 * or equal to min value. <p><i>(i.e.)</i> <tt>min <= value</tt></p>
	 * 
	 * @param <T> The type of min value given.
	 * @param columnName value to check whether it is greater than or equal to Column-Name value
	 * @param min value to check whether it is greater than or equal to min value
	 * @return a new Filter consists of whether this value is greater than
     *         or equal to min value
	 */
	public static <T extends Comparable<T>> Filter greaterThanEqual(final String columnName, final @NonNull T min) {
		return new GreatEqualName<T>(columnName, min);
	}

	/**
	 * Returns a new Filter to check whether this value is less than
	 * max value. <p><i>(i.e.)</i> <tt>value < max</tt></p>
	 * 
	 * @param <T> The type of max value given.
	 * @param columnIndex to check the value at this index
	 * @param max strictly greater value to check whether it is less than the index value
	 * @return a new Filter consists of whether this value is
     *         less than max value
	 */
	public static <T extends Comparable<T>> Filter lessThan(final int columnIndex, final @NonNull T max) {
		return new LessIndex<T>(columnIndex, max);
	}

	/**
	 * Returns a new Filter to check whether this value is less than
	 * max value. <p><i>(i.e.)</i> <tt>value < max</tt></p>
	 * 
	 * @param <T> The type of max value given.
	 * @param columnName to check the value at this Column-Name
	 * @param max strictly greater value to check whether it is less than the Column-Name value
	 * @return a new Filter consists of whether this value is
     *         less than max value
	 */
	public static <T extends Comparable<T>> Filter lessThan(final String columnName, final @NonNull T max) {
		return new LessName<T>(columnName, max);
	}

	/**
	 * Returns a new Filter to check whether this value is less than
	 * or equal to max value. <p><i>(i.e.)</i> <tt>value <= max</tt></p>
	 * 
	 * @param <T> The type of max value given.
	 * @param columnIndex to check the value at this index
	 * @param max greater value to check whether it is less than
     *            or equal to index value
	 * @return a new Filter consists of whether this value is less than
     *         or equal to max value
	 */
	public static <T extends Comparable<T>> Filter lessThanEqual(final int columnIndex, final @NonNull T max) {
		return new LessEqualIndex<T>(columnIndex, max);
	}

	/**
	 * Returns a new Filter to check whether this value is less than
	 * or equal to max value. <p><i>(i.e.)</i> <tt>value <= max</tt></p>
	 * 
	 * @param <T> The type of max value given.
	 * @param columnName to check the value at this Column-Name
	 * @param max greater value to check whether it is less than
     *            or equal to Column-Name value
	 * @return a new Filter consists of whether this value is less than
     *         or equal to max value
	 */
	public static <T extends Comparable<T>> Filter lessThanEqual(final String columnName, final @NonNull T max) {
		return new LessEqualName<T>(columnName, max);
	}

	/**
	 * Returns a new Filter to check whether this value
	 * is between min and max including min and max.
     * <p><i>(i.e.)</i> <tt>(min <= value <= max)</tt></p>
	 * 
	 * @param <T> The types of min and max values given.
	 * @param columnIndex value to check whether it is between min and max value
	 * @param min equal or greater value to check whether it is less than or equal to index value
	 * @param max equal or greater value to check whether it is greater than or equal to index value
	 * @return a new Filter consists of whether this value
     *         is between min and max.
	 */
	public static <T extends Comparable<T>> Filter between(final int columnIndex, final @NonNull T min, final @NonNull T max) {
		return new BetweenIndex<T>(columnIndex, min, max);
	}

	/**
	 * Returns a new Filter to check whether this value
	 * is between min and max including min and max.
     * <p><i>(i.e.)</i> <tt>(min <= value <= max)</tt></p>
	 * 
	 * @param <T> The types of min and max values given.
	 * @param columnName value to check whether it is between min and max value
	 * @param min equal or greater value to check whether it is less than or equal to Column-Name value
	 * @param max equal or greater value to check whether it is greater than or equal to Column-Name value
	 * @return a new Filter consists of whether this value
     *         is between min and max.
	 */
	public static <T extends Comparable<T>> Filter between(final String columnName, final @NonNull T min, final @NonNull T max) {
		return new BetweenName<T>(columnName, min, max);
	}

	/**
	 * Returns a new Filter to check whether this value
	 * is between min and max by including and excluding
	 * based on the given arguments.
	 * 
	 * <p>if <tt>minInclusive</tt> is <tt>true</tt>,
     * the condition will be <tt>(value >= min)</tt>.</p>
     * 
     * <p>if <tt>minInclusive</tt> is <tt>false</tt>,
     * the condition will be <tt>(value > min)</tt>.</p>
     * 
     * <p>if <tt>maxInclusive</tt> is <tt>true</tt>,
     * the condition will be <tt>(value <= max)</tt>.</p>
     * 
     * <p>if <tt>maxInclusive</tt> is <tt>false</tt>,
     * the condition will be <tt>(value < max)</tt>.</p>
	 * 
	 * @param <T> The types of min and max values given.
	 * @param columnIndex value to check whether it is between min and max value
	 * @param min value to check whether it is less than or equal
     *            to or between index value by Inclusive or exclusive
     *            of min value based on <tt>minInclusive</tt>
	 * @param minInclusive value to check whether it is inclusive
     *                     or exclusive of minimum value
	 * @param max value to check whether it is greater than or equal
     *            to or between index value by inclusive or exclusive
     *            of max value based on <tt>maxInclusive</tt>
	 * @param maxInclusive value to check whether it is inclusive or exclusive
     *                     of maximum value
	 * @return a new Filter consists of whether this value
     *         is between min and max.
	 */
	public static <T extends Comparable<T>> Filter between(final int columnIndex, final @NonNull T min, final boolean minInclusive,
			final @NonNull T max, final boolean maxInclusive) {
		return new BetweenIncIndex<T>(columnIndex, min, minInclusive, max, maxInclusive);
	}

	/**
	 * Returns a new Filter to check whether this value
	 * is between min and max by including and excluding
	 * based on the given arguments.
	 * 
	 * <p>if <tt>minInclusive</tt> is <tt>true</tt>,
     * the condition will be <tt>(value >= min)</tt>.</p>
     * 
     * <p>if <tt>minInclusive</tt> is <tt>false</tt>,
     * the condition will be <tt>(value > min)</tt>.</p>
     * 
     * <p>if <tt>maxInclusive</tt> is <tt>true</tt>,
     * the condition will be <tt>(value <= max)</tt>.</p>
     * 
     * <p>if <tt>maxInclusive</tt> is <tt>false</tt>,
     * the condition will be <tt>(value < max)</tt>.</p>
	 * 
	 * @param <T> The types of min and max values given.
	 * @param columnName value to check whether it is between min and max value
	 * @param min value to check whether it is less than or equal
     *            to or between Column-Name value by Inclusive or exclusive
     *            of min value based on <tt>minInclusive</tt>
	 * @param minInclusive value to check whether it is inclusive
     *                     or exclusive of minimum value
	 * @param max value to check whether it is greater than or equal
     *            to or between Column-Name value by inclusive or exclusive
     *            of max value based on <tt>maxInclusive</tt>
	 * @param maxInclusive value to check whether it is inclusive or exclusive
     *                     of maximum value
	 * @return a new Filter consists of whether this value
     *         is between min and max.
	 */
	public static <T extends Comparable<T>> Filter between(final String columnName, final @NonNull T min, final boolean minInclusive,
			final @NonNull T max, final boolean maxInclusive) {
		return new BetweenIncName<T>(columnName, min, minInclusive, max, maxInclusive);
	}

	/**
	 * Returns a new Filter to check whether this value
	 * is not between min and max including min and max.
     * <p><i>(i.e.)</i> <tt>!(min <= value <= max)</tt></p>
	 * 
	 * @param <T> The types of min and max values given.
	 * @param columnIndex value to check whether it is not between min and max value
	 * @param min equal or greater value to check whether it is less than or equal to index value
	 * @param max equal or greater value to check whether it is greater than or equal to index value
	 * @return a new Filter consists of whether this value
     *         is not between min and max.
	 */
	public static <T extends Comparable<T>> Filter notBetween(final int columnIndex, final @NonNull T min, final @NonNull T max) {
		return new NotBetweenIndex<T>(columnIndex, min, max);
	}

	/**
	 * Returns a new Filter to check whether this value
	 * is not between min and max including min and max.
     * <p><i>(i.e.)</i> <tt>!(min <= value <= max)</tt></p>
	 * 
	 * @param <T> The types of min and max values given.
	 * @param columnName value to check whether it is not between min and max value
	 * @param min equal or greater value to check whether it is less than or equal to Column-Name value
	 * @param max equal or greater value to check whether it is greater than or equal to Column-Name value
	 * @return a new Filter consists of whether this value
     *         is not between min and max.
	 */
	public static <T extends Comparable<T>> Filter notBetween(final String columnName, final @NonNull T min, final @NonNull T max) {
		return new NotBetweenName<T>(columnName, min, max);
	}

	/**
	 * Returns a new Filter to check whether this value
	 * is not between min and max by including and excluding
	 * based on the given arguments.
	 * 
	 * <p>if <tt>minInclusive</tt> is <tt>true</tt>,
     * the condition will be <tt>(value < min)</tt>.</p>
     * 
     * <p>if <tt>minInclusive</tt> is <tt>false</tt>,
     * the condition will be <tt>(value <= min)</tt>.</p>
     * 
     * <p>if <tt>maxInclusive</tt> is <tt>true</tt>,
     * the condition will be <tt>(value > max)</tt>.</p>
     * 
     * <p>if <tt>maxInclusive</tt> is <tt>false</tt>,
     * the condition will be <tt>(value >= max)</tt>.</p>
	 * 
	 * @param <T> The types of min and max values given.
	 * @param columnIndex value to check whether it is not between min and max value
	 * @param min value to check whether it is not less than or equal
     *            to or between index value by Inclusive or exclusive
     *            of min value based on <tt>minInclusive</tt>
	 * @param minInclusive value to check whether it is inclusive
     *                     or exclusive of minimum value
	 * @param max value to check whether it is not greater than or equal
     *            to or between index value by inclusive or exclusive
     *            of max value based on <tt>maxInclusive</tt>
	 * @param maxInclusive value to check whether it is inclusive or exclusive
     *                     of maximum value
	 * @return a new Filter consists of whether this value
     *         is not between min and max.
	 */
	public static <T extends Comparable<T>> Filter notBetween(final int columnIndex, final @NonNull T min, final boolean minInclusive,
			final @NonNull T max, final boolean maxInclusive) {
		return new NotBetweenIncIndex<T>(columnIndex, min, minInclusive, max, maxInclusive);
	}

	/**
	 * Returns a new Filter to check whether this value
	 * is not between min and max by including and excluding
	 * based on the given arguments.
	 * 
	 * <p>if <tt>minInclusive</tt> is <tt>true</tt>,
     * the condition will be <tt>(value < min)</tt>.</p>
     * 
     * <p>if <tt>minInclusive</tt> is <tt>false</tt>,
     * the condition will be <tt>(value <= min)</tt>.</p>
     * 
     * <p>if <tt>maxInclusive</tt> is <tt>true</tt>,
     * the condition will be <tt>(value > max)</tt>.</p>
     * 
     * <p>if <tt>maxInclusive</tt> is <tt>false</tt>,
     * the condition will be <tt>(value >= max)</tt>.</p>
	 * 
	 * @param <T> The types of min and max values given.
	 * @param columnName value to check whether it is not between min and max value
	 * @param min value to check whether it is not less than or equal
     *            to or between Column-Name value by Inclusive or exclusive
     *            of min value based on <tt>minInclusive</tt>
	 * @param minInclusive value to check whether it is inclusive
     *                     or exclusive of minimum value
	 * @param max value to check whether it is not greater than or equal
     *            to or between Column-Name value by inclusive or exclusive
     *            of max value based on <tt>maxInclusive</tt>
	 * @param maxInclusive value to check whether it is inclusive or exclusive
     *                     of maximum value
	 * @return a new Filter consists of whether this value
     *         is not between min and max.
	 */
	public static <T extends Comparable<T>> Filter notBetween(final String columnName, final @NonNull T min, final boolean minInclusive,
			final @NonNull T max, final boolean maxInclusive) {
		return new NotBetweenIncName<T>(columnName, min, minInclusive, max, maxInclusive);
	}

	/**
	 * Returns a new Filter to check whether this String value
	 * matches the specified Pattern.
	 * 
	 * @param columnIndex value to check whether it matches the pattern
	 * @param pattern value with which the index string value should be matched
	 * @return a Filter to check whether this String value
	 *         matches the specified Pattern.
	 */
	public static Filter like(final int columnIndex, final @NonNull Pattern pattern) {
		return (Filter) record -> {
			String value = record.getString(columnIndex);
			return (value == null) ? false : pattern.matcher(value).matches();
		};
	}

	/**
	 * Returns a new Filter to check whether this String value
	 * matches the specified Pattern.
	 * 
	 * @param columnName value to check whether it matches the pattern
	 * @param pattern value with which the Column-Name string value should be matched
	 * @return a Filter to check whether this String value
	 *         matches the specified Pattern.
	 */
	public static Filter like(final String columnName, final @NonNull Pattern pattern) {
		return (Filter) record -> {
			String value = record.getString(columnName);
			return (value == null) ? false : pattern.matcher(value).matches();
		};
	}

	/**
	 * Returns a new Filter to check whether this String value
	 * not-match the specified Pattern.
	 * 
	 * @param columnIndex value to check whether it not-matches the pattern
	 * @param pattern value with which the index string value should not-be matched
	 * @return a Filter to check whether this String value
	 *         not-match the specified Pattern.
	 */
	public static Filter notLike(final int columnIndex, final @NonNull Pattern pattern) {

		return (Filter) record -> {
			String value = record.getString(columnIndex);
			return (value == null) ? false : !pattern.matcher(value).matches();
		};
	}

	/**
	 * Returns a new Filter to check whether this String value
	 * not-match the specified Pattern.
	 * 
	 * @param columnName value to check whether it not-matches the pattern
	 * @param pattern value with which the Column-Name string value should not-be matched
	 * @return a Filter to check whether this String value
	 *         not-match the specified Pattern.
	 */
	public static Filter notLike(final String columnName, final @NonNull Pattern pattern) {

		return (Filter) record -> {
			String value = record.getString(columnName);
			return (value == null) ? false : !pattern.matcher(value).matches();
		};
	}

	/**
	 * Returns a new Filter to check whether this String value
	 * matches the all specified Pattern.
	 * 
	 * @param columnIndex value to check whether it matches the pattern
	 * @param patterns values with which the index string value should be matched
	 * @return a Filter to check whether this String value
	 *         matches the all specified Pattern.
	 */
	public static Filter likeAll(final int columnIndex, final @NonNull Pattern... patterns) {
		return (Filter) record -> {
			String value = record.getString(columnIndex);
			return Utils.likeAll(value, patterns);
		};
	}

	/**
	 * Returns a new Filter to check whether this String value
	 * matches the all specified Pattern.
	 * 
	 * @param columnName value to check whether it matches the pattern
	 * @param patterns values with which the Column-Name string value should be matched
	 * @return a Filter to check whether this String value
	 *         matches the all specified Pattern.
	 */
	public static Filter likeAll(final String columnName, final @NonNull Pattern... patterns) {
		return (Filter) record -> {
			String value = record.getString(columnName);
			return Utils.likeAll(value, patterns);
		};
	}

	/**
	 * Returns a new Filter to check whether this String value
	 * matches any one of the specified Pattern.
	 * 
	 * @param columnIndex value to check whether it matches any one of the pattern
	 * @param patterns values with which the index string value should be matched
	 * @return a Filter to check whether this String value
	 *         matches any one of the specified Pattern.
	 */
	public static Filter likeAny(final int columnIndex, final @NonNull Pattern... patterns) {
		return (Filter) record -> {
			String value = record.getString(columnIndex);
			return Utils.likeAny(value, patterns);
		};
	}

	/**
	 * Returns a new Filter to check whether this String value
	 * matches any one of the specified Pattern.
	 * 
	 * @param columnName value to check whether it matches any one of the pattern
	 * @param patterns values with which the Column-Name string value should be matched
	 * @return a Filter to check whether this String value
	 *         matches any one of the specified Pattern.
	 */
	public static Filter likeAny(final String columnName, final @NonNull Pattern... patterns) {
		return (Filter) record -> {
			String value = record.getString(columnName);
			return Utils.likeAny(value, patterns);
		};
	}

	/**
	 * Returns a new Filter to check whether this String value
	 * not-match any one of the specified Pattern.
	 * 
	 * @param columnIndex value to check whether it not-matches any one of the pattern
	 * @param patterns values with which the index string value should not-be matched
	 * @return a Filter to check whether this String value
	 *         not-match any one of the specified Pattern.
	 */
	public static Filter notLikeAll(final int columnIndex, final @NonNull Pattern... patterns) {
		return (Filter) record -> {
			String value = record.getString(columnIndex);
			return Utils.notLikeAll(value, patterns);
		};
	}

	/**
	 * Returns a new Filter to check whether this String value
	 * not-match any one of the specified Pattern.
	 * 
	 * @param columnName value to check whether it not-matches any one of the pattern
	 * @param patterns values with which the Column-Name string value should not-be matched
	 * @return a Filter to check whether this String value
	 *         not-match any one of the specified Pattern.
	 */
	public static Filter notLikeAll(final String columnName, final @NonNull Pattern... patterns) {
		return (Filter) record -> {
			String value = record.getString(columnName);
			return Utils.notLikeAll(value, patterns);
		};
	}

	/**
	 * Returns a new Filter to check whether this String value
	 * not-match all of the specified Pattern.
	 * 
	 * @param columnIndex value to check whether it not-matches all of the pattern
	 * @param patterns values with which the index string value should not-be matched
	 * @return a Filter to check whether this String value
	 *         not-match all of the specified Pattern.
	 */
	public static Filter notLikeAny(final int columnIndex, final @NonNull Pattern... patterns) {
		return (Filter) record -> {
			String value = record.getString(columnIndex);
			return Utils.notLikeAny(value, patterns);
		};
	}

	/**
	 * Returns a new Filter to check whether this String value
	 * not-match all of the specified Pattern.
	 * 
	 * @param columnName value to check whether it not-matches all of the pattern
	 * @param patterns values with which the Column-Name string value should not-be matched
	 * @return a Filter to check whether this String value
	 *         not-match all of the specified Pattern.
	 */
	public static Filter notLikeAny(final String columnName, final @NonNull Pattern... patterns) {
		return (Filter) record -> {
			String value = record.getString(columnName);
			return Utils.notLikeAny(value, patterns);
		};
	}

	/**
	 * Returns a new Filter to check whether the value of this index
	 * contains the given string contains value. 
	 * 
	 * <p><i>(i.e.)</i> <tt>((String) record.get(index)).contains(contains)</tt></p>
	 * 
	 * @param columnIndex to get the value to compare with provided contains value
	 * @param contains value to check whether the value present at
     *                 this index contains this value
	 * @return a new Filter consists of check whether the value of
     *         this index contains the given string contains value.
	 */
	public static Filter contains(final int columnIndex, final @NonNull String contains) {
		return new ContainsIndex(columnIndex, contains);
	}

	/**
	 * Returns a new Filter to check whether the value of this Column-Name
	 * contains the given string contains value. 
	 * 
	 * <p><i>(i.e.)</i> <tt>((String) record.get(columnName)).contains(contains)</tt></p>
	 * 
	 * @param columnName to get the value to compare with provided contains value
	 * @param contains value to check whether the value present at
     *                 this index contains this value
	 * @return a new Filter consists of check whether the value of
     *         this Column-Name contains the given string contains value.
	 */
	public static Filter contains(final String columnName, final @NonNull String contains) {
		return new ContainsName(columnName, contains);
	}

	/**
	 * Returns a new Filter to check whether the value of this index
	 * contains the given string contains value ignoring the case. 
	 * 
	 * <p><i>(i.e.)</i> <tt>StringUtils.indexOfIgnoreCase((String) record.get(index), contains) != -1</tt></p>
	 * 
	 * @param columnIndex to get the value to compare with provided contains value
	 * @param contains value to check whether the value present at
     *                 this index contains this value
	 * @return a new Filter consists of check whether the value of
     *         this index contains the given string contains value
     *         ignoring the case.
	 */
	public static Filter containsIgnoreCase(final int columnIndex, final @NonNull String contains) {
		return new ContainsIgnoreCaseIndex(columnIndex, contains);
	}

	/**
	 * Returns a new Filter to check whether the value of this Column-Name
	 * contains the given string contains value ignoring the case. 
	 * 
	 * <p><i>(i.e.)</i> <tt>StringUtils.indexOfIgnoreCase((String) record.get(columnName), contains) != -1</tt></p>
	 * 
	 * @param columnName to get the value to compare with provided contains value
	 * @param contains value to check whether the value present at
     *                 this Column-Name contains this value
	 * @return a new Filter consists of check whether the value of
     *         this Column-Name contains the given string contains value
     *         ignoring the case.
	 */
	public static Filter containsIgnoreCase(final String columnName, final @NonNull String contains) {
		return new ContainsIgnoreCaseName(columnName, contains);
	}

	/**
	 * Returns a new Filter to check whether the value of this index
	 * not-contains the given string not-contains value. 
	 * 
	 * <p><i>(i.e.)</i> <tt>!((String) record.get(columnIndex)).contains(notContains)</tt></p>
	 * 
	 * @param columnIndex to get the value to compare with provided not-contains value
	 * @param notContains value to check whether the value present at
     *                    this index not-contains this value
	 * @return a new Filter consists of check whether the value of
     *         this index not-contains the given string not-contains value.
	 */
	public static Filter notContains(final int columnIndex, final @NonNull String notContains) {

		return (Filter) record -> {
			String value = record.getString(columnIndex);
			return (value == null) ? false : !value.contains(notContains);
		};
	}

	/**
	 * Returns a new Filter to check whether the value of this Column-Name
	 * not-contains the given string not-contains value. 
	 * 
	 * <p><i>(i.e.)</i> <tt>!((String) record.get(columnName)).contains(notContains)</tt></p>
	 * 
	 * @param columnName to get the value to compare with provided not-contains value
	 * @param notContains value to check whether the value present at
     *                    this index not-contains this value
	 * @return a new Filter consists of check whether the value of
     *         this Column-Name not-contains the given string not-contains value.
	 */
	public static Filter notContains(final String columnName, final @NonNull String notContains) {

		return (Filter) record -> {
			String value = record.getString(columnName);
			return (value == null) ? false : !value.contains(notContains);
		};
	}

	/**
	 * Returns a new Filter to check whether the value of this index
	 * not-contains the given string not-contains value ignoring the case. 
	 * 
	 * <p><i>(i.e.)</i> <tt>!StringUtils.containsIgnoreCase((String) record.get(index), notContains)</tt></p>
	 * 
	 * @param columnIndex to get the value to compare with provided not-contains value
	 * @param notContains value to check whether the value present at
     *                    this index not-contains this value
	 * @return a new Filter consists of check whether the value of
     *         this index not-contains the given string not-contains value
     *         ignoring the case.
	 */
	public static Filter notContainsIgnoreCase(final int columnIndex, final @NonNull String notContains) {

		return (Filter) record -> ! StringUtils.containsIgnoreCase(record.getString(columnIndex), notContains);
	}

	/**
	 * Returns a new Filter to check whether the value of this Column-Name
	 * not-contains the given string not-contains value ignoring the case. 
	 * 
	 * <p><i>(i.e.)</i> <tt>!StringUtils.containsIgnoreCase((String) record.get(columnName), notContains)</tt></p>
	 * 
	 * @param columnName to get the value to compare with provided not-contains value
	 * @param notContains value to check whether the value present at
     *                    this Column-Name not-contains this value
	 * @return a new Filter consists of check whether the value of
     *         this Column-Name not-contains the given string not-contains value
     *         ignoring the case.
	 */
	public static Filter notContainsIgnoreCase(final String columnName, final @NonNull String notContains) {

		return (Filter) record -> ! StringUtils.containsIgnoreCase(record.getString(columnName), notContains);
	}

	/**
	 * Returns a new Filter to check whether the value of this index
	 * is contained in the given string contained value. 
	 * 
	 * <p><i>(i.e.)</i> <tt>contained.contains((String) record.get(columnIndex))</tt></p>
	 * 
	 * @param columnIndex to get the value to compare with provided contained value
	 * @param contained value to check whether the value present at
     *                  this index is contained in this value
	 * @return a new Filter consists of check whether the value of
     *         this index is contained in the given string contained value.
	 */
	public static Filter containedIn(final int columnIndex, final @NonNull String contained) {

		return (Filter) record -> {
			String value = record.getString(columnIndex);
			return (value == null) ? false : contained.contains(value);
		};
	}

	/**
	 * Returns a new Filter to check whether the value of this Column-Name
	 * is contained in the given string contained value. 
	 * 
	 * <p><i>(i.e.)</i> <tt>contained.contains((String) record.get(columnName))</tt></p>
	 * 
	 * @param columnName to get the value to compare with provided contained value
	 * @param contained value to check whether the value present at
     *                  this index is contained in this value
	 * @return a new Filter consists of check whether the value of
     *         this Column-Name is contained in the given string contained value.
	 */
	public static Filter containedIn(final String columnName, final @NonNull String contained) {

		return (Filter) record -> {
			String value = record.getString(columnName);
			return (value == null) ? false : contained.contains(value);
		};
	}

	/**
	 * Returns a new Filter to check whether the value of this index
	 * is not-contained in the given string not-contained value. 
	 * 
	 * <p><i>(i.e.)</i> <tt>!notContained.contains((String) record.get(columnIndex))</tt></p>
	 * 
	 * @param columnIndex to get the value to compare with provided not-contained value
	 * @param notContained value to check whether the value present at
     *                  this index is not-contained in this value
	 * @return a new Filter consists of check whether the value of
     *         this index is not-contained in the given string not-contained value.
	 */
	public static Filter notContainedIn(final int columnIndex, final @NonNull String notContained) {

		return (Filter) record -> {
			String value = record.getString(columnIndex);
			return (value == null) ? false : !notContained.contains(value);
		};
	}

	/**
	 * Returns a new Filter to check whether the value of this Column-Name
	 * is not-contained in the given string not-contained value. 
	 * 
	 * <p><i>(i.e.)</i> <tt>!notContained.contains((String) record.get(columnName))</tt></p>
	 * 
	 * @param columnName to get the value to compare with provided not-contained value
	 * @param notContained value to check whether the value present at
     *                  this index is not-contained in this value
	 * @return a new Filter consists of check whether the value of
     *         this Column-Name is not-contained in the given string not-contained value.
	 */
	public static Filter notContainedIn(final String columnName, final @NonNull String notContained) {

		return (Filter) record -> {
			String value = record.getString(columnName);
			return (value == null) ? false : !notContained.contains(value);
		};
	}

	/**
	 * Returns a new Filter to check whether the string value of this index
	 * starts with the given startsWith value. 
	 * 
	 * <p><i>(i.e.)</i> <tt>((String) record.get(index)).startsWith(startsWith)</tt></p>
	 * 
	 * @param columnIndex to get the string value to compare
	 *                    with provided startsWith value
	 * @param startsWith value to check whether the string value
     *                   present at this index starts with this value
	 * @return a new Filter consists of check whether the string value of
     *         this index starts with the given startsWith value.
	 */
	public static Filter startsWith(final int columnIndex, final @NonNull String startsWith) {
		return new StartsWithIndex(columnIndex, startsWith);
	}

	/**
	 * Returns a new Filter to check whether the string value of this Column-Name
	 * starts with the given startsWith value. 
	 * 
	 * <p><i>(i.e.)</i> <tt>((String) record.get(columnName)).startsWith(startsWith)</tt></p>
	 * 
	 * @param columnName to get the string value to compare
	 *                   with provided startsWith value
	 * @param startsWith value to check whether the string value
     *                   present at this index starts with this value
	 * @return a new Filter consists of check whether the string value of
     *         this Column-Name starts with the given startsWith value.
	 */
	public static Filter startsWith(final String columnName, final @NonNull String startsWith) {
		return new StartsWithName(columnName, startsWith);
	}

	/**
	 * Returns a new Filter to check whether the string value of this index
	 * starts with the given startsWith value ignoring the case. 
	 * 
	 * <p><i>(i.e.)</i> <tt>StringUtils.startsWithIgnoreCase((String) record.get(index), startsWith)</tt></p>
	 * 
	 * @param columnIndex to get the string value to compare
	 *                    with provided startsWith value
	 * @param startsWith value to check whether the string value
     *                   present at this index starts with this value
	 * @return a new Filter consists of check whether the string value of
     *         this index starts with the given startsWith value
     *         ignoring the case.
	 */
	public static Filter startsWithIgnoreCase(final int columnIndex, final @NonNull String startsWith) {
		return new StartsWithIgnoreCaseIndex(columnIndex, startsWith);
	}

	/**
	 * Returns a new Filter to check whether the string value of this Column-Name
	 * starts with the given startsWith value ignoring the case. 
	 * 
	 * <p><i>(i.e.)</i> <tt>StringUtils.startsWithIgnoreCase((String) record.get(columnName), startsWith)</tt></p>
	 * 
	 * @param columnName to get the string value to compare
	 *                   with provided startsWith value
	 * @param startsWith value to check whether the string value
     *                   present at this index starts with this value
	 * @return a new Filter consists of check whether the string value of
     *         this Column-Name starts with the given startsWith value
     *         ignoring the case.
	 */
	public static Filter startsWithIgnoreCase(final String columnName, final @NonNull String startsWith) {
		return new StartsWithIgnoreCaseName(columnName, startsWith);
	}

	/**
	 * Returns a new Filter to check whether the string value of this index
	 * ends with the given endsWith value. 
	 * 
	 * <p><i>(i.e.)</i> <tt>((String) record.get(index)).endsWith(endsWith)</tt></p>
	 * 
	 * @param columnIndex to get the string value to compare
	 *                    with provided endsWith value
	 * @param endsWith value to check whether the string value
     *                 present at this index ends with this value
	 * @return a new Filter consists of check whether the string value of
     *         this index ends with the given endsWith value.
	 */
	public static Filter endsWith(final int columnIndex, final @NonNull String endsWith) {
		return new EndsWithIndex(columnIndex, endsWith);
	}

	/**
	 * Returns a new Filter to check whether the string value of this Column-Name
	 * ends with the given endsWith value. 
	 * 
	 * <p><i>(i.e.)</i> <tt>((String) record.get(columnName)).endsWith(endsWith)</tt></p>
	 * 
	 * @param columnName to get the string value to compare
	 *                   with provided endsWith value
	 * @param endsWith value to check whether the string value
     *                 present at this index ends with this value
	 * @return a new Filter consists of check whether the string value of
     *         this Column-Name ends with the given endsWith value.
	 */
	public static Filter endsWith(final String columnName, final @NonNull String endsWith) {
		return new EndsWithName(columnName, endsWith);
	}

	/**
	 * Returns a new Filter to check whether the string value of this index
	 * ends with the given endsWith value ignoring the case. 
	 * 
	 * <p><i>(i.e.)</i> <tt>StringUtils.endsWithIgnoreCase((String) record.get(index), endsWith)</tt></p>
	 * 
	 * @param columnIndex to get the string value to compare
	 *                    with provided endsWith value
	 * @param endsWith value to check whether the string value
     *                   present at this index ends with this value
	 * @return a new Filter consists of check whether the string value of
     *         this index ends with the given endsWith value
     *         ignoring the case.
	 */
	public static Filter endsWithIgnoreCase(final int columnIndex, final @NonNull String endsWith) {
		return new EndsWithIgnoreCaseIndex(columnIndex, endsWith);
	}

	/**
	 * Returns a new Filter to check whether the string value of this
	 * Column-Name ends with the given endsWith value ignoring the case. 
	 * 
	 * <p><i>(i.e.)</i> <tt>StringUtils.endsWithIgnoreCase((String) record.get(columnName), endsWith)</tt></p>
	 * 
	 * @param columnName to get the string value to compare
	 *                   with provided endsWith value
	 * @param endsWith value to check whether the string value
     *                 present at this index ends with this value
	 * @return a new Filter consists of check whether the string value of
     *         this Column-Name ends with the given endsWith value
     *         ignoring the case.
	 */
	public static Filter endsWithIgnoreCase(final String columnName, final @NonNull String endsWith) {
		return new EndsWithIgnoreCaseName(columnName, endsWith);
	}

	/**
	 * Returns a new Filter to check whether the <tt>Record</tt> is distinct
	 * by the given column index.
	 * 
	 * <p> If <tt>distinctBy</tt> is given to multiple column indexes, values from all the column indexes are taken into account. </p>
	 * 
	 * @param columnIndexes column indexes to check whether the <tt>Record</tt> is distinct
	 * @return a new Filter consists of distinct <tt>Record</tt> by the given column index.
	 */
	public static Filter distinctBy(final @NonNull int... columnIndexes) {
		return new DistinctBy(record -> IndexKey.detectFromRecord(record, columnIndexes));
	}

	/**
	 * Returns a new Filter to check whether the <tt>Record</tt> is distinct
	 * by the given column name.
	 * 
	 * <p> If <tt>distinctBy</tt> is given to multiple column names, values from all the column names are taken into account. </p>
	 * 
	 * @param columnNames column names to check whether the <tt>Record</tt> is distinct
	 * @return a new Filter consists of distinct<tt>Record</tt> by the given column names.
	 */
	public static Filter distinctBy(final @NonNull String... columnNames) {
		return new DistinctBy(record -> IndexKey.detectFromRecord(record, columnNames));
	}

	/**
	 * Returns a new Filter to check whether the <tt>Record</tt> is distinct
	 * by the keys extracted from it.
	 * 
	 * <p> If <tt>distinctBy</tt> is given multiple key extractors, values from all the extractors are taken into account. </p>
	 * 
	 * @param keyExtractors function to extract the key from record
	 * @return a new Filter consists of distinct <tt>Record</tt> by the extracted keys.
	 */
	@SafeVarargs
	public static Filter distinctBy(final @NonNull Function<Record, ?> ... keyExtractors) {
		return new DistinctBy(record -> {
			Object [] values = new Object[keyExtractors.length];

			for (int i = 0; i < keyExtractors.length; i++) {
				values[i] = keyExtractors[i].apply(record);
			}

			return IndexKey.from(values);
		});
	}

	/**
	 * <p>Returns a new Filter with all the primary key columns of the
	 * provided table name checks whether those PK columns and given values
	 * matches the same exactly.</p>
	 * 
	 * @param tableName to get the table definition to get the PK Columns list
	 * @param values to validate whether all the given value are valid
     *               values of particular column
	 * @return a new Filter with all the primary key columns of the
     *         provided table name checks whether those PK columns and given values
     *         matches the same exactly
	 */
	public static Filter equalByColumnsInPK(final @NonNull String tableName, final @NonNull List<?> values) {

		TableDefinition td = MUtils.getTableDefinitionByName(tableName);
		List<String> columnNames = td.getPrimaryKey().getColumnList();

		int size = values.size();
		if (columnNames.size() != size) {
			throw new IllegalArgumentException(
					"Number of PrimaryKey Columns ("+ columnNames.size() +") in table ["+ tableName +"]"
					+ " doesn't match with the number ("+ size +") of values given" );
		}

		if (size == 1) {
			Object value = values.get(0);
			String columnName = columnNames.get(0);
			Object newValue = MUtils.validateValue(value, columnName, td);
			return equal(columnName, newValue);
		}

		Filter [] filters = new Filter[size];
		for (int i = 0; i < size; i++) {
			Object value = values.get(i);
			String columnName = columnNames.get(i);
			Object newValue = MUtils.validateValue(value, columnName, td);
			filters[i] = equal(columnName, newValue);
		}

		return new Ands(filters);
	}

	/**
	 * <p>Returns a new Filter with all the given columns
	 * checks whether those columns and given values matches the same exactly.</p>
	 * 
	 * @param pkColumnNames used to compare with given values
	 * @param values to compare the values present in the columns mentioned in column names list
	 * @return a new Filter with all the given columns
     *         checks whether those columns and given values
     *         matches the same exactly
	 */
	public static Filter equalByColumns(final @NonNull List<String> pkColumnNames, final @NonNull List<?> values) {
		int size = values.size();
		if (pkColumnNames.size() != size) {
			throw new IllegalArgumentException(
					"Number of Columns ("+ pkColumnNames.size() +") "
					+ "doesn't match with the number ("+ size +") of values given" );
		}

		if (size == 1) {
			Object value = values.get(0);
			String columnName = pkColumnNames.get(0);
			return equal(columnName, value);
		}

		Filter [] filters = new Filter[size];
		for (int i = 0; i < size; i++) {
			Object value = values.get(i);
			String columnName = pkColumnNames.get(i);
			filters[i] = equal(columnName, value);
		}

		return new Ands(filters);
	}

	/**
	 * <p>Returns a new Filter by converting the given <tt>criteria</tt> into
	 * a {@code Filter} with column name validation based on the table columns.</p>
	 * 
	 * @param criteria to convert them into a new Filter
	 * @return a new Filter by converting the given <tt>criteria</tt> into
     *         a {@code Filter} with column name validation based on the table columns
	 */
	public static Filter fromCriteria(final @NonNull Criteria criteria) {
		return MUtils.fromCriteriaWithValidate(criteria, null, null);
	}

	/**
	 * <p>Returns a new Filter by converting the given <tt>criteria</tt> into
	 * a {@code Filter} with column name validation based on the given list of Tables.</p>
	 * 
	 * @param criteria to convert them into a new Filter
	 * @param tables to validate the criteria column names are present in the tables
	 * @return a new Filter by converting the given <tt>criteria</tt> into
     *         a {@code Filter} with column name validation based on the given list of Tables
	 */
	public static Filter fromCriteria(final @NonNull Criteria criteria,
			final @NonNull List<Table> tables) {
		return MUtils.fromCriteriaWithValidate(criteria, tables, null);
	}

	/**
	 * <p>Returns a new Filter by converting the given <tt>criteria</tt> into
	 * a {@code Filter} with column name validation based on the given {@link SelectQuery}.</p>
	 * 
	 * @param criteria to convert them into a new Filter
	 * @param query to validate the criteria column names are present in the table List
	 * @return a new Filter by converting the given <tt>criteria</tt> into
     *         a {@code Filter} with column name validation based on the given {@link SelectQuery}.
	 */
	public static Filter fromCriteria(final @NonNull Criteria criteria,
			final @NonNull SelectQuery query) {
		return MUtils.fromCriteriaWithValidate(criteria, query.getTableList(), query);
	}

	/**
	 * <b>(This is a utility class and cannot be instantiated)</b>
	 */
	@Generated
	private Filters() {

		throw new UnsupportedOperationException(
				"This is a utility class and cannot be instantiated");
	}

	//## Private Inner Classes ##//

	private static class DistinctBy implements Filter {

		final Set<IndexKey> indexKeys = ConcurrentHashMap.newKeySet();
		final Function<Record, IndexKey> function;

		private DistinctBy(Function<Record, IndexKey> function) {
			this.function = function;
		}

		@Override
		public boolean test(Record record) {

			IndexKey indexKey = function.apply(record);
			if (indexKeys.contains(indexKey)) {
				return false;
			}

			indexKeys.add(indexKey);

			return true;
		}

		@Override
		public DistinctBy asNewFilter() {
			return new DistinctBy(this.function);
		}
	}
}
