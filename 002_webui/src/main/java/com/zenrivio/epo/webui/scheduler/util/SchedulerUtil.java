/*
 * Gathers the setting key names, schedule type codes and bit masks used for task parameters. It
 * also has helpers that turn the map's string values into Integer, Boolean or Date, returning null
 * for anything they cannot use. createSchedule reads a TaskDetail's map through these helpers and
 * picks a Schedule subclass from the Type code. It fills in the common timing fields and then the
 * fields specific to that type. It returns null when the map is empty, when Type is absent or not
 * handled, or when a monthly option is not recognised.
 */
package com.zenrivio.epo.webui.scheduler.util;

import com.zenrivio.epo.webui.scheduler.schedule.Daily;
import com.zenrivio.epo.webui.scheduler.schedule.Hourly;
import com.zenrivio.epo.webui.scheduler.schedule.Immediate;
import com.zenrivio.epo.webui.scheduler.schedule.Monthly;
import com.zenrivio.epo.webui.scheduler.schedule.Once;
import com.zenrivio.epo.webui.scheduler.schedule.Schedule;
import com.zenrivio.epo.webui.scheduler.schedule.Weekly;
import com.zenrivio.epo.webui.scheduler.task.TaskDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

/**
 * @Name          : SchedulerUtil
 * @Description   : A collection of constants and util methods that are
 *                  useful to the scheduler APIs.
 */
public class SchedulerUtil {

    /**
     * Shared static logger, used by createSchedule for debug, warning and error messages.
     */
    private static Logger m_log = Logger.getLogger( SchedulerUtil.class );

    /**
     * Schedule section fully qualified variables
     */
    public static final String SCHEDULE_SECTION          = "Schedule";
    /**
     * Every key name below is joined to a section name by TaskDetail.getTaskSetting, for example
     * "Schedule.StartDateTime".
     */
    public static final String SETTINGS_SECTION          = "Settings";
    public static final String TYPE                      = "Type";
    public static final String GMTTIME                   = "GMTTime";
    public static final String START_DATE_TIME           = "StartDateTime";
    public static final String STOP_DATE_TIME            = "StopDateTime";
    public static final String STOP_DATE_VALID           = "StopDateValid";
    public static final String TASK_REPEATABLE           = "TaskRepeatable";
    public static final String REPEAT_OPTION             = "RepeatOption";
    public static final String REPEAT_INTERVAL           = "RepeatInterval";
    public static final String UNTIL_OPTION              = "UntilOption";
    public static final String UNTIL_DURATION            = "UntilDuration"; //seconds
    public static final String UNTIL_TIME                = "UntilTime";
    public static final String ENABLE_RANDOM             = "RandomizationEnabled";
    public static final String RANDOM_WND_MINS           = "RandomizationWndMins";
    public static final String ENABLE_ONCE_A_DAY         = "EnableRunTaskOnceADay";
    public static final String REPEAT_HOURS              = "RepeatHours";
    public static final String HOURLY_REPEAT_ENABLED     = "HourlyRepeatEnabled";
    public static final String HOURLY_REPEAT_START_TIME  = "HourlyRepeatStartTime";
    public static final String HOURLY_REPEAT_END_TIME    = "HourlyRepeatEndTime";
    public static final String REPEAT_DAYS               = "RepeatDays";
    public static final String REPEAT_WEEKS              = "RepeatWeeks";
    public static final String MASK_DAYS_OF_WEEK         = "MaskDaysOfWeek";
    public static final String MONTH_OPTION              = "MonthOption";
    public static final String DAY_NUM_OF_MONTH          = "DayNumOfMonth";
    public static final String WEEK_NUM_OF_MONTH         = "WeekNumOfMonth";
    public static final String DAY_OF_WEEK               = "DayOfWeek";
    public static final String MASK_MONTHS_OF_YEAR       = "MaskMonthsOfYear";
    public static final String IDLE_MINUTES              = "IdleMinutes";
    public static final String DELETE_WHEN_FINISHED      = "DeleteWhenFinished";
    public static final String STOP_AFTER_MINUTES        = "StopAfterMinutes";
    public static final String ONLY_START_WHEN_IDLE      = "OnlyStartWhenIdle";
    public static final String RUN_IF_MISSED             = "RunIfMissed";
    public static final String RUN_IF_MISSED_DELAY_MINS  = "RunIfMissedDelayMins";
    public static final String FINISHED                  = "TaskFinished";
    public static final String ENABLED                   = "Enabled";
    
