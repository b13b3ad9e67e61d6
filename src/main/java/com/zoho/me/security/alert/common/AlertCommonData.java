/*
 * Holds an alert's contact and organization details and copies most of them into a JSON request
 * object as each setter runs. The constructor creates that object with the product, so later
 * setters add or overwrite keys in the order they are called. getInsertReq returns that same live
 * object, not a copy, so later setter calls change what a caller already holds.
 */
package com.zoho.me.security.alert.common;

import org.json.JSONObject;

public class AlertCommonData {

	private String primaryEmail = null;
	private String[] additionalContacts = null;
	private String telephone = null;
	private String product = null;
	private JSONObject creatorReq = null;
	private String installationID = null;
	private String orgName = null;
	private String country = null;
	private String state = null;
	private String ccs =null;


	private boolean skip = false;

	private ProductSpecificFormData psf  = null;

	/**
	 * A null product throws NullPointerException. The field holds the trimmed value, but the JSON
	 * holds the untrimmed one, so " Prod " is stored both ways.
	 */
	public AlertCommonData(String product) {

		creatorReq =  new JSONObject();
		this.product = product.trim();
		creatorReq.put("Product", product);

	}
	public void setPrimaryContact(String primaryEmail) {
		this.primaryEmail = primaryEmail.trim().toLowerCase();
		creatorReq.put("Primary_contact_email", this.primaryEmail);
	}
	public void skipContactUpdate(boolean skip){
		this.skip = skip;
	}
	public void setTelephone(String telephone) {
		this.telephone = (telephone != null) ? telephone.trim() : null;
		creatorReq.put("Telephone_number", telephone);
	}
	/**
	 * Changes only the field; the JSON "Product" key keeps the value set by the constructor.
	 */
	public void setProduct(String product) {
		this.product = product.trim();
	}

	protected void setInstalltionID(String installationID){
		this.installationID = installationID;
		if(this.installationID != null){
			creatorReq.put("installationid", this.installationID);
		}
	}

	public void setOrgName(String orgName){
		this.orgName = orgName;
		// A null or empty name is still stored in the field but leaves any earlier
		// "Organization_name" key in the JSON unchanged.
		if(this.orgName !=null && !this.orgName.equals("")){
			creatorReq.put("Organization_name", this.orgName.trim());
		}
	}
	public void setCountry(String country){
		this.country = country;
		if(this.country !=null && !this.country.equals("")){
			creatorReq.put("Country", this.country.trim());
		}
	}
	public void setState(String state){
		this.state = state;
		if(this.state !=null && !this.state.equals("")){
			creatorReq.put("State", this.state.trim());
		}
	}


	public void setCcs(String ccs){
		this.ccs = (ccs != null) ?  ccs.trim().toLowerCase() : null;
		if(this.ccs != null && !this.ccs.trim().equals("")){
			creatorReq.put("Ccs", this.ccs);
		}
	}
	

	public void setProductSpecificFormData(ProductSpecificFormData psf){
		this.psf = psf;
	}

	public String getPrimaryContact(){
		return this.primaryEmail;
	}
	public String[] getAdditionalContacts(){
		return this.additionalContacts;
	}
	public String getTelephone(){
		return this.telephone;
	}
	public String getProduct(){
		return this.product;
	}
	public ProductSpecificFormData getProductSpecificFormData(){
		return this.psf;
	}
	public JSONObject getInsertReq(){
		return creatorReq;
	}


}
