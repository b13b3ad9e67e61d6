// Stand-in for the AdventNet persistence framework's com.adventnet.db.persistence.metadata.MetaDataException.
package com.adventnet.db.persistence.metadata;

public class MetaDataException extends Exception {

    public MetaDataException(String message) {
        super(message);
    }
}