    /**
     * Scheduling Types
     */
    public static final int                 ST_DAILY     = 0;
    public static final int                 ST_WEEKLY    = 1;
    public static final int                 ST_MONTHLY   = 2;
    public static final int                 ST_ONCE      = 3;
    /**
     * Codes 4, 5, 6 and 8 have no case in createSchedule, so a task with one of these types gets a
     * null schedule.
     */
    public static final int                 ST_AT_STARTUP= 4;
    public static final int                 ST_AT_LOGON  = 5;    
    public static final int                 ST_WHEN_IDLE = 6;    
    public static final int                 ST_IMMEDIATE = 7;    
    public static final int                 ST_DIALUP    = 8;    
    public static final int                 ST_HOURLY    = 9;
    
    public static final int                 ST_ALL       = 0xFF;

    /**
     * Day-of-week mask bits
     */
    public static final int                 DOW_SUN      = 1;
    /**
     * One bit per day, from Sunday = 1 up to Saturday = 64, so several days can be combined with
     * OR.
     */
    public static final int             DOW_MON      = DOW_SUN << 1;
    public static final int             DOW_TUE      = DOW_SUN << 2;
    public static final int             DOW_WED      = DOW_SUN << 3;
    public static final int             DOW_THU      = DOW_SUN << 4;
    public static final int             DOW_FRI      = DOW_SUN << 5;
    public static final int             DOW_SAT      = DOW_SUN << 6;
    
    public static final int             DOW_ALL      = 0xFF;

    /**
     * Months of Year
     */
    public static final int            MOY_JAN          = 1;
    /**
     * One bit per month, from January = 1 up to December = 2048. MOY_ALL, at 4095, sets all twelve
     * bits.
     */
    public static final int            MOY_FEB          = MOY_JAN << 1;
    public static final int            MOY_MAR          = MOY_JAN << 2;
    public static final int            MOY_APR          = MOY_JAN << 3;
    public static final int            MOY_MAY          = MOY_JAN << 4;
    public static final int            MOY_JUN          = MOY_JAN << 5;
    public static final int            MOY_JUL          = MOY_JAN << 6;
    public static final int            MOY_AUG          = MOY_JAN << 7;
    public static final int            MOY_SEP          = MOY_JAN << 8;
    public static final int            MOY_OCT          = MOY_JAN << 9;
    public static final int            MOY_NOV          = MOY_JAN << 10;
    public static final int            MOY_DEC          = MOY_JAN << 11;
    
    public static final int            MOY_ALL                = 0xFFF;

    /**
     * Monthly Options
     */
    public static final int             MO_DOM          = 0;
    /**
     * Decides which monthly fields createSchedule sets: the day number for MO_DOM, or the weekday
     * and week number for MO_DOW.
     */
    public static final int             MO_DOW          = 1;

    /**
     * Repeat Options
     */
    public static final int             RO_HOURS          = 0;
    /**
     * With RO_HOURS, createSchedule multiplies RepeatInterval by 60, so the repeat interval always
     * reaches the Schedule in minutes.
     */
    public static final int             RO_MINUTES      = 1;
    
    /**
     * Until Options
     */
    public static final int             UO_TIME          = 0;
    /**
     * Decides whether the repeat end comes from the UntilTime clock value or from StartDateTime
     * plus UntilDuration seconds.
     */
    public static final int             UO_DURATION      = 1;

    /**
     * Task type flags
     */
    public static final int             TF_DISABLED      = 1;
    /**
     * Bit values 1 and 2, meant to be combined into a single flags int.
     */
    public static final int             TF_DELETE          = TF_DISABLED << 1;

    /**
     * Scheduler date formats
     */
    public static final String EPO_DATE_FORMAT = "yyyyMMddHHmmss";
    /**
     * Used when a 14-character date string begins with eight zeros, meaning only a time of day is
     * stored.
     */
    public static final String EPO_TIME_FORMAT = "HHmmss";

