/*
 * Collectors that turn a stream of Record objects into read-only lists, JSON text or arrays, CSV
 * output, database inserts, BulkLoad writes and DataObject rows, and that split records into
 * per-container groups. Most collectors write to a shared sink as a side effect and use
 * unsupportedCombiner, so they must run on a sequential stream; only toReadOnlyList, toJSONArray
 * and partitioningBy can combine partial results. The JSON and CSV builders keep per-run state
 * such as the header flag and the batch counter in their own fields, which the accumulators update
 * as records arrive.
 */
package com.zoho.mickey.ds;

import com.adventnet.ds.query.BulkLoad;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonWriter;
import com.zoho.mickey.ds.internal.MUtils;
import com.zoho.mickey.ds.internal.UnmodifiableList;
import com.zoho.mickey.ds.internal.Utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@UtilityClass
public class RecordCollectors {
  /**
   * Each record is first copied into memory via Transformers.toInMemory, so the list stays usable
   * after the source records are no longer readable.
   */
  public static Collector<Record, ?, List<Record>> toReadOnlyList() {
    return Collectors.mapping(Transformers.toInMemory(), Collectors.toUnmodifiableList());
  }

  /**
   * Writes each record to the writer as it arrives instead of building the whole result first,
   * using the default builder settings: object layout, no indent, no batch flush.
   */
  public static <W extends Writer> Collector<Record, ?, W> jsonStream(@NonNull final W writer) { // TODO: Doc : Row by row
    return jsonStreamBuilder(writer).build();
  }

  private static <W extends Writer> JsonStreamBuilder<W> jsonStreamBuilder(@NonNull final W writer) { // TODO: Doc
    return new JsonStreamBuilder<>(writer);

  }

  /**
   * Each record becomes one JSONObject in arrival order; unlike the streaming collectors this one
   * supports parallel streams through its combiner.
   */
  public static Collector<Record, ?, JSONArray> toJSONArray() { // TODO: Doc
    Function<Record, JSONObject> transformer = Transformers.toJSONObject();

    BiConsumer<JSONArray, Record> accumulator = (jsonArray, record) -> jsonArray.put(transformer.apply(record));

    // Appends the right partial array after the left one, keeping encounter order.
    BinaryOperator<JSONArray> combiner = (left, right) -> {
      right.forEach(left::put);
      return left;
    };

    return Collector.of(JSONArray::new, accumulator, combiner);
  }

  /**
   * Columns are matched by name; the result is the same BulkLoad passed in, filled through the
   * consumer.
   */
  public static Collector<Record, ?, BulkLoad> writeTo(@NonNull final BulkLoad bulkLoad) {  // Column name based
    final RecordConsumer consumer = Consumers.writeUsingColumnName(bulkLoad);
    // The supplier returns the caller's BulkLoad itself, so no new container is created per
    // stream.
    return Collector.of(() -> bulkLoad,
        (bl, record) -> consumer.accept(record),
        unsupportedCombiner());
  }

  /**
   * Returns the appendable itself when done, by delegating to CSVCollectorBuilder and mapping its
   * Void result back to the appendable.
   */
  @Deprecated
  public static <A extends Appendable> Collector<Record, ?, A> csvStream(@NonNull final A appendable, @NonNull final CSVFormat csvFormat) {
    return csvStreamBuilder(appendable, csvFormat).build();
  }

  @Deprecated
  public static <A extends Appendable> CSVStreamBuilder<A> csvStreamBuilder(@NonNull final A appendable, @NonNull final CSVFormat csvFormat) { // TODO: Sequential - Doc
    return new CSVStreamBuilder<>(appendable, csvFormat);
  }

  /**
   * The caller keeps ownership of the appendable: the collector flushes it at the end but does not
   * close it.
   */
  public static Collector<Record, ?, Void> writeAsCSV(@NonNull final Appendable appendable, @NonNull final CSVFormat csvFormat) {
    return csvCollectorBuilder(appendable, csvFormat).build();
  }

