/*
 * Registers this installation with a remote security alert service and keeps the outcome in the
 * Properties object obtained from Config. init creates the local contact-collection schedule, and
 * optionally the notification schedule, but only while no installation id is stored.
 * uploadContactInfo builds the forms JSON and sends it through addOrUpdateInstallationData as an
 * add or an update, depending on whether an installation id exists. It then arranges email
 * verification and persists the properties. updateBuilInfo, unSubscribe and uninstall each send
 * one POST built from Config values and parse the JSON reply. Network failures become error JSON
 * with codes 1000, 1003 or 1002, except in updateBuilInfo, which lets IOException propagate.
 */
package com.zoho.me.security.alert.common.ec;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.zoho.me.security.alert.bean.ECSecurityAlertDataHandler;
import com.zoho.me.security.alert.bean.EmailVerificationSch;
import com.zoho.me.security.alert.common.CollectBuildNumber;
import com.zoho.me.security.alert.common.Config;
import com.zoho.me.security.alert.common.Connector;
import com.zoho.me.security.alert.common.Constants;
import com.zoho.me.security.alert.common.CreateContactSchedule;
import com.zoho.me.security.alert.common.CreateNotificationSchedule;
import com.zoho.me.security.alert.common.CreateSchedule;
import com.zoho.me.security.alert.common.ProductSpecificFormData;
import com.zoho.me.security.alert.common.Util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ECSecurityAlertContact {
    private static Logger logger = Logger.getLogger(ECSecurityAlertContact.class.getName());
    /**
     * Properties taken from Config at construction; every method here reads or writes it, and
     * changes reach storage only through storeProperties.
     */
    private Properties secProp = null;

    public ECSecurityAlertContact() {
        secProp = Config.getInstance().getConfig();
    }

    public void init( boolean enableNotificationSchedule) {
        //Initializer of this class

        // Check whether the installation id is present and whether the schedule is present in the database
        // if the installation id is null and no schedule exists then create the schedule
        try {
            // Proceeds only when schedules are enabled and no installation id is recorded; a null
            // properties object also falls through to schedule creation.
            if(!Config.getInstance().createSchedules()) {
                return;
            }
            if(!(secProp== null || secProp.getProperty("installation_id", null) == null)) {
                return;
            }
            Persistence pers = (Persistence)BeanUtil.lookup("Persistence");
            Criteria cri = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "SecurityAlertContactCollection", 0);
            DataObject dojb = pers.get("Schedule", cri);
            // A null result or zero Schedule rows means the contact-collection task does not exist
            // yet, so it is added for ECContactSchedule with init_time, which defaults to 24.
            if(dojb == null || (dojb.size("Schedule") <= 0)) {
                logger.info("Going to create security alert contact schedule");
                String schClass = "com.zoho.me.security.alert.common.ec.ECContactSchedule";
                CreateContactSchedule.addScheduler(Integer.parseInt(secProp.getProperty("init_time", "24")) , schClass);
                int days = Integer.parseInt(secProp.getProperty("data_collection_interval_days", "90"));
                Util.increment_Decrement_Days(Util.currentDate(), days);
            }
            if(enableNotificationSchedule) {
                // The notification scheduler is created only when a notification_handler property
                // is set and no schedule with that name is stored.
                if(secProp.getProperty("notification_handler",null) != null) {
                    Criteria notCri = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "Security Notification Scheduler", 0);
                    DataObject notDojb = pers.get("Schedule", notCri);
                    if(notDojb == null || (notDojb.size("Schedule") <= 0)) {
                        logger.info("Going to create Security Notification Scheduler");
                        CreateNotificationSchedule.addScheduler();
                    }
                }
            }
        }catch(Exception ex) {
            // Any failure is printed and init returns normally, so callers never see an exception.
            ex.printStackTrace();
        }
    }

    public JSONObject uploadContactInfo(AlertCommonECData acd) {
        Config config = Config.getInstance();
        JSONObject reqJson = acd.getInsertReq();

        CollectBuildNumber cbn = new CollectBuildNumber();

        // Version and build are sent only when CollectBuildNumber reports a change against the
        // last recorded values; the build is skipped entirely when it is null.
        if (cbn.doVersionUpdate(config.getLastUpdatedVersion())) { //No I18N
            reqJson.put("version", cbn.getProductVersion()); //No I18N
        }

        if (cbn.getBuildNumber() != null) {
            if (cbn.doBuildUpdate(config.getLastUpdateBuild())) { //No I18N
                reqJson.put("build", cbn.getBuildNumber()); //No I18N
            }
        }

        ProductSpecificFormData psf = acd.getProductSpecificFormData();
        JSONObject formObj = (psf != null) ? psf.getAllRecords() : null;

        // The product records form the base object and the contact request is nested under
        // "contact", giving {forms:{...records, contact:{...}}}.
        if(formObj == null) {
            formObj = new JSONObject();
        }
        formObj.put("contact", reqJson);

        boolean isAdd = true;
        JSONObject dataObj = new JSONObject();
        dataObj.put("forms", formObj);

        // A stored installation id turns the call into an update: the id is given to acd and sent
        // as installationid.
        if(secProp.getProperty("installation_id", null) != null) {
            acd.setInstalltionID(secProp.getProperty("installation_id"));
            dataObj.put("installationid", secProp.getProperty("installation_id"));
            isAdd = false;
        }
        
        JSONObject resp = addOrUpdateInstallationData(dataObj, isAdd, acd, config);
        // Email verification is scheduled only after a successful reply, and only for a first add
        // or when the returned digest requires verification.
        if(resp.getString("msg").equals("success") && (isAdd || Util.isEmailVerificationRequired(resp.getJSONObject("digest")))) {
            int schHr = 24;
            // Outside test environments the delay is fixed at 24 hours.
            if(Constants.isTestENV()) {
                schHr = Integer.parseInt(config.getConfigProp().getProperty("init_time", "24"));
            }
            secProp.setProperty("email_verification", "pending");
            CreateSchedule cs = new CreateSchedule();
            // One hour is 3600000 ms, so schHr 24 puts the next run at now + 86,400,000 ms.
            Long nextSchedule = new Long(System.currentTimeMillis() + 3600000 * schHr);
            // With schedules enabled, a task-engine schedule is created and queued; otherwise the
            // configured EmailVerificationSch creates a schedule on add or reschedules one on
            // update.
            if(Config.getInstance().createSchedules()) {
                cs.createDailySchedule("Security Subscribe Email Verification", "com.zoho.me.security.alert.common.ec.EmailVerficationSchedule", "Hours", schHr, nextSchedule, false);
                cs.scheduleTask("Security Subscribe Email Verification", nextSchedule);
            } else {
                EmailVerificationSch evsh = Config.getInstance().getEmailVerfierStatusClass();
                if(isAdd) {
                    evsh.createEmailVerificationSchedule(nextSchedule);
                } else {
                    evsh.rescheduleEmailVerificationSchedule(nextSchedule);
                }
            }
        }
        // Stored on every path, including failures, so update_required and any fields set during
        // the request are persisted.
        config.storeProperties(secProp);

        return resp;
    }

    /**
     * Posts the request to /v2/ecsecalt, records the outcome in secProp and returns the parsed
     * reply, or error JSON on any exception.
     */
    private JSONObject addOrUpdateInstallationData(JSONObject reqJson, boolean isAdd, AlertCommonECData acd, Config config) {
        String resp = null;
        try {
            Connector connect = new Connector();
            if (Config.getInstance().getDC() != null) { //No I18N
                reqJson.getJSONObject("forms").getJSONObject("contact").put("DC", Config.getInstance().getDC()); //No I18N
            }
            resp = connect.secureConnect(Constants.getAppUrl() + "/v2/ecsecalt", null, "POST", reqJson, Util.getECProxy()); //No I18N
            JSONObject resJson = new JSONObject(resp);
            // update_required becomes "false" only when msg is success.
            secProp.setProperty("update_required", Boolean.toString(!resJson.getString("msg").equals("success"))); //No I18N
            // On an add, a non-success reply that carries an installationid is still accepted, so
            // the id is kept.
            if(resJson.getString("msg").equals("success") || (!resJson.isNull("installationid") && isAdd)) { //No I18N

            	String time = Long.toString(System.currentTimeMillis());
            	
            	// A first add stores the id, the added time, and a next contact update 90 days
            	// from now.
            	if(isAdd) {
                    secProp.setProperty("installation_id", resJson.getString("installationid")); //No I18N
                    config.setAddedTime(time);
                    secProp.setProperty("added_time", time);
                    secProp.setProperty("next_contact_update", String.valueOf(Util.increment_Decrement_Days(Util.currettDate("yyyy-MM-dd HH:mm:ss"), 90L)));
                } else if(resJson.has("Status") && !resJson.getString("Status").equals("Patch")) {
                    secProp.setProperty("email_verification", resJson.getString("Status"));
                }
                
                secProp.setProperty("modified_time", time);
                config.setModifiedTime(time);

                // The sent contact and the returned digest are encrypted together as contact_info;
                // a missing digest throws and ends in the generic catch with code 1002.
                JSONObject contact = reqJson.getJSONObject("forms").getJSONObject("contact");
                contact.put("digest", resJson.getJSONObject("digest"));
                String enData = Config.getInstance().encrypt(contact.toString());
                secProp.setProperty("contact_info", enData);

                // DC is saved only when the reply holds a non-blank value.
                if(resJson.has("DC") && !resJson.getString("DC").trim().equals("")) {
                    secProp.setProperty("DC", resJson.getString("DC"));
                }
            }
            return resJson;
        } catch (ConnectException ce) {
            logger.log(Level.SEVERE, ce.getMessage(), ce);
            return Constants.getErrorMessage(ce.toString(), 1000);
        } catch (SocketException se) {
            logger.log(Level.SEVERE, se.getMessage(), se);
            return Constants.getErrorMessage(se.toString(), 1003);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return Constants.getErrorMessage(e.toString(), 1002);
        }
    }

    protected Properties getConfig() {
        return this.secProp;
    }

    /**
     * Sends build and version as query parameters, with only the country URL-encoded. A reply msg
     * of "ok" in any case stores them as prd_version and prd_build and persists them. Other
     * replies are only logged, and JSON parse errors propagate as runtime exceptions.
     */
    public void updateBuilInfo(String build, String version) throws IOException {
        Connector connect = new Connector();
        StringBuilder body = new StringBuilder();
        body.append(Constants.getAppUrl());
        body.append("/v1/buildinfoupdate?ins=");
        body.append(Config.getInstance().getInstallationID());
        body.append("&country=");
        body.append(URLEncoder.encode(Config.getInstance().getCountry(), "UTF-8"));
        // A null build or version is neither sent nor stored.
        if(build != null) {
            body.append("&build=").append(build);
        }
        if(version != null) {
            body.append("&version=").append(version);
        }
        if (Config.getInstance().getDC() != null) { //No I18N
            body.append("&dc=").append(Config.getInstance().getDC()); //No I18N
        }

        String resp = connect.secureConnect(body.toString(), null, "POST", null, Util.getECProxy()).trim(); //No I18N

        JSONObject respJson = new JSONObject(resp);

        if(respJson.getString("msg").equalsIgnoreCase("ok")) { //No I18N
            if(version != null) {
                secProp.setProperty("prd_version", version);
            }
            if(build != null) {
                secProp.setProperty("prd_build", build);
            }
            Config.getInstance().storeProperties(secProp);
        } else {
            logger.info("Error while buildinfo update " + resp);
        }
    }

    /**
     * Reports an Opt-out status for the email's digest to /v2/emailstatus. Reply code 3000 sets
     * msg to success and removes the contact locally; any other code is rewritten as msg error
     * with error_code 1001.
     */
    public JSONObject unSubscribe(String email, String type) {
        try {
            Connector connect = new Connector();

            ECSecurityAlertDataHandler sadh = null;
            // The data handler class named in Config is created reflectively; if that fails, sadh
            // stays null, the next call throws, and the outer catch returns code 1002.
            try {
                sadh = (ECSecurityAlertDataHandler)(Class.forName(Config.getInstance().getDataHandler()).newInstance());
            }catch(InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                e.printStackTrace();
            }

            AlertCommonECData acd = sadh.getCommanData();
            StringBuilder body = new StringBuilder();
            body.append("installationid="); //No I18N
            body.append(Config.getInstance().getInstallationID());
            body.append("&status=Opt-out&digest="); //No I18N
            body.append(Config.getInstance().getDigest(email));
            body.append("&prds="); //No I18N
            body.append(acd.getProduct());
            body.append("&type=").append(type); //No I18N
            if (Config.getInstance().getDC() != null) { //No I18N
                body.append("&loc=").append(Config.getInstance().getDC()); //No I18N
            }

            String resp = connect.secureConnect(Constants.getAppUrl() + "/v2/emailstatus", null, "POST", body.toString(), Util.getECProxy()); //No I18N
            JSONObject rJson = new JSONObject(resp);
            if(rJson.getInt("code") == 3000) { //No I18N
                rJson.put("msg", "success"); //No I18N
                Config.getInstance().removeContact(email);
            } else {
                rJson.put("msg", "error"); //No I18N
                rJson.put("error_code", "1001"); //No I18N
                rJson.put("reason", "Issue in zoho creator"); //No I18N
                logger.info("ERR "+ resp);
            }
            return rJson;
        } catch (ConnectException ce) {
            logger.log(Level.SEVERE, ce.getMessage(), ce);
            return Constants.getErrorMessage(ce.toString(), 1000);
        } catch (SocketException se) {
            logger.log(Level.SEVERE, se.getMessage(), se);
            return Constants.getErrorMessage(se.toString(), 1003);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return Constants.getErrorMessage(e.toString(), 1002);
        }
    }

    /**
     * Posts the installation id, encoded country and optional dc to /v1/uninstall and returns the
     * reply unchanged, without touching secProp.
     */
    public JSONObject uninstall() {
        try {
            Connector connect = new Connector();
            StringBuilder body = new StringBuilder();
            body.append(Constants.getAppUrl());
            body.append("/v1/uninstall?ins=");
            body.append(Config.getInstance().getInstallationID());
            body.append("&country=");
            body.append(URLEncoder.encode(Config.getInstance().getCountry(), "UTF-8"));
            if (Config.getInstance().getDC() != null) { //No I18N
                body.append("&dc=").append(Config.getInstance().getDC()); //No I18N
            }

            String resp = connect.secureConnect(body.toString(), null, "POST", null, Util.getECProxy()).trim(); //No I18N

            JSONObject respJson = new JSONObject(resp);

            return respJson;
        } catch (ConnectException ce) {
            logger.log(Level.SEVERE, ce.getMessage(), ce);
            return Constants.getErrorMessage(ce.toString(), 1000);
        } catch (SocketException se) {
            logger.log(Level.SEVERE, se.getMessage(), se);
            return Constants.getErrorMessage(se.toString(), 1003);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return Constants.getErrorMessage(e.toString(), 1002);
        }
    }
}
