package com.zoho.me.security.alert.common;

// Creates the contact collection schedule: first run after initHours hours, then every data_collection_interval_days days
public class CreateContactSchedule {
	public static void addScheduler(int initHours, String taskClassName) {
		int days = Integer.parseInt(Config.getInstance().getConfig().getProperty("data_collection_interval_days", "90"));
		long nextExeTime = System.currentTimeMillis() + initHours * 60L * 60 * 1000;
		new CreateSchedule().createDailySchedule("SecurityAlertContactCollection", taskClassName, "Days", days, nextExeTime, true);
	}
}
