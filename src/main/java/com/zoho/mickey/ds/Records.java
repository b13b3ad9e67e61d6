package com.zoho.mickey.ds;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.adapter.ResultSetAdapter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Query;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.zoho.mickey.ds.Record.Type;
import com.zoho.mickey.ds.internal.Hacks;
import com.zoho.mickey.ds.internal.MUtils;
import com.zoho.mickey.ds.internal.QueryRegister;
import com.zoho.mickey.ds.internal.SqlRegister;
import com.zoho.mickey.ds.internal.Streams;
import com.zoho.mickey.ds.internal.Strings;
import com.zoho.mickey.ds.internal.UnmodifiableList;
import com.zoho.mickey.ds.internal.Utils;
import com.zoho.mickey.ds.internal.functions.RecordCreateFunction;
import com.zoho.mickey.ds.internal.functions.RecordValueSupplier;
import com.zoho.mickey.ds.internal.records.lite.LiteInMemoryRecord;
import com.zoho.mickey.ds.internal.records.lite.LiteResultSetAdapterRecord;
import com.zoho.mickey.ds.internal.records.lite.LiteResultSetRecord;
import com.zoho.mickey.ds.internal.records.lite.SingleSourceLiteRecord;
import com.zoho.mickey.ds.internal.records.memory.ArrayedInMemoryRecord;
import com.zoho.mickey.ds.internal.records.memory.InMemoryRecord;
import com.zoho.mickey.exception.UncheckedSQLException;
import com.zoho.mickey.util.function.ConnectionSupplier;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterators;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collector;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.sql.DataSource;

import lombok.Generated;
import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.collections4.iterators.ObjectArrayIterator;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.jetbrains.annotations.ApiStatus;
import org.json.JSONArray;
import org.json.JSONObject;

// Houses SQLBuilder
// Helping methods for supported classes
@SuppressWarnings("ClassWithOnlyPrivateConstructors")
public final class Records {
    private static final int DEFAULT_PRIORITY = 100;

    // Registered value suppliers, keyed by database type for SQL
    private static final Map<String, TreeSet<SqlRegister>> SQL_VALUE_SUPPLIERS = new HashMap<>();
    private static final TreeSet<QueryRegister> QUERY_VALUE_SUPPLIERS = queryRegisterCollection();

    static {
        Meta citextMeta = Meta.of("citext", Types.VARCHAR);
        registerForSQL("postgres", citextMeta, ValueSupplier.from(Strings::toStringOrNull));
    }
    ///////// Static methods for Stream

    // Most generic method, should work with all RDMS
    public static Stream<Record> stream(@NonNull DataSet ds, @NonNull Type type, boolean useConfiguredValueSupplier) throws SQLException {

        Query query = ds.getSelectQuery();
        ResultSetAdapter rs = ds.getResultSetAdapter();
        ResultSetIterator iterator;
        if(query == null) {
            TreeSet<SqlRegister> valueSuppliers = newSet(useConfiguredValueSupplier, SQL_VALUE_SUPPLIERS.get(MUtils.getDBType(rs)), null);
            iterator = iterator(rs, type, Utils.noop(), valueSuppliers, null);
        }
        else {
            TreeSet<QueryRegister> valueSuppliers = newSet(useConfiguredValueSupplier, QUERY_VALUE_SUPPLIERS, null);
            iterator = iterator(query, rs, type, Utils.noop(), valueSuppliers);
        }
        return Streams.stream(iterator);
    }

    public static Stream<Record> stream(@NonNull ResultSetAdapter rs, @NonNull Type type, boolean useConfiguredValueSupplier) throws SQLException {
        TreeSet<SqlRegister> valueSuppliers = newSet(useConfiguredValueSupplier, SQL_VALUE_SUPPLIERS.get(MUtils.getDBType(rs)), null);
        ResultSetIterator iterator = iterator(rs, type, Utils.noop(), valueSuppliers, null);
        return Streams.stream(iterator);
    }

    public static Stream<Record> plainStream(@NonNull ResultSet resultSet, @NonNull Type type, boolean useConfiguredValueSupplier) throws SQLException {
        TreeSet<SqlRegister> valueSuppliers = newSet(useConfiguredValueSupplier, SQL_VALUE_SUPPLIERS.get(""), null);
        ResultSetIterator iterator = resultSetIterator(resultSet, type, Utils.noop(), valueSuppliers, null);
        return Streams.stream(iterator);
    }

    public static QueryBuilder query(@NonNull Query query) {
        return new QueryBuilder(query);
    }

    public static SqlBuilder query(@NonNull String sql) {
        return new SqlBuilder(sql,null);
    }

    public static SqlBuilder query(@NonNull String sql, Object... args) {
        return new SqlBuilder(sql, args);
    }

    public static SqlBuilder sql(@NonNull String sql) {
        return new SqlBuilder(sql,null);
    }

    public static SqlBuilder sql(@NonNull String sql, Object... args) {
        return new SqlBuilder(sql, args);
    }

    static Runnable createOnClose(Runnable beforeClose, ResultSet rs, Statement stmt, Connection conn, boolean needConnection) {
        return () -> {
            try {
                if(rs.isClosed()) {
                    return;
                }
            } catch (SQLException e) {
                logger().log(Level.WARNING, e.getMessage(), e);
            }
            // Runs pending actions on the connection before closing
            beforeClose.run();
            // If connection is provided, don't close it
            Utils.close(rs, stmt, needConnection ? conn : null);
        };
    }

    private static Runnable enableAutoCommit(Connection conn) {
        return () -> {
            try {
                conn.setAutoCommit(true);
            } catch (SQLException e) {
                logger().log(Level.WARNING, e.getMessage(), e);
            }
        };
    }

    private static ResultSetIterator iterator(Query query, ResultSetAdapter rs, Type type, Runnable close, Set<QueryRegister> valueSuppliers) {
        switch(type) {
            case LITE: {
                RecordValueSupplier<Object> rvs = valueSuppliers == null ?
                        (columnIndex, columnName, meta, clazz) -> {
                            // TODO assert consistency of argument -> meta (that user wants to use) and meta from MUtils
                            Object value = MUtils.getValue(query, rs, columnIndex, columnName, meta.dataType());
                            // TODO define a hack to disable this behaviour
                            Object result = Utils.getValueAs(value, clazz);
                            return result;
                        }
                        : (columnIndex, columnName, meta, clazz) -> {
                            Object value = MUtils.getValue(query, rs, columnIndex, columnName, meta.dataType());
                            Object result = MUtils.getValueAs(query, value, meta, columnIndex, columnName, valueSuppliers);
                            // TODO define a hack to disable this behaviour
                            result = Utils.getValueAs(result, clazz);
                            return result;
                        };
                return new LiteQueryResultSetAdapterIterator(query, rs, close, (count, metas, columnNames) -> new SingleSourceLiteRecord(metas, columnNames, rvs));
            }
            case IN_MEMORY:
                RecordCreateFunction recordFunction = valueSuppliers == null ?
                    (count, metas, columnNames) -> {
                        List<Object> values = MUtils.getValues(count, query, rs, columnNames, metas);
                        InMemoryRecord record = new InMemoryRecord(metas, columnNames, values);
                        return record;
                    }
                : (count, metas, columnNames) -> {
                    List<Object> values = MUtils.getValues(count, query, rs, columnNames, metas, valueSuppliers);
                    InMemoryRecord record = new InMemoryRecord(metas, columnNames, values);
                    return record;
                };
                return new InMemoryQueryResultSetAdapterIterator(query, rs, close, recordFunction);
            default:
                throw noImplementationProvided(type);
        }
    }

