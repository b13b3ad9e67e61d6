/*
 * Collects rows of field values into a JSON object keyed by form name, each key holding an array
 * of records in insertion order. Each record is tagged with the installation ID that Config held
 * at construction.
 */
package com.zoho.me.security.alert.common;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSpecificFormData {
	
	private String installationID=null;
	private JSONObject records=null;
	
	public ProductSpecificFormData(){
		this.installationID=Config.getInstance().getInstallationID();
		this.records=new JSONObject();
	}
	
	public void addRecord(String formName,Properties row){
		try{
			JSONObject record=new JSONObject();
			if(this.installationID!=null){
				record.put("installationid", installationID);
			}
			Enumeration en=row.propertyNames();
			while (en.hasMoreElements()) {
				String fieldName=(String)en.nextElement();
				// Values are stored as URL-encoded text; a row field named installationid replaces
				// the tag added above.
				record.put(fieldName, URLEncoder.encode(row.get(fieldName).toString(), "UTF-8"));
			}
			if(this.records.isNull(formName)){
				records.put(formName, new JSONArray().put(record));
			}else{
				records.getJSONArray(formName).put(record);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the live object, so later addRecord calls show up in it.
	 */
	public JSONObject getAllRecords(){
		return this.records;
	}
	
	/**
	 * Throws JSONException when no record was added for that form.
	 */
	public JSONArray getFormRecords(String formName){
		return this.records.getJSONArray(formName);
	}
	
	
}