    /**
     * Returns null instead of throwing for any unusable text.
     */
    public static final Integer getInteger(String num) 
    {
        if(num==null || "".equals(num))
            return null;
        // NumberUtils.isNumber also accepts forms such as "1.5" or "1e3". Integer.valueOf rejects
        // these, so the catch below turns them into null, as it does for out-of-range values such
        // as "3000000000".
        if(!NumberUtils.isNumber(num))
            return null;
        try
        {
            return Integer.valueOf(num);
        }
        catch(NumberFormatException ne)
        {
            return null;
        }
    }
    
    public static final Boolean getBoolean(String num) 
    {
        if(num==null || "".equals(num))
            return null;
        // isDigits accepts only the characters 0-9, so "-1" or "true" give null. Any all-digit
        // text other than exactly "0", including "00", yields true.
        if(!NumberUtils.isDigits(num))
            return null;
        return "0".equals(num)?false:true;
    }
    
    /**
     * Accepts only a value that is 14 characters after trimming. Any other length, or a parse
     * failure, gives null.
     */
    public static final Date getDate(String dateByte) 
    {
        if(dateByte == null)
            return null;
        SimpleDateFormat sdf;
        dateByte = dateByte.trim();
        
        if(dateByte.length() != 14)
            return null;
        // Eight leading zeros mean a time-only value. For example, "00000000143000" keeps "143000"
        // and parses to 14:30:00 on the formatter's base day in the default time zone.
        if(dateByte.startsWith("00000000"))
        {
            dateByte = dateByte.substring(8);
            sdf = new SimpleDateFormat(EPO_TIME_FORMAT);
            try 
            {
                return sdf.parse(dateByte);
            } catch (ParseException e) 
            {
                // A parse failure prints the stack trace and returns null, so callers see it the
                // same way as a missing value.
                e.printStackTrace();
                return null;
            }
        }
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over into the next
        // unit instead of failing.
        sdf = new SimpleDateFormat(EPO_DATE_FORMAT);
        try
        {
            return sdf.parse(dateByte);
        }
        catch(ParseException pe)
        {
            pe.printStackTrace();
            return null;
        }
    }
    
    public  static final String getString(Date date)
    {
        // Produces the same 14-digit form that getDate reads back, using the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(EPO_DATE_FORMAT);
        return sdf.format(date);
    }

