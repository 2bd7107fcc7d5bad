package com.zenrivio.epo.webui.scheduler.task;

import com.zenrivio.epo.webui.scheduler.schedule.Cron;
import com.zenrivio.epo.webui.scheduler.schedule.Schedule;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * @Name          : UnknownTask
 * @Description   : Task wrapper which interfaces with runtime system.
 */
public class UnknownTask extends ServerTask {

    Logger m_log = Logger.getLogger( UnknownTask.class );
    
    /**
     * Get the default scheduling for this task... 
     * Default is 5 minute intervals which
     * run for the next 30 minutes.
     * 
     * @return Schedule object describing the default schedule 
     *                  for this task.
     */
    public Schedule getDefaultSchedule() throws ServerTaskException {
        // The window starts now and ends 30 minutes later. The cron expression leads with a
        // seconds field, so it fires at second 0 of every fifth minute inside that window.
        Cron schedule = new Cron();
        schedule.setStartTime( new Date() );
        long time = System.currentTimeMillis();
        // 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
        time += (30 * (60 * 1000));
        schedule.setEndTime( new Date( time ) );
        schedule.setCronExpression("0 0/5 * * * ? *");

        return schedule;
    }

    /**
     * This is the fallback for a task with no configured class. It only logs a warning and
     * performs no work.
     */
    public void executeTask() throws ServerTaskException {
        m_log.warn( "Task \"" 
                + getName() 
                + "\" does not have a defined JavaClass!!!" );
        return;
    }
}
