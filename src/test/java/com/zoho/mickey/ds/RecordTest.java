/*
 * Covers Record itself: building, name lookup that ignores case, positional access from 1, and
 * reshaping. It also covers cell diffs and diffs of ordered streams, filters and their
 * combinators, comparators, joins and zips, partitioning, and conversion of text by SQL type.
 * row() is package-visible and IndexedTest reuses it for its shared rows.
 */
package com.zoho.mickey.ds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.mickey.ds.internal.comparators.MultiColumnComparatorName;
import com.zoho.mickey.ds.internal.comparators.OrderBasedComparator;
import com.zoho.mickey.ds.internal.comparators.SingleColumnComparatorName;
import com.zoho.mickey.ds.internal.comparators.SingleColumnComparatorWithNullsName;

import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.IteratorUtils;
import org.junit.jupiter.api.Test;

class RecordTest {

	private static final List<String> NAMES = List.of("id", "name", "team");

	static Record row(Object... values) {
		// Values map by position onto id, name, team; a missing or extra value is not checked
		// here.
		return Record.from(NAMES, values);
	}

	private static List<Object> ids(Stream<Record> records) {
		return records.map(r -> r.getObject("id")).collect(Collectors.toList());
	}

	@Test
	void buildsReadsAndReshapesARecord() {
		Record record = Record.builder().add("id", 7).add(Meta.of("text", Types.VARCHAR), "Name", "ann").add("team", null)
				.build();
		// "ID" finds the column named id and position 2 finds name, so lookups ignore case and
		// positions start at 1.
		assertEquals(7, record.getInt("ID"));
		assertEquals("ann", record.getString(2));
		assertEquals(Map.of("id", 7, "Name", "ann"), Map.of("id", record.getObject(1), "Name", record.getObject("name")));
		assertEquals(Meta.of("text", Types.VARCHAR), record.getMeta("name"));

		// select keeps the record's own column order, not the argument order, so the result is id,
		// person with id doubled from 7 to 14.
		Record reshaped = record.rename("Name", "person").transform("id", (Integer id) -> id * 2).select("person", "id");
		assertEquals(List.of("id", "person"), reshaped.getColumnNames());
		assertEquals(List.of(14, "ann"), reshaped.getValues());
		assertEquals(List.of(1, "bob"), reshaped.with(1, "bob").getValues());
		// Removal by name and builder removal at position 2 drop the same column.
		assertEquals(List.of("id", "team"), record.remove("name").getColumnNames());
		assertEquals(List.of("id", "team"), record.toBuilder().remove(2).build().getColumnNames());
	}

	@Test
	void diffsCellsAndOrderedStreams() {
		// Cells pair by column name: id is unchanged, name has a changed value, team exists only
		// on this side (Deleted) and extra only on the other (Added).
		List<CellDiff> diffs = row(1, "a", "x").diff(Record.from(List.of("id", "name", "extra"), 1, "b", 0),
				CellDiff.Reference.COLUMN_NAME);
		assertTrue(diffs.get(0) instanceof CellDiff.Unchanged);
		assertEquals(Set.of(CellDiff.Changed.Type.VALUE), ((CellDiff.Changed) diffs.get(1)).changes());
		assertEquals("team", ((CellDiff.Deleted) diffs.get(2)).thisColumnName());
		assertEquals("extra", ((CellDiff.Added) diffs.get(3)).thatColumnName());

		// Both streams are merged in id order: 1 is equal, 2 differs in case of name, 3 is only in
		// the second stream (Added) and 4 only in the first (Deleted).
		List<RecordDiff> recordDiffs = Records.diffOnOrdered(Stream.of(row(1, "a", "x"), row(2, "b", "x"), row(4, "d", "x")),
				Stream.of(row(1, "a", "x"), row(2, "B", "x"), row(3, "c", "x")), new SingleColumnComparatorName("id"))
				.collect(Collectors.toList());
		assertEquals(List.of(new RecordDiff.Unchanged(row(1, "a", "x")), new RecordDiff.Changed(row(2, "b", "x"), row(2, "B", "x")),
				new RecordDiff.Added(row(3, "c", "x")), new RecordDiff.Deleted(row(4, "d", "x"))),
				recordDiffs);
	}