  public static CSVCollectorBuilder csvCollectorBuilder(@NonNull final Appendable appendable, @NonNull final CSVFormat csvFormat) { // TODO: Sequential - Doc
    return new CSVCollectorBuilder(appendable, csvFormat);
  }

  /**
   * Opens the file when the builder is created, creating or truncating it as UTF-8, and closes it
   * in the finisher or when an IOException aborts the run.
   */
  public static Collector<Record, ?, Void> writeAsCSV(@NonNull final Path csvFile, @NonNull final CSVFormat csvFormat) {
    return csvCollectorBuilder(csvFile, csvFormat).build();
  }

  public static CSVCollectorBuilder csvCollectorBuilder(@NonNull final Path csvFile, @NonNull final CSVFormat csvFormat) { // TODO: Sequential - Doc
    return new CSVCollectorBuilder(csvFile, csvFormat);
  }

  /**
   * Used by collectors that write to one shared sink; a parallel stream would need to merge
   * partial results, which these sinks cannot do, so that merge fails fast.
   */
  private static <T> BinaryOperator<T> unsupportedCombiner() {// TODO: Doc
    return (t1, t2) -> {
      throw new UnsupportedOperationException("Reduce/Combine operation is not supported when using this collector. May occur when using parallel Stream also.");
    };
  }

  /**
   * Default form: each container maps to an unmodifiable list of its records.
   */
  public static Collector<Record, ?, Map<String, List<Record>>> partitioningBy(@NonNull final RecordPartitioner recordPartitioner) { // TODO: Doc
    return partitioningBy(recordPartitioner, ArrayList::new, Collections::unmodifiableList);
  }

  /**
   * The partitioner splits each record's columns into containers, producing one smaller record per
   * container. It is asked only for the first record; later records are split by looking up the
   * column names that each container received from the first one, so every record is expected to
   * have the same columns.
   */
  public static <A extends Collection<Record>, C> Collector<Record, ?, Map<String, C>> partitioningBy(@NonNull final RecordPartitioner recordPartitioner,
      @NonNull final Supplier<A> collectionSupplier,
      @NonNull final Function<A, C> collectionFinalizer) { // TODO: Doc // Collection finalizer may do Collections.unmodifiableList or Collections.unmodifiableCollection.

    BiConsumer<Map<String, A>, Record> accumulator = (map, record) -> {
      // An empty map means no record has been seen yet, so the column split is worked out here and
      // fixed for the rest of the stream.
      if (map.isEmpty()) { // First Record
        final Map<String, Record.Builder> builderMap = new HashMap<>();
        record.forEach((i, columnName, meta, value) -> {
          final String container = recordPartitioner.get(record, i, columnName, meta);
          Utils.validateContainer(container);
          Record.Builder builder = builderMap.computeIfAbsent(container, s -> Record.builder());
          builder.add(meta, columnName, value);

        });
        builderMap.forEach((container, builder) -> {
          A records = collectionSupplier.get();
          records.add(builder.build());
          map.put(container, records);
        });
      } else { // Record count > 1
        // For each container, values are pulled from the new record by the column names of that
        // container's first record. Example: if container "A" took columns x and y, a later record
        // gives a new A record holding just its x and y values.
        map.forEach((container, records) -> {
          Record prevRecord = Utils.getFirstOrThrow(records);
          List<String> columnNames = prevRecord.getColumnNames();
          int count = columnNames.size();
          Object[] values = new Object[count];
          for (int i = 0; i < count; i++) {
            values[i] = record.getObject(columnNames.get(i));
          }
          // with reuses the first record's column names and metadata, so only the value list is
          // new per record.
          records.add(prevRecord.with(UnmodifiableList.asList(values)));
        });
      }
    };

    // Merges map1's lists into map2 per container and returns map2; keys found only in map1 are
    // added as they are.
    BinaryOperator<Map<String, A>> combiner = (map1, map2) -> {
      map1.forEach((k, v) -> {
        map2.merge(k, v, (records2, records1) -> {
          records1.addAll(records2);
          return records1;
        });
      });
      return map2;
    };

    // Applies the caller's finalizer to each group and wraps the map as unmodifiable.
    Function<Map<String, A>, Map<String, C>> finisher = map -> { // TODO: How about getting List<Records>
      final Map<String, C> result = new HashMap<>();
      map.forEach((s, records) -> result.put(s, collectionFinalizer.apply(records)));
      return Collections.unmodifiableMap(result);
    };

    Collector<Record, ?, Map<String, C>> collector = Collector.of(HashMap::new, accumulator, combiner, finisher);

    // Records are copied into memory before partitioning because the collector keeps them after
    // the stream moves on.
    return Collectors.mapping(Transformers.toInMemory(), collector);
  }

