// Stand-in for the persistence framework's IndexDefinition (com.adventnet, not available).
package com.adventnet.db.persistence.metadata;

import java.util.List;

public class IndexDefinition extends KeyDefinition {
    public IndexDefinition(String name, List<String> columns) {
        super(name, columns);
    }
}
