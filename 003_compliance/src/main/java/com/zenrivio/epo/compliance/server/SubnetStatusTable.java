/*
 * Decides, per network ID, whether a reporting sensor should stay active, by keeping one lazily
 * created SubnetStatus per network and handing it the table's sensor limit and periods on every
 * report. While the table is disabled every query answers true and nothing is recorded. Switching
 * enabled on or off empties the map, so decisions restart from scratch. Methods that touch the map
 * are synchronized on the table, because concurrent requests share one instance.
 */
package com.zenrivio.epo.compliance.server;

import java.util.HashMap;

/**
 * A hash table that maintains the status of all the sensors on a per-subnet
 * basis. The hash table maps network IDs to SubnetStatus objects, which
 * dynamically decide what sensors should be active and what sensors should
 * be passive.
 */
public class SubnetStatusTable {

  /**
   * Keys are Integer network IDs and values are SubnetStatus objects. Only processSensor adds
   * entries, and only clear removes them, all at once.
   */
  private HashMap m_hashTable = new HashMap();
  private long m_sensorRotationPeriod = 0;
  private long m_inactiveSensorPeriod = 0;
  private int m_maxSensorsPerSubnet = 1;
  private boolean m_enabled = false;

  /**
   * The leading 1000L keeps the product in long arithmetic. The value is 43,200,000, and the
   * inactive default below is 5,400,000.
   */
  public static final long DEFAULT_ROTATION_PERIOD = 1000L * 60 * 60 * 12;			// Twelve hours
  public static final long DEFAULT_INACTIVE_SENSOR_PERIOD = 1000L * 60 * 90;		// 1.5 hours
  public static final int DEFAULT_MAX_SENSORS_PER_SUBNET = 2;

  public SubnetStatusTable(
    boolean enabled,
    int maxSensors,
    long rotationPeriod,
    long inactivePeriod
  ) {
    m_enabled = enabled;
    m_maxSensorsPerSubnet = maxSensors;
    m_sensorRotationPeriod = rotationPeriod;
    m_inactiveSensorPeriod = inactivePeriod;
  }

  public SubnetStatusTable() {
    this(
      false,
      DEFAULT_MAX_SENSORS_PER_SUBNET,
      DEFAULT_ROTATION_PERIOD,
      DEFAULT_INACTIVE_SENSOR_PERIOD
    );
  }

  public synchronized boolean processSensor(
    int networkID,
    int sensorID,
    long currentTime
  ) {
    if (!m_enabled)
      return true;

    Integer key = new Integer(networkID);
    SubnetStatus sensorTable = (SubnetStatus)m_hashTable.get(key);
    if (sensorTable == null) {
      sensorTable = new SubnetStatus();
      m_hashTable.put(key, sensorTable);
    }

    return sensorTable.processSensor(
      sensorID,
      m_maxSensorsPerSubnet,
      currentTime,
      m_sensorRotationPeriod,
      m_inactiveSensorPeriod
    );
  }

  public synchronized boolean isSensorActive(int networkID, int sensorID) {
    if (!m_enabled)
      return true;

    SubnetStatus sensorTable = (SubnetStatus)m_hashTable.get(new Integer(networkID));
    // A network with no entry yet has not been seen by processSensor, so while enabled its sensors
    // answer false until one of them reports.
    if (sensorTable == null)
      return false;

    return sensorTable.isActive(sensorID);
  }

  public synchronized void clear() {
    m_hashTable.clear();
  }

  public final synchronized void setEnabled(boolean val) {
    // Clearing only on a real change drops decisions made under the old mode. Setting the same
    // value again keeps the map as it is.
    if (val != m_enabled)
      clear();

    m_enabled = val;
  }

  public final boolean getEnabled() {
    return m_enabled;
  }

  public long getSensorRotationPeriod() {
    return m_sensorRotationPeriod;
  }

  public void setSensorRotationPeriod(long period) {
    m_sensorRotationPeriod = period;
  }

  public long getInactiveSensorPeriod() {
    return m_inactiveSensorPeriod;
  }

  public void setInactiveSensorPeriod(long period) {
    m_inactiveSensorPeriod = period;
  }

  public int getMaxSensorsPerSubnet() {
    return m_maxSensorsPerSubnet;
  }

  public void setMaxSensorsPerSubnet(int val) {
    m_maxSensorsPerSubnet = val;
  }

}
