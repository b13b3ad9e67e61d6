// Stand-in part of the persistence framework's metadata (com.adventnet, not available): a named list of columns,
// the common shape of the primary-key, unique-key and index definitions.
package com.adventnet.db.persistence.metadata;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class KeyDefinition {
    private final String name;
    private final List<String> columns;

    public List<String> getColumnList() {
        return columns;
    }
}
