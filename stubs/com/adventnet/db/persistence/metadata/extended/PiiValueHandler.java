// Stand-in for the persistence framework's PiiValueHandler (com.adventnet, not available): masks a value of
// personal data by the masking key of its column.
package com.adventnet.db.persistence.metadata.extended;

public interface PiiValueHandler {
    String getMaskedValue(Object value, String piiKey);
}
