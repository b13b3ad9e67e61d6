// Stand-in for the persistence framework's SequenceGeneratorRepository (com.adventnet, not available): keeps one
// counting generator per generator name of the columns with unique-value generation.
package com.adventnet.persistence.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;

public final class SequenceGeneratorRepository {
    private static final Map<String, SequenceGenerator> GENERATORS = new ConcurrentHashMap<>();

    private SequenceGeneratorRepository() {
    }

    public static SequenceGenerator get(String generatorName) {
        return GENERATORS.get(generatorName);
    }

    public static void initGeneratorValues(TableDefinition td) {
        for (ColumnDefinition cd : td.getColumnList()) {
            if (cd.getUniqueValueGeneration() != null) {
                boolean isLong = "BIGINT".equals(cd.getDataType());
                GENERATORS.computeIfAbsent(cd.getUniqueValueGeneration().getGeneratorName(), name -> {
                    AtomicLong counter = new AtomicLong();
                    return () -> isLong ? (Object) counter.incrementAndGet() : (Object) (int) counter.incrementAndGet();
                });
            }
        }
    }
}
