/*
 * Wraps a checked MetaDataException in an unchecked exception, keeping it as cause.
 */
package com.zoho.mickey.exception;

import com.adventnet.db.persistence.metadata.MetaDataException;

public class UncheckedMetaDataException extends RuntimeException {
    public UncheckedMetaDataException(MetaDataException e) {
        super(e);
    }
}