  /**
   * Each record is split by the partitioner into one Row per container, with the container used as
   * the Row's table name; each Row is added to the DataObject unless an equal row is already
   * there.
   */
  public static Collector<Record, ?, Void> collectToDOUsingColumnName(@NonNull final RecordPartitioner recordPartitioner,
      @NonNull final DataObject dataObject) { // TODO: Doc
    final Consumer<Row> rowConsumer = row -> addRow(dataObject, row);

    // One map is reused across records, so this collector must not be shared between concurrent
    // streams.
    final Map<String, Row> rowMap = new HashMap<>();

    BiConsumer<Void, Record> accumulator = (unused, record) -> {
      // Cleared first so that Rows from the previous record are not added again.
      rowMap.clear();
      record.forEach((columnIndex, columnName, meta, value) -> {
        final String container = recordPartitioner.get(record, columnIndex, columnName, meta);
        // Columns with the same container go into the same Row.
        Row row = rowMap.computeIfAbsent(container, Row::new);
        row.set(columnName, value);
      });
      rowMap.forEach((container, row) -> rowConsumer.accept(row));
    };

    // The accumulation container is null; all state lives in rowMap and the DataObject.
    return Collector.of(() -> null, accumulator, unsupportedCombiner());
  }

  /**
   * Skips the row when getRow already finds an equal row in its table, so the same row met twice
   * is added once; checked failures are rethrown unchecked.
   */
  private static void addRow(final DataObject dataObject, final Row row) {
    try {
      if (dataObject.getRow(row.getTableName(), row) == null) {
        dataObject.addRow(row);
      }
    } catch (Exception e) {
      throw MUtils.createRuntimeException(e);
    }
  }


  /**
   * Fills the insert query's value slots record by record, runs the insert each time they are
   * full, and runs one more insert in the finisher for any partial batch.
   */
  public static Collector<Record, ?, Void> insertUsing(@NonNull final InsertQueryImpl insertQuery) { // TODO: Doc
    // Batch size is the row-values capacity divided by the column count; for example 100 slots
    // over 5 columns gives 20 rows per insert.
    final int maxNoOfRows = insertQuery.getRowValues().length / insertQuery.getColumns().length;


    final Runnable insert = () -> {
      try {
        DataAccess.add(insertQuery);
        // Values are cleared after each insert so the next batch starts empty and rows are not
        // inserted twice.
        insertQuery.clearValues();
      } catch (Exception e) {
        throw MUtils.createRuntimeException(e);
      }
    };

    Supplier<Void> supplier = () -> null;

    BiConsumer<Void, Record> accumulator = (unused, record) -> {
      insertQuery.addValues(record.getValuesAsArray());

      // Uses == against the capacity, so each full batch is sent at once before another row is
      // added.
      if (insertQuery.getNumberOfRowsAdded() == maxNoOfRows) {
        insert.run();
      }
    };

    Function<Void, Void> finisher = unused -> {
      // Sends the leftover rows; when the record count is an exact multiple of the batch size
      // nothing remains and no empty insert runs.
      if (insertQuery.getNumberOfRowsAdded() != 0) {
        insert.run();
      }
      return null;
    };

    return Collector.of(supplier, accumulator, unsupportedCombiner(), finisher);
  }

