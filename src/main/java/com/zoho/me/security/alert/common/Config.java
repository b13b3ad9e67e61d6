/*
 * Holds the security-alert settings read from secalt.properties in the conf directory one level
 * above the working directory, and the contact record kept encrypted in its contact_info property.
 * A single lazily built instance loads the file, can read a custom key from a second file named by
 * endecrypt_file, and caches the installation ID, data handler, update flag and the decrypted
 * contact JSON with its email fields lowercased. Getters read either the cached contact or the raw
 * properties. Mutators edit the contact JSON, re-encrypt it into contact_info and rewrite the
 * whole file through storeProperties, which also refreshes the cached fields. Email verification
 * status is fetched from a remote statuscheck endpoint and saved back as the contact's digest.
 */
package com.zoho.me.security.alert.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.taskengine.util.PersistenceUtil;
import com.zoho.framework.utils.crypto.CryptoUtil;
import com.zoho.me.security.alert.bean.EmailVerificationSch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {

	private static Logger logger = Logger.getLogger(Config.class.getName());

	private String installationID = null;
	private String dataHandler = null;
	private boolean updateRequired = false;
	private Properties secProp = null;
	/**
	 * Shared instance returned by getInstance; reinit sets it to null so the next getInstance
	 * builds a fresh one from the file.
	 */
	private static Config config = null;
	/**
	 * Decrypted contact JSON. It stays null until contact_info is present and decrypts, and
	 * several methods below dereference it without a null check.
	 */
	private JSONObject contact = null;
	/**
	 * Value read from the endecrypt file under the key named by endecrypt_key, passed to
	 * EnDecryptUtil for both encryption and decryption.
	 */
	private String cryptTag;
	

	public static Config getInstance() {
		if (config == null) {
			config = new Config();
		}
		return config;
	}

	/**
	 * The file must load first because isCustomEnDeCrypt reads secProp. setUp runs a second time
	 * after the key is read, because the setUp inside loadPropertiesFile tried to decrypt
	 * contact_info before cryptTag was set.
	 */
	private Config() {
		loadPropertiesFile();
		if(isCustomEnDeCrypt()) {
			initializeEnDecryption();
			setUp(secProp);
		}
	}

	/**
	 * Overwrites the whole file with prop and an empty comment header, then re-runs setUp so the
	 * cached fields match what was written. Failures are only printed, so callers get no signal
	 * that the write failed.
	 */
	public void storeProperties(Properties prop) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(".." + File.separator + "conf" + File.separator + "secalt.properties"));
			prop.store(fos,"");
			setUp(prop);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			try
			{
			if(fos != null)
				fos.close();
			}
			catch(Exception e){logger.log(Level.INFO, "Exception while storeProperties: "+e.toString());}
		}
	}

	// In the test environment, keeps only the default keys and removes the contact collection and email verification schedules
	public void reinit() {
		if(Constants.isTestENV()) {
			Properties reinitProp = new Properties();
			// Only default keys that have a value are kept; every other setting, including
			// contact_info, is dropped from the rewritten file.
			for(String key : Constants.DEFAULTKEYS) {
				if(secProp.getProperty(key, null) != null) {
					reinitProp.setProperty(key, secProp.getProperty(key));
				}
			}
			Long schID = null;
			Long emailNotSch = null;
			try {
				schID = PersistenceUtil.getIDByNameForSchedule("SecurityAlertContactCollection");
				if(schID != null) {
					Long taskID = PersistenceUtil.getIDByNameForTask("SecurityAlertContactCollection");
					logger.log(Level.INFO,"Removing SecurityAlertContactCollection ----- >{0} task ID {1}", new Object[] { schID, taskID});
					PersistenceUtil.removeSchedule(schID);
					// The task row is deleted only for a positive ID here, while the email
					// verification branch below accepts any non-null ID.
					if(taskID != null && taskID > 0) {
						Persistence per =  (Persistence) BeanUtil.lookup("Persistence");
						// Deletes the TaskEngine_Task row for the schedule's task after the
						// schedule itself is removed.
						Criteria cri = new Criteria(new Column("TaskEngine_Task", "TASK_ID"), taskID,QueryConstants.EQUAL);
						per.delete(cri);
				    }
				 }
				emailNotSch = PersistenceUtil.getIDByNameForSchedule("Security Subscribe Email Verification");
				if(emailNotSch != null) {
					Long taskID = PersistenceUtil.getIDByNameForTask("Security Subscribe Email Verification");
					logger.log(Level.INFO,"Removing Security Subscribe Email Verification ----- >{0} task ID {1}", new Object[] { emailNotSch, taskID});
					PersistenceUtil.removeSchedule(emailNotSch);
					if(taskID != null) {
						Persistence per =  (Persistence) BeanUtil.lookup("Persistence");
						Criteria cri = new Criteria(new Column("TaskEngine_Task", "TASK_ID"), taskID,QueryConstants.EQUAL);
						per.delete(cri);
				    }
				}
			}
			catch(Exception e) {
				// A failure in either removal is only logged; the properties are still rewritten
				// below.
				logger.log(Level.INFO, "SecurityAlertContactCollection {0} Security Subscribe Email Verification {}", new Object[] { schID, emailNotSch});
			}
			// Writes the reduced properties first, then replaces the shared instance so the new
			// one reads the rewritten file. References to the old instance keep their old state.
			storeProperties(reinitProp);
			config = null;
			config = getInstance();
		}
	}

	/**
	 * Boolean.valueOf yields true only for "true" in any case, so a missing update_required gives
	 * false. contact is replaced only when contact_info exists, and a decryption failure leaves
	 * the previous value in place.
	 */
	private void setUp(Properties secProp) {
		this.installationID = secProp.getProperty("installation_id", null);
		this.dataHandler = secProp.getProperty("data_handler", null);
		this.updateRequired = Boolean.valueOf(secProp.getProperty("update_required"));
		if (secProp.getProperty("contact_info", null) != null) {
			try {
				 contact = lowerCase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lowercases the stored email fields and digest keys so that lookups by lowercased email, as
	 * in getDigest, match.
	 */
	private JSONObject lowerCase() throws JSONException, Exception {
		JSONObject data = getDecryptedData();
		if (data != null) {
			if (data.has("contacts")) {
				data.put("contacts", data.getString("contacts").toLowerCase());
			}
			if (data.has("Primary_contact_email")) {
				data.put("Primary_contact_email", data.getString("Primary_contact_email").toLowerCase());
			}
			if (data.has("Secondary_contact_emails")) {
				data.put("Secondary_contact_emails", data.getString("Secondary_contact_emails").toLowerCase());
			}
			if (data.has("Ccs")) {
				data.put("Ccs", data.getString("Ccs").toLowerCase());
			}
			if (data.has("digest")) {
				JSONObject digestJson = data.getJSONObject("digest");
				JSONObject newDigest = new JSONObject();
				Iterator<String> keys = digestJson.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					JSONObject meta = digestJson.getJSONObject(key);
					newDigest.put(key.toLowerCase(), meta);
				}
				if (digestJson.length() == newDigest.length()) {
					data.put("digest", newDigest);
				}

			}
		}
		return data;
	}

	/**
	 * When the file is absent, secProp stays null and no cached field is set.
	 */
	private void loadPropertiesFile() {
		FileInputStream fis = null;
		try {
			File f = new File(".." + File.separator + "conf" + File.separator + "secalt.properties");
			if (f.exists()) {
				fis = new FileInputStream(f);
				secProp = new Properties();
				secProp.load(fis);
				setUp(secProp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(Level.INFO, "Exception while loadPropertiesFile : "+e.toString() + " , ./conf/secalt.properties");
			
		}
		finally
		{
			try
			{
			if(fis != null)
				fis.close();
			}
			catch(Exception e){logger.log(Level.INFO, "Exception while loadPropertiesFile finally : "+e.toString());}
		}
	}

	/**
	 * Changes memory only; the value reaches the file on the next storeProperties call.
	 */
	public void setModifiedTime(String modifiedTime){
		secProp.setProperty("modified_time", modifiedTime);
	}
	
 	public void setAddedTime(String modifiedTime){
		secProp.setProperty("added_time", modifiedTime);
	}
	
	public String getInstallationID() {
		return installationID;
	}

	public String getDataHandler() {
		return dataHandler;
	}

	public boolean isUpdateRequired() {
		return updateRequired;
	}

	/**
	 * Returns the live Properties object, so changes made by the caller are written by any later
	 * store.
	 */
	public Properties getConfig() {
		return secProp;
	}

	public String getPrimaryContact() {
		if (contact != null && contact.has("Primary_contact_email")) {
			return contact.getString("Primary_contact_email").trim();
		}
		return "";
	}

	public String getSecondaryContact() {
		if (contact != null && contact.has("Secondary_contact_emails")) {
			return contact.getString("Secondary_contact_emails").trim();
		}
		return "";
	}

	public String getTelephone() {
		if (contact != null && contact.has("Telephone_number")) {
			return contact.getString("Telephone_number").trim();
		}
		return "";
	}

	public String getDomainIp() {
		if (contact != null && contact.has("domainip")) {
			return contact.getString("domainip").trim();
		}
		return "";
	}

	/**
	 * Returns "checked" for a form control only when auto_upgrade is "Yes" in any case. A null
	 * contact or a missing key gives "".
	 */
	public String isAutoPatchYes() {
		if (contact != null && (!contact.has("auto_upgrade"))) {
			return "";
		}
		return (contact != null && contact.getString("auto_upgrade").equalsIgnoreCase("Yes")) ? "checked" : "";
	}

	/**
	 * Plain complement of isAutoPatchYes, so "No" is checked also when the contact or the key is
	 * missing.
	 */
	public String isAutoPatchNo() {
		return isAutoPatchYes().equals("checked") ? "" : "checked";
	}

	/**
	 * Unlike the auto-patch pair, both hosting checks return "" when the key is missing or the
	 * value is neither Yes nor No.
	 */
	public String isPublicHostingYes() {
		if (contact != null && contact.has("public_cloud")) {
			return contact.getString("public_cloud").equalsIgnoreCase("Yes") ? "checked" : "";
		}
		return "";
	}

	public String isPublicHostingNo() {
		if (contact != null && contact.has("public_cloud")) {
			return contact.getString("public_cloud").equalsIgnoreCase("No") ? "checked" : "";
		}
		return "";
	}

	/**
	 * True as soon as any entry's Status is blank after trimming or exactly "Pending"; an empty
	 * digest gives false. An entry without Status makes getString throw.
	 */
	public boolean isEmailVerificationRequired(JSONObject digest) {
		Iterator<String> keys = digest.keys();
		while (keys.hasNext()) {
			JSONObject meta = digest.getJSONObject(keys.next());
			if (meta.getString("Status").trim().equals("") || meta.getString("Status").equals("Pending")) {
				return true;
			}
		}
		return false;
	}

	public boolean isEmailVerificationRequired() {
		JSONObject digest = contact.getJSONObject("digest");
		return isEmailVerificationRequired(digest);
	}

	public String getCountry() {
		if (contact != null && contact.has("Country")) {
			return contact.getString("Country");
		}
		return null;
	}

	public String getState() {
		if (contact != null && contact.has("State")) {
			return contact.getString("State");
		}
		return null;
	}

	public JSONObject getAllDigests() {
		return contact.getJSONObject("digest");
	}

	/**
	 * The email is lowercased to match the digest keys normalised in lowerCase. An unknown email
	 * throws, whereas getDoubleOptInExpiry returns null.
	 */
	public String getDigest(String email) {
		return contact.getJSONObject("digest").getJSONObject(email.toLowerCase()).getString("Digest");
	}

	public String getDoubleOptInExpiry(String email) {
		email = email.toLowerCase();
		if (contact.has("digest")) {
			JSONObject digest = contact.getJSONObject("digest");
			if (digest.has(email) && digest.getJSONObject(email).has("Expiry")) {
				return digest.getJSONObject(email).getString("Expiry");
			}
		}
		return null;
	}

	public Properties getConfigProp() {
		return secProp;
	}

	public long addedTime() {
		// Throws NumberFormatException when added_time is unset.
		return Long.parseLong(secProp.getProperty("added_time"));
	}

	public long modifiedTime() {
		return Long.parseLong(secProp.getProperty("modified_time"));
	}

	public long getMaxInterval() {
		// Falls back to 7 when email_verification_max_period is unset.
		return Long.parseLong(secProp.getProperty("email_verification_max_period", "7"));
	}

	public String getEmailVerificationStatus(String email) {
		try {
			// Any failure, including an unknown email or missing digest, yields the text "Invalid
			// Input" instead of an exception.
			return contact.getJSONObject("digest").getJSONObject(email.toLowerCase()).getString("Status");

		} catch (Exception e) {
			e.printStackTrace();
			return "Invalid Input";
		}
	}

	public String getLastUpdatedVersion() {
		return secProp.getProperty("prd_version", "");
	}

	public String getLastUpdateBuild() {
		return secProp.getProperty("prd_build", "");
	}

	/**
	 * Persists immediately, unlike setModifiedTime and setAddedTime.
	 */
	public void updateNextContactCollectionTime(long mills) {
		secProp.setProperty("next_contact_update", Long.toString(mills));
		storeProperties(secProp);
	}

	public String getCcs() {
		if (contact != null && contact.has("Ccs")) {
			return contact.getString("Ccs");
		}
		return "";
	}

	public String getContacts() {
		if (contact != null && contact.has("contacts")) {
			return contact.getString("contacts");
		}
		return "";
	}

	public String getOrgName() {
		if (contact != null && contact.has("Organization_name")) {
			return contact.getString("Organization_name");
		}
		return "";
	}

	public void removeSecondaryContact(String email) throws Exception {

		email = email.toLowerCase();
		contact.getJSONObject("digest").remove(email);
		String[] ccs = getCcs().split(",");
		String updatedCc = "";

		for (int i = 0; i < ccs.length; i++) {
			if (!ccs[i].equalsIgnoreCase(email)) {
				if (!updatedCc.equals("")) {
					updatedCc += ",";
				}
				updatedCc += ccs[i];
			}
		}
		contact.put("Ccs", updatedCc);
		secProp.setProperty("contact_info", encrypt(contact.toString()));
		storeProperties(secProp);
	}

	/**
	 * Swaps roles: the Ccs item equal to the new primary is replaced by the old primary in the
	 * same position. For example, Ccs "b,c" with new "c" and old "a" becomes "b,a". If the new
	 * primary is not in Ccs, the old primary appears in neither field.
	 */
	public void updatePrimary(String newPrimary, String oldPrimary) throws Exception {
		newPrimary = newPrimary.toLowerCase();
		oldPrimary = oldPrimary.toLowerCase();
		contact.put("Primary_contact_email", newPrimary);
		String[] ccs = getCcs().split(",");
		String updatedCc = "";
		for (int i = 0; i < ccs.length; i++) {
			// The separator is placed by index, so empty items survive here, unlike in the removal
			// methods.
			if (i > 0) {
				updatedCc += ",";
			}
			if (ccs[i].equalsIgnoreCase(newPrimary)) {
				updatedCc += oldPrimary;
			} else {
				updatedCc += ccs[i];
			}
		}
		contact.put("Ccs", updatedCc);
		secProp.setProperty("contact_info", encrypt(contact.toString()));
		storeProperties(secProp);
	}

	public void updateStatusJson(JSONObject statusJson) throws Exception {
		// A null or empty response is ignored, leaving last_everified_time unchanged, so
		// allowLiveVerification permits another check.
		if (statusJson != null && statusJson.length() > 0) {
			contact.put("digest", statusJson);
			secProp.setProperty("contact_info", encrypt(contact.toString()));
			secProp.setProperty("last_everified_time", Long.toString(System.currentTimeMillis()));
			storeProperties(secProp);
		}
	}

	public boolean isDevMode() {
		return Boolean.parseBoolean(secProp.getProperty("development.mode", "false"));
	}

	/**
	 * Same rebuild as removeSecondaryContact, applied to the contacts list instead of Ccs.
	 */
	public void removeContact(String email) throws Exception {
		email = email.toLowerCase();
		contact.getJSONObject("digest").remove(email);
		String[] contacts = getContacts().split(",");
		String updatedContacts = "";
		for (int i = 0; i < contacts.length; i++) {
			if (!contacts[i].equalsIgnoreCase(email)) {
				if (!updatedContacts.equals("")) {
					updatedContacts += ",";
				}
				updatedContacts += contacts[i];
			}
		}
		contact.put("contacts", updatedContacts);
		secProp.setProperty("contact_info", encrypt(contact.toString()));
		storeProperties(secProp);
	}

	/**
	 * Whole minutes since the last stored check, truncated by integer division; for example,
	 * 150000 ms gives 2. Returns -1 when no time is stored.
	 */
	public long lastLiveVerificationDoneBefore() {
		if (secProp == null || secProp.getProperty("last_everified_time", null) == null
				|| secProp.getProperty("last_everified_time").trim().equals("")) {
			return -1;
		} else {
			long lastContactedTime = Long.parseLong(secProp.getProperty("last_everified_time"));
			long diff = (System.currentTimeMillis() - lastContactedTime) / (60 * 1000);
			return diff;
		}
	}

	/**
	 * Allows a check only while some digest entry still needs verification and at least 60 minutes
	 * have passed since the last stored check. A difference of 59 gives false and 60 gives true.
	 */
	public boolean allowLiveVerification() {
		if (!isEmailVerificationRequired(contact.getJSONObject("digest"))) {
			logger.info("Email verification not required ");
			return false;
		}
		if (secProp == null || secProp.getProperty("last_everified_time", null) == null
				|| secProp.getProperty("last_everified_time").trim().equals("")) {
			return true;
		} else {
			long lastContactedTime = Long.parseLong(secProp.getProperty("last_everified_time"));
			long currentTime = System.currentTimeMillis();
			long diff = (currentTime - lastContactedTime) / (1000 * 60);
			if (diff >= (1 * 60)) {
				return true;
			} else {
				logger.info("Email version done just before " + (diff ) + " minutes hence it is skipped");
				return false;
			}
		}
	}

	
	/**
	 * Returns null when the check is skipped or any step fails, including a missing country, which
	 * URLEncoder rejects. The URL is built from the shared instance rather than this one.
	 */
	public JSONObject getEmailVerficationStatus() {
		try {
			if (!allowLiveVerification()) {
				return null;
			}
			Connector connect = new Connector();
			StringBuilder urlBuff = new StringBuilder();
			urlBuff.append(Constants.getAppUrl());
			urlBuff.append("/v2/statuscheck?ins=");
			urlBuff.append(config.getInstallationID());
			urlBuff.append("&country=");
			urlBuff.append(URLEncoder.encode(config.getCountry(), "UTF-8"));
			if (config.getDC() != null) {
				urlBuff.append("&dc=").append(config.getDC());
			}
			// The trimmed response must be a JSON object; it becomes the new digest through
			// updateStatusJson.
			String resp = connect.secureConnect(urlBuff.toString(), null, "GET", null, Util.getProxy()).trim();
			JSONObject statusJson = new JSONObject(resp);
			updateStatusJson(statusJson);
			return statusJson;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}

	}

	public String getDC() {
		return this.secProp.getProperty("DC", null);
	}

	public String getBuildUpdateSch() {
		return this.secProp.getProperty("buildupdate_sch", null);
	}

	public boolean createSchedules() {
		return Boolean.parseBoolean(this.secProp.getProperty("create_scheduler", "true"));
	}
	
	public String getEmailVerificationSchClass() {
		return this.secProp.getProperty("email_verification_sch");
	}
	
	/**
	 * Instantiates the class named by email_verification_sch through its no-argument constructor;
	 * the three caught failures return null.
	 */
	public EmailVerificationSch getEmailVerfierStatusClass() {
		EmailVerificationSch customEmailVerificationSch = null;
		try {
			customEmailVerificationSch = (EmailVerificationSch) Class.forName(getInstance().getEmailVerificationSchClass()).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return customEmailVerificationSch;
	}
	
	
	public String getBuildPropName(String defaultName) {
		// getOrDefault returns defaultName when the key is absent.
		return (String)this.secProp.getOrDefault("buidnumber_prop_name", defaultName);
	}

	public String getCryptTag() {
		return cryptTag;
	}
	
	/**
	 * Reads a second properties file from the conf directory. cryptTag stays null when the file or
	 * the key named by endecrypt_key is missing.
	 */
	public void initializeEnDecryption() {
		FileInputStream fis = null;
		try {
			String fileName = ".." + File.separator + "conf" + File.separator + secProp.getProperty("endecrypt_file");
			fis = new FileInputStream(new File(fileName));
			Properties crypt = new Properties();
			crypt.load(fis);
			cryptTag = crypt.getProperty(secProp.getProperty("endecrypt_key"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			try
			{
			if(fis != null)
				fis.close();
			}
			catch(Exception e){logger.log(Level.INFO, "Exception while storeProperties: "+e.toString());}
		}
	}
	public boolean isCustomEnDeCrypt() {
		if (secProp.getProperty("endecrypt_file", null) != null) {
			return true;
		}
		return false;
	}
	/**
	 * The same endecrypt_file test chooses the scheme in getDecryptedData, so contact_info written
	 * by one scheme is read back by that scheme.
	 */
	public String encrypt(String data) throws Exception {
		if (isCustomEnDeCrypt()) {
			return EnDecryptUtil.encrypt(data, cryptTag);
		} else {
			return CryptoUtil.encrypt(data.toString(), 2);
		}
	}
	
	/**
	 * Decrypts contact_info and parses it as a JSON object; both failures propagate to lowerCase
	 * and then to setUp.
	 */
	private JSONObject getDecryptedData() throws JSONException, Exception {
		if(isCustomEnDeCrypt()) {
			return new JSONObject(EnDecryptUtil.decrypt(secProp.getProperty("contact_info"), cryptTag)); 
		}
		else {
			return new JSONObject(CryptoUtil.decrypt(secProp.getProperty("contact_info"), 2)); 
		}
	}
	
	
}
