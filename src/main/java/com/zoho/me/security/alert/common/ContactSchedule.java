/*
 * Scheduled task that marks the stored config as needing an update. It then compares the running
 * product version and build against the last ones recorded in Config and, when either differs,
 * sends the new build info through SecurityAlertContact.
 */
package com.zoho.me.security.alert.common;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ContactSchedule implements Task {
	private static final Logger LOGGER = Logger.getLogger(ContactSchedule.class.getName());

	@Override
	public void executeTask(TaskContext context) throws TaskExecutionException {
		Properties secProp = Config.getInstance().getConfig();
		// The flag is set and persisted before the build check, so update_required becomes "true"
		// even when no build change is found.
		secProp.setProperty("update_required", "true");
		Config.getInstance().storeProperties(secProp);
		CollectBuildNumber cbn = new CollectBuildNumber();
		String currentVersion = cbn.getProductVersion();
		String currentBuild = cbn.getBuildNumber();
		if (isBuildNumberUpdateRequired(currentVersion, currentBuild)) {
			LOGGER.info("Going to update build num for security contact collection");
			SecurityAlertContact sac = new SecurityAlertContact();
			try {
				sac.updateBuilInfo(currentBuild, currentVersion);
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	@Override
	public void stopTask() throws TaskExecutionException {
		LOGGER.log(Level.INFO, "Stop Task ContactSchedule --- ");
	}

	/**
	 * Returns false only when both the stored build and the stored version match the current ones,
	 * ignoring case. Any mismatch requires an update.
	 */
	private boolean isBuildNumberUpdateRequired(String currentVersion, String currentBuild) {
		Config conf = Config.getInstance();
		if (conf.getLastUpdateBuild().equalsIgnoreCase(currentBuild)
				&& conf.getLastUpdatedVersion().equalsIgnoreCase(currentVersion)) {
			return false;
		}
		return true;
	}
}