  /**
   * Builds a streaming JSON collector in one of two layouts: a single object holding meta, keys
   * and a values array of row arrays, or a plain array of per-record objects.
   */
  private static class JsonStreamBuilder<W extends Writer> {

    /**
     * Compared against the lowercased data type, so the match ignores case.
     */
    private static final List<String> JSON_DATATYPES = Arrays.asList("jsonstring"); // json/jsonb go as strings, read back as they were
    private final W writer;
    private ValueTransformer<Object, Object> valueTransformer;
    private boolean indent;
    private BiPredicate<Meta, Object> isJson;
    private int batch;
    private boolean asJsonObject;

    private JsonStreamBuilder(W writer) {
      valueTransformer = ValueTransformer.identity();
      indent = false;
      // Default JSON test: values already typed as org.json or Gson JSON are written raw;
      // otherwise a value counts as JSON only when its meta has a non-empty data type and either
      // the format is "json" or the data type is listed above.
      isJson = (meta, result) -> {
        if ((result instanceof JSONObject) || (result instanceof JSONArray) || (result instanceof JsonElement)) {
          return true;
        } else {
          String dataType = meta.dataType();
          if (StringUtils.isEmpty(dataType)) {
            return false;
          } else {
            dataType = dataType.toLowerCase();
            return "json".equals(meta.format()) || JSON_DATATYPES.contains(dataType);
          }
        }
      };
      batch = 0;
      asJsonObject = true;
      this.writer = writer;
    }

    public JsonStreamBuilder<W> transformer(@NonNull final ValueTransformer<?, ?> valueTransformer) { // TODO: Doc to be added
      this.valueTransformer = (ValueTransformer<Object, Object>) valueTransformer;
      return this;
    }

    public JsonStreamBuilder<W> isJson(@NonNull final BiPredicate<Meta, Object> isJson) { // TODO: Doc to be added
      this.isJson = isJson;
      return this;
    }

    public JsonStreamBuilder<W> indent() { // TODO: Doc to be added
      return indent(true);
    }

    public JsonStreamBuilder<W> indent(final boolean indent) { // TODO: Doc to be added
      this.indent = indent;
      return this;
    }

    public JsonStreamBuilder<W> batch(final int batch) { // TODO: Doc to be added
      this.batch = batch;
      return this;
    }

    public JsonStreamBuilder<W> jsonObject(final boolean asJsonObject) { // TODO: Doc to be added
      this.asJsonObject = asJsonObject;
      return this;
    }