    /**
     * Create and return the schedule implied by the specified parameter map.
     */
	public static Schedule createSchedule( TaskDetail td ) {

	    // Stays null until the switch below picks a concrete subclass.
	    Schedule schedule = null;
	    m_log.debug("TaskDetail Map:" + td.getParameters());
	    // An empty map returns null before any key is read.
	    if (td.getParameters().isEmpty()) {
            return null;
        }
	    
	    Integer type = getInteger(td.getTaskSetting( SCHEDULE_SECTION, TYPE ));
	    
	    if(type == null)
	    {
	        m_log.debug("Task Type was null!");
	        return null;
	    }
	    
        // Every common setting is read before the type is known. Any of them may be null if the
        // key is absent or unparsable.
        Boolean enabled = getBoolean(td.getTaskSetting( SETTINGS_SECTION, ENABLED ));
        Date startDate = getDate(td.getTaskSetting( SCHEDULE_SECTION, START_DATE_TIME ));
        Date endDate = getDate(td.getTaskSetting( SCHEDULE_SECTION, STOP_DATE_TIME ));
        Boolean endDateValid = getBoolean(td.getTaskSetting( SCHEDULE_SECTION, STOP_DATE_VALID ));
        Boolean repeatable = getBoolean(td.getTaskSetting( SCHEDULE_SECTION, TASK_REPEATABLE ));
        Integer repeatOption = getInteger(td.getTaskSetting( SCHEDULE_SECTION, REPEAT_OPTION ));
        Integer repeatInterval = getInteger(td.getTaskSetting( SCHEDULE_SECTION, REPEAT_INTERVAL ));
        Integer untilOption = getInteger(td.getTaskSetting( SCHEDULE_SECTION, UNTIL_OPTION ));
        Integer untilDuration = getInteger(td.getTaskSetting( SCHEDULE_SECTION, UNTIL_DURATION ));
        Date untilTime = getDate(td.getTaskSetting( SCHEDULE_SECTION, UNTIL_TIME ));
	    
	    // Each type code below maps to one subclass. Anything else is logged and yields null.
	    switch( type.intValue() ) {

			case ST_DAILY:
			    schedule = new Daily();
			    break;
			    
			case ST_WEEKLY:
			    schedule = new Weekly();
			    break;
			    
			case ST_MONTHLY:
			    schedule = new Monthly();
			    break;
			    
			case ST_ONCE:
			    schedule = new Once();
			    break;
			    
			case ST_IMMEDIATE:
			    schedule = new Immediate();
			    break;
			    
			case ST_HOURLY:
			    schedule = new Hourly();
			    break;
			    
			default:
				// Cannot determine type, return null
			    m_log.error( "Couldn't determine Schedule Type: " + type );
			    return null;
			  }
	    
	    schedule.setEnabled(enabled);
	    schedule.setStartTime(startDate);
	    // The stop date is applied only when StopDateValid is a non-zero digit string; otherwise
	    // the end time is left unset.
	    if(endDateValid != null && endDateValid.booleanValue())
	        schedule.setEndTime(endDate);
	    // A repeatable task requires RepeatOption, RepeatInterval and UntilOption to be present,
	    // because they are unboxed here without null checks.
	    if(repeatable != null && repeatable.booleanValue())
	    {
	        schedule.setRepeatable(true);
	        if(repeatOption.intValue() == RO_HOURS)
	        {
	            // For example, RepeatOption 0 with RepeatInterval 2 gives setRepeatEvery(120). An
	            // option other than 0 or 1 leaves the interval unset.
	            schedule.setRepeatEvery(repeatInterval.intValue() * 60);
	        }
	        else if(repeatOption.intValue() == RO_MINUTES)
	        {
	            schedule.setRepeatEvery(repeatInterval.intValue());
	        }
	        if(untilOption.intValue() == UO_TIME)
	        {
	            // Only the hour, minute and second of UntilTime are kept, so its date part has no
	            // effect.
	            Calendar tempCal = GregorianCalendar.getInstance();
	            tempCal.setTime(untilTime);
	            schedule.setRepeatUntilHour(tempCal.get(Calendar.HOUR_OF_DAY));
	            schedule.setRepeatUntilMinute(tempCal.get(Calendar.MINUTE));
	            schedule.setRepeatUntilSecond(tempCal.get(Calendar.SECOND));
	        }
	        else if(untilOption.intValue() == UO_DURATION)
	        {
	            // For example, a start at 08:00:00 with UntilDuration 5400 adds 5,400,000 ms,
	            // which gives until 9:30:00. The multiplication is done in int, so it stays
	            // correct only up to 2,147,483 seconds. StartDateTime must be present.
	            long millis = startDate.getTime() + untilDuration.intValue()*1000;
	            Date tempDate = new Date(millis);
	            Calendar tempCal = GregorianCalendar.getInstance();
	            tempCal.setTime(tempDate);
                schedule.setRepeatUntilHour(tempCal.get(Calendar.HOUR_OF_DAY));
                schedule.setRepeatUntilMinute(tempCal.get(Calendar.MINUTE));
                schedule.setRepeatUntilSecond(tempCal.get(Calendar.SECOND));
	        }
	    }
	    else
	        schedule.setRepeatable(false);
	    
	    if(schedule instanceof Hourly)
	    {
	        // RepeatHours is passed through as raw text. HourlyRepeatEnabled defaults to false
	        // when absent.
	        String hourlyRepeat = td.getTaskSetting( SCHEDULE_SECTION, REPEAT_HOURS );
	        Boolean repeatEnabled = getBoolean(td.getTaskSetting( SCHEDULE_SECTION, HOURLY_REPEAT_ENABLED ));
	        Date repeatStart = getDate(td.getTaskSetting( SCHEDULE_SECTION, HOURLY_REPEAT_START_TIME ));
	        Date repeatEnd = getDate(td.getTaskSetting( SCHEDULE_SECTION, HOURLY_REPEAT_END_TIME ));
	        Hourly hourly = (Hourly)schedule;
	        hourly.setRepeatHours(hourlyRepeat);
	        hourly.setRepeatEnabled(repeatEnabled==null?false:repeatEnabled.booleanValue());
	        hourly.setRepeatStartTime(repeatStart);
	        hourly.setRepeatEndTime(repeatEnd);
	        schedule = hourly;
	    }
	    else if(schedule instanceof Daily) 
	    {
	        // Daily needs RepeatDays to be present, because it is unboxed with longValue.
	        Integer repeatDays = getInteger(td.getTaskSetting( SCHEDULE_SECTION, REPEAT_DAYS ));
	        Daily daily = (Daily) schedule;
	        daily.setRepeatDays(repeatDays.longValue());
	        schedule = daily;
	    }
	    else if(schedule instanceof Weekly)
	    {
	        Integer repeatWeeks = getInteger(td.getTaskSetting( SCHEDULE_SECTION, REPEAT_WEEKS ));
	        Integer maskDaysOfWeek = getInteger(td.getTaskSetting( SCHEDULE_SECTION, MASK_DAYS_OF_WEEK ));
	        Weekly weekly = (Weekly) schedule;
	        // RepeatWeeks must be present; the day-of-week mask may be passed on as null.
	        weekly.setRepeatWeeks(repeatWeeks.longValue());
	        weekly.setMaskDaysOfWeek(maskDaysOfWeek);
	        schedule = weekly;
	        
	    }
	    else if(schedule instanceof Monthly)
	    {
	        Integer dayNumOfMonth = getInteger(td.getTaskSetting( SCHEDULE_SECTION, DAY_NUM_OF_MONTH ));
	        Integer dayOfWeek = getInteger(td.getTaskSetting( SCHEDULE_SECTION, DAY_OF_WEEK ));
	        Integer maskMonthsOfYear = getInteger(td.getTaskSetting( SCHEDULE_SECTION, MASK_MONTHS_OF_YEAR ));
	        Integer monthOption = getInteger(td.getTaskSetting( SCHEDULE_SECTION, MONTH_OPTION ));
	        Integer weekNumOfMonth = getInteger(td.getTaskSetting( SCHEDULE_SECTION, WEEK_NUM_OF_MONTH ));
	        Monthly monthly = (Monthly) schedule;
	        monthly.setMaskMonthsOfYear(maskMonthsOfYear);
	        monthly.setMonthOption(monthOption);
	        // MonthOption must be present. A value other than MO_DOM or MO_DOW discards the
	        // half-built schedule and returns null.
	        if(monthOption.intValue() == MO_DOM)
	        {
	            monthly.setDayNumOfMonth(dayNumOfMonth);
	        }
	        else if(monthOption.intValue() == MO_DOW)
	        {
	            monthly.setDayOfWeek(dayOfWeek);
	            monthly.setWeekNumOfMonth(weekNumOfMonth);
	        }
	        else
	            return null;
	        schedule = monthly;
	    }
	    else if(schedule instanceof Once)
	    {
	        // Once and Immediate need nothing beyond the common fields already set.
	        Once once = (Once) schedule;
	        schedule = once;
	    }
	    else if(schedule instanceof Immediate)
	    {
	    }
	    else
	    {
	        m_log.warn("Did not create a schedule, returning null");
	        return null;
	    }
	    return schedule;
	}

    /**
     * Constuct a date value from its components.
     */
	public static Date createDate(int min, int hour, int day, int month, int year) {
	    // Validate ranges?  Don't think so as creating a java.util.Date from
	    // unreasonable values does a neat wrap-around.
	    
	    Calendar cal = GregorianCalendar.getInstance();
	    // Calendar months are zero-based and leniently wrapped, so month 12 becomes January of the
	    // next year. Seconds and milliseconds keep their values from the current time, because
	    // getInstance starts at the current time and set does not clear them.
	    cal.set(year,month,day,hour,min);
	    return(cal.getTime());
	}
}
