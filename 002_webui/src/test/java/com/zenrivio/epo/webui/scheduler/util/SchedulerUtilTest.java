package com.zenrivio.epo.webui.scheduler.util;

import com.zenrivio.epo.webui.scheduler.schedule.Schedule;
import com.zenrivio.epo.webui.scheduler.task.TaskDetail;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.quartz.CronTrigger;
import org.quartz.SimpleTrigger;

/**
 * From a task's settings (Settings.Enabled, Schedule.*) to its schedule and the schedule's Quartz
 * triggers, for each schedule type.
 */
public class SchedulerUtilTest extends TestCase
{
    public SchedulerUtilTest(String name)
    {
        super(name);
    }

    /** Tuesday, 1 January 2030, 08:30 local time. */
    private static final String START = "20300101083000";

    /**
     * An enabled schedule of the given type starting at START, with the given further settings
     * of the Schedule section.
     */
    private static Schedule schedule(int type, String[][] settings)
    {
        Map parameters = new HashMap();
        parameters.put("Settings.Enabled", "1");
        parameters.put("Schedule.Type", Integer.toString(type));
        parameters.put("Schedule.StartDateTime", START);
        for (int i = 0; i < settings.length; i++)
        {
            parameters.put("Schedule." + settings[i][0], settings[i][1]);
        }
        TaskDetail task = new TaskDetail();
        task.updateParameters(parameters);
        Schedule schedule = SchedulerUtil.createSchedule(task);
        assertTrue(schedule.isEnabled());
        return schedule;
    }

    private static Date date(int year, int month, int day, int hour, int minute)
    {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute);
        return cal.getTime();
    }

    /**
     * Daily: one trigger from the start, repeating every RepeatDays days.
     */
    public void testDaily() throws Exception
    {
        List triggers = schedule(SchedulerUtil.ST_DAILY, new String[][] { { "RepeatDays", "2" } }).getTriggers();
        assertEquals(1, triggers.size());
        SimpleTrigger trigger = (SimpleTrigger) triggers.get(0);
        assertEquals(date(2030, 1, 1, 8, 30), trigger.getStartTime());
        assertEquals(2 * Schedule.DAY, trigger.getRepeatInterval());
        assertEquals(SimpleTrigger.REPEAT_INDEFINITELY, trigger.getRepeatCount());
    }

    /**
     * Weekly: one trigger for each day of MaskDaysOfWeek (Monday 2 and Friday 32), on the first
     * such day on or after the start, repeating every RepeatWeeks weeks.
     */
    public void testWeekly() throws Exception
    {
        List triggers = schedule(SchedulerUtil.ST_WEEKLY,
            new String[][] { { "RepeatWeeks", "1" }, { "MaskDaysOfWeek", "34" } }).getTriggers();
        assertEquals(2, triggers.size());
        assertEquals(date(2030, 1, 7, 8, 30), ((SimpleTrigger) triggers.get(0)).getStartTime());
        assertEquals(date(2030, 1, 4, 8, 30), ((SimpleTrigger) triggers.get(1)).getStartTime());
        assertEquals(Schedule.WEEK, ((SimpleTrigger) triggers.get(1)).getRepeatInterval());
    }

    /**
     * Monthly: a cron trigger at the start's time of day, on day DayNumOfMonth (MonthOption 0) or
     * on the WeekNumOfMonth-th DayOfWeek (MonthOption 1) of the months of MaskMonthsOfYear.
     */
    public void testMonthly() throws Exception
    {
        CronTrigger byDay = (CronTrigger) schedule(SchedulerUtil.ST_MONTHLY, new String[][] {
            { "MonthOption", "0" }, { "DayNumOfMonth", "17" }, { "MaskMonthsOfYear", "4095" } }).getTriggers().get(0);
        assertEquals("0 30 8 17 1-12 ? *", byDay.getCronExpression());
        assertEquals(date(2030, 1, 17, 8, 30), byDay.getFireTimeAfter(date(2030, 1, 1, 8, 30)));

        CronTrigger byWeekday = (CronTrigger) schedule(SchedulerUtil.ST_MONTHLY, new String[][] {
            { "MonthOption", "1" }, { "DayOfWeek", "5" }, { "WeekNumOfMonth", "2" }, { "MaskMonthsOfYear", "21" } })
            .getTriggers().get(0);
        assertEquals("0 30 8 ? 1,3,5 5#2 *", byWeekday.getCronExpression());
    }

    /**
     * Once fires at its start only; Immediate, which has no start, at the time its trigger is
     * made.
     */
    public void testOnceAndImmediate() throws Exception
    {
        SimpleTrigger once = (SimpleTrigger) schedule(SchedulerUtil.ST_ONCE, new String[0][]).getTriggers().get(0);
        assertEquals(date(2030, 1, 1, 8, 30), once.getStartTime());
        assertEquals(0, once.getRepeatCount());

        Map parameters = new HashMap();
        parameters.put("Settings.Enabled", "1");
        parameters.put("Schedule.Type", Integer.toString(SchedulerUtil.ST_IMMEDIATE));
        TaskDetail task = new TaskDetail();
        task.updateParameters(parameters);
        long before = System.currentTimeMillis();
        SimpleTrigger immediate = (SimpleTrigger) SchedulerUtil.createSchedule(task).getTriggers().get(0);
        assertTrue(immediate.getStartTime().getTime() >= before);
        assertTrue(immediate.getStartTime().getTime() <= System.currentTimeMillis());
        assertEquals(0, immediate.getRepeatCount());
    }

    /**
     * Hourly: every RepeatHours hours (decimals allowed) from the start, or, with
     * HourlyRepeatEnabled, once an hour at the start's minute within the hours of the repeat
     * window, which may cross midnight.
     */
    public void testHourly() throws Exception
    {
        SimpleTrigger every = (SimpleTrigger) schedule(SchedulerUtil.ST_HOURLY,
            new String[][] { { "RepeatHours", ".5" } }).getTriggers().get(0);
        assertEquals(30 * Schedule.MINUTE, every.getRepeatInterval());

        CronTrigger window = (CronTrigger) schedule(SchedulerUtil.ST_HOURLY, new String[][] {
            { "HourlyRepeatEnabled", "1" }, { "HourlyRepeatStartTime", "00000000090000" },
            { "HourlyRepeatEndTime", "00000000171500" } }).getTriggers().get(0);
        assertEquals("0 30 9-16 * * ?", window.getCronExpression());

        CronTrigger overnight = (CronTrigger) schedule(SchedulerUtil.ST_HOURLY, new String[][] {
            { "HourlyRepeatEnabled", "1" }, { "HourlyRepeatStartTime", "00000000220000" },
            { "HourlyRepeatEndTime", "00000000060000" } }).getTriggers().get(0);
        assertEquals("0 30 22-23,0-5 * * ?", overnight.getCronExpression());
    }
}
