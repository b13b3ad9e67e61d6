// Stand-in for the persistence framework's MetaDataException (com.adventnet, not available): a checked exception
// raised by the table-definition registry and the data-type conversions of MetaDataUtil.
package com.adventnet.db.persistence.metadata;

public class MetaDataException extends Exception {
    public MetaDataException(String message) {
        super(message);
    }

    public MetaDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
