package com.zenrivio.epo.compliance.server;

import java.util.Date;

/** Keeps track of the operational server statistics. */
public class ServerStatistics {
  /**
   * reset sets the start time to now, so uptime counts from construction unless setServerStartTime
   * overrides it.
   */
  public ServerStatistics() {
    reset();
  }

  /**
   * Every method is synchronized on this object, so counters and totals stay consistent when read
   * and updated from several threads.
   */
  public synchronized void reset() {
    m_numEventsProcessed = 0;
    m_numHostsProcessed = 0;
    m_serverStartTime = System.currentTimeMillis();
    m_totalEventProcessingTime = 0;
    m_totalEventDatabaseTime = 0;
    m_errorProcessingTime = 0;
    m_numErrorEvents = 0;
    m_lastEventProcessedTime = 0;
  }

  /** One sensor message processed: numHosts is the number of machines it reported. */
  public synchronized void eventProcessed(int numHosts,
      long totalEventProcessingTime, long eventDatabaseTime) {
    m_numEventsProcessed++;
    m_numHostsProcessed += numHosts;
    m_totalEventProcessingTime += totalEventProcessingTime;
    m_totalEventDatabaseTime += eventDatabaseTime;
    m_lastEventProcessedTime = System.currentTimeMillis();
  }

  /**
   * Error events update only their own counters and the last-event time. They do not change the
   * processed count or the averages.
   */
  public synchronized void errorEvent(long processingTime) {
    m_numErrorEvents++;
    m_errorProcessingTime += processingTime;
    m_lastEventProcessedTime = System.currentTimeMillis();
  }

  public synchronized void setServerStartTime(long time) {
    m_serverStartTime = time;
  }

  /** Returns the server up time in milliseconds. */
  public synchronized long uptime() {
    // A start time of zero means unset, and uptime is then 0.
    if (m_serverStartTime == 0)
      return 0;

    return System.currentTimeMillis() - m_serverStartTime;
  }

  /** Gets the time of the last event processed. */
  public synchronized String lastEventProcessedTime() {
    // Zero means no event has been seen yet, so "--" is shown instead of a date.
    if (m_lastEventProcessedTime == 0)
      return "--";

    return new Date(m_lastEventProcessedTime).toString();
  }

  /** Gets the average time to process an event. */
  public synchronized long avgProcessTime() {
    if (m_numEventsProcessed == 0)
      return 0;

    // Integer division truncates; for example, a total of 1000 over 3 events gives 333.
    return m_totalEventProcessingTime / m_numEventsProcessed;
  }

  /** Indicates the database load of the server over time. */
  public synchronized long avgDbTime() {
    // With no events this returns 0 rather than dividing by zero.
    if (m_numEventsProcessed == 0)
      return 0;

    return m_totalEventDatabaseTime / m_numEventsProcessed;
  }

  /** Get the total number of events processed. */
  public synchronized long getNumEventsProcessed() {
    return m_numEventsProcessed;
  }

  /** Get the total number of hosts processed since server start. */
  public synchronized long getNumHostsProcessed() {
    return m_numHostsProcessed;
  }

  /** Get the server start time. */
  public synchronized long getServerStartTime() {
    return m_serverStartTime;
  }

  /** Get the total processing time for all events. */
  public synchronized long getTotalEventProcessingTime() {
    return m_totalEventProcessingTime;
  }

  /** Get the total event database processing time. */
  public synchronized long getTotalEventDatabaseTime() {
    return m_totalEventDatabaseTime;
  }

  /** Get the total number of error events. */
  public synchronized long getNumErrorEvents() {
    return m_numErrorEvents;
  }

  /** Get the total time spent processing error events. */
  public synchronized long getErrorProcessingTime() {
    return m_errorProcessingTime;
  }

  /** Gets the time of the last processed event. */
  public synchronized long getLastEventProcessedTime() {
    return m_lastEventProcessedTime;
  }

  private long m_numEventsProcessed;
  private long m_numHostsProcessed;
  private long m_serverStartTime;
  private long m_totalEventProcessingTime;
  private long m_totalEventDatabaseTime;
  private long m_numErrorEvents;
  private long m_errorProcessingTime;
  private long m_lastEventProcessedTime;
}
