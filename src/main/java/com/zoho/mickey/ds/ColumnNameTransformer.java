package com.zoho.mickey.ds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;

import lombok.NonNull;

/**
 * Interface to change the name of a column
 * 
 */
@FunctionalInterface
public interface ColumnNameTransformer {

    /**
     * @param columnIndex the index of this column in the record
     * @param columnName the actual column name of this cell
     * @return the transformed column name
     */
    String transform(int columnIndex, String columnName);
    
    static ColumnNameTransformer fromName(@NonNull Function<String, String> columnNameTransformer) {
    	return (columnIndex, columnName) -> columnNameTransformer.apply(columnName);
    }
  
    static ColumnNameTransformer fromIndex(@NonNull IntFunction<String> columnNameTransformer) {
    	return (columnIndex, columnName) -> columnNameTransformer.apply(columnIndex);
    }

    static Builder builder() {
        return new Builder();
    }

    /**
     * Builder class to create column transformer
     * A column to rename can either be referred by the column name or the index of the column (with(...)) 
     */
    static class Builder {

    	private List<Integer> columnIndexes;
    	
    	private List<String> newColumnNamesForIndexes;

    	private List<String> columnNames;
    	
    	private List<String> newColumnNames;
    	
    	public Builder with(int columnIndex, @NonNull String newColumnName) {
    		if(columnIndexes == null) {
    			columnIndexes = new ArrayList<>();
    			newColumnNamesForIndexes = new ArrayList<>();
    		}
    		
			int index = columnIndexes.indexOf(columnIndex);
    		if(index == -1) {
    			columnIndexes.add(columnIndex);
    			newColumnNamesForIndexes.add(newColumnName);
    		}
    		else {
    			newColumnNamesForIndexes.set(index, newColumnName);
    		}
    		return this;
    	}
    	
    	public Builder with(String columnName, @NonNull String newColumnName) {
    		if(columnNames == null) {
    			columnNames = new ArrayList<>();
    			newColumnNames = new ArrayList<>();
    		}
    		
			int index = columnNames.indexOf(columnName);
    		if(index == -1) {
    			columnNames.add(columnName);
    			newColumnNames.add(newColumnName);
    		}
    		else {
    			newColumnNames.set(index, newColumnName);
    		}
    		return this;
    	}
    	
    	public ColumnNameTransformer build() {
    		if(columnNames == null && columnIndexes == null) {
    			return  (columnIndex, columnName) -> columnName;
    		}
    		return (columnIndex, columnName) -> {
    			
    			if(columnIndexes != null) {
    				int index = columnIndexes.indexOf(columnIndex);
    				if(index >= 0) {
    					return newColumnNamesForIndexes.get(index);
    				}
    			}
    			if(columnNames != null) {
    				int index = columnNames.indexOf(columnName);
    				if(index >= 0) {
    					return newColumnNames.get(index);
    				}
    			}
    					
    			return columnName;
    							
    		};
    	}
   
    }
}
