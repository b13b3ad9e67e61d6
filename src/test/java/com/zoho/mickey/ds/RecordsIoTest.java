package com.zoho.mickey.ds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Types;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.junit.jupiter.api.Test;

class RecordsIoTest {

	private static final List<Meta> METAS = List.of(Meta.of("int4", Types.INTEGER), Meta.of("text", Types.VARCHAR));
	private static final List<Record> RECORDS = List.of(Record.from(METAS, List.of("id", "name"), 1, "one"),
			Record.from(METAS, List.of("id", "name"), 2, "two, \"2\""));

	@Test
	void writesAndReadsCsv() {
		StringBuilder csv = new StringBuilder();
		RECORDS.stream().collect(RecordCollectors.writeAsCSV(csv, CSVFormat.DEFAULT));
		assertEquals("id,name\r\n1,one\r\n2,\"two, \"\"2\"\"\"\r\n", csv.toString());

		List<Record> read = Records.csvReader(new StringReader(csv.toString()), CSVFormat.DEFAULT)
				.type(Record.Type.IN_MEMORY).collect(RecordCollectors.toReadOnlyList());
		assertEquals(List.of("id", "name"), read.get(1).getColumnNames());
		assertEquals(List.of("2", "two, \"2\""), read.get(1).getValues());
	}

	@Test
	void writesAndReadsJson() {
		String json = RECORDS.stream().collect(RecordCollectors.jsonStream(new StringWriter())).toString();
		List<Record> read = Records.jsonReader(new StringReader(json)).type(Record.Type.IN_MEMORY)
				.collect(RecordCollectors.toReadOnlyList());
		assertEquals(RECORDS, read);
		assertEquals("two, \"2\"", RECORDS.stream().collect(RecordCollectors.toJSONArray()).getJSONObject(1).get("name"));
	}

	@Test
	void writesTextTable() {
		String table = Records.writeAsTextTable(RECORDS, "Items", 10);
		assertTrue(table.contains("Items"), table);
		assertTrue(table.matches("(?s).*\\bid\\b.*\\bname\\b.*\\b1\\b.*\\bone\\b.*\\b2\\b.*"), table);
	}
}
