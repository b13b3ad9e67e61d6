/*
 * Static helpers that connect a relational query layer to this package's Filter and Meta types.
 * Values are read from a result set by data-type name: extended types are re-read as their base
 * type, and user-defined types go through a type-specific adapter and then an untransform step.
 * Each value can then be passed through registered suppliers whose matcher accepts the column's
 * Meta. Meta lists are built from column definitions, select columns or table definitions.
 * Criteria trees are converted recursively into Filter trees by mapping comparator codes to
 * Filters factories and wildcard patterns to regular expressions, and no state is shared between
 * calls.
 */
package com.zoho.mickey.ds.internal;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.adapter.DTTransformationUtil;
import com.adventnet.db.adapter.ResultSetAdapter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.DataTypeManager;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.zoho.mickey.api.DataTypeUtil;
import com.zoho.mickey.ds.Filter;
import com.zoho.mickey.ds.Filters;
import com.zoho.mickey.ds.Meta;
import com.zoho.mickey.ds.QueryValueSupplier;
import com.zoho.mickey.exception.UncheckedMetaDataException;
import com.zoho.mickey.exception.UncheckedSQLException;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.StringUtils;

/**
 * For internal use.
 * 
 */
@UtilityClass
public class MUtils {

    /**
     * Builds the SELECT SQL with the current DBAdapter's SQL generator and runs it on the caller's
     * statement; this method closes neither the statement nor the returned result set, so the
     * caller must.
     */
    public static ResultSetAdapter executeQuery(Statement stmt, Query query) throws QueryConstructionException, SQLException {
        RelationalAPI relApi = RelationalAPI.getInstance();
        DBAdapter dbAdapter = relApi.getDBAdapter();
        var selectSQL = dbAdapter.getSQLGenerator().getSQLForSelect(query);
        ResultSetAdapter rs = dbAdapter.executeQuery(stmt, selectSQL);
        return rs;
    }

