package com.zoho.mickey.ds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Types;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.junit.jupiter.api.Test;

class RecordsIoTest {

	/**
	 * The second record's name holds a comma and double quotes, so writing it as CSV must quote
	 * the value and double each inner quote.
	 */
	private static final List<Meta> METAS = List.of(Meta.of("int4", Types.INTEGER), Meta.of("text", Types.VARCHAR));
	private static final List<Record> RECORDS = List.of(Record.from(METAS, List.of("id", "name"), 1, "one"),
			Record.from(METAS, List.of("id", "name"), 2, "two, \"2\""));

	@Test
	void writesAndReadsCsv() {
		StringBuilder csv = new StringBuilder();
		RECORDS.stream().collect(RecordCollectors.writeAsCSV(csv, CSVFormat.DEFAULT));
		// The header row comes from the column names, and CSVFormat.DEFAULT ends each record with
		// CRLF.
		assertEquals("id,name\r\n1,one\r\n2,\"two, \"\"2\"\"\"\r\n", csv.toString());

		List<Record> read = Records.csvReader(new StringReader(csv.toString()), CSVFormat.DEFAULT)
				.type(Record.Type.IN_MEMORY).collect(RecordCollectors.toReadOnlyList());
		assertEquals(List.of("id", "name"), read.get(1).getColumnNames());
		// CSV carries no types, so the int 2 is read back as the string "2".
		assertEquals(List.of("2", "two, \"2\""), read.get(1).getValues());
	}

	@Test
	void readsCsvWithCommentsLiteRowsAndOtherSizedRows() {
		// comment line after the header: commons-csv skips it and marks the next record
		CSVFormat comments = CSVFormat.DEFAULT.builder().setCommentMarker('#').build();
		List<Record> read = Records.csvReader(new StringReader("sku,name\n#x\n1,pen\n2,ink\n"), comments)
				.type(Record.Type.IN_MEMORY).collect(RecordCollectors.toReadOnlyList());
		// The "#x" line is not a record, so only two records are read.
		assertEquals(List.of(List.of("1", "pen"), List.of("2", "ink")), read.stream().map(Record::getValues).collect(Collectors.toList()));
		// LITE (default) records are copied when collected
		read = Records.csvReader(new StringReader("n,c\n1,a\n2,b\n3,c\n"), CSVFormat.DEFAULT).collect(RecordCollectors.toReadOnlyList());
		assertEquals(List.of(List.of("1", "a"), List.of("2", "b"), List.of("3", "c")), read.stream().map(Record::getValues).collect(Collectors.toList()));
		// names from the first record: a short or long row is inconsistent
		String ragged = "n,c\n1\n2,b\n3,c,x\n";
		read = Records.csvReader(new StringReader(ragged), CSVFormat.DEFAULT).type(Record.Type.IN_MEMORY).ignoreInconsistency(true)
				.collect(RecordCollectors.toReadOnlyList());
		// The header sets two columns, so "1" (one value) and "3,c,x" (three values) are dropped
		// and only "2,b" remains.
		assertEquals(List.of(List.of("2", "b")), read.stream().map(Record::getValues).collect(Collectors.toList()));
		// Without ignoreInconsistency, the same short or long row throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> Records.csvReader(new StringReader(ragged), CSVFormat.DEFAULT)
				.type(Record.Type.IN_MEMORY).collect(RecordCollectors.toReadOnlyList()));
		// no names read: the first record's size is the column count all the same
		String unnamed = "1,a\n2\n3,c,x\n4,d\n";
		read = Records.csvReader(new StringReader(unnamed), CSVFormat.DEFAULT).columnNamesInFirstRecord(false).type(Record.Type.IN_MEMORY)
				.ignoreInconsistency(true).collect(RecordCollectors.toReadOnlyList());
		// "1,a" fixes two columns and stays as data, so "2" and "3,c,x" are dropped.
		assertEquals(List.of(List.of("1", "a"), List.of("4", "d")), read.stream().map(Record::getValues).collect(Collectors.toList()));
		assertThrows(IllegalArgumentException.class, () -> Records.csvReader(new StringReader(unnamed), CSVFormat.DEFAULT)
				.columnNamesInFirstRecord(false).type(Record.Type.IN_MEMORY).collect(RecordCollectors.toReadOnlyList()));
	}

	@Test
	void writesAndReadsJson() {
		String json = RECORDS.stream().collect(RecordCollectors.jsonStream(new StringWriter())).toString();
		List<Record> read = Records.jsonReader(new StringReader(json)).type(Record.Type.IN_MEMORY)
				.collect(RecordCollectors.toReadOnlyList());
		// A JSON round trip gives records equal to the originals, unlike the CSV round trip above.
		assertEquals(RECORDS, read);
		assertEquals("two, \"2\"", RECORDS.stream().collect(RecordCollectors.toJSONArray()).getJSONObject(1).get("name"));
	}

	@Test
	void writesTextTable() {
		String table = Records.writeAsTextTable(RECORDS, "Items", 10);
		assertTrue(table.contains("Items"), table);
		// Checks only that the words appear in this order; \b stops "1" from matching inside a
		// longer number.
		assertTrue(table.matches("(?s).*\\bid\\b.*\\bname\\b.*\\b1\\b.*\\bone\\b.*\\b2\\b.*"), table);
	}
}