    static ResultSetIterator resultSetIterator(ResultSet rs, Type type, Runnable close, Set<SqlRegister> valueSuppliers, ResultSetValueSupplier<?> resultSetValueSupplier) throws SQLException {
        switch(type) {
            case LITE: {
                if(valueSuppliers == null && resultSetValueSupplier == null) {
                    return new LiteSqlResultSetIterator(rs, close, (count, metas, columnNames) -> new LiteResultSetRecord(metas, columnNames, rs));
                }
                RecordValueSupplier<Object> rvs;
                if (valueSuppliers == null) {
                    rvs = (columnIndex, columnName, meta, clazz) -> {
                        try {
                            Object value = resultSetValueSupplier.get(columnIndex, columnName, meta, rs);
                            // TODO define a hack to disable this behaviour
                            return Utils.getValueAs(value, clazz);
                        } catch (SQLException e) {
                            throw new UncheckedSQLException(e);
                        }
                    };
                } else {
                    if (resultSetValueSupplier == null) {
                        rvs = (columnIndex, columnName, meta, clazz) -> {
                            try {
                                Object value = rs.getObject(columnIndex);
                                return Utils.getValueAs(value, meta, columnIndex, columnName, valueSuppliers, clazz);
                            } catch (SQLException e) {
                                throw new UncheckedSQLException(e);
                            }
                        };
                    } else {
                        rvs = (columnIndex, columnName, meta, clazz) -> {
                            try {
                                Object value = resultSetValueSupplier.get(columnIndex, columnName, meta, rs);
                                return Utils.getValueAs(value, meta, columnIndex, columnName, valueSuppliers, clazz);
                            } catch (SQLException e) {
                                throw new UncheckedSQLException(e);
                            }
                        };
                    }
                }
                return new LiteSqlResultSetIterator(rs, close, (count, metas, columnNames) -> new SingleSourceLiteRecord(metas, columnNames, rvs));
            }
            case IN_MEMORY:
                RecordCreateFunction recordFunction;
                if (valueSuppliers == null) {
                    recordFunction = resultSetValueSupplier == null ?
                            (count, metas, columnNames) -> {
                                List<Object> values = Utils.getValues(count, rs);
                                InMemoryRecord record = new InMemoryRecord(metas, columnNames, values);
                                return record;
                            }
                            : (count, metas, columnNames) -> {
                                List<Object> values = Utils.getValues(count, rs, metas, columnNames, resultSetValueSupplier);
                                InMemoryRecord record = new InMemoryRecord(metas, columnNames, values);
                                return record;
                            };
                } else {
                    recordFunction = resultSetValueSupplier == null ?
                            (count, metas, columnNames) -> {
                                List<Object> values = Utils.getValues(count, rs, metas, columnNames, valueSuppliers);
                                InMemoryRecord record = new InMemoryRecord(metas, columnNames, values);
                                return record;
                            }
                            : (count, metas, columnNames) -> {
                                List<Object> values = Utils.getValues(count, rs, metas, columnNames, valueSuppliers, resultSetValueSupplier);
                                InMemoryRecord record = new InMemoryRecord(metas, columnNames, values);
                                return record;
                            };
                }
                return new InMemorySqlResultSetIterator(rs, close, recordFunction);
            default:
                throw noImplementationProvided(type);
        }
    }

    private static ResultSetIterator iterator(ResultSetAdapter rs, Type type, Runnable close, Set<SqlRegister> valueSuppliers, ResultSetValueSupplier<?> resultSetValueSupplier) throws SQLException {
        switch(type) {
            case LITE: {
                if(valueSuppliers == null && resultSetValueSupplier == null) {
                    return new LiteSqlResultSetAdapterIterator(rs, close, (count, metas, columnNames) -> new LiteResultSetAdapterRecord(metas, columnNames, rs));
                }
                RecordValueSupplier<Object> rvs;
                if (valueSuppliers == null) {
                    rvs = (columnIndex, columnName, meta, clazz) -> {
                        try {
                            Object value = resultSetValueSupplier.get(columnIndex, columnName, meta, rs);
                            // TODO define a hack to disable this behaviour
                            return Utils.getValueAs(value, clazz);
                        } catch (SQLException e) {
                            throw new UncheckedSQLException(e);
                        }
                    };
                } else {
                    if (resultSetValueSupplier == null) {
                        rvs = (columnIndex, columnName, meta, clazz) -> {
                            try {
                                Object value = rs.getObject(columnIndex);
                                return Utils.getValueAs(value, meta, columnIndex, columnName, valueSuppliers, clazz);
                            } catch (SQLException e) {
                                throw new UncheckedSQLException(e);
                            }
                        };
                    } else {
                        rvs = (columnIndex, columnName, meta, clazz) -> {
                            try {
                                Object value = resultSetValueSupplier.get(columnIndex, columnName, meta, rs);
                                return Utils.getValueAs(value, meta, columnIndex, columnName, valueSuppliers, clazz);
                            } catch (SQLException e) {
                                throw new UncheckedSQLException(e);
                            }
                        };
                    }
                }
                return new LiteSqlResultSetAdapterIterator(rs, close, (count, metas, columnNames) -> new SingleSourceLiteRecord(metas, columnNames, rvs));
            }
            case IN_MEMORY:
                RecordCreateFunction recordFunction;
                if (valueSuppliers == null) {
                    recordFunction = resultSetValueSupplier == null ?
                            (count, metas, columnNames) -> {
                                List<Object> values = Utils.getValues(count, rs);
                                InMemoryRecord record = new InMemoryRecord(metas, columnNames, values);
                                return record;
                            }
                            : (count, metas, columnNames) -> {
                                List<Object> values = Utils.getValues(count, rs, metas, columnNames, resultSetValueSupplier);
                                InMemoryRecord record = new InMemoryRecord(metas, columnNames, values);
                                return record;
                            };
                } else {
                    recordFunction = resultSetValueSupplier == null ?
                            (count, metas, columnNames) -> {
                                List<Object> values = Utils.getValues(count, rs, metas, columnNames, valueSuppliers);
                                InMemoryRecord record = new InMemoryRecord(metas, columnNames, values);
                                return record;
                            }
                            : (count, metas, columnNames) -> {
                                List<Object> values = Utils.getValues(count, rs, metas, columnNames, valueSuppliers, resultSetValueSupplier);
                                InMemoryRecord record = new InMemoryRecord(metas, columnNames, values);
                                return record;
                            };
                }
                return new InMemorySqlResultSetAdapterIterator(rs, close, recordFunction);
            default:
                throw noImplementationProvided(type);
        }
    }

    // JSON
    public static JsonSourceBuilder jsonReader(@NonNull Reader reader) {
        return new JsonSourceBuilder(reader);
    }

    public static JsonSourceBuilder jsonReader(@NonNull JSONObject jsonObject) {
        return new JsonSourceBuilder(jsonObject);
    }

