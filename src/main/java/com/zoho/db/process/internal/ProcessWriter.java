/*
 * Drains an input stream line by line on its own thread and logs each line that is not filtered
 * out. A line whose lower-cased text contains any ignore entry is dropped without being logged.
 * For every other line, each matching error entry logs a warning, appends the line to the shared
 * error buffer and sets the shared flag. After that, the line is logged at info level.
 */
package com.zoho.db.process.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcessWriter extends Thread {

	private InputStream stream = null;
	private Logger logger = null;

	private List<String> errMsgList = null;

	private List<String> ignoreMsgList = null;

	private AtomicBoolean notifyObj = null;
	private StringBuffer errMsgBuffer = null;
	public ProcessWriter(InputStream stream, Logger logger, List<String> errMsgList, List<String> ignoreMsgList,
			AtomicBoolean notifyObject, StringBuffer error) {
		this.stream = stream;
		this.logger = logger;
		this.errMsgList = errMsgList;
		this.notifyObj = notifyObject;
		this.ignoreMsgList = ignoreMsgList;
		this.errMsgBuffer = error;
	}

	@Override
	public void run() {
		try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.stream))){
			String line = null;
			while((line = bufferedReader.readLine()) != null) {
				
				if (ignoreMsgList != null) {
					boolean toIgnore = false;
					for (String msg : ignoreMsgList) {
						// The line is lower-cased with a fixed English locale, so only lower-case
						// entries in either list can ever match.
						if (line.toLowerCase(Locale.ENGLISH).contains(msg)) {
							toIgnore = true;
							break;
						}
					}
					if (toIgnore) {
						continue;
					}
				}
				
				if(errMsgList != null) {
					// The loop does not stop at the first match, so a line that matches two error
					// entries is logged and buffered twice.
					for(String msg : errMsgList) {
						if(line.toLowerCase(Locale.ENGLISH).contains(msg)) {
							
							logger.log(Level.WARNING, "Error :::: {0}", line);
							this.errMsgBuffer.append(line).append("\n");
							this.notifyObj.set(true);
						}
					}
				}
				logger.info(line);
			}
		}
		catch(IOException e){
			// A read failure ends the loop and is logged only at FINE level, while lines read
			// before it keep their effects.
			logger.log(Level.FINE, e.getMessage() + " from " + this.stream.getClass().getName(), e);
		}
	}
}