	@Test
	void filtersAndCombinators() {
		List<Record> records = List.of(row(1, "ann", "red"), row(2, "bob", null), row(3, "Amy", "blue"), row(4, "carl", "red"));
		Function<Filter, List<Object>> ids = filter -> ids(records.stream().filter(filter));
		assertEquals(List.of(1, 4), ids.apply(Filters.equal("team", "red")));
		assertEquals(List.of(2), ids.apply(Filters.isNull("team")));
		assertEquals(List.of(2, 3), ids.apply(Filters.between("id", 2, 3)));
		// By column index 1 with long bounds on int ids, the range 2 to 3 is excluded, leaving 1
		// and 4.
		assertEquals(List.of(1, 4), ids.apply(Filters.notBetween(1, 2L, 3L)));
		assertEquals(List.of(1, 3), ids.apply(Filters.startsWithIgnoreCase("name", "a")));
		assertEquals(List.of(3, 4), ids.apply(Filters.greaterThan("id", 2).and(Filters.in("team", "red", "blue"))));
		assertEquals(List.of(1, 2), ids.apply(Filter.or(Filters.lessThan("id", 2), Filters.equal("name", "bob"))));
		// Record 2 has a null team and still passes the negation.
		assertEquals(List.of(2, 3), ids.apply(Filters.equal("team", "red").not()));
		// distinctBy keeps the first record per team (red 1, null 2, blue 3) and drops 4 as a
		// second red; the double bound 3.0 compares with int ids.
		assertEquals(List.of(1, 2, 3), ids.apply(Filters.distinctBy("team").and(Filters.lessThanEqual("id", 3.0))));
		// A null id fails greaterThan rather than throwing, and 2.5 passes against the int bound
		// 2.
		assertEquals(List.of(2.5), ids(Stream.of(row(null, "a", "x"), row(2.5, "b", "y")).filter(Filters.greaterThan("id", 2))));
	}

	@Test
	void sortsWithComparators() {
		List<Record> records = List.of(row(3, "c", "x"), row(1, null, "y"), row(2, "b", "x"));
		assertEquals(List.of(1, 2, 3), ids(records.stream().sorted(new SingleColumnComparatorName("id"))));
		// Team then id gives x:2, x:3, y:1.
		assertEquals(List.of(2, 3, 1), ids(records.stream().sorted(new MultiColumnComparatorName(new String[] { "team", "id" }))));
		// With false the null name sorts after b and c.
		assertEquals(List.of(2, 3, 1), ids(records.stream().sorted(new SingleColumnComparatorWithNullsName("name", false))));
		assertEquals(List.of(2, 3, 1), ids(records.stream()
				.sorted(new OrderBasedComparator<>(List.of("x", "y"), (r, c) -> r.getObject("team", c))
						.thenComparing(RecordComparator.comparing(r -> r.getInt("id"))))));
	}

	@Test
	void transformsZipsAndJoinsStreams() {
		Stream<Record> people = Stream.of(row(1, "ann", "red"), row(2, "bob", "blue"), row(3, "cy", "green"));
		List<Record> teams = List.of(Record.from(List.of("team", "size"), "red", 5), Record.from(List.of("team", "size"), "blue", 2));
		// A left join keeps all three people, and cy's green team has no match, so size is null.
		List<Record> joined = Transformers.join(Record.Join.LEFT_JOIN, people.map(Transformers.rename("name", "who")),
				teams, new String[] { "team" }, new String[] { "team" }).collect(Collectors.toList());
		assertEquals(3, joined.size());
		assertEquals("ann", joined.get(0).getString("who"));
		assertEquals(5, joined.get(0).getObject("size"));
		assertEquals(null, joined.get(2).getObject("size"));
		for (Record.Join join : new Record.Join[] { Record.Join.INNER_JOIN, Record.Join.RIGHT_JOIN }) {
			assertEquals(0, Transformers.join(join, Stream.of(row(1, "a", "x")), List.of(), new String[] { "team" },
					new String[] { "team" }).count(), join::name);
		}
		// read one at a time, where a base record matches no reference record or several
		List<Record> sizes = List.of(Record.from(List.of("team", "size"), "red", 5), Record.from(List.of("team", "size"), "red", 6),
				Record.from(List.of("team", "size"), "blue", 2));
		// Row x matches nothing and red matches two sizes, while blue matches no base row. That
		// gives 2 inner, 3 left (x plus two), 3 right (two plus blue) and 4 full.
		Map<Record.Join, Integer> counts = Map.of(Record.Join.INNER_JOIN, 2, Record.Join.LEFT_JOIN, 3, Record.Join.RIGHT_JOIN, 3,
				Record.Join.FULL_JOIN, 4);
		// Reading is capped at 10 records, so a join that repeats or never ends shows up as a
		// wrong count instead of an endless loop.
		counts.forEach((join, count) -> assertEquals(count, IteratorUtils.size(IteratorUtils.boundedIterator(Transformers.join(join,
				Stream.of(row(1, "a", "x"), row(2, "b", "red")), sizes, new String[] { "team" }, new String[] { "team" }).iterator(), 10)),
				join::name));

		// FLAT pairs records by position and appends the second record's columns after the
		// first's.
		List<Record> zipped = Transformers.zip(Record.Zip.FLAT, Stream.of(row(1, "a", "x"), row(2, "b", "y")),
				Stream.of(Record.from(List.of("score"), 10), Record.from(List.of("score"), 20)))
				.map(Transformers.remove("team")).collect(Collectors.toList());
		assertEquals(List.of("id", "name", "score"), zipped.get(1).getColumnNames());
		assertEquals(List.of(2, "b", 20), zipped.get(1).getValues());
	}

