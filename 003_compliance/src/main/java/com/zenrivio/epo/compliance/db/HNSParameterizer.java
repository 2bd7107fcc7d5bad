package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.compliance.db.Parameterizer.ParamPropertyException;
import com.zenrivio.epo.compliance.db.Parameterizer.ParamPropertyTypes;
import com.zenrivio.epo.compliance.db.Parameterizer.Parameterizer;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Parameterizer over a Host, a Network and a Sensor (HNS): the properties that response
 * conditions test and that action texts substitute (e-mail subjects and bodies, tool command
 * lines). Each parameter property belongs to one of the three objects and is read through that
 * object's getter; a missing object gives null values. Events and action contexts extend this
 * class, so they carry the machine, subnet and sensor they are about.
 */
public class HNSParameterizer implements Parameterizer
{
    // The object a parameter property is read from
    private static final int HOST    = 0;
    private static final int NETWORK = 1;
    private static final int SENSOR  = 2;

    /**
     * Table names given to isTableProperty: the pagination state names of the machine and subnet
     * lists.
     */
    public static final String TABLE_HOST   = "Host";
    public static final String TABLE_SUBNET = "Subnet";

    /**
     * Property name, object, getter on that object, type, used in conditions. The list order is
     * the property index. Every property is offered for substitution.
     */
    private static final Object[][] PROPERTIES = {
        { "MAC",              new Integer(HOST),    "getMAC",            new Integer(ParamPropertyTypes.MAC),       Boolean.TRUE  },
        { "IpAddress",        new Integer(HOST),    "getIpAddress",      new Integer(ParamPropertyTypes.IP),        Boolean.TRUE  },
        { "NetbiosName",      new Integer(HOST),    "getNetbiosName",    new Integer(ParamPropertyTypes.STRING),    Boolean.TRUE  },
        { "DnsName",          new Integer(HOST),    "getDnsName",        new Integer(ParamPropertyTypes.STRING),    Boolean.TRUE  },
        { "FriendlyName",     new Integer(HOST),    "getFriendlyName",   new Integer(ParamPropertyTypes.STRING),    Boolean.TRUE  },
        { "Domain",           new Integer(HOST),    "getDomain",         new Integer(ParamPropertyTypes.STRING),    Boolean.TRUE  },
        { "Users",            new Integer(HOST),    "getUsers",          new Integer(ParamPropertyTypes.STRING),    Boolean.TRUE  },
        { "OSPlatform",       new Integer(HOST),    "getOSPlatform",     new Integer(ParamPropertyTypes.STRING),    Boolean.TRUE  },
        { "OSFamily",         new Integer(HOST),    "getOSFamily",       new Integer(ParamPropertyTypes.STRING),    Boolean.TRUE  },
        { "OSVersion",        new Integer(HOST),    "getOSVersion",      new Integer(ParamPropertyTypes.STRING),    Boolean.TRUE  },
        { "NetbiosComment",   new Integer(HOST),    "getNetbiosComment", new Integer(ParamPropertyTypes.STRING),    Boolean.TRUE  },
        { "Comments",         new Integer(HOST),    "getComments",       new Integer(ParamPropertyTypes.STRING),    Boolean.TRUE  },
        { "OrgName",          new Integer(HOST),    "getOrgName",        new Integer(ParamPropertyTypes.STRING),    Boolean.TRUE  },
        { "Sid",              new Integer(HOST),    "getSid",            new Integer(ParamPropertyTypes.STRING),    Boolean.FALSE },
        { "FirstDetectTime",  new Integer(HOST),    "getFirstDetectTime", new Integer(ParamPropertyTypes.TIMESTAMP), Boolean.TRUE  },
        { "LastDetectTime",   new Integer(HOST),    "getLastDetectTime", new Integer(ParamPropertyTypes.TIMESTAMP), Boolean.TRUE  },
        { "FirstRogueTime",   new Integer(HOST),    "getFirstRogueTime", new Integer(ParamPropertyTypes.TIMESTAMP), Boolean.TRUE  },
        { "LastAgentCom",     new Integer(HOST),    "getLastAgentCom",   new Integer(ParamPropertyTypes.TIMESTAMP), Boolean.TRUE  },
        { "RogueType",        new Integer(HOST),    "getRogueType",      new Integer(ParamPropertyTypes.ENUM),      Boolean.TRUE  },
        { "HostStatus",       new Integer(HOST),    "getHostStatus",     new Integer(ParamPropertyTypes.ENUM),      Boolean.TRUE  },
        { "Exception",        new Integer(HOST),    "getException",      new Integer(ParamPropertyTypes.ENUM),      Boolean.TRUE  },
        { "MarkedForAction",  new Integer(HOST),    "getMarkedForAction", new Integer(ParamPropertyTypes.ENUM),     Boolean.TRUE  },
        { "NetworkName",      new Integer(NETWORK), "getNetworkName",    new Integer(ParamPropertyTypes.STRING),    Boolean.TRUE  },
        { "NetworkAddress",   new Integer(NETWORK), "getNetworkAddress", new Integer(ParamPropertyTypes.IP),        Boolean.TRUE  },
        { "SubnetMask",       new Integer(NETWORK), "getSubnetMask",     new Integer(ParamPropertyTypes.STRING),    Boolean.TRUE  },
        { "Covered",          new Integer(NETWORK), "getCovered",        new Integer(ParamPropertyTypes.ENUM),      Boolean.TRUE  },
        { "SensorName",       new Integer(SENSOR),  "getSensorName",     new Integer(ParamPropertyTypes.STRING),    Boolean.TRUE  },
        { "SensorIpAddress",  new Integer(SENSOR),  "getIpAddress",      new Integer(ParamPropertyTypes.IP),        Boolean.TRUE  },
        { "SensorMAC",        new Integer(SENSOR),  "getMAC",            new Integer(ParamPropertyTypes.MAC),       Boolean.TRUE  },
    };

