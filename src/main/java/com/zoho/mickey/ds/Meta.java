/*
 * Describes a column as a data type name, a java.sql.Types code and an optional format, all held
 * in RecordMeta instances built by the factory methods or the Builder. UNKNOWN uses an empty type
 * name, Types.OTHER and no format.
 */
package com.zoho.mickey.ds;

import java.sql.Types;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Metadata information for the data in a {@link TableData}.
 */
public interface Meta {
    
    Meta UNKNOWN = new RecordMeta(StringUtils.EMPTY, Types.OTHER, null);
    
    String dataType();
    
    int type();
    
    String format();
    
    /**
     * Copies the three current values into a new Builder, so changing the builder leaves this
     * instance untouched.
     */
    default Builder toBuilder() {
        return new Builder(dataType(), type(), format());
    } 
    
    static Builder builder() {
        return new Builder();
    }
    
    static Meta of(String dataType, int type) {
        return new RecordMeta(dataType, type, null);
    }
    
    @NoArgsConstructor(access = AccessLevel.PRIVATE)
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    public static class Builder {
        
        private String dataType;
        /**
         * Left at 0, which equals Types.NULL, when type(int) is never called.
         */
        private int type;
        private String format;
        
        public Builder dataType(String dataType) {
            this.dataType = dataType;
            return this;
        }
       
        public Builder type(int type) {
            this.type = type;
            return this;
        }
        
        public Builder format(String format) {
            this.format = format;
            return this;
        }
        
        /**
         * Reads the current fields on each call, so one builder can produce several instances.
         */
        public Meta build() {
            return new RecordMeta(dataType, type, format);
        }
    }

}