    private static <R> Stream<Record> stream(JSONObject jsonObject, Type type, ValueSupplier<String, R> valueSupplier) {
        JsonObjectIterator<R> iterator = iterator(jsonObject, type, valueSupplier);
        return Streams.stream(iterator);
    }

    private static <R> Stream<Record> stream(Reader reader, Type type, ValueSupplier<String, R> valueSupplier) {
        JsonArrayReaderIterator<R> iterator = iterator(reader, type, valueSupplier);
        return Streams.stream(iterator);
    }

    private static <R> JsonObjectIterator<R> iterator(JSONObject jsonObject, Type type, ValueSupplier<String, R> valueSupplier) {
        switch (type) {
            case LITE:
                return new LiteJsonObjectIterator<>(jsonObject, valueSupplier);
            case IN_MEMORY:
                return new InMemoryJsonObjectIterator<>(jsonObject, valueSupplier);
            default:
                throw noImplementationProvided(type);
        }
    }

    private static <R> JsonArrayReaderIterator<R> iterator(Reader reader, Type type, ValueSupplier<String, R> valueSupplier) {
        switch (type) {
            case LITE:
                return new LiteJsonArrayReaderIterator<>(reader, valueSupplier);
            case IN_MEMORY:
                return new InMemoryJsonArrayReaderIterator<>(reader, valueSupplier);
            default:
                throw noImplementationProvided(type);
        }
    }

    // CSV
    public static CSVSourceBuilder csvReader(@NonNull Reader reader, @NonNull CSVFormat csvFormat) {
        return new CSVSourceBuilder(reader, csvFormat);
    }

    public static CSVSourceBuilder csvReader(@NonNull Path csvFile, @NonNull CSVFormat csvFormat) {
        return new CSVSourceBuilder(csvFile, csvFormat);
    }

    ////////// Other help methods

    public static boolean equals(Record record1, Record record2) {
        if(record1 == record2) {
            return true;
        }
        if(record1 == null || record2 == null) {
            return false;
        }
        boolean equal = record1.getColumnCount() == record2.getColumnCount();
        equal = equal && record1.getMeta().equals(record2.getMeta());
        equal = equal && record1.getColumnNames().equals(record2.getColumnNames());
        equal = equal && Utils.valueEquals(record1.getValues(), record2.getValues());
        return equal;
    }

