// Stand-in for the persistence framework's PrimaryKeyDefinition (com.adventnet, not available).
package com.adventnet.db.persistence.metadata;

import java.util.List;

public class PrimaryKeyDefinition extends KeyDefinition {
    public PrimaryKeyDefinition(String name, List<String> columns) {
        super(name, columns);
    }
}
