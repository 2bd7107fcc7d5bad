package com.zenrivio.epo.webui.scheduler.schedule;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents a Once schedule.<br>
 * It uses only the startTime and the endTime (from Schedule).
 *
 */
public class Once extends Schedule {

	/**
	 * returns a one-element list containing a SchedulerSimpleTrigger for this schedule's
	 * start time, or the current time if no start time is set.
	 *
	 * @see Schedule#getTriggers()
	 */
	public List getSpecificTriggers() {
		SchedulerSimpleTrigger trigger = new SchedulerSimpleTrigger();
		// A repeat count of 0 fires once, so the interval is never used.
		trigger.setRepeatCount(0);
		trigger.setRepeatInterval(0);
		// A null start time, as set by Immediate, takes the time at which triggers are built, not
		// the time the schedule was created.
		if (getStartTime() == null) {
			trigger.setStartTime(new Date());
		} else {
			trigger.setStartTime(getStartTime());
		}
		LinkedList returnList = new LinkedList();
		returnList.add(trigger);
		return returnList;
	}	

}
