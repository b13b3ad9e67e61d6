/*
 * Turns a parsed JSON request body into rows of a DataObject, guided by a node-info map built from
 * an XML element tree and cached per API version and entity format. getDOFromJson resolves the
 * format, gets or builds that map through getParsedInfo, then walks the JSON recursively in
 * parseCreateInfo. Along the way the shared RestAPIContext carries the current parent keys, node
 * info, table-column marker and parent rows, which handleText, setValue, createRow and the
 * primary-key helpers read back. Rows for request type 2 are added to the DataObject as they are
 * built. For type 3 (update), rows are matched to existing ones, merged at the end, and untouched
 * rows can be deleted where the format asks for it.
 */
package com.zoho.api.rest;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.fasterxml.jackson.databind.JsonNode;
import com.zoho.api.rest.handler.PlaceholderHandler;
import com.zoho.api.rest.test.TestAPIResponse;
import com.zoho.api.rest.util.RestException;
import com.zoho.api.rest.util.RestUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RestRequestJsonToDO 
{
    private static final Logger LOGGER = Logger.getLogger(RestRequestJsonToDO.class.getName());
	
	/**
	 * Cache keyed by version string (such as "v3"), then entity format name, then tag name, giving
	 * a list of RestNodeInfo. It is read and written only inside the synchronized getParsedInfo.
	 */
	private static Map<String, Map<String, Map>> versionVSentityXMLVSNodeInfoMap = new HashMap();
	
	/**
	 * The order of steps matters. The info map is stored in the context before parsing because
	 * handleTableRowEnd and getChildRow read it. handleEnd and the flush run only after the whole
	 * body is parsed, and current rows are cleared last so they do not carry over to a later use
	 * of the context.
	 */
	public static void getDOFromJson(DataObject dataObj, JsonNode baseRequest, RestAPIContext context) throws Exception 
	{
		// A format set in the context wins. When none is set and the request mapper ignores the
		// entity format, the body is not converted and the DataObject is left as it was.
		String outputEleFormat = (String) context.get("entity_xml_format");
		
		if(outputEleFormat == null)
		{
			if(context.getRequestMapper().isIgnoreEntityXMLFormat())
			{
				return;
			}
			outputEleFormat = RestAPIResponseUtil.getEntityFormatName(context);
		}
		
		XMLElement xmlEle = RestAPIUtil.getXMLObjectForRest(context, outputEleFormat);
		
		// The cache key is "v" plus the available API version, so version 3 looks up "v3".
		Map map = getParsedInfo(xmlEle, outputEleFormat, "v"+context.getAvailableApiVersion());
		
		LOGGER.log(Level.FINEST, "Parsed Details {0}", map);
		
		context.set("InfoMap", map);
		
		parseCreateInfo(baseRequest, map, dataObj, context);
        
	    handleEnd(context, dataObj);
	    
	    handleFLushRows(context, dataObj, xmlEle);
		
	    context.clearCurrentRows();
	    
	}
	 
	/**
	 * Runs only for update requests. For each descendant element with flushuntouchedrows="true",
	 * it deletes the rows of that element's table that getChildRow did not record under the
	 * element's name in "RowsToBeRetained". Elements without a table attribute are logged and
	 * skipped, as are elements with no recorded rows.
	 */
	private static void handleFLushRows(RestAPIContext context, DataObject dataObj, XMLElement parentElement) throws Exception
	{
		// Untouched rows are flushed only for update requests
		if(context.getRequestType() != 3)
		{
			return;
		}
		HashMap<String, List<Row>> rowMap = (HashMap) context.get("RowsToBeRetained");
		
		if((rowMap == null) || rowMap.isEmpty())
		{
			return;
		}
		List<XMLElement> nodeList = new ArrayList<>();
		nodeList = parentElement.getChildElements("flushuntouchedrows", "true", nodeList);
		for(int i =0; i< nodeList.size(); i++)
		{
			XMLElement xmlEle = nodeList.get(i);
			String tableName = xmlEle.getAttribute("table");
			if(tableName == null)
			{
				LOGGER.log(Level.SEVERE, "Specify table name for the nodes having the attribute flushuntouchedrows");
				continue;
			}
			String pkNode = xmlEle.getAttribute("pknode");
			// The pknode attribute names a child element whose text RestAPIResponseUtil.getValues
			// splits; index 1 of the result is used as the column name.
			XMLElement pkNodeEle = xmlEle.getChildElement(xmlEle, pkNode);
			List<Row> rowsToBeRetained = rowMap.get(xmlEle.getName());
			if(rowsToBeRetained == null)
			{
				continue;
			}
			
			if(pkNodeEle != null)
			{
				String txtVal = pkNodeEle.getValue(); // PKNode
				String[] val = RestAPIResponseUtil.getValues(txtVal);
				if(val == null)
				{
					continue;
				}
				String colName = val[1];
				// A row matched on that column with a null value is found here and, if present,
				// kept alongside the touched rows.
				Criteria cr = new Criteria(Column.getColumn(tableName, colName), null, 0);
				Row row = dataObj.getRow(tableName, cr);
				if(row != null)
				{
					rowsToBeRetained.add(row);
				}
			}
			// The retained list is the one recorded for this element name, so rows added to it
			// here stay in the map as well.
			deleteRows(dataObj, tableName, rowsToBeRetained);
		}
	}
	
	/**
	 * On update, each row collected under "CurrentRows" is either added, when the DataObject has
	 * no matching row, or merged into the matching row with RestUtils.updateRow and marked
	 * updated. Other request types leave the DataObject untouched here.
	 */
	private static void handleEnd(RestAPIContext context, DataObject dataObj) throws Exception 
	{
	    if(context.getRequestType() != 3)
	    {
            return;
	    }
	    Map map = (Map)context.get("CurrentRows");
	    if(map == null)
	    {
	        return;
	    }
	    
	    Iterator it = map.entrySet().iterator();
	    while(it.hasNext())
	    {
	    	Map.Entry entry = (Map.Entry)it.next();
	        Row row = (Row) entry.getValue();
	        Row rowFromDO = dataObj.getRow(row.getTableName(), row);
	        if(rowFromDO == null)
	        {
	            dataObj.addRow(row);
	        }
	        else
	        {
	            RestUtils.updateRow(rowFromDO, row);
	            dataObj.updateRow(rowFromDO);
	        }
	    }

	}

	/**
	 * Returns the cached map for this version and format, building it when it is absent or empty.
	 * The root element's info goes in first under its own tag, then parseInfo adds every
	 * descendant in document order; the LinkedHashMap keeps that insertion order. The returned map
	 * is the cached instance itself, so any change a caller makes to it is seen by later requests.
	 */
	public static synchronized Map getParsedInfo(XMLElement xmlEle, String outputEleFormat, String version) throws Exception 
	{
		Map xmlVsNodeInfoMap = versionVSentityXMLVSNodeInfoMap.get(version);
		Map nodeInfoMap = new HashMap();
		if((xmlVsNodeInfoMap != null) && !xmlVsNodeInfoMap.isEmpty())
		{
			nodeInfoMap = (Map) xmlVsNodeInfoMap.get(outputEleFormat);		
		}
		// An empty cached entry is treated like a missing one and rebuilt.
		if((nodeInfoMap == null) || nodeInfoMap.isEmpty())
		{
	        String tagName = xmlEle.getName();
	        RestNodeInfo nodeInfo = new RestNodeInfo(xmlEle);
	        LOGGER.log(Level.FINEST, "Tag Name is {0}", tagName);
	        LOGGER.log(Level.FINEST, "Node Info is {0}", nodeInfo);
	        List nodeInfoList = new ArrayList(10);
	        nodeInfoList.add(nodeInfo);
	        
	        nodeInfoMap = new LinkedHashMap(10);
	        nodeInfoMap.put(tagName, nodeInfoList);
			
	        parseInfo(xmlEle, nodeInfoMap);
	        if(xmlVsNodeInfoMap == null)
	        {
		        xmlVsNodeInfoMap = new HashMap();
	        }
	        xmlVsNodeInfoMap.put(outputEleFormat, nodeInfoMap);
	        versionVSentityXMLVSNodeInfoMap.put(version, xmlVsNodeInfoMap);
		}
        return nodeInfoMap;

	}

	/**
	 * Depth-first walk. Each element child gets a RestNodeInfo stored under its own tag name
	 * before its children are visited. Non-blank text children are stored under the enclosing
	 * element's tag, where addInList merges them into that element's entry.
	 */
	private static void parseInfo(XMLElement element, Map map) throws Exception 
	{
	    String tagName = element.getName();
	    List<XMLElement> nodeList = element.getChildElements();
	    int len = nodeList.size();
	    for(int i=0; i<len; i++)
	    {
	        XMLElement childEle = nodeList.get(i);
	        int nodeType = childEle.getNodeType();
	        // 1 = element node, 3 = text node
	        if(nodeType == 1)
	        {
	            String childTagName = childEle.getName();
	            RestNodeInfo nodeInfo = new RestNodeInfo(childEle);
	            LOGGER.log(Level.FINEST, "Child Tag Name in parse info is {0}", childTagName);
	            LOGGER.log(Level.FINEST, "Node Info in parse info is {0}", nodeInfo);
	            addInList(map, childTagName, nodeInfo);
	            parseInfo(childEle, map);
	        }
	        else if(nodeType == 3)
	        {
	            String nodeVal = childEle.getValue();
	            if(RestUtils.isEmptyString(nodeVal))
	            {
	                continue;
	            }
	            LOGGER.log(Level.FINEST, "Node Value in text node of parse info is {0}", nodeVal);
	            RestNodeInfo textNodeInfo = new RestNodeInfo(childEle);
	            LOGGER.log(Level.FINEST, "Tag Name in text node of parse info is {0}", tagName);
	            LOGGER.log(Level.FINEST, "Node Info in text node of parse info is {0}", textNodeInfo);
	            addInList(map, tagName, textNodeInfo);
	        }
	    }
	}

	/**
	 * Tag names can repeat under different parents, so each key holds a list. Infos with a tag
	 * name are appended. Infos without one (text nodes) replace the first entry whose tag equals
	 * the name of the text's parent element, merged via RestNodeInfo.mergeNodeInfo. For example,
	 * the text inside an element "name" merges into the entry tagged "name". If nothing matches,
	 * the text info is not stored.
	 */
	private static void addInList(Map map, String tagName, RestNodeInfo nodeInfo) throws Exception 
	{
	    List<RestNodeInfo> nodeInfoList = (List)map.get(tagName);
	    if(nodeInfoList == null)
	    {
	        nodeInfoList = new ArrayList(10);
	        map.put(tagName, nodeInfoList);
	    }
	    if(nodeInfo.getTagName() != null) 
	    {
	        nodeInfoList.add(nodeInfo);
	    }
	    else
	    {
	        int nodeInfoListSize = nodeInfoList.size();
	        for(int i = 0; i <nodeInfoListSize; i++)
	        {
	            RestNodeInfo existNodeInfo = nodeInfoList.get(i);
	            if(existNodeInfo.getTagName() == null)
	            {
	                continue;
	            }
                String elementParentTagName = existNodeInfo.getTagName();
	            XMLElement ppe = nodeInfo.getParentElement();
	            if(elementParentTagName.equals(ppe.getName()))
	            {
	                nodeInfo = RestNodeInfo.mergeNodeInfo(existNodeInfo, nodeInfo);
	                nodeInfoList.set(i, nodeInfo);
	                break;
	            }
	        }
	    }
	}

	
	/**
	 * Visits every field of one JSON object. For each field it looks up the node info by key and
	 * current parent key and enforces the show rule from API version 3 on (failure gives error
	 * 1003). It records the child tag and table-column marker, pushes the key as parent, then
	 * recurses into objects, expands arrays, or hands scalar values to handleText. Finally it pops
	 * the key and clears the marker.
	 */
	private static void parseCreateInfo(JsonNode jsonNode, Map infoMap, DataObject dataObj, RestAPIContext context) throws Exception 
	{
        // Reset for each object level; getChildRow sets this flag for a new row and setValue
        // consumes it when the first column is written.
        context.set("IsRowAdded", false);
		Iterator itr = jsonNode.fieldNames();
        while(itr.hasNext())
        {
        	String key = (String)itr.next();
            String parentKey = context.getParentKey();
            // Null for keys the format does not know. Objects with unknown keys are still
            // descended into, while arrays and scalar values with unknown keys end in error 1003.
            RestNodeInfo nodeInfo = getNodeInfo(infoMap, key, parentKey);
            context.set("NodeInfo", nodeInfo);
            String childkey = null;
            if(nodeInfo != null)
            {
            	String showRule = nodeInfo.getShowRule();
            	if(RestUtils.isNotEmpty(showRule) && (context.getAvailableApiVersion() > 2))
            	{
    				if(!RestAPIUtil.evalShowRule(showRule, context, null))
    				{
    					Properties props = new Properties();
    					props.put("Invalid parameter", key);
                        throw new RestException(1003, props);
    				}
            	}
            	childkey = nodeInfo.getChildTagName();
	            if(childkey != null)
	            {
	            	// "child" is not cleared between fields, so an array reads the value left by
	            	// the most recent node info that declared a child tag.
	            	context.set("child", childkey);
	            }
            }
            if(nodeInfo != null && nodeInfo.isTableColumn())
            {
            	context.set("TableColumn", key);
            }
            JsonNode child = jsonNode.get(key);
            // The key must be the current parent while its value is processed, because getNodeInfo
            // inside the child matches on it. It is popped after the branch.
            context.addParentKey(key);
            if(child.isObject())
            {
            	parseCreateInfo(child, infoMap, dataObj, context);
            }
            else if(child.isArray())
            {
				if(nodeInfo == null)
				{
					Properties props = new Properties();
					props.put("Invalid parameter", key);
					throw new RestException(1003, props);
				}
				if(nodeInfo.isTableColumn())
				{
					// Arrays for table columns are not turned into rows; they are stored in the
					// context under the tag name for later readers.
					context.set(nodeInfo.getTagName(), child);
				}
				else
				{
					// Array elements are described by the declared child tag. For a key "items"
					// declaring child "item", "item" is pushed as parent and its info is looked up
					// with "items" as its parent.
					parentKey = context.getParentKey();
					childkey = (String) context.get("child");
		            context.addParentKey(childkey);
		            
					RestNodeInfo parentNodeInfo = getNodeInfo(infoMap, childkey, parentKey);
					context.remove("NodeInfo");
		            String tableName = null;
		            boolean isTableRow = false;
		            if(parentNodeInfo != null)
		            {
		                isTableRow = parentNodeInfo.isTableRow();
		                tableName = parentNodeInfo.getTableAttribute();
		            }
					
					int childSize = child.size();
		            // Table rows with children: each element becomes a row. handleTableRow creates
		            // and pushes the row, the recursive call fills its columns, and
		            // handleTableRowEnd reconciles it with the DataObject.
		            if(isTableRow && parentNodeInfo.hasChild())
		            {
		                LOGGER.log(Level.FINEST, "Table name in ele node is {0}", tableName);
	                    int reqType = context.getRequestType(); 
	                    // On update, an empty array deletes every existing row of the table, since
	                    // the retain list is empty.
	                    if((reqType == 3) && (childSize == 0))
	                    {
	                    	deleteRows(dataObj, tableName, Collections.emptyList());
	                    }
		                for(int i =0; i<childSize; i++)
		                {
		                    // Restored on each pass because the recursive call leaves its own node
		                    // info in the context.
		                    context.set("NodeInfo", parentNodeInfo);
		                    handleTableRow(context, tableName, dataObj, child.get(i));
		                    parseCreateInfo(child.get(i), infoMap, dataObj, context);
		                    handleTableRowEnd(context, dataObj, tableName, parentNodeInfo);
		                }
		            }
		            else
		            {
	                    int reqType = context.getRequestType();

	                    // The same update rule applies to value lists: an empty array clears every
	                    // row of the node's table when the node names one.
	                    if((childSize == 0) && (reqType == 3))
	                    {
	                    	String table = nodeInfo.getTableAttribute();
	                    	if(RestUtils.isNotEmpty(table))
	                    	{
	                    		deleteRows(dataObj, table, Collections.emptyList());
	                    	}
	                    }
		            	for(int i =0; i<childSize; i++)
		            	{
		            		JsonNode value = child.get(i);
		            		
		            		String table = nodeInfo.getTableAttribute();
		            		// Each scalar element with a table attribute gets its own row, pushed
		            		// into the parent context so setValue (through getRow) writes into it.
		            		// NodeInfo is then switched to the child tag's info so handleText maps
		            		// the value to that node's column. A null parentNodeInfo makes
		            		// handleText throw 1003.
		            		if(value.isValueNode() && RestUtils.isNotEmpty(table))
		            		{
	                            context.set("NodeInfo", nodeInfo);
	                            Row row = createRow(context, dataObj, table, value);
	                            context.pushRowToParentContext(row);
                                context.remove("NodeInfo");
	                            context.set("NodeInfo", parentNodeInfo);
	                            if(context.getRequestType() == 2)
	                            {
	                                dataObj.addRow(row);
	                            }
		            			
		            			handleText(childkey, value.asText(), context, dataObj);
		            		}
		            		else if(RestUtils.isNotEmpty(nodeInfo.getClassName()))
		            		{
                                context.set("NodeInfo", nodeInfo);
		            			context.set(nodeInfo.getTagName(), child);
		            			PlaceholderHandler classObj = TestAPIResponse.getClassObj(nodeInfo.getClassName());
		            			classObj.setPlaceholderValueForCreate(key, value.toString(), dataObj, context);
		            			context.remove(nodeInfo.getTagName());
                                context.remove("NodeInfo");
		            		}
		            	}
		            }
					// Pops the child key pushed before the loop; the field key itself is popped
					// after the branch.
					context.removeParentKey();
				}
	        }
            else if(child.isValueNode())
            {
        		handleText(key, child.asText(), context, dataObj);
    		}
            context.removeParentKey();
            // The table-column marker applies only within the field that set it.
            context.remove("TableColumn");
        }
    }

	/**
	 * Rows are collected first and deleted afterwards so the DataObject is not changed while its
	 * rows are iterated. Retention uses List.contains, so it depends on Row equality. An empty
	 * retain list deletes every row of the table.
	 */
	private static void deleteRows(DataObject dataObj, String tableName, List<Row> rowsToBeRetained) throws Exception
	{
        Iterator<Row> rowItr = dataObj.getRows(tableName);
        List<Row> rowsToBeDeleted = new ArrayList<>();
        while(rowItr.hasNext())
        {
        	Row row = rowItr.next();
        	if(!rowsToBeRetained.contains(row))
        	{
        		rowsToBeDeleted.add(row);
        	}
        }
        if(rowsToBeDeleted.isEmpty())
        {
        	LOGGER.log(Level.INFO, "There are no rows need to be flushed for the table {0}", tableName);
			return;
		}
        int listSize = rowsToBeDeleted.size();
        for(int j=0; j<listSize; j++)
        {
        	dataObj.deleteRow(rowsToBeDeleted.get(j));
        }
	}
    
    /**
     * Writes one scalar value. With no node info the key is rejected with 1003. Empty values
     * allowed by the context follow their own path and return early. Otherwise the value may be
     * recorded under the table-column key, may be replaced by a handler's result, and is then
     * passed to setValue.
     */
    private static void handleText(String key, String value, RestAPIContext context, DataObject dataObj) throws Exception
	{
		Object valToSet = value;
		RestNodeInfo nodeInfo = (RestNodeInfo) context.get("NodeInfo");
		
        if(nodeInfo == null)
        {
        	Properties props = new Properties();
        	props.put("Invalid parameter", key);
        	throw new RestException(1003, props);
        }
		
        // Empty-value cases: under a table column the empty string is stored in the context; a
        // node that asks for it calls its handler and writes the result; any other node writes "".
        if((RestUtils.isEmpty(value)) && (RestAPIUtil.isAllowEmpty(context)))
        {
		    if(context.get("TableColumn") != null)
			{
                context.set((String)context.get("TableColumn"), "");
			}
			else if(nodeInfo.isCallHandlerForEmptyValue())
			{
				if(nodeInfo.getClassName() != null)
				{
					String className = nodeInfo.getClassName();
					if(className != null)
					{
						PlaceholderHandler classObj = TestAPIResponse.getClassObj(className);
						valToSet = classObj.setPlaceholderValueForCreate(key, value, dataObj, context);
					}
					LOGGER.log(Level.FINEST, "Node value from class is {0}", value);
				}
				setValue(nodeInfo, dataObj, context, valToSet);
			}
			else
			{
				setValue(nodeInfo, dataObj, context, "");
			}
			
        	return;
        }

		// Inside a table column the value is stored in the context under that column key. If the
		// node names a dbColumn of the form "T.C" and the value is "true", the stored value is
		// column C of the parent-context row of table T. When no such row exists, the string
		// "true" is stored. With a dbColumn set, values other than "true" are not stored.
		if(context.get("TableColumn") != null)
		{			
			String dbColumn = nodeInfo.getDBColumn();
			if(dbColumn != null)
			{
				if("true".equals(value))
				{					
					Object val = value;
					String[] values = dbColumn.split("\\.");
					if((values != null) && (values.length == 2))
					{						
						Row row = context.getRowFromParentContext(values[0]);
						
						if(row != null)
						{							
							val = row.get(values[1]);
						}
					}

					context.set((String)context.get("TableColumn"), val);
				}
			}
			else
			{
				context.set((String)context.get("TableColumn"), value);
			}			
		}
		
		// The handler's return value replaces the raw string as what gets written; the log still
		// shows the raw value.
		if(nodeInfo.getClassName() != null)
		{
			String className = nodeInfo.getClassName();
			if(className != null)
			{
				PlaceholderHandler classObj = TestAPIResponse.getClassObj(className);
				valToSet = classObj.setPlaceholderValueForCreate(key, value, dataObj, context);
			}
			LOGGER.log(Level.FINEST, "Node value from class is {0}", value);
		}
		else if(nodeInfo.getEnumName() != null)
		{
			String enumName = nodeInfo.getEnumName();
		}
		
		// setValue writes into a row only when no table-column marker is set.
		setValue(nodeInfo, dataObj, context, valToSet);
	}
    
    /**
     * Creates or finds the row for one array element and makes it the current parent, both as
     * parent row and in the parent context, so nested columns and dependent rows attach to it.
     * Only type 2 adds it right away; updates reconcile it in handleTableRowEnd.
     */
    public static Row handleTableRow(RestAPIContext context, String tableName, DataObject dataObj, JsonNode child) throws Exception
    {
        Row row = createRow(context, dataObj, tableName, child);
        context.addParentRow(row);
        context.pushRowToParentContext(row);
        RestNodeInfo nodeInfo = (RestNodeInfo) context.get("NodeInfo");
        int reqType = context.getRequestType();
        if(reqType == 2)
        {
            dataObj.addRow(row);
        }
		// On update, a node flagged to skip parent row creation sets the matching context flag for
		// the nested values.
		if((context.getRequestType() == 3) && nodeInfo.isSkipParentRowCreation())
		{
			context.setSkipcreateparentrows(true);
		}
        return row;
    }
    
    /**
     * The row is read from the parent context before that context is cleared. Type 2 rows were
     * already added. On update, a matching row in the DataObject is merged. A row holding
     * generated unique values is added as new. Otherwise the existing row is looked up by the PK
     * node's column, and the method throws when no PK node is configured or no row matches.
     */
    private static void handleTableRowEnd(RestAPIContext context, DataObject dataObj, String tableName, RestNodeInfo parentNodeInfo) throws Exception
    {
		int reqType = context.getRequestType();
		Row row = context.getRowFromParentContext(tableName);
		context.clearParentContext();
		context.removeParentRow();
		if(reqType == 2)
		{
    	    return;
		}
    	Row rowFromDO = dataObj.getRow(row.getTableName(), row);
		boolean hasUVH = hasUVHColumns(row);
        if((rowFromDO == null) && !hasUVH)
        {
    		String pknode = parentNodeInfo.getPKNode();
            if(RestUtils.isEmpty(pknode))
            {
            	 throw new Exception(I18N.getMsg("zf.api.InvalidData.Updation", new Object[0]));
            }
            String tagName = parentNodeInfo.getTagName();
    		Map infoMap = (Map) context.get("InfoMap");
    		RestNodeInfo pkNodeInfo = getNodeInfo(infoMap, pknode, tagName);
    		String pkColumnName = pkNodeInfo.getColumnName();
    		// The match uses the value this row already carries in the PK column, which
    		// getChildRow filled from the request.
    		Criteria criteria = new Criteria(Column.getColumn(tableName, pkColumnName), row.get(pkColumnName), 0);
    		rowFromDO = dataObj.getRow(tableName, criteria);
    		if(rowFromDO == null)
    		{
           	 	throw new Exception(I18N.getMsg("zf.api.InvalidData.Updation", new Object[0]));
    		}
            RestUtils.updateRow(rowFromDO, row);
            dataObj.updateRow(rowFromDO);
        }
        else if(hasUVH)
        {
        	dataObj.addRow(row);
        }
        else
        {
            RestUtils.updateRow(rowFromDO, row);
            dataObj.updateRow(rowFromDO);
        }
	
    }
    
    /**
     * Writes a value into the row of the node's table. It does nothing when the node maps to
     * neither table nor column, or while a table-column marker is set. A whitespace-only string on
     * an allow-empty node resets the column to its default. A NumberFormatException from
     * conversion becomes error 1006, naming the value and the parent tag.
     */
    private static void setValue(RestNodeInfo nodeInfo, DataObject dataObj, RestAPIContext context, Object nodeVal) throws Exception
    {
        String tableName = nodeInfo.getTableName();
        String columnName = nodeInfo.getColumnName();
        if(RestUtils.isEmpty(tableName) && RestUtils.isEmpty(columnName))
        {
            return;
        }
        LOGGER.log(Level.FINEST, "Table Name is {0}", tableName);
        LOGGER.log(Level.FINEST, "Column Name is {0}", columnName);
        LOGGER.log(Level.FINEST, "Context is {0}", context.get("TableColumn"));
  		
        if(context.get("TableColumn") == null)
        {
		    Row row = getRow(context, dataObj, tableName);
            
            try
            {
    		    if((nodeVal instanceof String) && nodeInfo.isAllowEmpty() && ((String) nodeVal).trim().length() == 0 )
    		    {
    			    resetValue(row, columnName);
    		    }
    			else
    			{
    				TableDefinition tableDefn = MetaDataUtil.getTableDefinitionByName(tableName);
    				int[] uvhColIndices = tableDefn.getUVHColumnIndices();
    				if(uvhColIndices != null)
    				{
    					int colIndex = tableDefn.getColumnIndex(columnName);
    					for(int uvhColIndex : uvhColIndices)
    					{
    						if(colIndex == uvhColIndex)
    						{	
    							// Setting Value to a column which has UVH Generation 
    							Object val = row.get(columnName);
    						}
    					}	
    				}
    			
    		        // For type 2, a PK column that already holds a UniqueValueHolder cannot be
    		        // overwritten from the request and is rejected with 1005.
    		        if(context.getRequestType() == 2)
    			    {
    				    if(RestUtils.isPKColumn(row, columnName))
 		                {
 		                    Boolean hasUVH = isUVHColumn(row, columnName);
 		                    if((hasUVH != null) && hasUVH)
 		                    {
 	                            throw new RestException(1005, I18N.getMsg("zf.api.InvalidData", new Object[0]));
 		                    }
 		                }
    			    }

    			    setValue(row, columnName, nodeVal);
    			}
            }
            catch(NumberFormatException e)
            {
            	String xmlNodeName = nodeInfo.getParentTagName();
            	String message = I18N.getMsg("zf.api.DataTypeMismatch", new Object[] {nodeVal, xmlNodeName });
             	throw new RestException(1006, message, e);
             }
		
            if(context.getRequestType() == 2)
            {
		        dataObj.updateRow(row);
		    }
             
            // A new update row from getChildRow is added to the DataObject once, on its first
            // written column, and then the flag is cleared.
            if((context.getRequestType() == 3) && ((Boolean)context.get("IsRowAdded")))
            {
            	dataObj.addRow(row);
            	context.set("IsRowAdded", false);
            }
		}
    }

    /**
     * Converts by the column's data-dictionary type. An unknown column throws. A null for a key
     * column is skipped. UniqueValueHolder values are stored as they are. CHAR values are stored
     * untrimmed, null included. Other values are trimmed, and an empty one is skipped for
     * generated columns and otherwise set to the column default. Numbers are parsed, so "12a"
     * throws NumberFormatException to the caller.
     */
    public static void setValue(Row row, String name, Object valueObj) throws Exception
    {
        String tableName = row.getTableName();
        TableDefinition tableDefn = MetaDataUtil.getTableDefinitionByName(tableName);
        ColumnDefinition columnDefn = tableDefn.getColumnDefinitionByName(name);
        if(columnDefn == null)
        {
            throw new Exception("Table: "+tableName+" Column: "+name+" not defined in Data-Dictionary");
        }
        
        if(columnDefn.isKey() && valueObj == null)
		{
			return;
		}
        Object defVal = columnDefn.getDefaultValue();
        String dataType = columnDefn.getDataType();
        if(valueObj instanceof UniqueValueHolder)
        {
            row.set(name, valueObj);
            return;
        }
        String value = null;
        if(valueObj != null)
        {
            value = valueObj.toString(); 
        }
        if(dataType.equals("CHAR"))
        {
            row.set(name, value);
            return;
        }
        if(value != null) value = value.trim();
        if((value == null) || RestUtils.isEmpty(value))
        {
            if(columnDefn.getUniqueValueGeneration() != null)
            {
                return;
            }
            row.set(name, defVal);
        }
        else if(dataType.equals("INTEGER") || dataType.equals("TINYINT"))
        {
            if(RestUtils.isNotEmpty(value))
			{
            	row.set(name, Integer.valueOf(value));
			}
        }
        else if(dataType.equals("BIGINT"))
        {
			if(RestUtils.isNotEmpty(value))
			{
				row.set(name, Long.valueOf(value));
			}
        }
        else if(dataType.equals("FLOAT"))
        {
			if(RestUtils.isNotEmpty(value))
			{
				row.set(name, Float.valueOf(value));
			}
        }
        else if(dataType.equals("DOUBLE"))
        {
			if(RestUtils.isNotEmpty(value))
			{
				row.set(name, Double.valueOf(value));
			}
        }
        else if(dataType.equals("BOOLEAN"))
        {
        	// Only "on" or "true", in any case, give true; any other text, such as "yes", gives
        	// false.
        	if("on".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value))
        	{
        		value = "true";
        	}
        	else
        	{
        		value = "false";
        	}
            row.set(name, Boolean.valueOf(value));
        }
        else
        {
            // Any other type is converted by MetaDataUtil.convert from the trimmed string.
            row.set(name, MetaDataUtil.convert(value, dataType));
        }
    }
    
    /**
     * Reuses the table's row from the parent context, so successive columns of one table land in
     * the same row. Otherwise it creates a row, makes it current and, for type 2, adds it.
     */
    public static Row getRow(RestAPIContext context, DataObject dataObj, String tableName) throws Exception
    {
        LOGGER.log(Level.FINEST, "Getting Row for {0}", tableName);
        int reqType = context.getRequestType();

        Row row = context.getRowFromParentContext(tableName);
        LOGGER.log(Level.FINEST, "Row from ParentContext is {0}", row);
        if(row != null)
        {
            return row;
        }
        row = createRow(context, dataObj, tableName, null);
        context.pushRowToParentContext(row);
        if(reqType == 2)
        {
            dataObj.addRow(row);
        }
        return row;
    }

	/**
	 * On update, a node that is not a table row reuses the table's row already in the DataObject,
	 * or creates one with foreign keys filled. A table-row node resolves its row through
	 * getChildRow. With no node info on update the result is null. Other request types always get
	 * a fresh row with foreign keys filled.
	 */
	private static Row createRow(RestAPIContext context, DataObject dataObj, String tableName, JsonNode child) throws Exception 
	{
        RestNodeInfo nodeInfo = (RestNodeInfo) context.get("NodeInfo");
        Row row = null;
        int reqType = context.getRequestType();
        
        if(reqType == 3)
        {
    		if((nodeInfo != null) && !nodeInfo.isTableRow())
    		{
    			row = dataObj.getRow(tableName);
    	        if(row == null)
    			{
    		        row = new Row(tableName);
    		        populatePKValues(context, dataObj, row);
    			}
    		}
    		else if((nodeInfo != null) && nodeInfo.isTableRow())
    		{
    			row = getChildRow(context, dataObj, tableName, child);
    		}
        }
        else
        {
            row = new Row(tableName);
            populatePKValues(context, dataObj, row);
        }
        return row;
	}

	/**
	 * Finds the existing row that an array element refers to by its PK node value. A scalar
	 * element is the key itself, while an object supplies it in its pknode field. The key is
	 * converted by enum, handler, INTEGER, DECIMAL or otherwise Long, so "42" on an INTEGER column
	 * matches 42, and non-numeric text on a Long path throws NumberFormatException.
	 */
	private static Row getChildRow(RestAPIContext context, DataObject dataObj, String tableName, JsonNode child) throws Exception
	{
		RestNodeInfo nodeInfo = (RestNodeInfo) context.get("NodeInfo");
		String pknode = nodeInfo.getPKNode();
		String tagName = nodeInfo.getTagName();
		Map infoMap = (Map) context.get("InfoMap");
		RestNodeInfo pkNodeInfo = getNodeInfo(infoMap, pknode, tagName);
		String pkColumnName = pkNodeInfo.getColumnName();

		JsonNode node = null;
		if(child.isValueNode())
		{
			node = child;
		}
		else
		{
			node = child.get(pknode);
		}
		
		Row childRow = null;
		if(node != null)
		{
			String nodeValue = node.asText().trim();
			if(RestUtils.isNotEmpty(nodeValue))
			{
				TableDefinition tableDefn = MetaDataUtil.getTableDefinitionByName(tableName);
				ColumnDefinition columnDefn = tableDefn.getColumnDefinitionByName(pkColumnName);
				String dataType = columnDefn.getDataType();
				Object objVal = null;
	            String enumName = nodeInfo.getEnumName();
	            String className = nodeInfo.getClassName();
	            if(enumName != null)
	            {
	            	objVal = TestAPIResponse.getEnumValue(enumName, nodeValue, "getValue");
	            }
	            else if(className != null)
	            {
	            	objVal = TestAPIResponse.getClassObj(className).setPlaceholderValueForCreate(tagName, nodeValue, dataObj, context);
	            }
	            else if("INTEGER".equals(dataType))
	            {
	            	objVal = Integer.parseInt(nodeValue);
	            }
	            else if("DECIMAL".equals(dataType))
	            {
	            	objVal = new BigDecimal(nodeValue);
	            }
	            else
	            {
	            	objVal = Long.parseLong(nodeValue);
	            }
				
				Criteria criteria = new Criteria(Column.getColumn(tableName, pkColumnName), objVal, 0);
				childRow = dataObj.getRow(tableName, criteria);
			}
		}
        if(childRow == null)
        {
        	// A key that matches no row is rejected with 1003 unless the node allows creating rows
        	// on update. With no key, a new row is made, flagged for adding when its PK has no
        	// generated column, and given its foreign-key values.
        	if((node != null) && !RestUtils.isEmpty(node.asText().trim()) && (!nodeInfo.iscreateRowForUpdation()))
        	{
        		Properties props = new Properties();
        		props.put("Invalid parameter", tagName);
        		throw new RestException(1003, props);
        	}
	        childRow = new Row(tableName);
		    if((context.getRequestType() == 3) && !childRow.hasUVGColInPK())
		    {
		    	context.set("IsRowAdded", true);
		    }
	        populatePKValues(context, dataObj, childRow);
        }
        // Every row this node touches is recorded under its tag name so handleFLushRows can delete
        // the rest.
        if(nodeInfo.isFlushUntouchedRows())
        {
        	HashMap<String, List<Row>> rowMap = null;
       		rowMap = (HashMap) context.get("RowsToBeRetained");
        	if(rowMap == null)
        	{
        		rowMap = new HashMap<>();
        	}
        	List<Row> rowsToBeRetained = rowMap.get(tagName);
        	if(rowsToBeRetained == null)
        	{
        		rowsToBeRetained = new ArrayList<>();
        	}
        	rowsToBeRetained.add(childRow);
        	rowMap.put(tagName, rowsToBeRetained);
			context.set("RowsToBeRetained", rowMap);
        }
		return childRow;
    }

	/**
	 * Fills the foreign-key columns that are also primary-key columns of a new row from its parent
	 * rows. It is skipped when the mapper sets createparenttable to "false" or the node asks to
	 * skip parent rows. Each foreign key is handled at most once, as soon as one of its columns is
	 * found in the PK.
	 */
	private static void populatePKValues(RestAPIContext context, DataObject dataObj, Row row) throws Exception
	{
		String isCreateParentTable = context.getRequestMapper().getCreateparenttable();
		
		if((isCreateParentTable != null) && "false".equals(isCreateParentTable))
		{
			return;
		}
		RestNodeInfo nodeInfo = (RestNodeInfo) context.get("NodeInfo");
		if(nodeInfo.isSkipParentRowCreation())
		{
			return;
		}
		String tableName = row.getTableName();
		List<String> pkColumns = row.getPKColumns();
		TableDefinition tableDefn = MetaDataUtil.getTableDefinitionByName(tableName);
		List fkDefnList = tableDefn.getForeignKeyList();
		LOGGER.log(Level.FINEST, "Foreign key list is {0}", fkDefnList);
		
		if(fkDefnList == null)
		{
			return;
		}
		int fkDefnListSize = fkDefnList.size();
		for(int i =0; i<fkDefnListSize; i++)
		{
			ForeignKeyDefinition fkDefn = (ForeignKeyDefinition) fkDefnList.get(i);
			List fkList = fkDefn.getFkColumns();
			int fkListSize = fkList.size();
			for(int j=0; j<fkListSize; j++)
			{
				String fkColumnName = (String) fkList.get(j);
				if(pkColumns.contains(fkColumnName)) //This table is dependent and parent rows need to be fetched to get pk values
				{
					populatePKValues(context, dataObj, row, fkDefn);
					break;
				}
			}
		}
	}
	
	/**
	 * Foreign-key and referenced columns are paired by position, so the i-th FK column takes the
	 * value of the i-th referenced column of the master row.
	 */
	private static void populatePKValues(RestAPIContext context, DataObject dataObj, Row row, ForeignKeyDefinition fkd) throws Exception
	{
		String masterTableName = fkd.getMasterTableName();
		LOGGER.log(Level.FINEST, "MasterTableName is {0}", masterTableName);
		List<String> fkList = fkd.getFkColumns();
		
		List<String> fkRefList = fkd.getFkRefColumns();
		Row parentRow = getParentRow(context, dataObj, masterTableName);
		LOGGER.log(Level.FINEST, "Row is {0}", parentRow);
		
		int fkListSize = fkList.size();
		for(int i=0; i<fkListSize; i++)
		{
			String columnName = fkList.get(i);
			String parentColumnName = fkRefList.get(i);
			row.set(columnName, parentRow.get(parentColumnName));
		}
	}
	
	/**
	 * Lookup order: the parent context, then the pushed row for singleton contexts. On update it
	 * falls back to the table's row in the DataObject and fails if there is none. Otherwise a new
	 * master row is created, added, made current and given its own parent keys, which can create a
	 * chain of ancestor rows.
	 */
	private static Row getParentRow(RestAPIContext context, DataObject dataObj, String tableName) throws Exception
	{
        Row row = context.getRowFromParentContext(tableName);
        if(row != null)
        {
            return row;
        }
        if(context.isSingleton())
		{
			row = context.getPushedRow(tableName);
			
		}
        if(row != null)
		{
			return row;
		}
        
        int reqType = context.getRequestType();
        if(reqType == 3)
        {
        	row = dataObj.getRow(tableName);
		    if(row == null)
		    {
		    	throw new Exception(I18N.getMsg("zf.api.InvalidData.Updation", new Object[0]));
		    }
		}
        else
        {
        	row = new Row(tableName);
    	    dataObj.addRow(row);
    	    LOGGER.log(Level.FINEST, "TableName added to parent context is {0}", row);
		    context.pushRowToParentContext(row);
		    populatePKValues(context, dataObj, row);
        }
    	return row;
	}
	
	
	/**
	 * True when RestUtils.hasUVH reports a unique value holder, or when any of the table's UVH
	 * columns holds a UniqueValueHolder. A table without UVH columns gives false.
	 */
	private static Boolean hasUVHColumns(Row row) throws Exception
	{
		String tableName = row.getTableName();
		if(RestUtils.hasUVH(row))
		{
			return true;
		}
		
		TableDefinition defn = MetaDataUtil.getTableDefinitionByName(tableName);
		int[] colIndices = defn.getUVHColumnIndices();
        if((colIndices == null) || (colIndices.length == 0))
        {
            return false;
        }
        int uvhIndexLength = colIndices.length;
        for(int i = 0; i<uvhIndexLength; i++)
        {
	        if(row.get(colIndices[i]) instanceof UniqueValueHolder)
			{
				return true;
			}
        }
        return false;
	}
	
	private static Boolean isUVHColumn(Row row, String columnName) throws Exception
	{
	    if(row.get(columnName) instanceof UniqueValueHolder)
		{
			return true;
		}
		return false;
	}
		
	/**
	 * Picks the entry for this tag whose parent element name equals parentTagName. A null parent,
	 * meaning the root, returns the first entry. The result is null when the tag is unknown or
	 * nothing matches, and an entry with no parent element ends the search with null.
	 */
	public static RestNodeInfo getNodeInfo(Map infoMap, String tagName, String parentTagName) throws Exception 
	{
		LOGGER.log(Level.FINEST, "Incoming TagName is {0}", tagName);
		LOGGER.log(Level.FINEST, "Incoming Parent TagName is {0}", parentTagName);
		List nodeInfoList = (List) infoMap.get(tagName);
		LOGGER.log(Level.FINEST, "LIST in map is {0}", nodeInfoList);
		if(nodeInfoList == null)
		{
			return null;
		}
		Iterator it = nodeInfoList.listIterator();
		while(it.hasNext())
		{
		    RestNodeInfo nodeInfo = (RestNodeInfo) it.next();
		    XMLElement parentEle = nodeInfo.getParentElement();
        
            if(parentEle == null)
            {
            	return null;
            }
            String nodeInfoParentTagName = null;
            if(nodeInfo.getTagName() == null)
            {
            	nodeInfoParentTagName = parentEle.getName();
            }
            else
            {
            	nodeInfoParentTagName = parentEle.getName();
            }
            LOGGER.log(Level.FINEST, "Parent Node name in list is {0}", nodeInfoParentTagName);
            if(parentTagName == null) // Root Node
            {
            	return nodeInfo;
            }
            if(parentTagName.equals(nodeInfoParentTagName))
            {
        	    LOGGER.log(Level.FINEST, " Matched Node Info is {0}", nodeInfo);
        	    return nodeInfo;
            }
		}
		return null;
	}
	
	/**
	 * Key columns cannot be reset and raise 1005 naming the column; other columns take their
	 * data-dictionary default.
	 */
	public static void resetValue(Row row, String columnName) throws Exception
	{
		String tableName = row.getTableName();
		ColumnDefinition columnDefn = RestAPIUtil.getColumnDefinition(tableName, columnName);
		
        if(columnDefn.isKey())
        {
			 throw new RestException(1005, I18N.getMsg("zf.api.InvalidData.InvalidColumnName", new Object[]{columnName}));
		}
		row.set(columnName, columnDefn.getDefaultValue());
	}
}
