/*
 * Holds one scheduled task's fixed properties together with a flat parameter map whose keys have
 * the form "section.key". The data layer fills the map through updateParameters, and
 * getTaskSetting reads single values back by joining the section and key with a dot.
 * SchedulerUtil.createSchedule reads the same map to build a Schedule. The three schedule getters
 * at the end parse their setting through SchedulerUtil. When a value is missing or unparsable they
 * log an error and return a default.
 */
package com.zenrivio.epo.webui.scheduler.task;

import com.zenrivio.epo.webui.scheduler.util.SchedulerUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.log4j.Logger;

/**
 * @Name         :  TaskDetail
 * @Description  : input from EPO and the bridge between data layer and program
 *                 template layer (scheduled tasks' template)
 */
public class TaskDetail {
    /**
     * Per-instance logger, used only by the schedule getters to report missing settings.
     */
    private final Logger m_log = Logger.getLogger( TaskDetail.class );    
    
    /**
     * The parameter entries for this TaskDetail... Passed in from
     * the underlying data layer of the system/program
     */    
    private Map     m_parameters      = new HashMap();

    /**
     * Fixed properties of the task
     */
    private String  m_name            = null;
    private String  m_command         = null;
    private String  m_taskTypeCode    = null;
    private String  m_serverTask      = null;
    /**
     * Held as an int despite its name; -1 marks it as not yet set.
     */
    private int     m_taskTypeName    = -1;
    
    /**
     * -1 marks a task that has not been given an id.
     */
    private int     m_taskId          = -1;    
    private int     m_flags           = 0;

    /**
     * Merges rather than replaces, so a key that is already present is overwritten and all other
     * existing keys stay. A null map makes putAll throw.
     */
    public final void updateParameters( Map parms ) {
        m_parameters.putAll( parms );
    }

    
    public final String getTaskSetting(String section, String key) {
        // For example, ("Schedule", "RunIfMissed") looks up "Schedule.RunIfMissed". An absent key
        // gives null. A stored value that is not a String makes the cast throw ClassCastException.
        return (String) m_parameters.get(section+"."+key);
    }

    public final Map getParameters() {
        // Returns the live map itself, so any change a caller makes alters this task's settings.
        return( m_parameters );
    }

    /**
     * @return String the command
     */
    public String getCommand() {
        return m_command;
    }

    /**
     * @param command
     */
    public void setCommand(String command) {
        m_command = command;
    }

    /**
     * @return String the name
     */
    public String getName() {
        return m_name;
    }

    /**
     * @param name
     */
    public void setName(String name) {
        m_name = name;
    }
    
    public String getServerTask() {
        return m_serverTask;
    }

    public void setServerTask(String serverTask) {
        m_serverTask = serverTask;
    }
    
    public String getTaskTypeCode() {
        return m_taskTypeCode;
    }
    
    public void setTaskTypeCode(String typeCode) {
        m_taskTypeCode = typeCode;
    }
    
    public int getTaskId() {
        return m_taskId;
    }

    public void setTaskId(int taskId) {
        m_taskId = taskId;
    }
    
    public int getTaskTypeName() {
        return m_taskTypeName;
    }

    public void setTaskTypeName(int typeName) {
        m_taskTypeName = typeName;
    }
    
    // Scheduler parameters
    public int getFlags() {
        return m_flags;
    }
    public void setFlags(int flags) {
        this.m_flags = flags;
    }

    // Schedule parameters

    public boolean isRunIfMissed() {
        // getBoolean gives null for missing, empty or non-digit text. "0" becomes false and any
        // other all-digit text, such as "2", becomes true.
        Boolean runIfMissed = SchedulerUtil.getBoolean(getTaskSetting(SchedulerUtil.SCHEDULE_SECTION, SchedulerUtil.RUN_IF_MISSED));
        if (runIfMissed==null) {
            m_log.error( "Missing RunIfMissed, so default to false" );
            return false;
        }
        else
            return runIfMissed;
    }
    
    public int getRunIfMissedDelayMins() {
        // Text such as "1.5", or a number too large for an int, also parses to null and so falls
        // back to 0.
        Integer runIfMissedDelayMins = SchedulerUtil.getInteger(getTaskSetting(SchedulerUtil.SCHEDULE_SECTION, SchedulerUtil.RUN_IF_MISSED_DELAY_MINS));
        if (runIfMissedDelayMins==null) {
            m_log.error( "Missing RunIfMissedDelayMins, so default to 0" );
            return 0;
        }
        else
            return runIfMissedDelayMins;
    }
    
    public int getStopAfterMinutes() {
        Integer stopAfterMinutes = SchedulerUtil.getInteger(getTaskSetting(SchedulerUtil.SCHEDULE_SECTION, SchedulerUtil.STOP_AFTER_MINUTES));
        if (stopAfterMinutes==null) {
            m_log.error( "Missing StopAfterMinutes, so default to 0 (never)" );
            return 0;
        }
        else
            return stopAfterMinutes;
    }
    
    
    public String toString() {
        // Reflection lists every field, including the logger and the whole parameter map, one per
        // line.
        return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
