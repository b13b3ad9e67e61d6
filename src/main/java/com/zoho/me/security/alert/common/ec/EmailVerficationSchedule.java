/*
 * Periodically polls a status-check endpoint for this installation, stores the returned JSON in
 * the shared Config and unschedules itself once removal is due. executeTask builds the URL from
 * Config values, fetches it through the EC proxy, then asks removeSchedule, which uses dateDiff,
 * whether to stop. Any exception is printed and swallowed, so a failed run leaves the schedule in
 * place for the next one.
 */
package com.zoho.me.security.alert.common.ec;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.zoho.me.security.alert.common.Config;
import com.zoho.me.security.alert.common.Connector;
import com.zoho.me.security.alert.common.Constants;
import com.zoho.me.security.alert.common.Util;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.json.JSONObject;

//This class is only triggers when self scheduler enabled
public class EmailVerficationSchedule implements Task {

    private static final Logger LOGGER = Logger.getLogger(EmailVerficationSchedule.class.getName());

    @Override
    public void executeTask(TaskContext context) throws TaskExecutionException {
        try {
            LOGGER.info("Schedule started --- > "+context.getScheduleID() );
            Config config = Config.getInstance();
            Connector connect = new Connector();
            StringBuilder urlBuff = new StringBuilder();
            urlBuff.append(Constants.getAppUrl());
            urlBuff.append("/v2/statuscheck?ins="); //No I18N
            urlBuff.append(config.getInstallationID());
            urlBuff.append("&country="); //No I18N
            // Only the country is URL-encoded; the installation ID and DC are appended as they
            // are.
            urlBuff.append(URLEncoder.encode(config.getCountry(), "UTF-8")); //No I18N
            if(config.getDC() != null) {
                urlBuff.append("&dc=").append(config.getDC()); //No I18N
            }
            String resp = connect.secureConnect(urlBuff.toString(), null, "GET", null, Util.getECProxy()).trim(); //No I18N

            JSONObject statusJson = new JSONObject(resp);
            // The status is saved before the removal check, so the final run still updates Config.
            config.updateStatusJson(statusJson);
            boolean b = removeSchedule(statusJson, config);
            if (b) {
                Scheduler sch = (Scheduler) BeanUtil.lookup("Scheduler"); //No I18N
                sch.unscheduleTask(context.getScheduleID(), context.getTaskID());
                LOGGER.info("Schedule removed --- > " + context.getScheduleID());
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } 
    }

    /**
     * Each top-level value must be an object with a "Status" field. Any status other than "Opt-in"
     * or "Opt-out" counts as pending. An empty JSON returns true, so the schedule is removed. A
     * missing field throws, and executeTask catches it, so the schedule stays.
     */
    private boolean removeSchedule(JSONObject statusJson, Config config) {
        // Keep the schedule while any contact is still unverified and the max interval has not passed
    	Iterator<String> keys = statusJson.keys();
    	while (keys.hasNext()) {
			JSONObject meta = statusJson.getJSONObject(keys.next());
			String status = meta.getString("Status").trim();
			if (!status.equals("Opt-in")
					&& !status.equals("Opt-out")
					) {
				// With a max interval of 7 and 3 days since the last change, this returns false
				// and the task keeps running.
				if(dateDiff(config)<config.getMaxInterval()){
					return false;
				}
			}			
		}		
        return true;
    }
    
    private long dateDiff(Config config){     	
    	// Converts to whole days by truncation, so 47 hours gives 1. A future modifiedTime gives a
    	// negative value, which keeps the schedule.
    	return TimeUnit.DAYS.convert(System.currentTimeMillis()-config.modifiedTime(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void stopTask() throws TaskExecutionException {
        LOGGER.info("NotificationSchedule stopped");
    }
}