    /**
     * Data types are set on the caller's query first, so that query itself may be altered. The
     * rewrite by getModifiedQuery works on a clone, and types are set again on the result so its
     * columns carry them too. QueryConstructionException leaves as IllegalStateException.
     */
    public static Query processedQuery(Query query) {
        try {
            RelationalAPI relApi = RelationalAPI.getInstance();
            relApi.setDataType(query); // To set the DataType and Java.sql.Type into the query, if not set
            query = relApi.getModifiedQuery((Query) query.clone());
            relApi.setDataType(query); // To set the DataType and Java.sql.Type into the newly obtained query
            return query;
        } catch (QueryConstructionException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * columnIndex is 1-based, as in JDBC. A null dataType falls back to getObject; otherwise the
     * exact, case-sensitive type name picks the getter.
     */
    public static Object getValue(Query query, ResultSetAdapter rs, int columnIndex, String columnName, String dataType) {
        try {
            if (dataType == null) {
                return rs.getObject(columnIndex);
            }
            return switch (dataType) {
                case "CHAR", "NCHAR", "SCHAR" -> rs.getString(columnIndex);
                // Primitive getters return false or 0 for SQL NULL, so wasNull is checked right
                // after each read; for example a NULL INTEGER column yields null rather than 0.
                // The numeric cases below follow the same pattern.
                case "BOOLEAN" -> {
                    boolean value = rs.getBoolean(columnIndex);
                    yield rs.wasNull() ? null : value;
                }
                case "INTEGER", "TINYINT" -> {
                    int value = rs.getInt(columnIndex);
                    yield rs.wasNull() ? null : value;
                }
                case "BIGINT" -> {
                    long value = rs.getLong(columnIndex);
                    yield rs.wasNull() ? null : value;
                }
                case "FLOAT" -> {
                    float value = rs.getFloat(columnIndex);
                    yield rs.wasNull() ? null : value;
                }
                case "DOUBLE" -> {
                    double value = rs.getDouble(columnIndex);
                    yield rs.wasNull() ? null : value;
                }
                // The getters on this line and the following ones return objects, so they are used
                // without a wasNull check.
                case "DECIMAL" -> rs.getBigDecimal(columnIndex);

                case "DATE" -> rs.getDate(columnIndex);
                case "TIME" -> rs.getTime(columnIndex);
                case "DATETIME", "TIMESTAMP" -> rs.getTimestamp(columnIndex);

                case "BLOB", "SBLOB" -> rs.getBlobAsInputStream(columnIndex);

                default -> {
                    // An extended type is read by calling this method again with its base type
                    // name, which then selects one of the cases above or the user-defined branch
                    // below.
                    if (Hacks.isEDTSupported() && DataTypeUtil.isEDT(dataType)) {
                        String baseType = DataTypeManager.getDataTypeDefinition(dataType).getBaseType();
                        yield getValue(query, rs, columnIndex, columnName, baseType);
                    }
                    // The raw value is read through the type's own adapter and normalized to null
                    // on SQL NULL. It is then untransformed using the select column's table, the
                    // column name and the database type. Any failure in that step is wrapped in
                    // SQLException, which the outer catch turns into UncheckedSQLException.
                    if (DataTypeUtil.isUDT(dataType)) {
                        var valueReceivedFromDb = rs.getDTResultSetAdapter(dataType).getValue(rs, columnIndex, dataType);
                        valueReceivedFromDb = rs.wasNull() ? null : valueReceivedFromDb;
                        try {
                            String tableName = tableName(query, columnIndex);
                            var database = rs.getDBType();
                            yield DTTransformationUtil.unTransform(tableName, columnName, valueReceivedFromDb, dataType, database);
                        } catch (Exception e) {
                            throw new SQLException("Exception during transforming data.", e);
                        }
                    }
                    // Reached for any type name that is neither listed, nor an extended type with
                    // support enabled, nor a user-defined type. The message names the type, its
                    // java.sql type and the column.
                    throw new SQLException("Unknown type [" + dataType + " - " + DataTypeUtil.getJavaSQLType(dataType) + "] received for column ["
                            + rs.getColumnName(columnIndex) + "] columnIndex [index " + columnIndex + "]");
                }
            };

        } catch (SQLException e) {
            // Every SQLException raised here, including the ones created in the default branch,
            // leaves as the unchecked wrapper.
            throw new UncheckedSQLException(e);
        }
    }

    /**
     * Converts the 1-based result-set index to the 0-based select-column position; for example,
     * index 3 reads select column 2. Returns null when that column has no definition.
     */
    public static String tableName(Query query, int columnIndex) {
        Column selectCol = query.getSelectColumn(columnIndex - 1);
        ColumnDefinition cd = selectCol.getDefinition();
        return cd == null ? null : cd.getTableName();
    }

    /**
     * Gives an empty string instead of null when the result set reports no database type.
     */
    public static String getDBType(ResultSetAdapter rs) {
        return Objects.toString(rs.getDBType(), "");
    }

    /**
     * Reads the first count columns. columnNames and metas must hold at least count entries, and
     * entry i maps to result-set column i + 1. The returned list is unmodifiable.
     */
    public static List<Object> getValues(int count, Query query, ResultSetAdapter rs, List<String> columnNames, List<Meta> metas) {
        List<Object> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String columnName = columnNames.get(i);
            String dataType = metas.get(i).dataType();
            values.add(getValue(query, rs, i + 1, columnName, dataType));
        }
        return Collections.unmodifiableList(values);
    }

    /**
     * Same as the overload above, except that each raw value is then passed through the matching
     * value suppliers before it is stored.
     */
    public static List<Object> getValues(int count, Query query, ResultSetAdapter rs, List<String> columnNames, List<Meta> metas, Set<QueryRegister> valueSuppliers) {
        List<Object> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String columnName = columnNames.get(i);
            Meta meta = metas.get(i);
            String dataType = meta.dataType();
            Object value = getValue(query, rs, i + 1, columnName, dataType);
            value = getValueAs(query, value, meta, i + 1, columnName, valueSuppliers);
            values.add(value);
        }
        return Collections.unmodifiableList(values);
    }

