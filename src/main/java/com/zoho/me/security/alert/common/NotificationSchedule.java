/*
 * A scheduled task fetches notifications on each run and passes the resulting JSON to the
 * handler's pushNotificationData. The handler is created from the class named by the
 * notification_handler property. It picks a filtered or an unfiltered fetch by whether it reports
 * a filter field.
 */
package com.zoho.me.security.alert.common;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.zoho.me.security.alert.bean.PullNotificationHandler;

import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

public class NotificationSchedule implements Task
{
    private static final Logger LOGGER=Logger.getLogger(NotificationSchedule.class.getName());
    @Override
    public void executeTask(TaskContext taskConfiguration) throws TaskExecutionException {
        PullNotificationHandler pnh=null; 
        try{
            Properties secProp= Config.getInstance().getConfig();
            // A fresh handler is created on every run, so the class needs a public no-argument
            // constructor.
            pnh=(PullNotificationHandler) Class.forName(secProp.getProperty("notification_handler")).newInstance();
            Notification notify=new Notification();
            JSONObject notificationObj=null;
            // When a filter field is present its value is URL-encoded too, so it must be non-null.
            if(pnh.getFilterByField()!=null){
                notificationObj=notify.getNotification(pnh.getProductName(), pnh.getFilterByField(), pnh.getFilterByFieldValue(), pnh.getNotificationType());
            }else{
                notificationObj=notify.getAllNotification(pnh.getProductName(), pnh.getNotificationType());
            }
            pnh.pushNotificationData(notificationObj);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void stopTask() throws TaskExecutionException {
        LOGGER.info("NotificationSchedule stopped");
    }

}
