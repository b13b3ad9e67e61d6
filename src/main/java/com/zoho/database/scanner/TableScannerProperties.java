/*
 * An immutable bundle of settings, built once per scan and shared by all ScannerCrew tasks. The
 * executor service is added only inside submitTaskForCrew, just before build().
 */
package com.zoho.database.scanner;

import com.google.auto.value.AutoValue;
import com.zoho.database.model.PartitionScheme;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nullable;
import javax.sql.DataSource;

@AutoValue
abstract class TableScannerProperties {
  public static Builder builder() {
    return new AutoValue_TableScannerProperties.Builder();
  }

  public abstract DataSource dataSource();

  public abstract DBHandler dbHandler();

  public abstract ExecutorService executorService();

  public abstract boolean isCardinalityEnabled();

  public abstract boolean isCheckConstraintsEnabled();

  public abstract String identifierQuoteString();

  public abstract String catalog();

  /**
   * Null when no partition schemes were scanned before the table scan.
   */
  public abstract @Nullable Map<String, PartitionScheme> partitionSchemeMap();

  public abstract @Nullable String schema();

  @AutoValue.Builder
  public abstract static class Builder {
    /**
     * Builder getter for reading the DataSource before build(); AutoValue makes it throw
     * IllegalStateException if dataSource was not set.
     */
    public abstract DataSource dataSource();

    public abstract Builder dataSource(DataSource dataSource);

    public abstract Builder dbHandler(DBHandler dbHandler);

    public abstract Builder executorService(ExecutorService executorService);

    public abstract Builder isCardinalityEnabled(boolean isCardinalityEnabled);

    public abstract Builder isCheckConstraintsEnabled(boolean isCheckConstraintsEnabled);

    public abstract Builder identifierQuoteString(String identifierQuoteString);

    public abstract Builder catalog(String catalog);

    public abstract Builder schema(String schema);

    public abstract Builder partitionSchemeMap(Map<String, PartitionScheme> partitionSchemeMap);

    public abstract TableScannerProperties build();
  }
}
