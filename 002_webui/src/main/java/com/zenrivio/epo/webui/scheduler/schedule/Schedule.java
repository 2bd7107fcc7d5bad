package com.zenrivio.epo.webui.scheduler.schedule;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.quartz.Trigger;

/**
 * Base class from which all Schedules are derived.
 *
 */
public abstract class Schedule  {
	
	/**
	 * Name for the group that Schedule triggers are placed in
	 */
	public static final String DEFAULT_TRIGGER_GROUP = "Default ePO Trigger Group";
	
	/**
	 * Value of one second in milliseconds
	 */
	public static final long SECOND = 1000L;
	/**
	 * Value of one minute in milliseconds
	 */
	public static final long MINUTE = 60000L;
	/**
	 * Value of 1 hour in milliseconds
	 */
	public static final long HOUR = 60000L * 60;
	/**
	 * Value of 1 day in milliseconds
	 */
	public static final long DAY = 60000L * 60 * 24;
	/**
	 * Value of 1 week in milliseconds
	 */
	public static final long WEEK = 60000L * 60 * 24 * 7;

	/**
	 * Represents a field's uninitialized value.
	 */
	private static final int UNKNOWN = -1;

	/**
	 * Indicates whether the schedule is enabled or not.
	 */
	private boolean m_enabled = false;
	
	/**
	 * Indicates the startTime of the schedule
	 */
	private Date m_startTime = null;
	
	/**
	 * Indicates the endTime of the schedule
	 */
	private Date m_endTime = null;
	
	/**
	 * Indicates whether or not the schedule is repeatable.
	 */
	private boolean m_repeatable = false;
	
	/**
	 * Indicates the repeat interval of the schedule.
	 */
	private int m_repeatEvery = UNKNOWN;

	/**
	 * Indicates the hour field for the daily repeat.
	 */
	private int m_repeatUntilHour = UNKNOWN;
	/**
	 * Indicates the minute field for the daily repeat.
	 */
	private int m_repeatUntilMinute = UNKNOWN;;
	/**
	 * Indicates the second field for the daily repeat.
	 */
	private int m_repeatUntilSecond = UNKNOWN;

	/**
	 * Returns a List of triggers corresponding to the current schedule.
	 *
	 * @return List of Triggers
	 */
	abstract public List getSpecificTriggers();
	
	/**
	 * Initializes the values for a Quartz Trigger that are common throughout Schedules
	 * <br>
	 * sets end time, name and group name for trigger.
	 * 
	 * @param trigger trigger to set values on
	 */
	private void setTriggerValues(Trigger trigger) {
        // With no end time, the trigger's end time is left unset.
        if (getEndTime() != null) {
            trigger.setEndTime(getEndTime());
        }

		// The trigger's start time must already be non-null here. The name joins the class names,
		// both hash codes and the start time in milliseconds, so triggers differ even within one
		// schedule. For example: Weekly:SchedulerSimpleTrigger(123.456.1700000000000).
		trigger.setName(ClassUtils.getShortClassName(this.getClass()) 
							+":"+ClassUtils.getShortClassName(trigger.getClass())
							+"("+this.hashCode()+"."+trigger.hashCode()
							+"."+trigger.getStartTime().getTime()+")");
		// Every schedule's triggers share this single group.
		trigger.setGroup(DEFAULT_TRIGGER_GROUP);
	}

	/**
	 * Initialize triggers and return list where possible
	 * 
	 * @return Returns a list of triggers with values set
	 */
	public List getTriggers() {
		LinkedList returnThis = new LinkedList();
		// Subclass triggers are built first, and the common end time, name and group are added to
		// each one afterwards.
		for (Iterator it = getSpecificTriggers().iterator(); it.hasNext();) {
			Trigger trigger = (Trigger) it.next();
			setTriggerValues(trigger);
			returnThis.add(trigger);
		}
		return returnThis;
	}

	public boolean isEnabled() {
		return m_enabled;
	}
	public void setEnabled(boolean enabled) {
		this.m_enabled = enabled;
	}
	public Date getStartTime() {
		return m_startTime;
	}
	public void setStartTime(Date date) {
		m_startTime = date;
	}
	public Date getEndTime() {
		return m_endTime;
	}
	public void setEndTime(Date endTime) {
		this.m_endTime = endTime;
	}
	public boolean isRepeatable() {
		return m_repeatable;
	}
	public void setRepeatable(boolean isRepeatable) {
		m_repeatable = isRepeatable;
	}
	public int getRepeatEvery() {
		return m_repeatEvery;
	}
	public void setRepeatEvery(int repeatVal) {
		m_repeatEvery = repeatVal;
	}
	public int getRepeatUntilHour() {
		return m_repeatUntilHour;
	}
	public void setRepeatUntilHour( int hr ) {
		m_repeatUntilHour = hr;
	}
	public int getRepeatUntilMinute() {
		return m_repeatUntilMinute;
	}
	public void setRepeatUntilMinute( int minute ) {
		m_repeatUntilMinute = minute;
	}
	public int getRepeatUntilSecond() {
		return m_repeatUntilSecond;
	}
	public void setRepeatUntilSecond( int second ) {
		m_repeatUntilSecond = second;
	}
	
	/**
	 * Returns a hashCode for the schedule, built from the superclass hash
	 * and the start time.
	 *
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		// The superclass hash is Object's identity hash, so two schedules with the same start time
		// still hash differently.
		return new HashCodeBuilder(5, 37)
						.appendSuper(super.hashCode())
						.append(getStartTime())
						.toHashCode();
	}
	
	/**
	 * Return object fields for simple printing purposes, mainly debugging.
	 *
	 * @see Object#toString()
	 */
	public String toString() {
		// Every field is printed by reflection, including those added by subclasses.
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

}
