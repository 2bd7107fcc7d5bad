package com.zenrivio.epo.webui.scheduler.schedule;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.SimpleTrigger;

/**
 * Represents an Hourly schedule.
 *
 */
public class Hourly extends Schedule {
    // For Logging
    public final Logger m_log = Logger.getLogger(Hourly.class);
	/**
	 * Holds the repeat interval in hours.
	 * This field may contain a decimal value, i.e. 0.5 for every 30 minutes
	 */
	private String m_repeatHours = "0";
	/**
	 * Whether the schedule repeats between the repeat start and end times.
	 */
	private boolean m_repeatEnabled = false;
	/**
	 * Holds the time of day at which repeating starts.
	 */
	private Date m_repeatStartTime = null;
	/**
	 * Holds the time of day at which repeating ends.
	 */
	private Date m_repeatEndTime = null;

	/**
	 * Returns a List of triggers corresponding to the current Hourly object
	 *
	 * @see Schedule#getTriggers()
	 */
	public List getSpecificTriggers() {
		LinkedList returnThis = new LinkedList();
        // With repeat enabled, a cron trigger runs once an hour inside the repeat window.
        // Otherwise a simple trigger repeats at a fixed interval.
        if (isRepeatEnabled()) {
            // Implementation of an hourly schedule is different based on
            // value of isRepeatEnabled
            Calendar startTime = Calendar.getInstance();
            startTime.setTime(getStartTime());

            // we will "implement" this repeat option via CronTrigger
            CronTrigger trigger = new CronTrigger();
            trigger.setStartTime(startTime.getTime());

            // The minute of the start time is the minute of every hourly run.
            int minute = startTime.get(Calendar.MINUTE);

            Calendar startCal = Calendar.getInstance();
            startCal.setTime(getRepeatStartTime());
            // Only the hour of day is read from the repeat start and end times; their dates and
            // minutes are otherwise ignored.
            int startHour = startCal.get(Calendar.HOUR_OF_DAY);

            Calendar endCal = Calendar.getInstance();
            endCal.setTime(getRepeatEndTime());
            int endHour = endCal.get(Calendar.HOUR_OF_DAY);
            // An end hour earlier than the start hour means the window crosses midnight.
            boolean crossesMidnight = endHour < startHour;

            // account for edge cases
            if (endCal.get(Calendar.MINUTE) < minute) {
                // this is in case you choose an end time like 3:15
                // sometime during the day, but the job would
                // otherwise run at 3:30 that day.
                endHour--;
            }

            String day        = "*";                                   // every day
            String month      = "*";                                   // every month
            String dayOfWeek  = "?";                                   // no specific day of the week
            String hour       = null;

            // The second branch also covers a window that the end-minute step above shrank to zero
            // hours.
            if (crossesMidnight) {
                // run from the start hour to midnight, then from midnight to the end hour
                hour = (endHour < 0) ? startHour + "-23" : startHour + "-23,0-" + endHour;
            } else if (startHour >= endHour) {
                // special case when the end time is not after the start hour:
                // run only in the start hour
                hour = startHour + "";
            } else {
                // build the cron string now
                hour = startHour + "-" + endHour;
            }

            // construct the actual cron expression
            String cronExpression = "0 " + minute + " " + hour + " " + day + " " + month + " " +dayOfWeek;

            // For example, a start time of 9:30 with a repeat window of 9:00 to 17:15 gives "0 30
            // 9-16 * * ?", because a 17:30 run would fall after the end time.
            try {
                m_log.debug("Hourly Repeat Cron Expression: " + cronExpression);
                trigger.setCronExpression(cronExpression);
            } catch( ParseException pe ) {
                // The error is logged and not rethrown, so the trigger is still added.
                m_log.error("Cron Expression failure: "+pe.getMessage(), pe);
                pe.printStackTrace();
            }
            returnThis.add(trigger);
        } else {
            // Implementation of an hourly schedule is different based on value of isRepeatEnabled.
            // Here is for when this value is false
            SchedulerSimpleTrigger trigger = new SchedulerSimpleTrigger();
            trigger.setRepeatCount(SimpleTrigger.REPEAT_INDEFINITELY);
            // next we want to handle numbers in decimal format
            // i.e. 0.5 would be considered every 30 minutes
            String repeatHoursStr = getRepeatHours();
            // A null repeat value falls back to one hour.
            if (repeatHoursStr == null) {
                repeatHoursStr = "1";
            }
            if (repeatHoursStr.indexOf(".") != -1) {
                // here is with a decimal number
                if (repeatHoursStr.startsWith(".")) {
                    // special case when they type '.5' we have to turn it into 0.5
                    repeatHoursStr = "0" + repeatHoursStr;
                }
                // The value 0.5 gives 0.5 * 3,600,000 = 1,800,000 ms. The cast drops any
                // fractional milliseconds.
                trigger.setRepeatInterval((int) (Double.parseDouble(repeatHoursStr) * HOUR));
            } else {
                // here is with an integer
                trigger.setRepeatInterval(Integer.parseInt(repeatHoursStr) * HOUR);
            }
            trigger.setStartTime(getStartTime());
            returnThis.add(trigger);
        }
		return returnThis; 
	}
	
	public String getRepeatHours() {
		return m_repeatHours;
	}
	public void setRepeatHours(String repeatHours) {
		this.m_repeatHours = repeatHours;
	}
	public boolean isRepeatEnabled() {
		return m_repeatEnabled;
	}
	public void setRepeatEnabled(boolean repeatEnabled) {
		this.m_repeatEnabled = repeatEnabled;
	}
	public Date getRepeatStartTime() {
		return m_repeatStartTime;
	}
	public void setRepeatStartTime(Date repeatStartTime) {
		this.m_repeatStartTime = repeatStartTime;
	}
	public Date getRepeatEndTime() {
		return m_repeatEndTime;
	}
	public void setRepeatEndTime(Date repeatEndTime) {
		this.m_repeatEndTime = repeatEndTime;
	}
}
