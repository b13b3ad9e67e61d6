/*
 * Static helpers for date strings, retry scheduling and reflection over the configured data
 * handler. The date helpers use the pattern yyyy-MM-dd HH:mm:ss in the JVM default time zone, and
 * the retry helper builds on them to move a task's next run forward. Permission and proxy lookups
 * create the handler class named in Config on every call. They return false or null when
 * reflection fails.
 */
package com.zoho.me.security.alert.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.taskengine.internal.SchedulerBean;
import com.zoho.me.security.alert.bean.ECSecurityAlertDataHandler;
import com.zoho.me.security.alert.bean.SecurityAlertDataHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class Util {

	/**
	 * Formats epoch milliseconds as a calendar day, dropping the time of day.
	 */
	protected static String longdateToString(long ld) {
		String dateFormat = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd");
			Date theCreatedDate = new Date(ld);
			dateFormat = formatter.format(theCreatedDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateFormat;
	}
	
	/**
	 * Returns the epoch milliseconds of the parsed time shifted by whole days; for example, 2 days
	 * adds 172,800,000. Negative counts go back, and an unparsable string gives 0.
	 */
	public static long increment_Decrement_Days(String dateString,long no_of_days){
		SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dte =null;
		try{
			dte = (Date) f1.parse(dateString);
		}catch(Exception exx){
			exx.printStackTrace();
			return 0;
		}
		long timeInMills = dte.getTime();
		timeInMills = timeInMills + no_of_days*1000*60*60*24;	
		return timeInMills;
	}
	
	/**
	 * The current time is formatted and parsed back, so the base is cut to the whole second before
	 * the offset is added; the method returns null if parsing fails.
	 */
	protected static Date date_Increment_Decrement_Milliseconds(long milliSecond){
		SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		Date dte =null;
		try{
			dte = (Date) f1.parse(currentDate());
		}catch(Exception exx){
			exx.printStackTrace();
			return null;
		}
		long timeInMills = dte.getTime();
		timeInMills = timeInMills + milliSecond;
		Date dxt =  new Date(timeInMills);	
		return dxt;
		
	}
	
	protected static String increment_Decrement_Milliseconds(long milliSecond){
		SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f1.format(date_Increment_Decrement_Milliseconds(milliSecond));
	}
	
	/**
	 * An invalid pattern is caught and yields null.
	 */
	public static String currettDate(String format) {
		String dateFormat = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			Date theCreatedDate = new Date(System.currentTimeMillis());
			dateFormat = formatter.format(theCreatedDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateFormat;
	}
	
	public static String currentDate(){
		return currettDate("yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Moves the stored schedule time of the matching Task_Input row to now plus the given hours,
	 * written as a formatted string. The product is computed in int, so it holds only up to 596
	 * hours; 2 hours gives 7,200,000 ms.
	 */
	protected static void putScheduleInRetry(Long taskId, int hours) {
		try{
			UpdateQuery uq = new UpdateQueryImpl("Task_Input");
			Criteria cri = new Criteria(new Column("Task_Input", 5), taskId, 0);
			uq.setCriteria(cri);
			uq.setUpdateColumn("SCHEDULE_TIME",increment_Decrement_Milliseconds(hours*60*60*1000));
			SchedulerBean sb = new SchedulerBean();
			sb.updateNextScheduleTime(uq);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static boolean allowECContactUpdate(HttpServletRequest request) {
		ECSecurityAlertDataHandler sadh=null;
		try{
			// If the configured handler is of the other type, the cast throws ClassCastException,
			// which is not caught here.
			sadh=(ECSecurityAlertDataHandler) Class.forName(Config.getInstance().getDataHandler()).newInstance();
			return sadh.allowUserToUpdate(request);
		}catch(InstantiationException | IllegalAccessException | ClassNotFoundException e){
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean allowContactUpdate(HttpServletRequest request) {
		SecurityAlertDataHandler sadh=null;
		try{
			sadh=(SecurityAlertDataHandler) Class.forName(Config.getInstance().getDataHandler()).newInstance();
			return sadh.allowUserToUpdate(request);
		}catch(InstantiationException | IllegalAccessException | ClassNotFoundException e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * True only for non-null text with at least one non-whitespace character.
	 */
	protected static boolean isValidInput(String input){
		if(input!=null && !input.trim().equals("")){
			return true;
		}
		return false;
	}
	
	public static boolean isEmailVerificationRequired(boolean isAdd,String oldEmail, String newEmail,JSONObject digest){
	    // Skips verification only when config doesn't demand it for this digest, this is an
	    // update, and the email is unchanged ignoring case. oldEmail is read only after the first
	    // two checks pass.
	    if(!Config.getInstance().isEmailVerificationRequired(digest) && !isAdd && oldEmail.equalsIgnoreCase(newEmail)){
		return false;
	    }
	    return true;
	}
	public static boolean isEmailVerificationRequired(JSONObject digest){
	    if(Config.getInstance().isEmailVerificationRequired(digest)){
		return true;
	    }
	    return false;
	}
	
	public static Properties getProxy(){
		SecurityAlertDataHandler sadh=null;
		try{
			// EC handler classes go to getECProxy; all others are cast to
			// SecurityAlertDataHandler.
			if(ECSecurityAlertDataHandler.class.isAssignableFrom(Class.forName(Config.getInstance().getDataHandler()))){
				return getECProxy();
			}
			sadh=(SecurityAlertDataHandler) Class.forName(Config.getInstance().getDataHandler()).newInstance();
			return sadh.getProxy();
		}catch(InstantiationException | IllegalAccessException | ClassNotFoundException e){
			e.printStackTrace();
		}
		return null;
	}
	
	public static Properties getECProxy(){
		ECSecurityAlertDataHandler sadh=null;
		try{
			sadh=(ECSecurityAlertDataHandler) Class.forName(Config.getInstance().getDataHandler()).newInstance();
			return sadh.getProxy();
		}catch(InstantiationException | IllegalAccessException | ClassNotFoundException e){
			e.printStackTrace();
		}
		return null;
	}
}