    private static final int COL_NAME   = 0;
    private static final int COL_OWNER  = 1;
    private static final int COL_GETTER = 2;
    private static final int COL_TYPE   = 3;
    private static final int COL_COND   = 4;

    private Host    m_host    = null;
    private Network m_network = null;
    private Sensor  m_sensor  = null;

    /**
     * Constructor method; no host, network or sensor.
     */
    public HNSParameterizer()
    {
    }

    /**
     * Constructor method
     * @param host      the machine, may be null
     * @param network   the subnet, may be null
     * @param sensor    the sensor, may be null
     */
    public HNSParameterizer(Host host, Network network, Sensor sensor)
    {
        m_host = host;
        m_network = network;
        m_sensor = sensor;
    }

    /**
     * Replaces the host, network and sensor with the rows of the given ids. An id of -1 leaves
     * the matching object null.
     *
     * @param conn      a connection to the compliance database
     * @param hostId    id of the Hosts row, or -1
     * @param networkId id of the Networks row, or -1
     * @param sensorId  id of the Sensors row, or -1
     * @throws SQLException
     */
    public void loadParamMap(Connection conn, Integer hostId, Integer networkId, Integer sensorId)
        throws SQLException
    {
        m_host = (hostId.intValue() != -1) ? Host.getByID(conn, hostId.intValue(), true) : null;
        m_network = (networkId.intValue() != -1) ? Network.getByID(conn, networkId.intValue()) : null;
        m_sensor = (sensorId.intValue() != -1) ? Sensor.getByID(conn, sensorId) : null;
    }

    public Host getHost()
    {
        return m_host;
    }

    public void setHost(Host host)
    {
        m_host = host;
    }

    public Network getNetwork()
    {
        return m_network;
    }

    public void setNetwork(Network network)
    {
        m_network = network;
    }

    public Sensor getSensor()
    {
        return m_sensor;
    }

    public void setSensor(Sensor sensor)
    {
        m_sensor = sensor;
    }

    /**
     * Sets the host, network and sensor together.
     */
    public void setHNS(Host host, Network network, Sensor sensor)
    {
        m_host = host;
        m_network = network;
        m_sensor = sensor;
    }

    /**
     * Check to see if the parameter belongs to a particular view.
     *
     * @param i         the parameter property index
     * @param table     TABLE_HOST for the machine properties, TABLE_SUBNET for the subnet
     *                  properties; any other name has no properties
     * @return true if the property belongs to the view
     * @throws ParamPropertyException if the index is out of range
     */
    public boolean isTableProperty(int i, String table) throws ParamPropertyException
    {
        validateIndex(i);

        int owner = ((Integer)PROPERTIES[i][COL_OWNER]).intValue();
        if (TABLE_HOST.equals(table))
        {
            return owner == HOST;
        }
        if (TABLE_SUBNET.equals(table))
        {
            return owner == NETWORK;
        }
        return false;
    }

    public int getNumParamProperties()
    {
        return PROPERTIES.length;
    }

    /**
     * Returns the value of a property: a String for text, IP and MAC properties, a Timestamp
     * for times, and an Integer (the enum value) for enumerations. A property whose object is
     * missing gives null.
     */
    public Object getParamProperty(int idx) throws ParamPropertyException
    {
        validateIndex(idx);

        Object owner;
        switch (((Integer)PROPERTIES[idx][COL_OWNER]).intValue())
        {
            case HOST:
                owner = m_host;
                break;
            case NETWORK:
                owner = m_network;
                break;
            default:
                owner = m_sensor;
                break;
        }
        if (owner == null)
        {
            return null;
        }

        if (owner == m_host && "HostStatus".equals(PROPERTIES[idx][COL_NAME]))
        {
            return new Integer(getHostStatus());
        }

        Object value = invokeGetter(owner, (String)PROPERTIES[idx][COL_GETTER]);
        // Enumerations are compared as numbers, so yes/no values become 1 and 0.
        if (value instanceof Boolean)
        {
            value = new Integer(((Boolean)value).booleanValue() ? 1 : 0);
        }
        return value;
    }

