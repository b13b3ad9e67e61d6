package com.zoho.db.scanner;

import com.zoho.mickey.ds.Record;

import java.util.List;

/**
 * The Metric class represents a single metric for a scan operation.
 * Each instance of this class holds information about the scan operation, including the number of records before and after the scan,
 * the scanner used to perform the scan, and any data handler that was applied during the scan.
 * It also holds the list of records that were found during the scan.
 * The toString() method returns a formatted string representing the metric.
 *
 * @see Scanner
 * @see DataHandler
 * @see Record
 */
@SuppressWarnings("rawtypes")
public class Metric {
    /**
     * int that corresponds to the count of records before any operation was performed on data.
     */
    int before = 0;

    /**
     * int that corresponds to the count of records after any operation is performed on data
     */
    int after = 0;

    /**
     * represents the scanner used to scan the data.
     */
    Scanner<?> scanner;

    /**
     * represents handler applied on data.
     * It contains information about how to handle data and what actions to perform when processing it.
     */
    DataHandler<?> handler;

    /**
     * list of records obtained.
     * Null if the scan returned no records.
     */
    List<Record> records;

    /**
     * Constructor for the Metric class.
     * Initializes a new Metric instance with the specified scanner.
     * The scanner is used to perform the scan operation.
     *
     * @param scanner the scanner used for the scan operation
     */
    public Metric(Scanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public String toString() {
        String format = "%-80s %-15s %-15s %-50s";
        return String.format(format, scanner != null ? scanner.getClass().getName() : null, before, after, handler != null ? handler.getClass().getName() : null);
    }

    /**
     * getter method for how many records exist before applying handler.
     *
     * @return int representing count of records.
     */
    public int getBefore() {
        return before;
    }

    /**
     * getter method for how many records exist after applying handler.
     *
     * @return int representing count of records.
     */
    public int getAfter() {
        return after;
    }

    /**
     * getter method for obtaining scanner instance.
     *
     * @return Scanner instance.
     */
    public Scanner<?> getScanner() {
        return scanner;
    }

    /**
     * getter method for obtaining the data handler applied to the data.
     *
     * @return the handler, or null if none was registered.
     */
    public DataHandler<?> getHandler() {
        return handler;
    }

    /**
     * The getRecords function returns a list of records.
     *
     * @return A list of records
     */
    public List<Record> getRecords() {
        return records;
    }
}
