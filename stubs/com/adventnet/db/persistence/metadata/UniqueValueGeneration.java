// Stand-in for the persistence framework's UniqueValueGeneration (com.adventnet, not available): names the sequence
// generator that gives a column its unique values.
package com.adventnet.db.persistence.metadata;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class UniqueValueGeneration {
    private final String generatorName;
}