    /**
     * Returns the value of a property given by name. Besides the parameter properties, any
     * property this object has a getter for can be read, e.g. EPOLeafNodeId on an
     * EPOActionContext.
     *
     * @param name the property name
     * @throws ParamPropertyException if there is no such property
     */
    public Object getParamProperty(String name) throws ParamPropertyException
    {
        int idx = findIndex(name);
        if (idx != -1)
        {
            return getParamProperty(idx);
        }
        return invokeGetter(this, "get" + name);
    }

    public int getParamPropertyIndex(String memberDisplayName) throws ParamPropertyException
    {
        int idx = findIndex(memberDisplayName);
        if (idx == -1)
        {
            throw new ParamPropertyException("Invalid property name: " + memberDisplayName);
        }
        return idx;
    }

    public String getParamPropertyName(int idx) throws ParamPropertyException
    {
        validateIndex(idx);

        return (String)PROPERTIES[idx][COL_NAME];
    }

    /**
     * The display name is the resource "hnsparameterizer_" followed by the property name, for
     * example "hnsparameterizer_NetbiosName".
     */
    public String getParamPropertyDisplayName(int idx, String currentLocale)
        throws ParamPropertyException
    {
        validateIndex(idx);

        return Resource.getString("hnsparameterizer_" + PROPERTIES[idx][COL_NAME], currentLocale);
    }

    public int getParamPropertyType(int idx) throws ParamPropertyException
    {
        validateIndex(idx);

        return ((Integer)PROPERTIES[idx][COL_TYPE]).intValue();
    }

    public boolean useInConditions(int idx) throws ParamPropertyException
    {
        validateIndex(idx);

        return ((Boolean)PROPERTIES[idx][COL_COND]).booleanValue();
    }

    public boolean useInSubstitutions(int idx) throws ParamPropertyException
    {
        validateIndex(idx);

        return true;
    }

    /**
     * Returns the localized names of an enumeration's values; the index of a name is its value.
     *
     * @throws ParamPropertyException if the property is not an enumeration
     */
    public String[] getPossibleEnumValues(int idx, String currentLocale)
        throws ParamPropertyException
    {
        validateIndex(idx);

        String name = (String)PROPERTIES[idx][COL_NAME];
        if (name.equals("RogueType"))
        {
            return RogueTypes.getDisplayNames(currentLocale);
        }
        if (name.equals("HostStatus"))
        {
            return HostStatus.getDisplayNames(currentLocale);
        }
        if (getParamPropertyType(idx) == ParamPropertyTypes.ENUM)
        {
            return BooleanEnumTypes.getDisplayNames(currentLocale);
        }
        throw new ParamPropertyException("getPossibleEnumValues called for non-enum value: " + idx);
    }

    /**
     * Returns the substitution values: {Name} becomes the text of property Name. Times are
     * formatted, enumerations give their localized names, and a missing value or an unknown
     * name gives null, which leaves the placeholder as it is.
     */
    public StringUtil.Map getMap()
    {
        return new StringUtil.Map()
        {
            public String get(String key)
            {
                try
                {
                    int idx = findIndex(key);
                    Object value = (idx != -1) ? getParamProperty(idx) : getParamProperty(key);
                    if (value == null)
                    {
                        return null;
                    }
                    if (value instanceof Timestamp)
                    {
                        return StringUtil.formatDateTime((Timestamp)value);
                    }
                    if (idx != -1 && getParamPropertyType(idx) == ParamPropertyTypes.ENUM)
                    {
                        String[] names = getPossibleEnumValues(idx, null);
                        int v = ((Integer)value).intValue();
                        return (v >= 0 && v < names.length) ? names[v] : value.toString();
                    }
                    return value.toString();
                }
                catch (ParamPropertyException e)
                {
                    return null;
                }
            }
        };
    }

    /**
     * The host's status (see HostStatus), worked out from the configured machine window when it
     * has not been calculated yet.
     */
    private int getHostStatus()
    {
        if (m_host.getStatus() == -1)
        {
            long window = (Server.getConfiguration() != null)
                ? Server.getConfiguration().getMachineWindow() : Long.MAX_VALUE / 2;
            m_host.calculateProperties(System.currentTimeMillis(), window);
        }
        return m_host.getStatus();
    }

    private static int findIndex(String name)
    {
        for (int i = 0; i < PROPERTIES.length; i++)
        {
            if (PROPERTIES[i][COL_NAME].equals(name))
            {
                return i;
            }
        }
        return -1;
    }

    private static Object invokeGetter(Object target, String getter) throws ParamPropertyException
    {
        try
        {
            Method m = target.getClass().getMethod(getter, new Class[0]);
            return m.invoke(target, new Object[0]);
        }
        catch (NoSuchMethodException e)
        {
            throw new ParamPropertyException("Invalid property: " + getter, e);
        }
        catch (IllegalAccessException e)
        {
            throw new ParamPropertyException("Error accessing property: " + getter, e);
        }
        catch (InvocationTargetException e)
        {
            throw new ParamPropertyException("Error accessing property: " + getter, e.getTargetException());
        }
    }

    private static void validateIndex(int i) throws ParamPropertyException
    {
        if (i < 0 || i >= PROPERTIES.length)
        {
            throw new ParamPropertyException("Invalid property index (" + i + ")");
        }
    }
}
