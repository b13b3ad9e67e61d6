package com.zoho.mickey.ds;

import java.util.Set;

import lombok.NonNull;
import lombok.ToString;
import lombok.Value;
import lombok.experimental.Accessors;

import org.jetbrains.annotations.ApiStatus;

/**
 * Represents the difference in a cell between the <i>this</i> and <i>that</i> RecordGroups.
 *
 */
@ApiStatus.NonExtendable
public interface CellDiff {

	/**
	 * Describes how a column can be referred to
	 */
	public static enum Reference {
		COLUMN_NAME, COLUMN_INDEX
	}

    /**
     * This cell is same across RecordGroup1 and RecordGroup2
     * 	
     */
    @Value
    @Accessors(fluent = true)
    public static class Unchanged implements CellDiff {

    	/**
    	 * the column index of the cell in <i>this</i> RecordGroup
    	 */
    	int thisIndex;
    	
    	/**
    	 * the column name of the cell in <i>this</i> RecordGroup
    	 */
    	String thisColumnName;

    	/**
    	 * the meta of the cell in <i>this</i> RecordGroup
    	 */
        @NonNull Meta thisMeta;
        
    	/**
    	 * the value of the cell in <i>this</i> RecordGroup
    	 */
        @ToString.Exclude
        Object thisValue;
        
        @ApiStatus.Internal
        public Unchanged(int thisIndex, String thisColumnName, @NonNull Meta thisMeta,Object thisValue) {
            this.thisIndex = thisIndex;
            this.thisColumnName = thisColumnName;
            this.thisMeta = thisMeta;
            this.thisValue = thisValue;
        }

    }

    /**
     * This cell is deleted from thisGroup to thatGroup
     */
    @Value
    @Accessors(fluent = true)
    public static class Deleted implements CellDiff {

    	/**
    	 * the column index of the cell in <i>this</i> RecordGroup
    	 */
        int thisIndex;
        
    	/**
    	 * the column name of the cell in <i>this</i> RecordGroup
    	 */
        String  thisColumnName;

    	/**
    	 * the meta of the cell in <i>this</i> RecordGroup
    	 */
        @NonNull Meta thisMeta;
        
    	/**
    	 * the value of the cell in <i>this</i> RecordGroup
    	 */
        @ToString.Exclude
        Object thisValue;
        
        @ApiStatus.Internal
        public Deleted(int thisIndex, String thisColumnName, @NonNull Meta thisMeta,Object thisValue) {
            this.thisIndex = thisIndex;
            this.thisColumnName = thisColumnName;
            this.thisMeta = thisMeta;
            this.thisValue = thisValue;
        }

    }
    
    /**
     * This cell is added from thisGroup to thatGroup
     */
    @Value
    @Accessors(fluent = true)
    public static class Added implements CellDiff {

    	/**
    	 * the column index of the cell in <i>that</i> RecordGroup
    	 */
        int thatIndex;
        
    	/**
    	 * the column name of the cell in <i>that</i> RecordGroup
    	 */
        String thatColumnName;

    	/**
    	 * the meta of the cell in <i>that</i> RecordGroup
    	 */
        @NonNull Meta thatMeta;
        
    	/**
    	 * the value of the cell in <i>that</i> RecordGroup
    	 */
        @ToString.Exclude
        Object thatValue;
        
        @ApiStatus.Internal
        public Added(int thatIndex, String thatColumnName, @NonNull Meta thatMeta , Object thatValue) {
            this.thatIndex = thatIndex;
            this.thatColumnName = thatColumnName;
            this.thatMeta = thatMeta;
            this.thatValue = thatValue;
        }

    }

    /**
     * This cell has some changes from thisGroup->thatGroup
     */
    @Value
    @Accessors(fluent = true)
    public static class Changed implements CellDiff {

        public static enum Type {
        	
        	/**
        	 * In <i>this</i> RecordGroup this cell is at a different position than <i>that</i> RecordGroup
        	 */
        	POSITION,
        	
        	/**
        	 * In <i>this</i> RecordGroup this cell has a different column name than <i>that</i> RecordGroup
        	 */
        	RENAME,
        	
        	/**
        	 * In <i>this</i> RecordGroup this cell has a different meta than <i>that</i> RecordGroup (data type, length, collation, charsetname, timezone etc)
        	 */
        	META,
        	
        	/**
        	 * In <i>this</i> RecordGroup this cell has a different value than <i>that</i> RecordGroup
        	 */
        	VALUE;
        }

    	/**
    	 * the column name of the cell in <i>this</i> RecordGroup
    	 */
        String thisColumnName;
        
    	/**
    	 * the column name of the cell in <i>that</i> RecordGroup
    	 */
        String thatColumnName;
        
    	/**
    	 * the column index of the cell in <i>this</i> RecordGroup
    	 */
    	int  thisIndex;
        
    	/**
    	 * the column index of the cell in <i>that</i> RecordGroup
    	 */
        int thatIndex;
        
    	/**
    	 * the meta of the cell in <i>this</i> RecordGroup
    	 */
        @NonNull Meta thisMeta;
                
    	/**
    	 * the meta of the cell in <i>that</i> RecordGroup
    	 */
    	@NonNull Meta thatMeta;
    	
    	/**
    	 * the value of the cell in <i>this</i> RecordGroup
    	 */
    	@ToString.Exclude
    	Object thisValue;
    	
        /**
    	 * the value of the cell in <i>that</i> RecordGroup
    	 */
    	@ToString.Exclude
    	Object thatValue;
        
        @NonNull Set<Type> changes;
        
        @ApiStatus.Internal
        public Changed(String thisColumnName, String thatColumnName,int thisIndex, int thatIndex , @NonNull  Meta thisMeta , @NonNull Meta thatMeta,Object thisValue, Object thatValue, @NonNull Set<Type> changes) {
            this.thisColumnName = thisColumnName;
            this.thatColumnName = thatColumnName;
            this.thisIndex = thisIndex;
            this.thatIndex = thatIndex;
            this.thisMeta = thisMeta;
            this.thatMeta = thatMeta;
            this.thisValue = thisValue;
            this.thatValue = thatValue;
            this.changes = changes;
        }
        
    }
}