	@Test
	void partitionsRecords() {
		// Column 1 goes to the key partition and every other column to data, so each record is
		// split into two smaller records.
		RecordPartitioner byPrefix = (record, columnIndex, columnName, meta) -> columnIndex == 1 ? "key" : "data";
		Map<String, List<Record>> parts = Stream.of(row(1, "a", "x"), row(2, "b", "y"))
				.collect(RecordCollectors.partitioningBy(byPrefix));
		assertEquals(List.of(1, 2), ids(parts.get("key").stream()));
		assertEquals(List.of("b", "y"), parts.get("data").get(1).getValues());
		List<Object> ordered = List.of(1, 2, 3, 4, 5, 6, 7, 8);
		// The collector must keep encounter order even on a parallel stream.
		assertEquals(ordered, ids(ordered.parallelStream().map(id -> row(id, "a", "x"))
				.collect(RecordCollectors.partitioningBy(byPrefix)).get("key").stream()));
		assertEquals(List.of("name", "team"), row(1, "a", "x").partitioningBy(byPrefix).get("data").getColumnNames());
	}

	@Test
	void convertsValuesBySqlType() {
		// int8, bool and numeric text becomes 12L, true and a BigDecimal that keeps the scale of
		// "1.50".
		Record text = Record.from(List.of(Meta.of("int8", Types.BIGINT), Meta.of("bool", Types.BIT), Meta.of("numeric", Types.NUMERIC)),
				List.of("a", "b", "c"), "12", "true", "1.50");
		Record converted = text.transform(Transformers.sqlMetaBasedValueTransformer());
		assertEquals(List.of(12L, true, new java.math.BigDecimal("1.50")), converted.getValues());
		// timestamptz: ISO offset text gives an OffsetDateTime (Timestamp.toString() text a Timestamp, see RecordsSqlTest)
		assertEquals(java.time.OffsetDateTime.parse("2024-02-29T12:00+05:30"), Record.from(List.of(Meta.of("timestamptz", Types.TIMESTAMP)),
				List.of("at"), "2024-02-29T12:00:00+05:30").transform(Transformers.sqlMetaBasedValueTransformer()).getObject(1));
		assertFalse(converted.getValues().contains("12"));
	}

	@Test
	void diffByColumnNameReportsARename() {
		// The values are equal and only the case of the name differs, so the one change is RENAME.
		CellDiff.Changed changed = (CellDiff.Changed) Record.from(List.of("id"), 1).diff(Record.from(List.of("ID"), 1),
				CellDiff.Reference.COLUMN_NAME).get(0);
		assertEquals("ID", changed.thatColumnName());
		assertEquals(Set.of(CellDiff.Changed.Type.RENAME), changed.changes());
	}

	@Test
	void builderRemovesSeveralPositions() {
		Record record = Record.from(List.of("A", "B", "C", "D"), 1, 2, 3, 4);
		// remove takes positions in any order: 1 and 2 drop A and B, while 3 and 1 drop C and A,
		// leaving values 2 and 4.
		assertEquals(List.of("C", "D"), record.toBuilder().remove(1, 2).build().getColumnNames());
		assertEquals(List.of(2, 4), record.toBuilder().remove(3, 1).build().getValues());
	}
}
