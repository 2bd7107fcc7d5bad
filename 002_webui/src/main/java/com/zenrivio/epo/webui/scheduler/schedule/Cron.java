package com.zenrivio.epo.webui.scheduler.schedule;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

import org.quartz.CronTrigger;

/**
 * Represents a cron schedule.
 *
 */
public class Cron extends Schedule {

	/**
	 * The cron expression, represented as a String
	 */
	private String m_cronExpression = null;

	/**
	 * Returns a List of triggers specific to the Cron implementation.
	 *
	 * @see Schedule#getTriggers()
	 */
	public List getSpecificTriggers() {
		CronTrigger trigger = new CronTrigger();
		// The start time must be set, because Schedule.getTriggers reads it to build the trigger
		// name.
		trigger.setStartTime(getStartTime());
		
		try {
			// A ParseException is rethrown as an unchecked exception, so no trigger without a
			// cron expression is returned to the caller.
			trigger.setCronExpression(getCronExpression());
		} catch (ParseException e) {
			throw new IllegalArgumentException("Invalid cron expression: " + getCronExpression(), e);
		}
		LinkedList returnList = new LinkedList();
		returnList.add(trigger);
		return returnList;
	}

	public String getCronExpression() {
		return m_cronExpression;
	}
	public void setCronExpression(String cronExpression) {
		this.m_cronExpression = cronExpression;
	}
}
