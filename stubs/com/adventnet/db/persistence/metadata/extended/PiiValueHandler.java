// Stand-in for the AdventNet persistence framework's com.adventnet.db.persistence.metadata.extended.PiiValueHandler:
// masks a personal value according to its PII key.
package com.adventnet.db.persistence.metadata.extended;

@FunctionalInterface
public interface PiiValueHandler {

    String getMaskedValue(Object value, String piiKey);
}