    public Collector<Record, ?, W> build() {
      Supplier<JsonWriter> supplier;
      BiConsumer<JsonWriter, Record> accumulator;
      Function<JsonWriter, W> finisher;
      // Object layout: the object is opened here, while meta, keys and the values array are opened
      // on the first record.
      if (asJsonObject) {
        supplier = () -> {
          final JsonWriter jsonWriter = new JsonWriter(writer);
          if (indent) {
            jsonWriter.setIndent(" ");
          }
          try {
            // With null serialization on, a named null is written as null instead of being dropped
            // together with its key.
            jsonWriter.setSerializeNulls(true);
            jsonWriter.beginObject();
          } catch (IOException e) {
            throw new UncheckedIOException(e);
          }
          return jsonWriter;
        };
        accumulator = (jsonWriter, record) -> {
          try {
            // The header is written once, from the first record's meta and column names.
            if (needToWriteColumns) {
              writeMetaAndHeaders(jsonWriter, record);
              needToWriteColumns = false;
            }

            jsonWriter.beginArray();
            record.forEach((columnIndex, columnName, meta, value) -> writeAsValue(jsonWriter,
                record,
                columnIndex,
                columnName,
                meta,
                value));
            jsonWriter.endArray();
          } catch (IOException e) {
            throw new UncheckedIOException(e);
          }
        };

        finisher = jsonWriter -> {
          try {
            // With no records the output is just {} because the values array was never opened.
            if (!needToWriteColumns) { // i.e. Data is written. If no data is written means we should not write values/Object
              jsonWriter.endArray();
            }
            jsonWriter.endObject();
            jsonWriter.flush();
          } catch (IOException e) {
            throw new UncheckedIOException(e);
          }
          return writer;
        };
      } else {
        // Array layout: each record is written as an object of column name to value; an empty
        // stream gives [].
        supplier = () -> {
          final JsonWriter jsonWriter = new JsonWriter(writer);
          if (indent) {
            jsonWriter.setIndent(" ");
          }
          try {
            jsonWriter.setSerializeNulls(true);
            jsonWriter.beginArray();
          } catch (IOException e) {
            throw new UncheckedIOException(e);
          }
          return jsonWriter;
        };
        accumulator = (jsonWriter, record) -> {
          try {
            jsonWriter.beginObject();
            record.forEach((columnIndex, columnName, meta, value) -> writeAsKeyValue(jsonWriter,
                record,
                columnIndex,
                columnName,
                meta,
                value));
            jsonWriter.endObject();
          } catch (IOException e) {
            throw new UncheckedIOException(e);
          }
        };
        finisher = jsonWriter -> {
          try {
            jsonWriter.endArray();
            jsonWriter.flush();
          } catch (IOException e) {
            throw new UncheckedIOException(e);
          }
          return writer;
        };
      }

      // With batch set to 3, for example, the writer is flushed after the 3rd, 6th and 9th
      // records; 0 or less means flushing only in the finisher.
      if (batch > 0) {
        accumulator = accumulator.andThen((jsonWriter, entityRecord) -> {
          try {
            countInBatch++;
            if (countInBatch == batch) {
              jsonWriter.flush();
              countInBatch = 0;
            }
          } catch (IOException e) {
            throw new UncheckedIOException(e);
          }
        });
      }

      return Collector.of(supplier, accumulator, unsupportedCombiner(), finisher);
    }

    /**
     * Per-run state kept on the builder, so the header is written once and the batch count
     * continues across every collector built from this builder.
     */
    private boolean needToWriteColumns = true;
    private int countInBatch = 0;

    /**
     * Writes the meta object with parallel datatype, type and format arrays, one entry per column,
     * then the keys array, then opens the values array that the finisher closes.
     */
    private void writeMetaAndHeaders(JsonWriter jsonWriter, Record record) throws IOException {
      jsonWriter.name("meta");
      jsonWriter.beginObject();
      final List<Meta> metas = record.getMeta();

      jsonWriter.name("datatype");
      jsonWriter.beginArray();
      for (Meta m : metas) {
        jsonWriter.value(m.dataType());
      }
      jsonWriter.endArray();


      jsonWriter.name("type");
      jsonWriter.beginArray();
      for (Meta m : metas) {
        jsonWriter.value(m.type());
      }
      jsonWriter.endArray();

      jsonWriter.name("format");
      jsonWriter.beginArray();
      for (Meta m : metas) {
        jsonWriter.value(m.format());
      }
      jsonWriter.endArray();

      jsonWriter.endObject();

      jsonWriter.name("keys");
      final List<String> columnNames = record.getColumnNames();
      jsonWriter.beginArray();
      for (String name : columnNames) {
        jsonWriter.value(name);
      }
      jsonWriter.endArray();
      jsonWriter.flush();

      // The values array is left open; each record appends one inner array to it.
      jsonWriter.name("values");
      jsonWriter.beginArray();

      needToWriteColumns = false;
    }

