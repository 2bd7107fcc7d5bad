package com.zenrivio.epo.webui.scheduler.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.quartz.SimpleTrigger;

/**
 * Represents a Weekly schedule.
 * <p>
 * Note: Days of the week are selected by bits in a mask, 0x01 for SUNDAY
 * up to 0x40 for SATURDAY.
 *
 */
public class Weekly extends Schedule {
	/**
	 * The value of the repeat weeks option
	 */
	private long m_repeatWeeks = 0;
	/**
	 * The mask of days of the week: bit 0x01 is SUNDAY, 0x02 MONDAY,
	 * and so on up to 0x40 for SATURDAY.
	 */
	private int m_maskDaysOfWeek = 0;
	
	/**
	 * Days of the week in the Quartz/Calendar representation,
	 * SUNDAY = 1, MONDAY = 2, TUESDAY = 3, etc.
	 */
	public static final int SUNDAY    = 1;
	public static final int MONDAY    = 2;
	public static final int TUESDAY   = 3;
	public static final int WEDNESDAY = 4;
	public static final int THURSDAY  = 5;
	public static final int FRIDAY    = 6;
	public static final int SATURDAY  = 7;

	public List getSpecificTriggers() {
		Calendar startTime = Calendar.getInstance();
		startTime.setTime(getStartTime());
		LinkedList returnThis = new LinkedList();
	
		// Each selected day gets its own trigger. A mask with no known bits set yields no
		// triggers.
		for (Iterator it = calcDOW().iterator(); it.hasNext();) {
			Integer dow = (Integer) it.next();
			SchedulerSimpleTrigger trigger = new SchedulerSimpleTrigger();
			trigger.setRepeatCount(SimpleTrigger.REPEAT_INDEFINITELY);
			// one trigger per selected day, each repeating every N weeks
			trigger.setRepeatInterval(getRepeatWeeks() * WEEK);
			// One Calendar is reused across days, each set from the start time. Setting the day of
			// week moves within the week that holds the start time, as the default locale defines
			// it, and keeps the time of day; a day before the start time moves on one week.
			startTime.setTime(getStartTime());
			startTime.set(Calendar.DAY_OF_WEEK, dow.intValue());
			if (startTime.getTime().before(getStartTime())) {
				startTime.add(Calendar.WEEK_OF_YEAR, 1);
			}
			trigger.setStartTime(startTime.getTime());
			returnThis.add(trigger);
		}
		return returnThis;
	}
	
	/**
	 * Determines which days exist in the maskDaysOfWeek value.
	 *
	 * @return list of the selected days of the week as Integers
	 */
	private List calcDOW() {
		// Days come out in Sunday-to-Saturday order. For example, mask 0x22 gives MONDAY and
		// FRIDAY, which means two triggers.
		ArrayList returnThis = new ArrayList();
		
		// Only an exact 0x00FF takes this shortcut. A mask of 0x7F gives the same seven days
		// through the bit checks below.
		if (getMaskDaysOfWeek() == 0x00FF) {
			// the user has chosen every day
			returnThis.add(new Integer(SUNDAY));
			returnThis.add(new Integer(MONDAY));
			returnThis.add(new Integer(TUESDAY));
			returnThis.add(new Integer(WEDNESDAY));
			returnThis.add(new Integer(THURSDAY));
			returnThis.add(new Integer(FRIDAY));
			returnThis.add(new Integer(SATURDAY));
			return returnThis;
		}

		// maskDaysOfWeek contains the bits for which of the seven
		// days of the week the user has chosen to repeat their command upon.
		if ( (getMaskDaysOfWeek() & 0x01) == 0x01) {
			returnThis.add(new Integer(SUNDAY));
		}
		if ( (getMaskDaysOfWeek() & 0x02) == 0x02) {
			returnThis.add(new Integer(MONDAY));
		}
		if ( (getMaskDaysOfWeek() & 0x04) == 0x04) {
			returnThis.add(new Integer(TUESDAY));
		}
		if ( (getMaskDaysOfWeek() & 0x08) == 0x08) {
			returnThis.add(new Integer(WEDNESDAY));
		}
		if ( (getMaskDaysOfWeek() & 0x10) == 0x10) {
			returnThis.add(new Integer(THURSDAY));
		}
		if ( (getMaskDaysOfWeek() & 0x20) == 0x20) {
			returnThis.add(new Integer(FRIDAY));
		}
		if ( (getMaskDaysOfWeek() & 0x40) == 0x40) {
			returnThis.add(new Integer(SATURDAY));
		}

		return returnThis;
	}

	public long getRepeatWeeks() {
		return m_repeatWeeks;
	}
	public void setRepeatWeeks(long repeatWeeks) {
		this.m_repeatWeeks = repeatWeeks;
	}
	public int getMaskDaysOfWeek() {
		return m_maskDaysOfWeek;
	}
	public void setMaskDaysOfWeek( int value ) {
		m_maskDaysOfWeek = value;
	}
}