    public static boolean equals(Stream<Record> stream1, Stream<Record> stream2) {
        if(stream1 == stream2) {
            return true;
        }
        if(stream1 == null || stream2 == null) {
            return false;
        }
        Iterator<Record> iterator1 = stream1.iterator();
        Iterator<Record> iterator2 = stream2.iterator();
        while(iterator1.hasNext() && iterator2.hasNext()) {
            if(!equals(iterator1.next(), iterator2.next())) {
                return false;
            }
        }
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    public static boolean contains(@NonNull Iterable<Record> records, Record record) {
        return indexOf(records, record) >= 0;
    }

    public static int indexOf(@NonNull Iterable<Record> records, Record record) {
        return Utils.indexOfPredicate(records, r -> equals(r, record));
    }

    public static String writeAsTextTable(@NonNull Stream<Record> records, @NonNull String header, int width) {
        StringBuilder sb = new StringBuilder();
        records.forEach(Consumers.writeAsTextTable(sb, header, width));
        return sb.toString();

    }

    public static String writeAsTextTable(@NonNull Iterable<Record> records, @NonNull String header, int width) {
        StringBuilder sb = new StringBuilder();
        records.forEach(Consumers.writeAsTextTable(sb, header, width));
        return sb.toString();
    }

    private static TreeSet<SqlRegister> sqlRegisterCollection() {
        return new TreeSet<>(Comparator.comparingInt(SqlRegister::priority).reversed().thenComparingInt(System::identityHashCode));
    }

    private static TreeSet<QueryRegister> queryRegisterCollection() {
        return new TreeSet<>(Comparator.comparingInt(QueryRegister::priority).reversed().thenComparingInt(System::identityHashCode));
    }

    public static <T, R> void registerForSQL(String dbType, @NonNull Meta meta, @NonNull ValueSupplier<T, R> valueSupplier) {
        registerForSQL(dbType, Predicate.isEqual(meta), DEFAULT_PRIORITY, valueSupplier);
    }

    public static synchronized <R, T> void registerForSQL(String dbType, @NonNull Predicate<Meta> matcher, int priority, @NonNull ValueSupplier<T, R> valueSupplier) {
        dbType = dbType == null ? "" : dbType;
        TreeSet<SqlRegister> set = SQL_VALUE_SUPPLIERS.computeIfAbsent(dbType, db -> sqlRegisterCollection());
        set.add(new SqlRegister(matcher, priority, valueSupplier));
    }

    public static <T, R> void registerForQuery(@NonNull Meta meta, @NonNull QueryValueSupplier<T, R> valueSupplier) {
        registerForQuery(Predicate.isEqual(meta), DEFAULT_PRIORITY, valueSupplier);
    }

    public static synchronized <T, R> void registerForQuery(@NonNull Predicate<Meta> matcher, int priority, @NonNull QueryValueSupplier<T, R> valueSupplier) {
        QUERY_VALUE_SUPPLIERS.add(new QueryRegister(matcher, priority, valueSupplier));
    }

    @Generated
    private Records() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    private static IllegalStateException noImplementationProvided(Type type) {
        return new IllegalStateException("No implementation provided for " + type);
    }

    private static IllegalStateException jsonParsingException(String expected, String given) {
        return new IllegalStateException("Error when parsing JSON Stream : expected [" + expected + "] but was [" + given + "].");
    }

    private static IllegalStateException jsonParsingException(String given) {
        return new IllegalStateException("Error when parsing JSON Object : expected [" + given + "] but was not found.");
    }

    private static <T> TreeSet<T> newSet(boolean includeFirst, TreeSet<T> set1, TreeSet<T> set2) {
        TreeSet<T> newSet = null;
        if(includeFirst && CollectionUtils.isNotEmpty(set1)) {
            newSet = set1;
        }
        if(newSet == null) {
            newSet = set2;
        }
        else if(set2 != null) {
            set2.addAll(newSet);
            newSet = set2;
        }
        return newSet;
    }

    private static Logger logger() {
        return Logger.getLogger(Records.class.getName());
    }

    //////////// Diff stuff
    public static Stream<RecordDiff> diffOnOrdered(@NonNull Stream<Record> thisStream, @NonNull Stream<Record> thatStream, @NonNull RecordComparator comparator) {
        Iterator<Record> thisRecords = thisStream.map(Transformers.toInMemory()).iterator();
        Iterator<Record> thatRecords = thatStream.map(Transformers.toInMemory()).iterator();
        class DiffSpliterator extends Spliterators.AbstractSpliterator<RecordDiff> {
            boolean thisHasNext, thatHasNext;
            Record thisRecord, thatRecord;

            protected DiffSpliterator() {
                super(Long.MAX_VALUE, 1280);
                moveThis();
                moveThat();
            }
            @Override
            public boolean tryAdvance(Consumer<? super RecordDiff> action) {
                if(!thisHasNext && !thatHasNext) {
                    return false;
                }
                if(thisHasNext == thatHasNext) {
                    int comp = comparator.compare(thisRecord, thatRecord);
                    if(comp == 0) {
                        boolean equals = thisRecord.equals(thatRecord);
                        RecordDiff recordDiff = equals ? new RecordDiff.Unchanged(thisRecord) : new RecordDiff.Changed(thisRecord, thatRecord);
                        action.accept(recordDiff);
                        moveThis();
                        moveThat();
                    }
                    else if(comp < 0) {
                        action.accept(new RecordDiff.Deleted(thisRecord));
                        moveThis();
                    }
                    else {
                        action.accept(new RecordDiff.Added(thatRecord));
                        moveThat();
                    }
                }
                else if(thisHasNext) {
                    action.accept(new RecordDiff.Deleted(thisRecord));
                    moveThis();
                }
                else {
                    action.accept(new RecordDiff.Added(thatRecord));
                    moveThat();
                }
                return true;
            }
            private void moveThat() {
                thatHasNext = thatRecords.hasNext();
                thatRecord = thatHasNext ? thatRecords.next() : null;
            }
            private void moveThis() {
                thisHasNext = thisRecords.hasNext();
                thisRecord = thisHasNext ? thisRecords.next() : null;
            }
        };
        return StreamSupport.stream(new DiffSpliterator(), false).onClose(() -> {
            thisStream.close();
            thatStream.close();
        });
    }

    /////////// Inner classes and interfaces

    // Common base of the builders returned by query, sql, jsonReader and csvReader
    private abstract static class AbstractBuilder {
        public abstract Stream<Record> stream();

        public <R> R forAllMap(Function<Stream<Record>, R> function) {
            try(Stream<Record> stream = stream()) {
                return function.apply(stream);
            }
        }

        public void forAll(Consumer<Stream<Record>> consumer) {
            try(Stream<Record> stream = stream()) {
                consumer.accept(stream);
            }
        }

        public void forEach(Consumer<Record> consumer) {
            try(Stream<Record> stream = stream()) {
                stream.forEach(consumer);
            }
        }

        public <R> R collect(Collector<Record, ?, R> collector) {
            try(Stream<Record> stream = stream()) {
                return stream.collect(collector);
            }
        }
    }

    public abstract static class Builder extends AbstractBuilder {
        Connection conn;
        ConnectionSupplier connectionSupplier;
        Type type = Type.LITE;
        Integer fetchSize;
        long count = -1;
        boolean useConfiguredValueSupplier = true;

        public Builder connection(Connection conn) {
            this.conn = conn;
            return this;
        }

        protected Builder connectionSupplier(ConnectionSupplier connectionSupplier) {
            this.connectionSupplier = connectionSupplier;
            return this;
        }

        protected Builder dataSource(DataSource dataSource) {
            return connectionSupplier(dataSource::getConnection);
        }

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public Builder fetchSize(int fetchSize) {
            this.fetchSize = fetchSize;
            return this;
        }

        public Builder expectedNoOfRecords(long count) {
            this.count = count;
            return this;
        }

        public Builder useConfiguredValueSupplier(boolean useConfiguredValueSupplier) {
            this.useConfiguredValueSupplier = useConfiguredValueSupplier;
            return this;
        }

        public abstract <T, R> Builder registerForSQL(@NonNull Predicate<Meta> matcher, int priority, @NonNull ValueSupplier<T, R> valueSupplier);

        public abstract <T, R> Builder registerForQuery(@NonNull Predicate<Meta> matcher, int priority, @NonNull QueryValueSupplier<T, R> valueSupplier);

        public abstract Stream<Record> stream();

        public Optional<Record> findFirst() {
            return type(Type.IN_MEMORY).forAllMap(Stream::findFirst);
        }

        public <R> Optional<R> findFirst(@NonNull Function<Record, R> mapper) {
            return forAllMap(records -> records.findFirst().map(mapper));
        }

        Stream<Record> generateStream(ResultSetFunction function) {
            Connection conn = this.conn;
            boolean needConnection = conn == null;
            Runnable beforeClose = Utils.noop();

            // Connection management
            if(needConnection) {
                try {
                    if(connectionSupplier == null) {
                        conn = RelationalAPI.getInstance().getConnection();
                    }
                    else {
                        conn = connectionSupplier.get();
                    }
                    if(fetchSize != null && conn.getAutoCommit()) {
                        conn.setAutoCommit(false);
                        beforeClose = Records.enableAutoCommit(conn);
                    }
                } catch (SQLException e) {
                    Utils.close(conn);
                    throw new UncheckedSQLException(e);
                }
            }
            else {
                if(fetchSize != null) {
                    try {
                        if(conn.getAutoCommit()) {
                            throw new IllegalArgumentException("Please start a transaction before executing the query");
                        }
                    } catch (SQLException e) {
                        throw new UncheckedSQLException(e);
                    }
                }
            }

            // stream from resultset
            try {
                RecordIterator iterator = function.generate(beforeClose, conn, needConnection);
                return (Stream<Record>) Streams.stream(iterator).onClose(iterator::close);
            }
            catch (Exception e) {
                if(needConnection) {
                    beforeClose.run();
                    Utils.close(conn);
                }
                throw e instanceof SQLException ? new UncheckedSQLException((SQLException)e) : new RuntimeException(e);
            }
        }
    }

    public static class SqlBuilder extends Builder {

        private final String sql;
        private final Object[] args;

        protected SqlBuilder(String sql, Object[] args) {
            this.sql = sql;
            this.args = args;
        }

        private boolean forcePlainExecution = false;
        private ResultSetValueSupplier<?> resultSetValueSupplier;
        private TreeSet<SqlRegister> sqlRegisters;

        public SqlBuilder connection(Connection conn) {
            super.connection(conn);
            return this;
        }

        public SqlBuilder connectionSupplier(@NonNull ConnectionSupplier connectionSupplier) {
            super.connectionSupplier(connectionSupplier);
            return this;
        }

        public SqlBuilder dataSource(@NonNull DataSource dataSource) {
            super.dataSource(dataSource);
            return this;
        }

        public SqlBuilder type(@NonNull Type type) {
            super.type(type);
            return this;
        }

        public SqlBuilder fetchSize(int fetchSize) {
            super.fetchSize(fetchSize);
            return this;
        }

        public SqlBuilder expectedNoOfRecords(long count) {
            super.expectedNoOfRecords(count);
            return this;
        }

        public SqlBuilder useConfiguredValueSupplier(boolean useConfiguredValueSupplier) {
            super.useConfiguredValueSupplier(useConfiguredValueSupplier);
            return this;
        }

        public SqlBuilder registerForSQL(@NonNull ResultSetValueSupplier<?> resultSetValueSupplier) {
            this.resultSetValueSupplier = resultSetValueSupplier;
            return this;
        }

        public <T, R> SqlBuilder registerForSQL(@NonNull Predicate<Meta> matcher, int priority, @NonNull ValueSupplier<T, R> valueSupplier) {
            if(sqlRegisters == null) {
                sqlRegisters = sqlRegisterCollection();
            }
            sqlRegisters.add(new SqlRegister(matcher, priority, valueSupplier));
            return this;
        }

        // Query value suppliers do not apply to SQL; kept for interface conformity
        @Deprecated
        public <T, R> SqlBuilder registerForQuery(@NonNull Predicate<Meta> matcher, int priority, @NonNull QueryValueSupplier<T, R> queryValueSupplier) {
            return this;
        }

        public SqlBuilder forcePlainExecution(boolean forcePlainExecution) {
            this.forcePlainExecution = forcePlainExecution;
            return this;
        }

        public <R> R forAllMap(@NonNull Function<Stream<Record>, R> function) {
            return super.forAllMap(function);
        }

        public void forAll(@NonNull Consumer<Stream<Record>> consumer) {
            super.forAll(consumer);
        }

        public void forEach(@NonNull Consumer<Record> consumer) {
            super.forEach(consumer);
        }

        public <R> R collect(@NonNull Collector<Record, ?, R> collector) {
            return super.collect(collector);
        }

        public Stream<Record> stream() {
            return interceptStream(Function.identity()).stream();
        }

        @ApiStatus.Experimental
        public DataFrame.Builder asDataFrameBuilder() {
            try(Resultant<Map<String, Meta>> resultant = type(Type.IN_MEMORY).interceptStream(Resultants::constructColumnVsMeta)) {
                List<String> columnNames = UnmodifiableList.copyAsList(resultant.meta().keySet(), String.class);
                List<Meta> metas = UnmodifiableList.copyAsList(resultant.meta().values(), Meta.class);
                return DataFrame.newBuilder().metaAndColumnNames(metas, columnNames).addAll(resultant.stream());
            }
        }

        public <M> Resultant<M> interceptStream(@NonNull Function<SQLResultCtx, M> function) {
            boolean usePlainExecution = Hacks.plainExecutionFallBack() || forcePlainExecution;
            return usePlainExecution ? resultSetStream(function) : resultSetAdapterStream(function);
        }

        private <M> Resultant<M> resultSetAdapterStream(Function<SQLResultCtx, M> function) {
            // Too much of copying is happening between MUtils and SqlBuilder. Try to mitigate by introducing static methods/classes
            AtomicReference<ResultSet> resultSetReference = new AtomicReference<>();
            Stream<Record> recordStream = generateStream((beforeClose, conn, needConnection) -> {
                DBAdapter dbAdapter = RelationalAPI.getInstance().getDBAdapter();

                // Select statement creation and execution
                Statement stmt;
                ResultSetAdapter rs;
                if(args == null) {
                    stmt = fetchSize == null ? dbAdapter.createStatement(conn) : dbAdapter.createStatement(conn, fetchSize);
                    rs = dbAdapter.executeQuery(stmt, sql);
                }
                else {
                    PreparedStatement ps = fetchSize == null ? dbAdapter.createPreparedStatement(conn, sql, args) : dbAdapter.createPreparedStatement(conn, fetchSize, sql, args);
                    stmt = ps;
                    rs = dbAdapter.executeQuery(ps);
                }
                resultSetReference.set(rs);

                Runnable onClose = createOnClose(beforeClose, rs, stmt, conn, needConnection);
                TreeSet<SqlRegister> valueSuppliers = newSet(useConfiguredValueSupplier, SQL_VALUE_SUPPLIERS.get(MUtils.getDBType(rs)), sqlRegisters);
                return iterator(rs, type, onClose, valueSuppliers, resultSetValueSupplier);
            });
            M meta = function.apply(new SQLResultContextImpl(sql, args == null ? Collections.emptyList() : UnmodifiableList.asList(args), resultSetReference.get()));
            return Resultant.of(meta, recordStream);
        }

        private <M> Resultant<M> resultSetStream(Function<SQLResultCtx, M> function) {
            if(conn == null && connectionSupplier == null) {
                throw new IllegalStateException("Connection or ConnectionSupplier or DataSource should be provided for standalone execution");
            }
            AtomicReference<ResultSet> resultSetReference = new AtomicReference<>();
            Stream<Record> recordStream = generateStream((beforeClose, conn, needConnection) -> {
                // Select statement creation and execution
                Statement stmt;
                ResultSet rs;
                if(args == null) {
                    if(fetchSize == null) {
                        stmt = conn.createStatement();
                    }
                    else {
                        stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                        stmt.setFetchSize(fetchSize);
                    }
                    rs = stmt.executeQuery(sql);
                }
                else {
                    PreparedStatement ps;
                    if(fetchSize == null) {
                        ps = conn.prepareStatement(sql);
                    }
                    else {
                        ps = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                        ps.setFetchSize(fetchSize);
                    }
                    stmt = ps;
                    rs = Utils.setPreparedStatement(ps, args).executeQuery();
                }
                resultSetReference.set(rs);

                Runnable onClose = createOnClose(beforeClose, rs, stmt, conn, needConnection);
                TreeSet<SqlRegister> valueSuppliers = newSet(useConfiguredValueSupplier, SQL_VALUE_SUPPLIERS.get(""), sqlRegisters);
                return resultSetIterator(rs, type, onClose, valueSuppliers, resultSetValueSupplier);
            });

            M meta = function.apply(new SQLResultContextImpl(sql, args == null ? Collections.emptyList() : UnmodifiableList.asList(args), resultSetReference.get()));
            return Resultant.of(meta, recordStream);
        }
    }

    public static class QueryBuilder extends Builder {
        private Query query;
        private TreeSet<QueryRegister> queryRegisters;

        protected QueryBuilder(Query query) {
            this.query = query;
        }

        public QueryBuilder connection(Connection conn) {
            super.connection(conn);
            return this;
        }

        public QueryBuilder connectionSupplier(@NonNull ConnectionSupplier connectionSupplier) {
            super.connectionSupplier(connectionSupplier);
            return this;
        }

        public QueryBuilder dataSource(@NonNull DataSource dataSource) {
            super.dataSource(dataSource);
            return this;
        }

        public QueryBuilder type(@NonNull Type type) {
            super.type(type);
            return this;
        }

        public QueryBuilder fetchSize(int fetchSize) {
            super.fetchSize(fetchSize);
            return this;
        }

        public QueryBuilder expectedNoOfRecords(long count) {
            super.expectedNoOfRecords(count);
            return this;
        }

        public QueryBuilder useConfiguredValueSupplier(boolean useConfiguredValueSupplier) {
            super.useConfiguredValueSupplier(useConfiguredValueSupplier);
            return this;
        }

        // SQL value suppliers do not apply to Query; kept for interface conformity
        @Deprecated
        public <T, R> QueryBuilder registerForSQL(@NonNull Predicate<Meta> matcher, int priority, @NonNull ValueSupplier<T, R> valueSupplier) {
            return this;
        }

        public <T, R> QueryBuilder registerForQuery(@NonNull Predicate<Meta> matcher, int priority, @NonNull QueryValueSupplier<T, R> queryValueSupplier) {
            if(queryRegisters == null) {
                queryRegisters = queryRegisterCollection();
            }
            queryRegisters.add(new QueryRegister(matcher, priority, queryValueSupplier));
            return this;
        }

        public <R> R forAllMap(@NonNull Function<Stream<Record>, R> function) {
            return super.forAllMap(function);
        }

        public void forAll(@NonNull Consumer<Stream<Record>> consumer) {
            super.forAll(consumer);
        }

        public void forEach(@NonNull Consumer<Record> consumer) {
            super.forEach(consumer);
        }

        public <R> R collect(@NonNull Collector<Record, ?, R> collector) {
            return super.collect(collector);
        }

        public Stream<Record> stream() {
            return interceptStream(Function.identity()).stream();
        }

        @ApiStatus.Experimental
        public DataFrame.Builder asDataFrameBuilder() {
            try(Resultant<Map<String, Meta>> resultant = type(Type.IN_MEMORY).interceptStream(Resultants::constructColumnVsMeta)) {
                List<String> columnNames = UnmodifiableList.copyAsList(resultant.meta().keySet(), String.class);
                List<Meta> metas = UnmodifiableList.copyAsList(resultant.meta().values(), Meta.class);
                return DataFrame.newBuilder().metaAndColumnNames(metas, columnNames).addAll(resultant.stream());
            }
        }

        public <M> Resultant<M> interceptStream(@NonNull Function<QueryResultCtx, M> function) {
            AtomicReference<ResultSetAdapter> resultSetReference = new AtomicReference<>();
            Stream<Record> recordStream = generateStream((beforeClose, conn, needConnection) -> {
                DBAdapter dbAdapter = RelationalAPI.getInstance().getDBAdapter();
                query = MUtils.processedQuery(query);

                // Select statement creation and execution
                Statement stmt = fetchSize == null ? dbAdapter.createStatement(conn) : dbAdapter.createStatement(conn, fetchSize);
                ResultSetAdapter rs = MUtils.executeQuery(stmt, this.query);
                resultSetReference.set(rs);

                Runnable onClose = createOnClose(beforeClose, rs, stmt, conn, needConnection);
                TreeSet<QueryRegister> valueSuppliers = newSet(useConfiguredValueSupplier, QUERY_VALUE_SUPPLIERS, queryRegisters);
                return iterator(query, rs, type, onClose, valueSuppliers);
            });
            M meta = function.apply(new QueryResultCtxImpl(query, resultSetReference.get()));
            return Resultant.of(meta, recordStream);
        }
    }

    interface RecordIterator extends Iterator<Record>, AutoCloseable {
        @Override
        void close();
    }

    abstract static class ResultSetIterator implements RecordIterator {
        private boolean isClosed = false;
        final ResultSet rs;
        final Runnable close;
        int count;
        List<Meta> metas;
        List<String> columnNames;

        ResultSetIterator(ResultSet rs, Runnable close) {
            this.rs = rs;
            this.close = close;
        }

        @Override
        public final boolean hasNext() {
            if(isClosed) {
                return false;
            }
            try {
                boolean hasMore = rs.next();
                if(!hasMore) {
                    close();
                }
                return hasMore;
            } catch (SQLException e) {
                throw new UncheckedSQLException(e);
            }
        }

        @Override
        public final void close() {
            isClosed = true;
            close.run();
        }
    }

    private static abstract class SqlResultSetIterator extends ResultSetIterator {
        SqlResultSetIterator(ResultSet rs, Runnable close) throws SQLException {
            super(rs, close);
            // Meta for requested SQL cannot change
            ResultSetMetaData rsmd = rs.getMetaData();
            this.count = rsmd.getColumnCount();
            this.columnNames = Utils.getColumnNames(count, rs);
            this.metas = Utils.getMetas(rsmd);
        }
    }

    private static class LiteSqlResultSetIterator extends SqlResultSetIterator {
        private final Record record;
        LiteSqlResultSetIterator(ResultSet rs, Runnable close, RecordCreateFunction recordFunction) throws SQLException {
            super(rs, close);
            this.record = recordFunction.formRecord(count, metas, columnNames);
        }
        @Override
        public Record next() {
            return record;
        }
    }

    private static class InMemorySqlResultSetIterator extends SqlResultSetIterator {
        private final RecordCreateFunction recordFunction;
        InMemorySqlResultSetIterator(ResultSet rs, Runnable close, RecordCreateFunction recordFunction) throws SQLException {
            super(rs, close);
            this.recordFunction = recordFunction;
        }
        @Override
        public Record next() {
            return recordFunction.formRecord(count, metas, columnNames);
        }
    }

    private static class LiteSqlResultSetAdapterIterator extends SqlResultSetIterator {
        private final Record record;
        LiteSqlResultSetAdapterIterator(ResultSetAdapter rs, Runnable close, RecordCreateFunction recordFunction) throws SQLException {
            super(rs, close);
            this.record = recordFunction.formRecord(count, metas, columnNames);
        }
        @Override
        public Record next() {
            return record;
        }
    }

    private static class InMemorySqlResultSetAdapterIterator extends SqlResultSetIterator {
        private final RecordCreateFunction recordFunction;
        InMemorySqlResultSetAdapterIterator(ResultSetAdapter rs, Runnable close, RecordCreateFunction recordFunction) throws SQLException {
            super(rs, close);
            this.recordFunction = recordFunction;
        }
        @Override
        public Record next() {
            return recordFunction.formRecord(count, metas, columnNames);
        }
    }

    private static abstract class QueryResultSetAdapterIterator extends ResultSetIterator {
        QueryResultSetAdapterIterator(Query query, ResultSetAdapter rs, Runnable close) {
            super(rs, close);
            List<Column> selectColumns = query.getSelectColumns();
            this.count = selectColumns.size();
            this.columnNames = MUtils.getColumnNames(selectColumns);
            this.metas = MUtils.getMetas(selectColumns);
        }
    }

    private static class LiteQueryResultSetAdapterIterator extends QueryResultSetAdapterIterator {
        private final Record record;
        LiteQueryResultSetAdapterIterator(Query query, ResultSetAdapter rs, Runnable close, RecordCreateFunction recordFunction) {
            super(query, rs, close);
            this.record = recordFunction.formRecord(count, metas, columnNames);
        }
        @Override
        public Record next() {
            return record;
        }
    }

    private static class InMemoryQueryResultSetAdapterIterator extends QueryResultSetAdapterIterator {
        private final RecordCreateFunction recordFunction;
        InMemoryQueryResultSetAdapterIterator(Query query, ResultSetAdapter rs, Runnable close, RecordCreateFunction recordFunction) {
            super(query, rs, close);
            this.recordFunction = recordFunction;
        }
        @Override
        public Record next() {
            return recordFunction.formRecord(count, metas, columnNames);
        }
    }

    @FunctionalInterface
    private interface ResultSetFunction {
        RecordIterator generate(Runnable beforeClose, Connection conn, boolean needConnection) throws Exception;
    }


    public static class JsonSourceBuilder extends AbstractBuilder {
        private Reader reader;
        private JSONObject jsonObject;
        private Type type = Type.LITE;
        private ValueSupplier<String, ?> valueSupplier = Hacks.relationalAPIInPath() ? Transformers.metaBasedValueSupplier() : Transformers.sqlMetaBasedValueSupplier();

        private JsonSourceBuilder(Reader reader) {
            this.reader = reader;
        }

        private JsonSourceBuilder(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public JsonSourceBuilder type(@NonNull Type type) {
            this.type = type;
            return this;
        }

        public <R> JsonSourceBuilder valueSupplier(@NonNull ValueSupplier<String, R> valueSupplier) {
            this.valueSupplier = valueSupplier;
            return this;
        }

        public <R> R forAllMap(@NonNull Function<Stream<Record>, R> function) {
            return super.forAllMap(function);
        }

        public void forAll(@NonNull Consumer<Stream<Record>> consumer) {
            super.forAll(consumer);
        }

        public void forEach(@NonNull Consumer<Record> consumer) {
            super.forEach(consumer);
        }

        public <R> R collect(@NonNull Collector<Record, ?, R> collector) {
            return super.collect(collector);
        }

        @Override
        public Stream<Record> stream() {
            if(jsonObject == null) {
                return Records.stream(reader, type, valueSupplier);
            }
            else {
                if(jsonObject.isEmpty()) {
                    return Stream.empty();
                }
                return Records.stream(jsonObject, type, valueSupplier);
            }
        }
    }

    private static abstract class JsonArrayReaderIterator<R> implements Iterator<Record> {
        final JsonReader jsonReader;
        final ValueSupplier<String, R> valueSupplier;
        int count;
        List<Meta> metas;
        List<String> columnNames;
        JsonArrayReaderIterator(Reader reader, ValueSupplier<String, R> valueSupplier) {
            jsonReader = new JsonReader(reader);
            this.valueSupplier = valueSupplier;
        }

        private boolean first = true;
        @Override
        public boolean hasNext() {
            try {
                if(first) {
                    first = false;
                    try {
                        // "{" will be lazily fetched. if nothing is there, it will throw IOException
                        if (!jsonReader.hasNext()) {
                            return false;
                        }
                    } catch (IOException e) {
                        return false;
                    }
                    jsonReader.beginObject();

                    if(jsonReader.peek() == JsonToken.END_OBJECT) {
                        return false;
                    }

                    nextHeaderMatches("meta");
                    metas = getMetas();
                    count = metas.size();
                    jsonReader.endObject();

                    nextHeaderMatches("keys");
                    jsonReader.beginArray();
                    columnNames = getColumnNames();
                    jsonReader.endArray();

                    nextHeaderMatches("values");
                    jsonReader.beginArray();
                }
                boolean hasNext = jsonReader.hasNext();
                JsonToken token = jsonReader.peek();
                hasNext = hasNext && token != JsonToken.END_DOCUMENT;
                if(!hasNext && token != JsonToken.END_DOCUMENT && token != JsonToken.END_OBJECT) {
                    jsonReader.endArray();
                    jsonReader.endObject();
                }
                return hasNext;
            } catch (IOException e) {
                // A reader that was already closed ends the iteration instead of failing it
                if("JsonReader is closed".equalsIgnoreCase(e.getMessage())) {
                    Logger logger = logger();
                    logger.log(Level.WARNING, "Error Message :: JsonReader is closed");
                    logger.log(Level.FINE, e.getMessage(), e);
                    return false;
                }
                throw new UncheckedIOException(e);
            }
        }

        private List<String> getColumnNames() throws IOException {
            List<String> columnNames = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                columnNames.add(nextStringOrNull());
            }
            return Collections.unmodifiableList(columnNames);
        }

        private List<Meta> getMetas() throws IOException {
            List<String> dataTypes = new ArrayList<>();

            jsonReader.beginObject();
            nextHeaderMatches("datatype");
            jsonReader.beginArray();
            while (jsonReader.peek() != JsonToken.END_ARRAY) {
                dataTypes.add(nextStringOrNull());
            }
            jsonReader.endArray();

            nextHeaderMatches("type");
            int count = dataTypes.size();
            List<Meta.Builder> metaBuilder = new ArrayList<>(count);
            jsonReader.beginArray();
            for (String dataType : dataTypes) {
                metaBuilder.add(Meta.builder().dataType(dataType).type(jsonReader.nextInt()));
            }
            jsonReader.endArray();

            nextHeaderMatches("format");
            List<Meta> metas = new ArrayList<>(count);
            jsonReader.beginArray();
            for (Meta.Builder builder : metaBuilder) {
                String format = nextStringOrNull();
                metas.add(builder.format(format).build());
            }
            jsonReader.endArray();
            return Collections.unmodifiableList(metas);
        }

        private void nextHeaderMatches(String header) throws IOException {
            String currentHeader = jsonReader.nextName();
            if (!currentHeader.equals(header)) {
                throw jsonParsingException(header, currentHeader);
            }
        }

        void fillValues(List<Object> values) throws IOException {
            int i = 0;
            while (i < count) {
                String value = nextStringOrNull();
                String columnName = columnNames.get(i);
                Meta meta = metas.get(i++);
                values.add(valueSupplier.get(i, columnName, meta, value));
            }
        }

        private String nextStringOrNull() throws IOException {
            /*
                JsonReader.nextString() refuses NULL and BOOLEAN tokens,
                so those are handled separately.
            */
            JsonToken peek = jsonReader.peek();
            if (peek == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            } else if (peek == JsonToken.BOOLEAN) {
                return String.valueOf(jsonReader.nextBoolean());
            }
            return jsonReader.nextString();
        }
    }

    private static class InMemoryJsonArrayReaderIterator<R> extends JsonArrayReaderIterator<R> {
        InMemoryJsonArrayReaderIterator(Reader reader, ValueSupplier<String, R> valueSupplier) {
            super(reader, valueSupplier);
        }
        @Override
        public Record next() {
            try {
                jsonReader.beginArray();
                List<Object> values = new ArrayList<>(count);
                fillValues(values);
                jsonReader.endArray();
                InMemoryRecord record = new InMemoryRecord(metas, columnNames, Collections.unmodifiableList(values));
                return record;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @SuppressWarnings("AssignmentUsedAsCondition")
    private static class LiteJsonArrayReaderIterator<R> extends JsonArrayReaderIterator<R> {
        private Record record;
        private List<Object> values;
        LiteJsonArrayReaderIterator(Reader reader, ValueSupplier<String, R> valueSupplier) {
            super(reader, valueSupplier);
        }

        @Override
        public Record next() {
            try {
                if(record == null) {
                    values = new ArrayList<>(count);
                    record = new LiteInMemoryRecord(metas, columnNames, values);
                }
                else {
                    values.clear();
                }
                jsonReader.beginArray();
                fillValues(values);
                jsonReader.endArray();
                return record;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static abstract class JsonObjectIterator<R> implements Iterator<Record> {
        final ValueSupplier<String, R> valueSupplier;
        final int count;
        List<Meta> metas;
        List<String> columnNames;
        final JSONArray valueJsonArray;
        int currentRecord;

        JsonObjectIterator(JSONObject jsonObject, ValueSupplier<String, R> valueSupplier) {
            this.valueSupplier = valueSupplier;

            // Meta
            JSONObject metaJsonObject = getChildObject(jsonObject, "meta");
            JSONArray dataTypeJsonObject = getChildArray(metaJsonObject, "datatype");
            JSONArray typeJsonObject = getChildArray(metaJsonObject, "type");
            JSONArray formatJsonObject = getChildArray(metaJsonObject, "format");

            // Column Names
            JSONArray columnNamesJsonObject = getChildArray(jsonObject, "keys");

            count = dataTypeJsonObject.length();
            metas = new ArrayList<>(count);
            columnNames = new ArrayList<>(count);
            for(int i = 0; i < count; ++i) {
                String dataType = stringOrNull(dataTypeJsonObject, i);
                String format = stringOrNull(formatJsonObject, i);
                String columnName = stringOrNull(columnNamesJsonObject, i);
                metas.add(new RecordMeta(dataType, typeJsonObject.getInt(i), format));
                columnNames.add(columnName);
            }
            metas = Collections.unmodifiableList(metas);
            columnNames = Collections.unmodifiableList(columnNames);

            valueJsonArray = getChildArray(jsonObject, "values");
        }

        private String stringOrNull(JSONArray jsonArray, int i) {
            return jsonArray.isNull(i) ? null : jsonArray.get(i).toString();
        }

        private JSONObject getChildObject(JSONObject jsonObject, String header) {
            if (jsonObject.has(header)) {
                return jsonObject.getJSONObject(header);
            }
            throw jsonParsingException(header);
        }

        private JSONArray getChildArray(JSONObject jsonObject, String header) {
            if (jsonObject.has(header)) {
                return jsonObject.getJSONArray(header);
            }
            throw jsonParsingException(header);
        }

        @Override
        public boolean hasNext() {
            return currentRecord < valueJsonArray.length();
        }

        void fillValues(JSONArray valueArray, List<Object> values) {
            for (int i = 0; i < count; i++) {
                String value = valueArray.isNull(i) ? null : valueArray.get(i).toString();
                R result = valueSupplier.get(i+1, columnNames.get(i), metas.get(i), value);
                values.add(result);
            }
        }
    }

    @SuppressWarnings("AssignmentUsedAsCondition")
    private static class LiteJsonObjectIterator<R> extends JsonObjectIterator<R> {
        private Record record;
        private List<Object> values;
        LiteJsonObjectIterator(JSONObject jsonObject, ValueSupplier<String, R> valueSupplier) {
            super(jsonObject, valueSupplier);
        }
        @Override
        public Record next() {
            if(record == null) {
                values = new ArrayList<>(count);
                record = new LiteInMemoryRecord(metas, columnNames, values);
            }
            else {
                values.clear();
            }
            fillValues(valueJsonArray.getJSONArray(currentRecord++), values);
            return record;
        }
    }

    private static class InMemoryJsonObjectIterator<R> extends JsonObjectIterator<R> {
        InMemoryJsonObjectIterator(JSONObject jsonObject, ValueSupplier<String, R> valueSupplier) {
            super(jsonObject, valueSupplier);
        }
        @Override
        public Record next() {
            List<Object> values = new ArrayList<>(count);
            fillValues(valueJsonArray.getJSONArray(currentRecord++), values);
            values = Collections.unmodifiableList(values);
            InMemoryRecord record = new InMemoryRecord(metas, columnNames, values);
            return record;
        }
    }

    public static class CSVSourceBuilder extends AbstractBuilder {
        private final Reader reader;
        private final CSVFormat csvFormat;
        private final Runnable onClose;
        private Type type = Type.LITE;
        private boolean columnNamesInFirstRecord = true;
        private boolean ignoreInconsistency = false;
        private ValueSupplier<String, ?> valueSupplier = (columnIndex, columnName, meta, value) -> value;

        private CSVSourceBuilder(Reader reader, CSVFormat csvFormat) {
            this.reader = reader;
            this.csvFormat = csvFormat;
            onClose = Utils.noop();
        }

        private CSVSourceBuilder(Path csvFile, CSVFormat csvFormat) {
            try {
                reader = Files.newBufferedReader(csvFile);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            this.csvFormat = csvFormat;
            onClose = () -> Utils.close(reader);
        }

        public CSVSourceBuilder type(@NonNull Type type) {
            this.type = type;
            return this;
        }

        public CSVSourceBuilder columnNamesInFirstRecord(boolean columnNamesInFirstRecord) {
            this.columnNamesInFirstRecord = columnNamesInFirstRecord;
            return this;
        }

        public CSVSourceBuilder ignoreInconsistency(boolean ignoreInconsistency) {
            this.ignoreInconsistency = ignoreInconsistency;
            return this;
        }

        public <R> CSVSourceBuilder valueSupplier(@NonNull ValueSupplier<String, R> valueSupplier) {
            this.valueSupplier = valueSupplier;
            return this;
        }

        @Override
        public <R> R forAllMap(@NonNull Function<Stream<Record>, R> function) {
            return super.forAllMap(function);
        }

        @Override
        public void forAll(@NonNull Consumer<Stream<Record>> consumer) {
            super.forAll(consumer);
        }

        @Override
        public void forEach(@NonNull Consumer<Record> consumer) {
            super.forEach(consumer);
        }

        @Override
        public <R> R collect(@NonNull Collector<Record, ?, R> collector) {
            return super.collect(collector);
        }

        @Override
        public Stream<Record> stream() {
            CSVParser csvParser;
            try {
                csvParser = CSVParser.parse(reader, csvFormat);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            List<String> columnNames = csvParser.getHeaderNames();

            Iterator<CSVRecord> iterator = csvParser.iterator();
            int count = columnNames.size();

            /*
                If no column names are provided, take the column count from the first record,
                using it either as the column names or as the first data record.
            */

            if (count == 0) {
                CSVRecord firstRecord = IteratorUtils.find(iterator, this::isProperCSVRecord);
                if(firstRecord == null) {
                    return Stream.empty();
                }
                if(columnNamesInFirstRecord) {
                    count = firstRecord.size();
                    columnNames = UnmodifiableList.asList(fillValues(new String[count], firstRecord));
                }
                else {
                    count = firstRecord.size();
                    columnNames = Collections.nCopies(count, null);
                    iterator = IteratorUtils.chainedIterator(new ObjectArrayIterator<>(firstRecord), iterator);
                }
            }

            List<Meta> meta = Collections.nCopies(count, Meta.UNKNOWN);
            Predicate<CSVRecord> consistent = csvParser.getHeaderNames().isEmpty() ? r -> r.size() == meta.size() : CSVRecord::isConsistent;
            Predicate<CSVRecord> csvPredicate = ignoreInconsistency ? consistent : r -> validateConsistent(consistent.test(r));
            return (Stream<Record>) Streams.stream(iterator)
                    .filter(this::isProperCSVRecord)
                    .filter(csvPredicate)
                    .map(toRecord(meta, columnNames))
                    .onClose(onClose);
        }

        private boolean isProperCSVRecord(CSVRecord csvRecord) {
            return true; // commons-csv skips comment lines itself; hasComment() marks the record after one
        }

        private Function<CSVRecord, Record> toRecord(List<Meta> meta, List<String> columnNames) {
            int count = meta.size();
            switch (type) {
                case LITE:
                    Object[] values = new Object[count];
                    Record record = new LiteInMemoryRecord(meta, columnNames, Arrays.asList(values));
                    return csvRecord -> {
                        fillValues(values, columnNames, csvRecord);
                        return record;
                    };
                case IN_MEMORY:
                    return csvRecord -> {
                        Object[] values1 = fillValues(new Object[count], columnNames, csvRecord);
                        return new ArrayedInMemoryRecord(meta, columnNames, values1);
                    };
                default:
                    throw noImplementationProvided(type);
            }
        }

        private String[] fillValues(String[] values, CSVRecord csvRecord) {
            Arrays.setAll(values, csvRecord::get);
            return values;
        }

        private Object[] fillValues(Object[] values, List<String> columnNames, CSVRecord csvRecord) {
            for(int i = 0; i < values.length; ++i) {
                String value = csvRecord.get(i);
                String columnName = columnNames.get(i);
                values[i] = valueSupplier.get(i+1, columnName, Meta.UNKNOWN, value);
            }
            return values;
        }

        private boolean validateConsistent(boolean consistent) {
            if(consistent) {
                return true;
            }
            throw new IllegalArgumentException("Provided record is not consistent with the header");
        }
    }
}