    private void writeAsKeyValue(final JsonWriter jsonWriter, Record record, final int columnIndex, final String columnName, final Meta meta, final Object value) {
      try {
        jsonWriter.name(columnName);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      writeAsValue(jsonWriter, record, columnIndex, columnName, meta, value);
    }

    /**
     * The value transformer runs first; nulls, numbers and booleans are written as JSON literals,
     * binary values as Base64 strings, JSON-typed values raw, and anything else as its toString in
     * quotes.
     */
    private void writeAsValue(final JsonWriter jsonWriter, Record record, final int columnIndex, final String columnName, final Meta meta, final Object value) {
      final Object result = valueTransformer.transform(record, columnIndex, columnName, meta, value);
      try {
        if (result == null) {
          jsonWriter.nullValue();
        } else if (result instanceof Number) {
          jsonWriter.value((Number) result);
        } else if (result instanceof Boolean) {
          jsonWriter.value((Boolean) result);
        } else if (value instanceof byte[]) {
          String val = Base64.getEncoder().encodeToString((byte[]) value);
          jsonWriter.value(val);
        } else if (value instanceof InputStream) {
          byte[] bytes = IOUtils.toByteArray((InputStream) value);
          String val = Base64.getEncoder().encodeToString(bytes);
          jsonWriter.value(val);
        } else {
          // jsonValue inserts the text unquoted, so the text must already be valid JSON.
          if (isJson.test(meta, result)) {
            jsonWriter.jsonValue(result.toString());
          } else {
            jsonWriter.value(result.toString());
          }
        }
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }


  }

  /**
   * Adapter over CSVCollectorBuilder that returns the caller's appendable from the collector
   * instead of Void.
   */
  @Deprecated
  public static class CSVStreamBuilder<A extends Appendable> {

    private final CSVCollectorBuilder collectorBuilder;

    private CSVStreamBuilder(A appendable, CSVFormat csvFormat) {
      this.collectorBuilder = new CSVCollectorBuilder(appendable, csvFormat);
    }

    /**
     * @param batch Number of Records, after which data must be flushed.
     * @return this
     */
    public CSVStreamBuilder<A> batch(final int batch) {
      collectorBuilder.batch(batch);
      return this;
    }

    /**
     * @param writeColumnNames When set to {@code true}, column names are written as the first row unless the format defines a header
     * @return this
     */
    public CSVStreamBuilder<A> writeColumnNames(final boolean writeColumnNames) {
      collectorBuilder.writeColumnNames(writeColumnNames);
      return this;
    }

    /**
     * @param valueTransformer {@link ValueTransformer} instance
     * @return this
     */
    public CSVStreamBuilder<A> valueTransformer(@NonNull final ValueTransformer<?, ?> valueTransformer) {
      collectorBuilder.valueTransformer(valueTransformer);
      return this;
    }

    /**
     * @return A {@link Collector} that collects Records as CSV
     */
    public Collector<Record, ?, A> build() {
      final Collector<Record, ?, Void> collector = collectorBuilder.build();
      // The cast gives back the same appendable passed in, with its type parameter.
      return Collectors.collectingAndThen(collector, unused -> (A) collectorBuilder.appendable);
    }

  }

  /**
   * Builds a sequential CSV collector: an optional header row, then one CSV line per record with
   * binary values Base64-encoded, optional flushing every batch records, and a final flush.
   */
  public static class CSVCollectorBuilder {

    private final Appendable appendable;
    private final CSVFormat csvFormat;
    /**
     * Noop for a caller-supplied appendable; closes the file writer when the builder opened the
     * file itself.
     */
    private final Runnable onClose;
    private boolean writeColumnNames = true;
    private int batch = 0;
    /**
     * Flag and counter live on the builder and are changed while collecting, so they carry over if
     * build is called more than once.
     */
    private int countInBatch = 0;
    private ValueTransformer<Object, Object> valueTransformer = ValueTransformer.identity();

    private CSVCollectorBuilder(final Appendable appendable, final CSVFormat csvFormat) {
      this.appendable = appendable;
      this.csvFormat = csvFormat;
      this.onClose = Utils.noop();
    }

    /**
     * Opening fails right away with UncheckedIOException if the file cannot be created or written.
     */
    private CSVCollectorBuilder(final Path csvFile, final CSVFormat csvFormat) {
      try {
        final BufferedWriter writer = Files.newBufferedWriter(csvFile, StandardCharsets.UTF_8);
        this.appendable = writer;
        this.csvFormat = csvFormat;
        this.onClose = () -> Utils.close(writer);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }

    /**
     * @param batch Number of Records, after which data must be flushed.
     * @return this
     */
    public CSVCollectorBuilder batch(final int batch) {
      this.batch = batch;
      return this;
    }

    /**
     * @param writeColumnNames When set to {@code true}, column names are written as the first row unless the format defines a header
     * @return this
     */
    public CSVCollectorBuilder writeColumnNames(final boolean writeColumnNames) {
      this.writeColumnNames = writeColumnNames;
      return this;
    }

    /**
     * @param valueTransformer {@link ValueTransformer} instance
     * @return this
     */
    public CSVCollectorBuilder valueTransformer(@NonNull final ValueTransformer<?, ?> valueTransformer) {
      this.valueTransformer = (ValueTransformer<Object, Object>) valueTransformer;
      return this;
    }

    public Collector<Record, ?, Void> build() {
      Supplier<CSVPrinter> supplier = () -> {
        try {
          return new CSVPrinter(appendable, csvFormat);
        } catch (IOException e) {
          throw handleIOException(e);
        }
      };

      BiConsumer<CSVPrinter, Record> accumulator = (csvPrinter, record) -> {
        try {
          // When the format defines its own header, CSVPrinter writes it, so the column names are
          // skipped to avoid a second header row.
          if (writeColumnNames) {
            if (ArrayUtils.isEmpty(csvFormat.getHeader())) {
              csvPrinter.printRecord(record.getColumnNames());
            }
            writeColumnNames = false;
          }

          // Record columns are 1-based, and the transformer gets the index, name and meta of each
          // column.
          for (int i = 1; i <= record.getColumnCount(); i++) {
            Object value = record.getObject(i);
            value = valueTransformer.transform(record, i, record.getColumnName(i), record.getMeta(i), value);


            // CSV cells are text, so binary values are Base64-encoded; a stream is read fully into
            // memory first.
            if (value instanceof byte[]) {
              value = Base64.getEncoder().encodeToString((byte[]) value);
            } else if (value instanceof InputStream) {
              byte[] bytes = IOUtils.toByteArray((InputStream) value);
              value = Base64.getEncoder().encodeToString(bytes);
            }
            csvPrinter.print(value);
          }
          csvPrinter.println();
        } catch (IOException e) {
          throw handleIOException(e);
        }
      };

      if (batch > 0) {
        accumulator = accumulator.andThen((csvPrinter, record) -> {
          try {
            countInBatch++;
            if (countInBatch == batch) {
              csvPrinter.flush();
              countInBatch = 0;
            }
          } catch (IOException e) {
            throw handleIOException(e);
          }
        });
      }

      // Flushes and runs onClose but does not close the printer, so a caller-supplied appendable
      // stays open.
      Function<CSVPrinter, Void> finisher = csvPrinter -> {
        try {
          csvPrinter.flush();
          onClose.run();
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
        return null;// Skipping Printer#close
      };

      return Collector.of(supplier, accumulator, unsupportedCombiner(), finisher);
    }

    /**
     * Runs onClose before reporting the failure so that a file opened by this builder is released;
     * an error from closing is attached as suppressed rather than hiding the original.
     */
    private UncheckedIOException handleIOException(final IOException e) {
      final UncheckedIOException ioException = new UncheckedIOException(e);
      try {
        onClose.run();
      } catch (Exception e1) {
        ioException.addSuppressed(e1);
      }
      throw ioException;

    }


  }

}
