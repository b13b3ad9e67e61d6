// Stand-in for the persistence framework's UniqueKeyDefinition (com.adventnet, not available).
package com.adventnet.db.persistence.metadata;

import java.util.List;

public class UniqueKeyDefinition extends KeyDefinition {
    public UniqueKeyDefinition(String name, List<String> columns) {
        super(name, columns);
    }
}