    /**
     * Every register whose matcher accepts meta is applied, and each supplier receives the
     * previous supplier's output, so several matches chain together. The set's iteration order
     * fixes the order of the chain. With no match, the value is returned unchanged.
     */
    @SuppressWarnings("unchecked")
    public static Object getValueAs(Query query, Object value, Meta meta, int columnIndex, String columnName, Set<QueryRegister> valueSuppliers) {
        for (QueryRegister register : valueSuppliers) {
            if (register.matcher().test(meta)) {
                QueryValueSupplier<Object, Object> valueSupplier = (QueryValueSupplier<Object, Object>) register.valueSupplier();
                value = valueSupplier.get(query, columnIndex, columnName, meta, value);
            }
        }
        return value;
    }

    /**
     * Collects aliases in select order; a column without an alias contributes whatever
     * getColumnAlias returns, null included.
     */
    public static List<String> getColumnNames(List<Column> selectColumns) {
        List<String> columnNames = new ArrayList<>(selectColumns.size());
        for (Column column : selectColumns) {
            columnNames.add(column.getColumnAlias());
        }
        return Collections.unmodifiableList(columnNames);
    }

    /**
     * Fails with the NullPointerException from getTableDefinitionByName when the table is not in
     * the metadata.
     */
    public static List<Meta> getMetas(String tableName) {
        return getMetasFromColumnDefinition(getTableDefinitionByName(tableName).getColumnList());
    }

    /**
     * columnIndex is 1-based and is decremented before use. Only the upper bound is checked: for a
     * 3-column table, index 4 becomes 3, and 3 >= 3 throws IllegalArgumentException. Index 0 or
     * less reaches List.get and fails there.
     */
    public static Meta getMeta(TableDefinition td, int columnIndex) {
        columnIndex--;
        if (columnIndex >= td.getColumnList().size()) {
            throw new IllegalArgumentException("Number of columns in the table [" + td.getTableName() + "] is less than the number of columns in record");
        }
        ColumnDefinition cd = td.getColumnList().get(columnIndex);
        Meta meta = Meta.of(cd.getDataType(), cd.getSQLType());
        return meta;
    }

    /**
     * Looks the column up by name, and an unknown name raises the shared IllegalArgumentException.
     */
    public static Meta getMeta(TableDefinition td, String columnName) {
        ColumnDefinition cd = td.getColumnDefinitionByName(columnName);
        if (cd == null) {
            throw providedColumnNotExistsInTable(columnName, td.getTableName());
        }
        return getMeta(cd);
    }

    /**
     * Returns the exception instead of throwing it, so call sites write throw and the compiler
     * sees the path end.
     */
    public static IllegalArgumentException providedColumnNotExistsInTable(String columnName, String tableName) {
        return new IllegalArgumentException("Provided column [" + columnName + "] is not present in provided table [" + tableName + "]");
    }

    public static Meta getMeta(ColumnDefinition cd) {
        return Meta.of(cd.getDataType(), cd.getSQLType());
    }

    /**
     * One Meta per definition, built from its data type and SQL type, in list order.
     */
    public static List<Meta> getMetasFromColumnDefinition(List<ColumnDefinition> columnDefinitions) {
        List<Meta> metas = new ArrayList<>(columnDefinitions.size());
        for (ColumnDefinition cd : columnDefinitions) {
            metas.add(Meta.of(cd.getDataType(), cd.getSQLType()));
        }
        return Collections.unmodifiableList(metas);
    }

    public static List<Meta> getMetas(Query query) {
        return getMetas(query.getSelectColumns());
    }

    /**
     * Produces the same list as getMetasFromColumnDefinition, but routes each definition through
     * getMeta.
     */
    public static List<Meta> getMetasFromCD(List<ColumnDefinition> cds) {
        List<Meta> metas = new ArrayList<>(cds.size());
        for (ColumnDefinition cd : cds) {
            metas.add(getMeta(cd));
        }
        return Collections.unmodifiableList(metas);
    }

