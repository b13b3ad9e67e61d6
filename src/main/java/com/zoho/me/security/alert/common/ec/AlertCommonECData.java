/*
 * Builds the JSON request for a contact record. The constructor seeds the request with the
 * product, and most setters store their value in a field and also write a keyed entry into one
 * shared JSONObject, usually skipping null or empty values. getInsertReq returns that same object,
 * so it holds whatever the setters wrote before the call. setProduct and
 * setProductSpecificFormData only change fields, so the "Product" key keeps the constructor's
 * value.
 */
package com.zoho.me.security.alert.common.ec;

import com.zoho.me.security.alert.common.ProductSpecificFormData;

import org.json.JSONObject;

public class AlertCommonECData {

    private String[] contactArr = null;
    private String telephone = null;
    private String product = null;

    private JSONObject creatorReq = null;
    private String installationID = null;
    private String orgName = null;
    private String country = null;
    private String state = null;
    private String contacts = null;
    private ProductSpecificFormData psf = null;
    private boolean optIn = false;

    public AlertCommonECData(String product) {
        creatorReq = new JSONObject();
        this.product = product;
        creatorReq.put("Product", product);
    }

    /**
     * Contacts are comma separated values
     * 
     * @param contacts
     */
    public void setContacts(String contacts) {
        this.contacts = contacts == null ? null : contacts.toLowerCase();
        // Blank or whitespace-only input returns here, leaving contactArr and any earlier
        // "contacts" entry unchanged.
        if(this.contacts == null || this.contacts.trim().equals("")) {
            return;
        }
        contactArr = this.contacts.split(",");
        try {
            creatorReq.put("contacts", this.contacts);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
        // This setter has no null check; with org.json, putting a null value removes an existing
        // "Telephone_number" key.
        creatorReq.put("Telephone_number", telephone);
    }

    public void setProduct(String product) {
        this.product = product;
    }

    /**
     * If installationID already available, give it to method, otherwise null
     */
    public void setInstalltionID(String installationID) {
        this.installationID = installationID;
        if(this.installationID != null) {       
            // Only null is skipped, so an empty string is still written to the request.
            creatorReq.put("installationid", this.installationID);
        }
    }


    public void setOrgName(String orgName) {
        this.orgName = orgName;
        if(this.orgName != null && !this.orgName.equals("")) {
            creatorReq.put("Organization_name", this.orgName);
        }
    }

    public void setCountry(String country) {
        this.country = country;
        if(this.country != null && !this.country.equals("")) {
            creatorReq.put("Country", this.country);
        }
    }

    public void setState(String state) {
        this.state = state;
        if(this.state != null && !this.state.equals("")) {
            creatorReq.put("State", this.state);
        }
    }

    /**
     * 
     * @param optIn : false or true
     * 
     *            true - For Auto double opt-in type
     *            false - For manual double opt-in setup type
     */
    public void doAutoDoubleOptIn(boolean optIn) {
        this.optIn = optIn;
        // Passing false adds nothing and does not remove a "true" written by an earlier call.
        if(this.optIn) {
            creatorReq.put("Auto_Double_OptIn", "true");
        }
    }

    public void setProductSpecificFormData(ProductSpecificFormData psf) {
        this.psf = psf;
    }

    public String[] getContacts() {
        return this.contactArr;
    }

    public String getTelephone() {
        return this.telephone;
    }

    public String getProduct() {
        return this.product;
    }

    public ProductSpecificFormData getProductSpecificFormData() {
        return psf;
    }

    /**
     * Returns JSON of the contact request
     */
    public JSONObject getInsertReq() {
        // Returns the live object rather than a copy, so later setter calls or changes by the
        // caller alter it.
        return this.creatorReq;
    }
}
