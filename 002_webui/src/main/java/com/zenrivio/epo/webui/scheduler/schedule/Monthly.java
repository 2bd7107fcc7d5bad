package com.zenrivio.epo.webui.scheduler.schedule;

import java.text.ParseException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.CronTrigger;

/**
 * Represents a monthly schedule.
 * <p>
 * Note: There are a couple of formats to represent a "monthly" trigger:
 * One representation corresponds to the Nth day of the month, i.e. the
 * <code>17th</code> day of <code>January</code>, <code>February</code>,
 * <code>March</code>, etc. This is month option <code>0</code>.
 * <p>
 * Another representation corresponds to the Nth weekday of the month, i.e.
 * the <code>2nd</code> <code>Thursday</code> of <code>January</code>,
 * <code>March</code>, and <code>May</code>. This is month option <code>1</code>.
 *
 */
public class Monthly extends Schedule {
    // For Logging
	public final Logger m_log = Logger.getLogger(Monthly.class);

    /**
     * Months are numbered 1 to 12 as in the cron month field, not from 0 as in Calendar.
     */
    public static final int JANUARY = 1;
    public static final int FEBRUARY = 2;
    public static final int MARCH = 3;
    public static final int APRIL = 4;
    public static final int MAY = 5;
    public static final int JUNE = 6;
    public static final int JULY = 7;
    public static final int AUGUST = 8;
    public static final int SEPTEMBER = 9;
    public static final int OCTOBER = 10;
    public static final int NOVEMBER = 11;
    public static final int DECEMBER = 12;

    /**
     * These represent the weeks of the month: <code>FIRST</code>,
     * <code>SECOND</code>, <code>THIRD</code>, <code>FOURTH</code>, <code>LAST</code>
     */
    public static final int FIRST  = 1;
    public static final int SECOND = 2;
    public static final int THIRD  = 3;
    public static final int FOURTH = 4;
    public static final int LAST   = 5;
    /**
     * Indicating that the value of the field is yet to be initialised.
	 *
     */
    private static final int UNKNOWN = -1;
    /**
     * There are two cases: <code>0</code> for a day number of the month,
     * <code>1</code> for a weekday of a week of the month.
     */
    private int m_monthOption = UNKNOWN;
    /** Day number of the month, used with month option 0. */
    private int m_dayNumOfMonth = UNKNOWN;
    /** Week of the month, used with month option 1. */
    private int m_weekNumOfMonth = UNKNOWN;
    /** Day of the week in Quartz numbering (1=Sunday), used with month option 1. */
    private int m_dayOfWeek = UNKNOWN;
    /** Note: REMEMBER!! You have to OR the months of the year!
     *  Bit 0x001 is January up to bit 0x800 for December.
     *  The value could be from 0x0000 to 0x0FFF, inclusively.
     */
    private int m_maskMonthsOfYear = UNKNOWN;

    /**
     * Returns a list holding a single CronTrigger built from the monthly options.
     *
     * @see Schedule#getTriggers()
     */
    public List getSpecificTriggers() {
        Calendar startTime = Calendar.getInstance();
        // The start time must be set. Its hour and minute become the hour and minute fields of the
        // cron expression.
        startTime.setTime(getStartTime());

        LinkedList returnThis = new LinkedList();

        // We will implement monthlies via Cron
        CronTrigger trigger = new CronTrigger();

        trigger.setStartTime(startTime.getTime());

        // Cron string to be built:
        // <Seconds> <Minutes> <Hours> <DayOfMonth> <Month> <DayOfWeek> <Year>
        String secsStr   = "0";
        String minsStr   = startTime.get(startTime.MINUTE)+"";
        String hoursStr  = startTime.get(startTime.HOUR_OF_DAY)+"";
        String dayOfMon  = null; // could be: "?", "1-31", "1" "2"
        String monthStr  = null; // could be: "*", "1-12", "1,2,3" "4"
        String dayOfWeek = null; // could be: "?", "1#1", "1L", "1-7"
                                 // Also, here 1=Sunday, 2=Monday, 3=...

        if (getMonthOption() == 0) {
            // Case where they choose to run event on a specific day-of-month
            dayOfMon = m_dayNumOfMonth+"";
        } else {
            // no specific day-of-month
            dayOfMon = "?";
        }

        monthStr = getMOY();

        // Case where they choose a day-of-week
        dayOfWeek = "?";
        // Quartz takes a value in only one of day-of-month and day-of-week. The other field stays
        // "?", so option 0 fills day-of-month and option 1 fills day-of-week.
        if (getMonthOption() == 1) {
            // LAST (5) maps to the "L" suffix instead of "#5". For example, 6L is the last Friday
            // of the month.
            if (getWeekNumOfMonth() == LAST) {
                dayOfWeek = getDayOfWeek() + "L";
            } else {
                // For example, day 5 in week 2 gives "5#2", the second Thursday.
                dayOfWeek = getDayOfWeek() + "#" + getWeekNumOfMonth();
            }
        }

        // Here we construct the actual cron expression to run the job
        String cronExpression = secsStr +" "+ minsStr +" "+ hoursStr +" "+ dayOfMon +" "+ monthStr +" "+ dayOfWeek +" *";

        // For example, option 1 with Thursday (5), week 2 and mask 0x015 at 8:30 gives "0 30 8 ?
        // 1,3,5 5#2 *". The error below is logged and rethrown as an unchecked exception, so no
        // trigger without a cron expression is returned.
        try{
            m_log.debug("Cron Expression: "+cronExpression);
            trigger.setCronExpression(cronExpression);
        }catch( ParseException pe ){
            m_log.error("Cron Expression failure: "+pe.getMessage(), pe);
            throw new IllegalArgumentException("Invalid cron expression: " + cronExpression, pe);
        }
        returnThis.add(trigger);
        return returnThis;
    }