    /**
     * One Meta per select column, in select order. The result is unmodifiable.
     */
    public static List<Meta> getMetas(List<Column> selectColumns) {
        List<Meta> metas = new ArrayList<>(selectColumns.size());
        selectColumns.forEach(column -> metas.add(getMeta(column)));
        return Collections.unmodifiableList(metas);
    }

    /**
     * Uses the column's own data type and java.sql type, so these need to be set beforehand, as
     * processedQuery does.
     */
    public static Meta getMeta(Column column) {
        return Meta.of(column.getDataType(), column.getType());
    }

    public static List<Meta> getMetas(TableDefinition tableDefinition) {
        return getMetasFromColumnDefinition(tableDefinition.getColumnList());
    }

    /**
     * A null or empty dataType returns the string untouched. BLOB and SBLOB strings are
     * Base64-decoded into a stream, with null staying null; malformed Base64 makes the decoder
     * throw IllegalArgumentException. Every other type is parsed by MetaDataUtil.convert.
     */
    public static Object valueFromMickeyDateType(String dataType, String value) {
        try {
            if (StringUtils.isEmpty(dataType)) {
                return value;
            }
            if (dataType.equals("BLOB") || dataType.equals("SBLOB")) {
                return value == null ? null : new ByteArrayInputStream(Base64.getDecoder().decode(value));
            }
            return MetaDataUtil.convert(value, dataType);
        } catch (MetaDataException e) {
            throw new UncheckedMetaDataException(e);
        }
    }

    /**
     * The column must exist in td, because its definition is dereferenced directly. The value is
     * returned unchanged so the call can be used inline.
     */
    public static Object validateValue(Object value, String columnName, TableDefinition td) {
        try {
            ColumnDefinition cd = td.getColumnDefinitionByName(columnName);
            MetaDataUtil.validate(value, cd.getDataType());
        } catch (MetaDataException e) {
            throw new UncheckedMetaDataException(e);
        }
        return value;
    }

    /**
     * A missing table raises NullPointerException with a message naming it, and metadata lookup
     * errors are wrapped as unchecked.
     */
    public static TableDefinition getTableDefinitionByName(String tableName) {
        try {
            return Objects.requireNonNull(MetaDataUtil.getTableDefinitionByName(tableName),
                    () -> "Specified table [" + tableName + "] should be present in MetaData");
        } catch (MetaDataException e) {
            throw new UncheckedMetaDataException(e);
        }
    }

    /**
     * Both branches throw, so nothing is returned. The RuntimeException return type lets callers
     * write throw createRuntimeException(e) to end a path.
     */
    public static RuntimeException createRuntimeException(Exception e) {
        if (e instanceof MetaDataException) {
            throw new UncheckedMetaDataException((MetaDataException)e);
        }
        throw new RuntimeException(e);
    }

    /**
     * LinkedHashMap keeps select order. With duplicate aliases the later Meta replaces the earlier
     * one, but the entry keeps the first alias's position.
     */
    public static Map<String, Meta> getColumnVsMeta(Query query) {
        Map<String, Meta> columnVsMeta = new LinkedHashMap<>();
        query.getSelectColumns().forEach(column -> columnVsMeta.put(column.getColumnAlias(), getMeta(column)));
        return Collections.unmodifiableMap(columnVsMeta);
    }

    // Be cautious while using this
    public static Object convert(Object value, String dataType) {
        // The value is reduced to its toString form, with null kept as null, and then parsed as
        // dataType. For example, an Integer 5 is handed to the parser as "5", so the result
        // depends on the text form and not on the original Java type.
        try {
            String strValue = Objects.toString(value, null);
            Object newValue = MetaDataUtil.convert(strValue, dataType);
            return newValue;
        } catch (MetaDataException e) {
            throw new UncheckedMetaDataException(e);
        }
    }

