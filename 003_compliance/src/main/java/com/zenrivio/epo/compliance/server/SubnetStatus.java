package com.zenrivio.epo.compliance.server;

import java.util.ArrayList;

/**
 * Tracks up to a given number of sensors for one subnet, each with the time of its first and its
 * last contact.
 */
public class SubnetStatus {
  /**
   * Returns true if the sensor is tracked after the call. The checks run in order: known sensor,
   * free slot, inactive sensor, then timed-out sensor. Returns false when none applies.
   */
  public boolean processSensor(final int sensorId, final int maxNumSensors,
      final long actualRecvTime, final long sensorTimeoutInMilli,
      final long sensorInactiveInMilli) {

    if (maxNumSensors < 1)
      throw new IllegalArgumentException(
          "Internal error: number of sensors per subnet set to:"
              + maxNumSensors);

    // Clear out extra sensors - can happen if the number of sensors is lowered
    while (m_sensors.size() > maxNumSensors)
      m_sensors.remove(m_sensors.size() - 1);

    final int index = findSensor(sensorId);
    if (index != INVALID_INDEX) {
      // sensor is already there, update the most current com time.
      setSensorLastCom(index, actualRecvTime);
      return true;
    }

    // the sensor is not found, and there is still room, so add it.
    if (getNumSensors() < maxNumSensors) {
      addSensor(sensorId, actualRecvTime);
      return true;
    }

    // the sensor is not found, and there is something of a timing issue to
    // resolve.
    // Do we have an inactive one - can reassign it?
    final int inactiveIndex = findInactiveSensor(sensorInactiveInMilli,
        actualRecvTime);
    if (inactiveIndex != INVALID_INDEX) {
      // the old sensor has not performed a comm in some time.
      replaceSensor(inactiveIndex, sensorId, actualRecvTime);
      return true;
    }

    final int outofdate = findTimedoutSensor(sensorTimeoutInMilli,
        actualRecvTime);
    if (outofdate != INVALID_INDEX) {
      // the old sensor first reported longer ago than the timeout.
      replaceSensor(outofdate, sensorId, actualRecvTime);
      return true;
    }
    return false;
  }

  /**
   * Active here means present in the list; contact times are not checked.
   */
  public boolean isActive(int sensorId) {
    final int index = findSensor(sensorId);
    if (index != INVALID_INDEX) {
      return true;
    }
    return false;
  }

  private final void addSensor(int id, long readTime) {
    SensorStatus toAdd = new SensorStatus(id, readTime, readTime);
    m_sensors.add(toAdd);
  }

  private final void replaceSensor(final int index, final int id,
      final long readTime) {
    SensorStatus updated = (SensorStatus) m_sensors.get(index);
    updated.m_id = id;
    // Replacing resets both times, so the new sensor starts with a fresh timeout.
    updated.m_firstComTime = readTime;
    updated.m_lastComTime = readTime;
  }

  /** returns -1 if no sensor is inactive at that time. */
  private final int findInactiveSensor(final long inactiveInMilli,
      final long actualRecvTime) {
    for (int i = 0; i < m_sensors.size(); i++)
      if ((getSensorLastCom(i) + inactiveInMilli) < actualRecvTime)
        return i;
    return -1;
  }

  /** returns -1 if no sensor is out-of-date at that time. */
  private final int findTimedoutSensor(final long sensorTimeoutInMilli,
      final long actualRecvTime) {
    for (int i = 0; i < m_sensors.size(); i++)
      if ((getSensorFirstCom(i) + sensorTimeoutInMilli) < actualRecvTime)
        return i;
    return -1;
  }

  private final int findSensor(final int id) {
    for (int i = 0; i < m_sensors.size(); i++) {
      if (getSensorId(i) == id)
        return i;
    }
    return -1;
  }

  public final int getNumSensors() {
    return m_sensors.size();
  }

  public final int getSensorId(final int i) {
    return ((SensorStatus) m_sensors.get(i)).m_id;
  }

  public final long getSensorLastCom(final int i) {
    return ((SensorStatus) m_sensors.get(i)).m_lastComTime;
  }

  public final long getSensorFirstCom(final int i) {
    return ((SensorStatus) m_sensors.get(i)).m_firstComTime;
  }

  public final void clearSensors() {
    m_sensors.clear();
  }

  public final void setSensorLastCom(final int i, long lastCom) {
    ((SensorStatus) m_sensors.get(i)).m_lastComTime = lastCom;
  }

  private class SensorStatus {
    public SensorStatus(int sensorId, long firstCom, long lastCom) {
      m_id = sensorId;
      m_lastComTime = lastCom;
      m_firstComTime = firstCom;
    }

    public int m_id = INVALID_INDEX;
    public long m_lastComTime = INVALID_TIME;
    public long m_firstComTime = INVALID_TIME;
  }

  private ArrayList m_sensors = new ArrayList();

  public static final int INVALID_INDEX = -1;

  public static final long INVALID_TIME = 0;
}
