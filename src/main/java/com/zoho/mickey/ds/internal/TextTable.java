/*
 * Writes a bordered plain-text table to an Appendable. A factory checks that every column name
 * fits its width. The constructor then prints the top border, the centered header, the column
 * titles and the separators. Each push writes one row, wrapping text longer than a cell onto extra
 * lines, and newLine draws a horizontal rule.
 */
package com.zoho.mickey.ds.internal;

import java.io.Flushable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;

public final class TextTable implements Flushable {

	private final Appendable appendable;
	private final List<String> columnNames;
	private final int[] width;
	private final int size;
	/**
	 * Scratch buffer holding each cell's not-yet-printed text during push; it is emptied at the
	 * end of every row.
	 */
	private final List<String> valuesToPrint;
	private final Action appendSpace;
	private final char separatorChar = '-';
	private final char separatorTab = '|';
	private final char space = ' ';
	private final String lineSeparator = System.lineSeparator();
	private final Pattern pattern = Pattern.compile("\\r\\n|\\r|\\n");
	/**
	 * Full-width horizontal rule built by printHeader and reused by newLine.
	 */
	private String tableLine;

	/**
	 * Every column gets the same width.
	 */
	public static TextTable from(Appendable appendable, String header, List<String> columnNames, int width) throws IOException {
		int[] columnWidth = new int[columnNames.size()];
		Arrays.fill(columnWidth, width);
		validateColumnSize(columnNames, columnWidth);
		return new TextTable(appendable, header, columnNames, columnWidth);
	}

	public static TextTable from(Appendable appendable, String header, List<String> columnNames, int[] width) throws IOException {
		if (columnNames.size() != width.length) {
			throw new IllegalArgumentException("Length of provided column names [" + columnNames.size() + "] and width [" + width.length + "]. Both should be same");
		}

		validateColumnSize(columnNames, width);
		return new TextTable(appendable, header, columnNames, width);
	}

	/**
	 * Widths count code points, and a null name counts as 4, the length of "null".
	 */
	private static void validateColumnSize(List<String> columnNames, int[] width) {
		for (int i = 0; i < columnNames.size(); i++) {
			if (length(columnNames.get(i)) > width[i]) {
				throw new IllegalArgumentException("The length of the columnName [" + columnNames.get(i) + "] is greater than the given width [" + width[i] + "]");
			}
		}
	}

	private static int length(String value) {
		return Strings.codePointLength(value);
	}

	private TextTable(Appendable appendable, String header, List<String> columnNames, int[] width) throws IOException {
		this.appendable = appendable;
		this.columnNames = columnNames;
		this.width = width;
		this.size = width.length;
		// Runs after width, size and columnNames are set because it reads them, and it sets
		// tableLine for later newLine calls.
		printHeader(header);
		this.valuesToPrint = new ArrayList<>(this.size);
		this.appendSpace = i -> appendable.append(' ');
	}

	private void printHeader(String header) throws IOException {
		// column widths plus one space of padding on each side of every cell plus the inner separators
		final int length = IntStream.of(width).sum() + size + size + (size - 1);
		// Two columns of width 5 give 10 + 2 + 2 + 1 = 15, so the rule is 17 characters with both
		// bars. StringUtils.center pads but never truncates, so a longer header widens its line.
		tableLine = '|' + StringUtils.repeat(separatorChar, length) + '|';
		appendable.append(tableLine).append(lineSeparator);
		appendable.append(separatorTab).append(StringUtils.center(header, length)).append(separatorTab).append(lineSeparator);
		appendable.append(tableLine).append(lineSeparator);
		appendable.append(separatorTab);
		repeat(size, i -> appendable.append(space).append(StringUtils.center(columnNames.get(i), width[i])).append(space).append(separatorTab));
		appendable.append(lineSeparator).append(tableLine).append(lineSeparator);
	}

	/**
	 * Values are trimmed, null becomes empty, and line breaks become spaces, so only the wrapping
	 * below splits a cell. Each pass of the do-while writes one physical line. A cell that fits is
	 * padded and emptied, while a longer one prints its first width characters and keeps the rest.
	 * With width 5, "abcdefgh" prints "abcde" and then "fgh" plus two spaces, while other cells
	 * show blanks. At least one line is always written.
	 */
	public TextTable push(List<String> values) throws IOException {
		if (values.size() != size) {
			throw new IllegalArgumentException("Size of provided values [" + values.size() + "] exceeds the size of columns [" + size + "]");
		}
		values.stream().map(StringUtils::trimToEmpty).map(trimmed -> pattern.matcher(trimmed).replaceAll(" ")).forEach(valuesToPrint::add);
		do {
			appendable.append(separatorTab);
			for (int i = 0; i < size; i++) {
				String value = valuesToPrint.get(i);
				int cellWidth = width[i];
				int valueWidth = length(value);
				appendable.append(space);
				if (valueWidth <= cellWidth) {
					appendable.append(value);
					repeat(cellWidth - valueWidth, appendSpace);
					value = "";//NOSONAR
				} else {
					String segment = value.substring(0, cellWidth);
					appendable.append(segment);
					value = value.substring(cellWidth);//NOSONAR
				}
				appendable.append(space).append(separatorTab);
				valuesToPrint.set(i, value);
			}

			appendable.append(lineSeparator);
		} while (Iterables.anyMatch(valuesToPrint, StringUtils::isNotEmpty));
		valuesToPrint.clear();
		return this;
	}

	public TextTable newLine() throws IOException {
		appendable.append(tableLine).append(lineSeparator);
		return this;
	}

	private static void repeat(int count, final Action action) throws IOException {
		for (int i = 0; i < count; i++) {
			action.act(i);
		}
	}

	/**
	 * Forwards only when the target is Flushable; otherwise it does nothing.
	 */
	@Override
	public void flush() throws IOException {
		if (appendable instanceof Flushable) {
			((Flushable) appendable).flush();
		}
	}

	/**
	 * A callback whose act may throw IOException, which the standard functional interfaces do not
	 * allow.
	 */
	private interface Action {
		void act(final int index) throws IOException;
	}

}