    /**
     * The order matters. The criteria is typed against the tables and validated first. The query
     * is then processed on a clone so its select columns carry types. Column positions in the
     * filter refer to that processed query's select list. With a null query, the filter refers to
     * columns by name.
     */
    public static Filter fromCriteriaWithValidate(Criteria criteria, List<Table> tableList, SelectQuery query) {
        QueryUtil.setTypeForCriteria(criteria, tableList);
        criteria.validateInput();
        if (query != null) {
            query = (SelectQuery) processedQuery(query);
        }
        return fromCriteria(criteria, query == null ? null : query.getSelectColumns());
    }

    /**
     * A node with no children is a leaf. Otherwise the left side is converted, and if a right side
     * exists it is joined with and when the operator contains " AND ", and with or for any other
     * operator. For example, (A AND B) OR C becomes A.and(B).or(C).
     */
    public static Filter fromCriteria(Criteria criteria, List<Column> selectColumns) {
        if (criteria.getLeftCriteria() == null && criteria.getRightCriteria() == null) {
            return filterFromSimpleCriteria(criteria, selectColumns);
        }
        Filter filter = fromCriteria(criteria.getLeftCriteria(), selectColumns);
        if (criteria.getRightCriteria() != null) {
            Filter right = fromCriteria(criteria.getRightCriteria(), selectColumns);
            filter = criteria.getOperator().contains(" AND ") ? filter.and(right) : filter.or(right);
        }
        return filter;
    }

    /**
     * The alias is preferred over the column name. Without select columns the filter uses that
     * name. With select columns, the first column with the same table alias and given name is used
     * at its 1-based position. Negation wraps the built filter last.
     */
    public static Filter filterFromSimpleCriteria(Criteria criteria, List<Column> selectColumns) {
        Column column = criteria.getColumn();
        String columnName = getGivenColumnName(column);
        Object value = criteria.getValue();
        boolean caseSensitive = criteria.isCaseSensitive();
        boolean negate = criteria.isNegate();
        int comparator = criteria.getComparator();
        if (columnName == null) {
            throw new UnsupportedOperationException("ColumnIndex is not yet supported for Criteria");
        }
        Filter filter;
        if (selectColumns == null) {
            filter = constructFilter(columnName, value, caseSensitive, comparator);
        }
        else {
            // Both the table alias and the alias-or-name must match; a negative index means no
            // select column matched.
            int columnIndex = Iterables.indexOf(selectColumns, sc -> sc.getTableAlias().equals(column.getTableAlias()) && getGivenColumnName(sc).equals(columnName));
            if (columnIndex < 0) {
                throw new IllegalArgumentException("Provided column [" + columnName + "] for table [" + column.getTableAlias() + "]is not present in provided query");
            }
            filter = constructFilter(columnIndex + 1, value, caseSensitive, comparator);
        }
        return negate ? filter.not() : filter;
    }

    /**
     * Falls back to the real column name only when the alias is null.
     */
    private static String getGivenColumnName(Column column) {
        return Objects.toString(column.getColumnAlias(), column.getColumnName());
    }

