/*
 * Registers and maintains this installation's security-alert contact record with a remote service,
 * keeping its state in the shared Properties obtained from Config. init creates the
 * contact-collection schedule, and optionally the notification schedule, while no installation id
 * is stored. uploadContactInfo builds a forms payload and hands it to addOrUpdateInstallationData,
 * which posts it and records the installation id, timestamps, the encrypted contact and DC into
 * those properties. uploadContactInfo then persists them when the reply succeeds. The remaining
 * methods post build info, email opt-outs and primary email changes, updating Config when the
 * server accepts.
 */
package com.zoho.me.security.alert.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.zoho.framework.utils.crypto.CryptoUtil;
import com.zoho.me.security.alert.bean.SecurityAlertDataHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SecurityAlertContact {
    private  static Logger logger=Logger.getLogger(SecurityAlertContact.class.getName());
    /**
     * The Properties instance comes from Config; every setter in this class mutates it, and
     * changes reach storage only through Config.storeProperties.
     */
    private Properties secProp=null;

    public SecurityAlertContact(){
	this.secProp=Config.getInstance().getConfig();
    }
    
    public void init(boolean enableNotificationSchedule){
	try{
	    // Schedules are set up only while no installation_id is stored, so an already registered
	    // installation skips both schedule checks.
	    if(this.secProp==null || this.secProp.getProperty("installation_id",null)==null){
		Persistence pers= (Persistence) BeanUtil.lookup("Persistence");
		// The Schedule table is searched by SCHEDULE_NAME so the collection schedule is created
		// only when no row with that name exists.
		Criteria cri=new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "SecurityAlertContactCollection", 0);
		DataObject dojb=pers.get("Schedule", cri);
		if(dojb==null || dojb.size("Schedule")<=0){
		    logger.info("Going to create security alert contact schedule");
		    String schClass="com.zoho.me.security.alert.common.ContactSchedule";
		    // init_time defaults to 24 and data_collection_interval_days to 90 when those
		    // properties are absent.
		    CreateContactSchedule.addScheduler(Integer.parseInt(this.secProp.getProperty("init_time", "24")), schClass);
		    int days=Integer.parseInt(secProp.getProperty("data_collection_interval_days","90"));
		    Util.increment_Decrement_Days(Util.currentDate(), days);
		}
		// The notification schedule needs both the caller's flag and a configured
		// notification_handler, and again is added only if no row with its name exists.
		if(enableNotificationSchedule){
		    if(this.secProp.getProperty("notification_handler",null)!=null){
			Criteria notCri=new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "Security Notification Scheduler", 0);
			dojb=pers.get("Schedule", notCri);
			if(dojb==null || dojb.size("Schedule")<=0){
			    logger.info("Going to create Security Notification Scheduler");
			    CreateNotificationSchedule.addScheduler();
			}
		    }
		}
	    }
	}catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    public JSONObject uploadContactInfo(AlertCommonData acd){
	// Version and build are added to the contact only when CollectBuildNumber reports a change
	// from the last stored values.
	JSONObject reqJson=acd.getInsertReq();
	CollectBuildNumber cbn=new CollectBuildNumber();
	Config config=Config.getInstance();
	if(cbn.doVersionUpdate(config.getLastUpdatedVersion())){
	    reqJson.put("version", cbn.getProductVersion());
	}
	if(cbn.getBuildNumber()!=null){
	    if(cbn.doBuildUpdate(config.getLastUpdateBuild())){
		reqJson.put("build", cbn.getBuildNumber());
	    }
	}
	ProductSpecificFormData psf=acd.getProductSpecificFormData();
	JSONObject formObj=(psf!=null) ? psf.getAllRecords():null;
	if(formObj==null){
	    formObj=new JSONObject();
	}
	// The request takes the shape {"forms":{...product records..., "contact":{...}},
	// "installationid":...}, with installationid present only for updates.
	formObj.put("contact", reqJson);
	boolean isAdd=true;
	JSONObject dataObj=new JSONObject();
	dataObj.put("forms", formObj);
	// A stored installation id switches the request from add to update.
	if(secProp.getProperty("installation_id",null)!=null){
	    acd.setInstalltionID(secProp.getProperty("installation_id"));
	    dataObj.put("installationid", secProp.getProperty("installation_id"));
	    isAdd=false;
	}
	JSONObject resp=addOrUpdateInstallationData(dataObj,isAdd,acd,config);
	if(resp.getString("msg").equals("success")){
	    // Verification depends on add versus update, the old and new primary contacts and the
	    // server digest; when needed, email_verification becomes pending and a 24-hour schedule is
	    // created whose first run is 86,400,000 ms from now.
	    boolean verifiEmail=Util.isEmailVerificationRequired(isAdd,config.getPrimaryContact(),acd.getPrimaryContact(),resp.getJSONObject("digest"));
	    if(verifiEmail){
		secProp.setProperty("email_verification", "pending");
		CreateSchedule cs=new CreateSchedule();
		Long nextSchedule= new Long(System.currentTimeMillis()+24*60*60*1000);
		cs.createDailySchedule("Security Subscribe Email Verification", "com.zoho.me.security.alert.common.EmailVerficationSchedule", "Hours", 24, nextSchedule, false);
		cs.scheduleTask("Security Subscribe Email Verification", nextSchedule);
	    }   
	    // Properties are written only on success, so changes that addOrUpdateInstallationData made
	    // to secProp after a failed reply stay in memory only.
	    config.storeProperties(secProp);
	}
	return resp;
    }
    
    /**
     * Mutates both reqJson, by adding DC to the contact, and secProp.
     */
    private JSONObject addOrUpdateInstallationData(JSONObject reqJson,boolean isAdd,AlertCommonData acd,Config config){
	String resp=null;
	try{
	    if(Config.getInstance().getDC()!=null){
		reqJson.getJSONObject("forms").getJSONObject("contact").put("DC",Config.getInstance().getDC());
	    }
	    Connector connect=new Connector();
	    resp=connect.secureConnect(Constants.getAppUrl()+"/v2/secalt", null, "POST", reqJson,Util.getProxy());
	    JSONObject resJson=new JSONObject(resp);
	    // update_required becomes true for any server msg other than success.
	    secProp.setProperty("update_required", Boolean.toString(!resJson.getString("msg").equals("success")));
	    // On add, a returned installationid is accepted even without a success msg so the id is
	    // still recorded; on update only success counts.
	    if(resJson.getString("msg").equals("success") || (!resJson.isNull("installationid") && isAdd)){
		String time=Long.toString(System.currentTimeMillis());
		if(isAdd){
		    secProp.setProperty("installation_id", resJson.getString("installationid"));
		    config.setAddedTime(time);
		    secProp.setProperty("added_time", time);
		    // next_contact_update is 90 days past the current time in yyyy-MM-dd HH:mm:ss form.
		    secProp.setProperty("next_contact_update", String.valueOf(Util.increment_Decrement_Days(Util.currettDate("yyyy-MM-dd HH:mm:ss"), 90)));
		}else if(resJson.has("Status")){
		    // Status values other than Patch are copied into the email_verification state.
		    if(!resJson.getString("Status").equals("Patch")){
			  secProp.setProperty("email_verification",resJson.getString("Status"));
		    }
		}
		secProp.setProperty("modified_time", time);
		config.setModifiedTime(time);
		JSONObject contact=reqJson.getJSONObject("forms").getJSONObject("contact");
		// The stored contact carries the server digest and is encrypted by Config before being
		// kept under contact_info.
		contact.put("digest", resJson.getJSONObject("digest"));
		String enData=config.encrypt(contact.toString());
		secProp.setProperty("contact_info", enData);
		// DC is replaced only by a non-blank value from the reply.
		if(resJson.has("DC") && !resJson.getString("DC").trim().equals("")){
		    secProp.setProperty("DC", resJson.getString("DC"));
		}
	    }
	    return resJson;
	}catch(Exception e){
	    e.printStackTrace();
	}
	// Any exception, including a reply without msg, yields {"msg":"error"}, so callers can always
	// read msg.
	JSONObject errJson=new JSONObject();
	errJson.put("msg", "error");
	return errJson;
    }
    
    protected Properties getConfig(){
	return this.secProp;
    }
        
    public void updateBuilInfo(String build,String version) throws IOException{
        Connector connect= new Connector();
        StringBuilder body=new StringBuilder();
        // Parameters travel in the URL with a null body; only country is URL-encoded, while ins,
        // build, version and dc are appended as they are.
        body.append(Constants.getAppUrl()).append("/v1/buildinfoupdate").append("?ins=").append(Config.getInstance().getInstallationID());
        body.append("&country=").append(URLEncoder.encode(Config.getInstance().getCountry(),"UTF-8"));
        if(build!=null){
            body.append("&build=").append(build);
        }
        if(version!=null){
            body.append("&version=").append(version);
        }
        if(Config.getInstance().getDC()!=null){
           body.append("&dc=").append(Config.getInstance().getDC());		
	}
        String resp=connect.secureConnect(body.toString(), null, "POST",null,Util.getProxy()).trim();
        JSONObject respJson= new JSONObject(resp);
        // The reply msg is compared with ok ignoring case; only then are the sent values saved as
        // prd_version and prd_build and the properties stored.
        if(respJson.getString("msg").equalsIgnoreCase("ok")){
            if(version!=null){
        	secProp.setProperty("prd_version", version);
            }
            if(build!=null){
        	secProp.setProperty("prd_build", build);
            }
            Config.getInstance().storeProperties(secProp);
        }else{
            logger.info("Error while buildinfo update "+resp);
        }
    }
    
    public String unSubscribe(String email, String type){
	try{
	    Connector connect=new Connector();
	    SecurityAlertDataHandler sadh=null;
	    try{
		// The data handler class named in Config is built reflectively through its no-argument
		// constructor.
		sadh=(SecurityAlertDataHandler) Class.forName(Config.getInstance().getDataHandler()).newInstance();
	    }catch(InstantiationException | IllegalAccessException | ClassNotFoundException e){
		e.printStackTrace();
	    }
	    AlertCommonData acd=sadh.getCommanData();
	    StringBuilder body=new StringBuilder();
	    // The form-encoded body has a fixed Opt-out status and identifies the address by Config's
	    // digest of the email rather than the email itself.
	    body.append("installationid=").append(Config.getInstance().getInstallationID()).append("&status=Opt-out");
	    body.append("&digest=").append(Config.getInstance().getDigest(email));
	    body.append("&prds=").append(acd.getProduct());
	    body.append("&type=").append(type);
	    if(Config.getInstance().getDC()!=null){
		body.append("&loc=").append(Config.getInstance().getDC());
	    }
	    String resp=connect.secureConnect(Constants.getAppUrl()+"/v2/emailstatus", null, "POST",body.toString(),Util.getProxy());
	    JSONObject rJson=new JSONObject(resp);
	    // Code 3000 is treated as acceptance, which drops the email from the secondary contacts;
	    // the raw reply is returned either way, and null on exception.
	    if(rJson.getInt("code")==3000){
		Config.getInstance().removeSecondaryContact(email);
	    }else{
		logger.info("ERR "+resp);
	    }
	    return resp;
	}catch(Exception e){
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * The current primary is sent as the new secondary, and on code 3000 Config swaps them
     * locally; network and JSON errors propagate to the caller.
     */
    public String changePrimaryEmail(String newPrimary) throws Exception{
	Connector connect=new Connector();
	Config conf=Config.getInstance();
	String currentPrimary=conf.getPrimaryContact();
	StringBuilder body=new StringBuilder();
	body.append("installationid=").append(conf.getInstallationID());
	body.append("&primary=").append(URLEncoder.encode(newPrimary,"UTF-8"));
	body.append("&secondary=").append(URLEncoder.encode(currentPrimary,"UTF-8"));
	body.append("&country=").append(URLEncoder.encode(conf.getCountry(),"UTF-8"));
	if(conf.getDC()!=null){
	    body.append("&dc=").append(conf.getDC());
	}
	String resp=connect.secureConnect(Constants.getAppUrl()+"/v2/primaryupdate", null, "POST",body.toString(),Util.getProxy());
	JSONObject rJson=new JSONObject(resp);
	if(rJson.getInt("code")==3000){
	    conf.updatePrimary(newPrimary,currentPrimary);
	    return "success";
	}else{
	    logger.info("ERR "+resp);
	}
	return "error";
    }
}
