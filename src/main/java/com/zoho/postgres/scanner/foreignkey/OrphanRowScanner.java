/*
 * Finds orphan rows for a foreign key, meaning child rows whose key values match no row in the
 * parent table. It builds a `LEFT JOIN` from child to parent on every key column and keeps the
 * rows where the parent side is `NULL`. It returns the `ctid` of each such row as a single-column
 * record. Table metadata from `DBScanner` decides which child columns also need an `IS NOT NULL`
 * filter. A query failure is turned into a record list instead of being thrown.
 */
package com.zoho.postgres.scanner.foreignkey;

import com.zoho.database.model.ForeignKey;
import com.zoho.database.model.Table;
import com.zoho.db.scanner.DBScanner;
import com.zoho.db.scanner.foreignkey.ForeignKeyScanner;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordCollectors;
import com.zoho.mickey.ds.Records;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OrphanRowScanner implements ForeignKeyScanner {

    private static final Logger LOGGER = Logger.getLogger(OrphanRowScanner.class.getName());

    @Override
    public List<Record> scan(ForeignKey foreignKey, Connection connection) {
        LOGGER.log(Level.FINE, "In orphan row scanner :: {0}", foreignKey.name());
        String tableName = foreignKey.tableName();
        // The table metadata is needed later to read column nullability. A missing table throws
        // before the `try`, so this error reaches the caller instead of being returned as records.
        Table table = DBScanner.getTable(tableName);
        if (table == null) {
            throw new NullPointerException("Table details not found");
        }
        tableName = resolveTableName(tableName);
        String parentTableName = resolveTableName(foreignKey.parentTableName());
        // Parent column names collected here become the `alias.<col> IS NULL` tests of the
        // anti-join.
        List<String> fkRefColumns = new LinkedList<>();
        for (ForeignKey.ForeignKeyColumn column : foreignKey.fkColumns()) {
            fkRefColumns.add(resolveColumnName(column.parentColumnName()));
        }
        StringJoiner query = new StringJoiner(" ");
        query.add("SELECT ");
        query.add(tableName + ".CTID ");
        // The child table is given its own resolved name as an alias, for example `FROM orders
        // orders`. This lets the qualified references `orders.<col>` below refer to it.
        query.add("FROM").add(tableName).add(tableName);
        // The parent table is always aliased as `alias`, so parent columns are written
        // `alias.<col>`.
        query.add("LEFT JOIN").add(parentTableName).add("alias").add("ON");
        // Example: for key columns `a→x` and `b→y`, this gives `child.a = alias.x AND child.b =
        // alias.y`.
        StringJoiner joinConditions = new StringJoiner(" AND ");
        for (ForeignKey.ForeignKeyColumn column : foreignKey.fkColumns()) {
            StringJoiner joinCondition = new StringJoiner(" ");
            joinCondition.add(tableName + "." + resolveColumnName(column.columnName())).add("=").add("alias." + resolveColumnName(column.parentColumnName()));
            joinConditions.add(joinCondition.toString());
        }
        query.add(joinConditions.toString());
        // A child row with no matching parent has every parent column `NULL` after the left join,
        // so all of these are required together.
        StringJoiner whereConditions = new StringJoiner(" AND ");
        for (String columnName : fkRefColumns) {
            StringJoiner nullCondition = new StringJoiner(" ");
            nullCondition.add("alias." + columnName).add("IS").add("NULL");
            whereConditions.add(nullCondition.toString());
        }
        if (whereConditions.toString() != null) {
            // Nullable child columns get `IS NOT NULL` added. A child row with a `NULL` key value
            // matches no parent either, but it is not an orphan, so it must be excluded from the
            // result.
            for (ForeignKey.ForeignKeyColumn column : foreignKey.fkColumns()) {
                if (table.column(column.columnName()).get().isNullable()) {
                    StringJoiner notNullCondition = new StringJoiner(" ");
                    notNullCondition.add(tableName + "." + resolveColumnName(column.columnName())).add("IS NOT").add("NULL");
                    whereConditions.add(notNullCondition.toString());
                }
            }
        }
        // Example result: `SELECT orders.CTID FROM orders orders LEFT JOIN customers alias ON
        // orders.cid = alias.id WHERE alias.id IS NULL AND orders.cid IS NOT NULL`.
        query.add("WHERE").add(whereConditions.toString());

        String selectSQL = query.toString();
        LOGGER.log(Level.FINE, "SQL :: {0}", selectSQL);
        // Try-with-resources closes the record stream, and any failure in execution or collection
        // falls to the catch below.
        try (Stream<Record> recordStream = Records.sql(selectSQL).connection(connection).forcePlainExecution(true).stream()) {
            List<Record> recordList = recordStream.collect(RecordCollectors.toReadOnlyList());
            if (!recordList.isEmpty()) {
                // The `ctid` values are joined with commas into the log line, so the size of the
                // log entry grows with the orphan count.
                LOGGER.log(Level.INFO, " Orphan rows found with respect to Foreign key :: {0} :: of table :: {1} :: Affected row count :: {2} :: Affected row ctids :: [{3}]"
                        , new Object[]{foreignKey.name(), tableName, recordList.size(), recordList.stream().map(record -> record.getString(1)).collect(Collectors.joining(","))});
            }
            return recordList;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred while scanning orphan rows over Foreign key :: {0} :: of table :: {1} :: with exception :: {2}",
                    new Object[]{foreignKey.name(), tableName, exception});
            // Failures become a record list built by the interface helper, so callers get records
            // rather than an exception.
            return getExceptionAsRecordList(foreignKey.name(), exception, LOGGER, true);
        }
    }


}