    /**
     * Maps comparator codes to Filters by position: 0/1 equal and not equal, 2/3 like and not
     * like, 4 to 7 the ordering comparisons, 8/9 in and not in, 10 to 13 and 20 to 23 starts,
     * ends, contains and not contains, 14/15 between and not between. Case-insensitive variants
     * apply only to a String for 0/1 and a String[] for 8/9. Between expects an array whose first
     * two elements are the bounds.
     */
    public static Filter constructFilter(int columnIndex, Object value, boolean caseSensitive, int comparator) {
        return switch (comparator) {
            case 0 -> value instanceof String && !caseSensitive ? Filters.equalIgnoreCase(columnIndex, (String) value)
                    : Filters.equal(columnIndex, value);
            case 1 -> value instanceof String && !caseSensitive ? Filters.notEqualIgnoreCase(columnIndex, (String) value)
                    : Filters.notEqual(columnIndex, value);
            case 2 ->
                value instanceof String[] ? Filters.likeAny(columnIndex, constructPatterns((String[]) value, caseSensitive))
                        : Filters.like(columnIndex, constructPattern(value.toString(), caseSensitive));
            case 3 ->
                value instanceof String[] ? Filters.notLikeAny(columnIndex, constructPatterns((String[]) value, caseSensitive))
                        : Filters.notLike(columnIndex, constructPattern(value.toString(), caseSensitive));
            case 4 -> Filters.greaterThanEqual(columnIndex, (Comparable) value);
            case 5 -> Filters.greaterThan(columnIndex, (Comparable) value);
            case 6 -> Filters.lessThanEqual(columnIndex, (Comparable) value);
            case 7 -> Filters.lessThan(columnIndex, (Comparable) value);
            case 8 -> value instanceof String[] && !caseSensitive ? Filters.inIgnoreCase(columnIndex, (String[]) value)
                    : Filters.in(columnIndex, (Object[]) value);
            case 9 -> value instanceof String[] && !caseSensitive ? Filters.notInIgnoreCase(columnIndex, (String[]) value)
                    : Filters.notIn(columnIndex, (Object[]) value);
            case 10, 20 -> caseSensitive ? Filters.startsWith(columnIndex, value.toString())
                    : Filters.startsWithIgnoreCase(columnIndex, value.toString());
            case 11, 21 -> caseSensitive ? Filters.endsWith(columnIndex, value.toString())
                    : Filters.endsWithIgnoreCase(columnIndex, value.toString());
            case 12, 22 -> caseSensitive ? Filters.contains(columnIndex, value.toString())
                    : Filters.containsIgnoreCase(columnIndex, value.toString());
            case 13, 23 -> caseSensitive ? Filters.notContains(columnIndex, value.toString())
                    : Filters.notContainsIgnoreCase(columnIndex, value.toString());
            case 14 -> {
                Object[] values = (Object[]) value;
                yield Filters.between(columnIndex, (Comparable) values[0], (Comparable) values[1]);
            }
            case 15 -> {
                Object[] values = (Object[]) value;
                yield Filters.notBetween(columnIndex, (Comparable) values[0], (Comparable) values[1]);
            }
            default -> throw new UnsupportedOperationException("Not yet Implemented for Query Constant :: " + comparator);
        };
    }

    /**
     * Same mapping as the index overload, keyed by column name; changes to one switch need the
     * same change in the other.
     */
    public static Filter constructFilter(String columnName, Object value, boolean caseSensitive, int comparator) {
        return switch (comparator) {
            case 0 -> value instanceof String && !caseSensitive ? Filters.equalIgnoreCase(columnName, (String) value)
                    : Filters.equal(columnName, value);
            case 1 -> value instanceof String && !caseSensitive ? Filters.notEqualIgnoreCase(columnName, (String) value)
                    : Filters.notEqual(columnName, value);
            case 2 ->
                value instanceof String[] ? Filters.likeAny(columnName, constructPatterns((String[]) value, caseSensitive))
                        : Filters.like(columnName, constructPattern(value.toString(), caseSensitive));
            case 3 ->
                value instanceof String[] ? Filters.notLikeAny(columnName, constructPatterns((String[]) value, caseSensitive))
                        : Filters.notLike(columnName, constructPattern(value.toString(), caseSensitive));
            case 4 -> Filters.greaterThanEqual(columnName, (Comparable) value);
            case 5 -> Filters.greaterThan(columnName, (Comparable) value);
            case 6 -> Filters.lessThanEqual(columnName, (Comparable) value);
            case 7 -> Filters.lessThan(columnName, (Comparable) value);
            case 8 -> value instanceof String[] && !caseSensitive ? Filters.inIgnoreCase(columnName, (String[]) value)
                    : Filters.in(columnName, (Object[]) value);
            case 9 -> value instanceof String[] && !caseSensitive ? Filters.notInIgnoreCase(columnName, (String[]) value)
                    : Filters.notIn(columnName, (Object[]) value);
            case 10, 20 -> caseSensitive ? Filters.startsWith(columnName, value.toString())
                    : Filters.startsWithIgnoreCase(columnName, value.toString());
            case 11, 21 -> caseSensitive ? Filters.endsWith(columnName, value.toString())
                    : Filters.endsWithIgnoreCase(columnName, value.toString());
            case 12, 22 -> caseSensitive ? Filters.contains(columnName, value.toString())
                    : Filters.containsIgnoreCase(columnName, value.toString());
            case 13, 23 -> caseSensitive ? Filters.notContains(columnName, value.toString())
                    : Filters.notContainsIgnoreCase(columnName, value.toString());
            case 14 -> {
                Object[] values = (Object[]) value;
                yield Filters.between(columnName, (Comparable) values[0], (Comparable) values[1]);
            }
            case 15 -> {
                Object[] values = (Object[]) value;
                yield Filters.notBetween(columnName, (Comparable) values[0], (Comparable) values[1]);
            }
            default -> throw new UnsupportedOperationException("Not yet Implemented for Query Constant :: " + comparator);
        };
    }

