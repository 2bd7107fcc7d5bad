package com.zenrivio.epo.webui.scheduler.schedule;

import java.util.LinkedList;
import java.util.List;

import org.quartz.SimpleTrigger;

/**
 * Represents a daily schedule.
 *
 */
public class Daily extends Schedule {

	/**
	 * the value of repeat days
	 */
	private long m_repeatDays = 0;
	
	/**
	 * Returns a list of daily triggers.
	 *
	 * @see Schedule#getTriggers()
	 */
	public List getSpecificTriggers() {
		SchedulerSimpleTrigger trigger = new SchedulerSimpleTrigger();
		// The trigger repeats with no count limit, so only the end time set in
		// Schedule.getTriggers can stop it.
		trigger.setRepeatCount(SimpleTrigger.REPEAT_INDEFINITELY);
		// The interval is days times DAY milliseconds. For example, 2 days gives 2 * 86,400,000 =
		// 172,800,000 ms.
		trigger.setRepeatInterval(getRepeatDays() * DAY);
		trigger.setStartTime(getStartTime());
		LinkedList returnList = new LinkedList();
		returnList.add(trigger);
		return returnList;
	}

	public long getRepeatDays() {
		return m_repeatDays;
	}
	public void setRepeatDays(long repeatDays) {
		this.m_repeatDays = repeatDays;
	}
}
