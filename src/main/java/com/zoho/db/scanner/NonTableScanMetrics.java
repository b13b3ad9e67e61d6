package com.zoho.db.scanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents a collection of metrics related to non-table objects found in a database scan.
 * <p>
 * This class maintains a list of {@link Metric} instances, each representing a specific finding,
 * such as issues with non-table objects.
 * </p>
 *
 * @see Metric
 */
public class NonTableScanMetrics {

    /**
     * List containing all metrics related to non-table objects found during the current scan.
     *
     */
    List<Metric> nonTableMetrics = new ArrayList<>();

    /**
     * Constructor to initialize the class.
     * It creates an empty list of metrics.
     */
    public NonTableScanMetrics() {
    }

    /**
     * Adds a {@link Metric} to the list if the provided metric is not null.
     *
     * @param nonTableMetric The metric to add.
     */
    public void addMetric(Metric nonTableMetric) {
        if (Objects.nonNull(nonTableMetric)) {
            // If the provided metric is not null, add it to the list.
            this.nonTableMetrics.add(nonTableMetric);
        }
    }

// ------ Getters ------

    /**
     * Returns the list of all non-table metrics in this scan.
     *
     * @return List of {@link Metric} related to non-table objects.
     */
    public List<Metric> getMetrics() {
        return nonTableMetrics;
    }

    /**
     * Returns the list of non-table metrics in this scan.
     *
     * @return List of {@link Metric} for non-table objects.
     */
    public List<Metric> getNonTableMetrics() {
        return nonTableMetrics;
    }
}