    /**
     * Each wildcard pattern is compiled on its own, with the same case rule, and the results keep
     * the input order.
     */
    private static Pattern[] constructPatterns(String[] patterns, boolean caseSensitive) {
        return Arrays.stream(patterns).map(pattern -> constructPattern(pattern, caseSensitive)).toArray(Pattern[]::new);
    }

    /**
     * DOTALL lets a translated '*' (".*") span line breaks. For case-insensitive matching,
     * CASE_INSENSITIVE is combined with UNICODE_CASE so non-ASCII letters fold too.
     */
    private static Pattern constructPattern(String value, boolean caseSensitive) {
        String regEx = constructRegEx(value);
        int flag = caseSensitive ? Pattern.UNICODE_CASE | Pattern.MULTILINE | Pattern.DOTALL
                : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE | Pattern.DOTALL;
        return Pattern.compile(regEx, flag);
    }

    // Converts a wildcard pattern ('*', '?', '\' as escape) into a regular expression
    private static String constructRegEx(String value) {
        // The escaping flag remembers a pending backslash. For example, a\*b?c.d becomes the regex
        // a\*b.c\.d: the escaped star stays literal, '?' becomes '.', and the dot is escaped.
        int strLen = value.length();
        StringBuilder sb = new StringBuilder(strLen);
        boolean escaping = false;
        for (char currentChar : value.toCharArray()) {
            switch (currentChar) {
                case '*' -> {
                    sb.append(escaping ? "\\*" : ".*");
                    escaping = false;
                }
                case '?' -> {
                    sb.append(escaping ? "\\?" : ".");
                    escaping = false;
                }
                // Two backslashes in a row emit the regex \\, which matches one literal backslash.
                // A single backslash only arms escaping.
                case '\\' -> {
                    if (escaping) {
                        sb.append("\\\\");
                    }
                    escaping = !escaping;
                }
                // Regex metacharacters are always escaped so they match literally. A backslash in
                // front of one of them is consumed without output, so \. gives \. just as a plain
                // dot does.
                case '(', ')', '@', '$', '+', '|', '^', '{', '}', '[', ']', '.', '%' -> {
                    sb.append('\\');
                    sb.append(currentChar);
                    escaping = false;
                }
                // A pending escape before an ordinary character becomes a literal backslash; for
                // example, \a gives the regex \\a, matching a backslash followed by a.
                default -> {
                    if (escaping) {
                        sb.append("\\\\");
                    }
                    sb.append(currentChar);
                    escaping = false;
                }
            }
        }
        // A lone trailing backslash is kept as a literal, so ab\ becomes the regex ab\\.
        if (escaping) {
            sb.append("\\\\");
        }
        return sb.toString();
    }
}
