/*
 * Declares hooks to create, check, stop and reschedule a recurring email verification task.
 */
package com.zoho.me.security.alert.bean;

public interface EmailVerificationSch {
	
	public void createEmailVerificationSchedule(long interval);
	public void checkEmailVerificationStatus();
	public void stopEmailVerificationSchedule();
	public void rescheduleEmailVerificationSchedule(long interval);
}
