/*
 * Scheduled task that asks the alert service for this installation's verification status, stores
 * the returned JSON in Config, and unschedules itself once nothing is left pending. The request
 * URL combines the app URL from Constants with the installation ID, the URL-encoded country and,
 * when non-null, Config's getDC value as dc.
 */
package com.zoho.me.security.alert.common;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.json.JSONObject;

public class EmailVerficationSchedule implements Task {
	private static final Logger LOGGER = Logger.getLogger(EmailVerficationSchedule.class.getName());

	@Override
	public void executeTask(TaskContext context) throws TaskExecutionException {
		try {
			LOGGER.info("Schedule started --- > " + context.getScheduleID());

			Config config = Config.getInstance();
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
			
			// The response is trimmed and parsed as a JSON object whose values each carry a
			// "Status". Unparsable text throws and is printed below, which leaves the schedule in
			// place.
			String resp = connect.secureConnect(urlBuff.toString(), null, "GET", null, Util.getProxy()).trim();

			JSONObject statusJson = new JSONObject(resp);
			config.updateStatusJson(statusJson);
			if (removeSchedule(statusJson, config)) {
				Scheduler sch = (Scheduler) BeanUtil.lookup("Scheduler");
				// Only the schedule and task IDs taken from this run's context are removed.
				sch.unscheduleTask(context.getScheduleID(), context.getTaskID());
				LOGGER.info("Schedule removed --- > " + context.getScheduleID());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when every entry is Opt-in or Opt-out, or when the days since Config's modified
	 * time have reached the maximum interval. Any other status within that interval keeps the
	 * schedule. An empty status object also returns true.
	 */
	private boolean removeSchedule(JSONObject statusJson, Config config) {
		Iterator<String> keys = statusJson.keys();
		while (keys.hasNext()) {
			JSONObject meta = statusJson.getJSONObject(keys.next());
			String status = meta.getString("Status").trim();
			if (status.equals("Opt-in") || status.equals("Opt-out")) {
				continue;
			}
			if (dateDiff(config) < config.getMaxInterval()) {
				return false;
			}

		}
		return true;
	}

	private long dateDiff(Config config) {
		// Counts whole days, truncated: 36 hours since modification gives 1.
		return TimeUnit.DAYS.convert(System.currentTimeMillis() - config.modifiedTime(), TimeUnit.MILLISECONDS);
	}

	@Override
	public void stopTask() throws TaskExecutionException {
		LOGGER.info("NotificationSchedule stopped");

	}
}