    /**
     * Appends a part to a comma separated cron list.
     * @return the original with the new part appended
     */
    private String comma(String original, String newPart) {
        // An empty original means this is the first entry, so no leading comma is added.
        if ("".equals(original)) {
            return newPart;
        } else {
            return original + "," + newPart;
        }
    }

    private String getMOY() {
        String moy = ""; // default to empty string

        // Only an exact 0x0FFF takes this short form. The UNKNOWN value -1 has every bit set, so
        // it lists all twelve months one by one. Bits above 0x800 are ignored, and a mask of 0
        // returns an empty string.
        if (getMaskMonthsOfYear() == 0x0FFF) {
            return "1-12";
        }
        // a check of JANUARY in the mask
        if ((getMaskMonthsOfYear() & 0x001) == 0x001) {
            moy = comma(moy, "1");
        }
        // a check of FEBRUARY in the mask
        if ((getMaskMonthsOfYear() & 0x002) == 0x002) {
            moy = comma(moy, "2");
        }
        // a check of MARCH in the mask
        if ((getMaskMonthsOfYear() & 0x004) == 0x004) {
            moy = comma(moy, "3");
        }
        // a check of APRIL in the mask
        if ((getMaskMonthsOfYear() & 0x008) == 0x008) {
            moy = comma(moy, "4");
        }
        // a check of MAY in the mask
        if ((getMaskMonthsOfYear() & 0x010) == 0x010) {
            moy = comma(moy, "5");
        }
        // a check of JUNE in the mask
        if ((getMaskMonthsOfYear() & 0x020) == 0x020) {
            moy = comma(moy, "6");
        }
        // a check of JULY in the mask
        if ((getMaskMonthsOfYear() & 0x040) == 0x040) {
            moy = comma(moy, "7");
        }
        // a check of AUGUST in the mask
        if ((getMaskMonthsOfYear() & 0x080) == 0x080) {
            moy = comma(moy, "8");
        }
        // a check of SEPTEMBER in the mask
        if ((getMaskMonthsOfYear() & 0x100) == 0x100) {
            moy = comma(moy, "9");
        }
        // a check of OCTOBER in the mask
        if ((getMaskMonthsOfYear() & 0x200) == 0x200) {
            moy = comma(moy, "10");
        }
        // a check of NOVEMBER in the mask
        if ((getMaskMonthsOfYear() & 0x400) == 0x400) {
            moy = comma(moy, "11");
        }
        // a check of DECEMBER in the mask
        if ((getMaskMonthsOfYear() & 0x800) == 0x800) {
            moy = comma(moy, "12");
        }

        return moy;

    }

    public int getMonthOption() {
        return m_monthOption;
    }
    public void setMonthOption(int monthOption) {
        this.m_monthOption = monthOption;
    }
    public int getDayNumOfMonth() {
        return m_dayNumOfMonth;
    }
    public void setDayNumOfMonth(int dayNumOfMonth) {
        this.m_dayNumOfMonth = dayNumOfMonth;
    }
    public int getWeekNumOfMonth() {
        return m_weekNumOfMonth;
    }
    public void setWeekNumOfMonth(int weekNumOfMonth) {
        this.m_weekNumOfMonth = weekNumOfMonth;
    }
    public int getDayOfWeek() {
        return m_dayOfWeek;
    }
    public void setDayOfWeek(int dayOfWeek) {
        this.m_dayOfWeek = dayOfWeek;
    }
    public int getMaskMonthsOfYear() {
        return m_maskMonthsOfYear;
    }
    public void setMaskMonthsOfYear(int maskMonthsOfYear) {
        this.m_maskMonthsOfYear = maskMonthsOfYear;
    }
}
