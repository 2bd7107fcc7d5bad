package com.zenrivio.epo.notifications.ruleEngine.rules.actions;

import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.db.TokenList;
import com.zenrivio.epo.notifications.db.destination.SnmpServer;
import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.rules.MessageAdaptorMap;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetBase;
import com.zenrivio.epo.notifications.util.Resource;
import com.zenrivio.epo.utility.SNMPTrapClient;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * This class is the class that performs the action of sending an SNMP
 * trap to an SNMP server.
 */
public class SNMPAction extends NotificationTargetBase
{
    /**
     * Logging object.
     */
    private static final Logger m_log = Logger.getLogger(SNMPAction.class);

    /** The type that this is */
    public static final String TYPE = "snmp";

    /** The property name for which SNMP server to send the trap to. */
    public static final String SERVER_TAG = "SNMPServer";

    /** The OID of the alerting object of McAfee Events... */
    public static final String ALERTING_BASE_OID =
        "1.3.6.1.4.1.3401.12.2.1.1";

    /** The OID of the not logged object of McAfee Events... */
    public static final String NOT_LOG_BASE_OID =
        ALERTING_BASE_OID + ".4.1.1";

    /** The OID of the trap object of McAfee Events... */
    public static final String TRAP_BASE_OID = NOT_LOG_BASE_OID;

    /** The trap number we send out */
    public static final int TRAP_NUMBER  = 1;

    /** The names to use for each of the settings */
    public static final String[] SETTING_NAMES = new String[]
    {
        SERVER_TAG,
        "UseNotificationRuleName",
        "UseSiteNodeName",
        "UseBranchNodePath",
        "UseConfiguredProductFamilies",
        "UseConfiguredEventCategories",
        "UseConfiguredThreatName",
        "UseFirstEventTime",
        "UseEventIDs",
        "UseEventDescriptions",
        "UseReceivedNumComputers",
        "UseReceivedNumEvents",
        "UseReceivedProductFamilies",
        "UseReceivedEventCategories",
        "UseReceivedThreatNames",
        "UseSourceComputers",
        "UseAffectedComputerIPs",
        "UseAffectedComputerNames",
        "UseAffectedObjects",
        "UseAdditionalInformation",
        "UseTimeNotificationSent"
    };

    /**
     * Index 0 of SETTING_NAMES is the server id; indices 1 through 20 are the boolean "Use" flags.
     * LAST_BOOL_SETTING must stay equal to SETTING_NAMES.length - 1, or invoke() will skip new
     * flags or index past the array.
     */
    private static final int FIRST_BOOL_SETTING = 1;
    private static final int LAST_BOOL_SETTING = 20;

    /**
     * The map of OIDs that is used to translate from a given setting to
     * the OID that it would correspond to.  This makes calculating the
     * OID very easy.
     */
    private static final HashMap m_oidMap= new HashMap();

    /**
     * Builds the token-to-OID map once per class load. invoke() looks up each flag name with its
     * "Use" prefix stripped, so every such name must be one of these tokens.
     */
    static
    {
        String[] tokens = TokenList.getTokenList(null);

        m_log.debug("Initializing the OID map...");
        for (int i=0; i < tokens.length; i++)
        {
            int col = TokenList.getColumnForToken(tokens[i]);
            if (col == -1)
            {
                // Tokens with no column all fall back to suffix 99, so more than one of them can
                // end up with the same OID.
                col = 99;
            }
            // Example: a token in column 5 maps to "1.3.6.1.4.1.3401.12.2.1.1.4.1.1.5". invoke()
            // later appends ".<log id>".
            String oid = NOT_LOG_BASE_OID + '.' + col;
            m_log.debug("Putting: " + tokens[i] + " as: " + oid);
            m_oidMap.put(tokens[i],oid);
        }
    }

    /**
     * The server that we will be sending the trap to
     */
    private SnmpServer m_server = null;

    /**
     * Construct one of these objects.
     */
    public SNMPAction()
    {
        // TYPE is passed to the base class and also returned by getType(), so both report "snmp".
        super(TYPE);
    }

    /**
     * Get the type of this object (<code>"snmp"</code>).
     *
     * @return the type.
     */
    public String getType()
    {
        return TYPE;
    }

    /**
     * Get the number of settings we have...
     *
     * @return <code>SETTING_NAMES.length</code>.
     */
    public int getNumSettings()
    {
        return SETTING_NAMES.length;
    }

    /**
     * Get the names of all the settings.
     *
     * @return the names of the settings.
     */
    public String[] getSettingNames()
    {
        return SETTING_NAMES;
    }

    /**
     * Get the name of the setting at index <code>i</code>.
     *
     * @param i the index of the setting to get the name of.
     * @return the name of that setting.
     */
    public String getSettingName(int i)
    {
        return SETTING_NAMES[i];
    }

    /**
     * Look up the SNMP server that the trap will be sent to.
     *
     * @param conn the connection to use to query the database if need be.
     * @throws SQLException
     */
    public void calculateProperties(Connection conn)
        throws SQLException
    {
        String id = getSNMPServer();
        m_log.debug("The SNMP server setting is: " + id);
        // Long.parseLong throws NumberFormatException for a null or non-numeric id. validate()
        // only checks for null, so the stored setting must also be numeric before this is called.
        m_server = SnmpServer.getById(conn,Long.parseLong(id));
    }

    /**
     * Validate our state is correct.
     */
    public void validate()
    {
        // Cleared on every call so an earlier error does not persist once the settings are
        // corrected.
        m_validateError = null;
        if (getSNMPServer() == null)
        {
            m_validateError = "snmpaction_missing_snmp_server";
        }
        // Unset flags read as true (see getBoolSetting), so a new action passes this check. It
        // fails only when all twenty flags are explicitly false.
        if ((getUseNotificationRuleName().booleanValue()) ||
                (getUseSiteNodeName().booleanValue()) ||
                (getUseBranchNodePath().booleanValue()) ||
                (getUseConfiguredProductFamilies().booleanValue()) ||
                (getUseConfiguredEventCategories().booleanValue()) ||
                (getUseConfiguredThreatName().booleanValue()) ||
                (getUseFirstEventTime().booleanValue()) ||
                (getUseEventIDs().booleanValue()) ||
                (getUseEventDescriptions().booleanValue()) ||
                (getUseReceivedNumComputers().booleanValue()) ||
                (getUseReceivedNumEvents().booleanValue()) ||
                (getUseReceivedProductFamilies().booleanValue()) ||
                (getUseReceivedEventCategories().booleanValue()) ||
                (getUseReceivedThreatNames().booleanValue()) ||
                (getUseSourceComputers().booleanValue()) ||
                (getUseAffectedComputerIPs().booleanValue()) ||
                (getUseAffectedComputerNames().booleanValue()) ||
                (getUseAffectedObjects().booleanValue()) ||
                (getUseAdditionalInformation().booleanValue()) ||
                (getUseTimeNotificationSent().booleanValue()))
        {
        }
        else
        {
            // This runs after the server check, so when both checks fail this message replaces the
            // missing-server one.
            m_validateError = "snmpaction_no_data_selected";
        }
    }


    /**
     * Send the SNMP trap...
     */
    public int invoke(MessageAdaptorInterface adaptor,
                      Hashtable values,
                      NotificationLog ld,
                      StringBuffer sb)
    {
        // TRAP_BASE_OID equals NOT_LOG_BASE_OID. Appending the log id gives each trap its own OID,
        // matching the per-binding suffix added below.
        String oid = TRAP_BASE_OID + "." + ld.getId();

        // Null unless calculateProperties() has run and found a server.
        String address = getServerAddress();
        MessageAdaptorMap adaptorMap = new MessageAdaptorMap(adaptor,values);

        // Three reported steps: connecting, building the PDU and sending. Each step is announced
        // with true and then confirmed with false. step is pre-incremented only when a new step
        // starts, so the catch block reports the step that was in progress.
        int step = 1;
        int total = 3;
        int result = 0;
        try
        {
            // These lookups are inside the try, so a failure here is reported as a failure of step
            // 1.
            String notAvailable = Resource.getString("propdisplay_not_available",
                                                     getLanguage());
            String notApplicable = Resource.getString("common_na",getLanguage());

            sendFormattedStep(getListenersForThread(),
                              step,
                              total,
                              0 /* success */,
                              "snmpaction_connecting",
                              new Object[] {address},
                              true);

            m_log.debug(Resource.formatString("snmpaction_connecting",
                              address) + " with OID: " + oid);

            SNMPTrapClient client = new SNMPTrapClient(address,oid,TRAP_NUMBER);
            sendSimpleStep(getListenersForThread(),step,total,0 /* success */,
                           "common_success",false);

            sendSimpleStep(getListenersForThread(),++step,total,0 /* success */,
                           "snmpaction_building_pdu",true);

            //
            // FIRST_BOOL_SETTING is the first boolean setting...
            //
            for (int i=FIRST_BOOL_SETTING; i <= LAST_BOOL_SETTING; i++)
            {
                m_log.debug("Getting the value for setting: "+SETTING_NAMES[i]);
                // For any name other than SERVER_TAG, getSetting() returns a Boolean from
                // getBoolSetting and never returns null, so this cast and booleanValue() hold for
                // indices 1 to 20.
                Boolean use = (Boolean)getSetting(SETTING_NAMES[i]);
                // Strips the "Use" prefix: "UseSiteNodeName" becomes "SiteNodeName" and the token
                // "{SiteNodeName}". The same stripped name is the key into m_oidMap.
                String dataName = SETTING_NAMES[i].substring(3);
                String token = "{" + dataName + "}";
                String value;
                if (use.booleanValue())
                {
                    value = StringUtil.substitute(token,adaptorMap,notAvailable);
                }
                else
                {
                    // Disabled fields still get a binding, holding the not-applicable text. Every
                    // trap therefore carries all twenty bindings in SETTING_NAMES order.
                    value = notApplicable;
                }
                String toutOid = (String)m_oidMap.get(dataName);
                // The OID of each binding ends with the log id, like the trap OID.
                toutOid += "." + ld.getId();
                m_log.debug("OID for value: " + dataName + "=" +
                            toutOid);
                m_log.debug("Adding a varBinding for OID: " + toutOid +
                            " value: " + value);
                client.addVarBinding(toutOid,value);
            }
            sendSimpleStep(getListenersForThread(),step,total,0 /* success */,
                           "common_success",false);

            m_log.debug("Sending the trap.");
            sendSimpleStep(getListenersForThread(),++step,total,0 /* success */,
                           "snmpaction_sending_trap",true);

            // Any failure from here or from earlier in the try, including runtime exceptions, ends
            // in the catch with result 1.
            client.send();

            sendSimpleStep(getListenersForThread(),step,total,0 /* success */,
                               "common_success",false);
        }
        catch (Exception ex)
        {
            // The log line uses the resource without a language argument. The text appended to sb
            // below uses the rule's language.
            m_log.error(Resource.getString("snmpaction_failed"), ex);
            sendFormattedStep(getListenersForThread(),step,total,1 /* failed */,
                              "common_failed",
                              new Object[] {ex.getMessage()},
                              false);
            // sb is appended to and never cleared here, so a caller's buffer accumulates failure
            // text across calls.
            sb.append(Resource.getString("snmpaction_failed",
                                         getLanguage()));
            sb.append(":").append(ex.getMessage());
            result = 1;
        }
        // 0 means the trap was sent; 1 means some step failed.
        return result;
    }

    /**
     * Only SERVER_TAG returns the raw stored value. Every other name, including names not in
     * SETTING_NAMES, is read as a Boolean.
     */
    public Object getSetting(String name)
    {
        Object result;
        if (name.equals(SERVER_TAG))
        {
            result = super.getSetting(name);
        }
        else
        {
            result = getBoolSetting(name);
        }
        return result;
    }

    private Boolean getBoolSetting(String name)
    {
        // Settings are stored as strings; the setters below store enabled.toString().
        String value = (String)super.getSetting(name);
        Boolean result;
        if (value == null)
        {
            // A flag that was never set counts as enabled.
            result = new Boolean(true);
        }
        else
        {
            // new Boolean(String) is true only for "true", ignoring case. Any other stored text
            // reads as false.
            result = new Boolean(value);
        }
        return result;
    }

    /**
     * Get the ID of the SNMP server that is used for sending to.
     *
     * @return the id of the server to use.
     */
    public String getSNMPServer()
    {
        // The id is kept as a string. calculateProperties() parses it to a long.
        return (String)getSetting(SERVER_TAG);
    }

    /**
     * Set the ID of the SNMP server that is used for sending to.
     *
     * @param server the id of the server to use.
     */
    public void setSNMPServer(String server)
    {
        setSetting(SERVER_TAG,server);
    }


    /**
     * Get the name of the SNMP server that we will be sending the
     * trap to.
     *
     * @return the name of the server.
     */
    public String getServerName()
    {
        // Null until calculateProperties() has loaded a server, or when no server matched the id.
        String result = null;
        if (m_server != null)
        {
            result = m_server.getName();
        }
        return result;
    }

    /**
     * Get the address of the SNMP server that we will be sending the
     * trap to.
     *
     * @return the address of the server.
     */
    public String getServerAddress()
    {
        String result = null;
        if (m_server != null)
        {
            result = m_server.getAddress();
        }
        return result;
    }

    /**
     * Get whether we should use the notification rule name...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseNotificationRuleName()
    {
        // Each getter and setter is tied to a fixed index. Reordering SETTING_NAMES changes which
        // flag they read and write, and which flag maps to which binding in invoke().
        return getBoolSetting(SETTING_NAMES[1]);
    }

    /**
     * Set whether we should use the notification rule name...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseNotificationRuleName(Boolean enabled)
    {
        // A null argument throws NullPointerException. The "true"/"false" text stored here is what
        // getBoolSetting parses back.
        setSetting(SETTING_NAMES[1],enabled.toString());
    }

    /**
     * Get whether we should use the site node name...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseSiteNodeName()
    {
        return getBoolSetting(SETTING_NAMES[2]);
    }

    /**
     * Set whether we should use the site node name...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseSiteNodeName(Boolean enabled)
    {
        setSetting(SETTING_NAMES[2],enabled.toString());
    }

    /**
     * Get whether we should use the branch path...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseBranchNodePath()
    {
        return getBoolSetting(SETTING_NAMES[3]);
    }

    /**
     * Set whether we should use the branch path...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseBranchNodePath(Boolean enabled)
    {
        setSetting(SETTING_NAMES[3],enabled.toString());
    }

    /**
     * Get whether we should use the configured product families...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseConfiguredProductFamilies()
    {
        return getBoolSetting(SETTING_NAMES[4]);
    }

    /**
     * Set whether we should use the configured product families...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseConfiguredProductFamilies(Boolean enabled)
    {
        setSetting(SETTING_NAMES[4],enabled.toString());
    }

    /**
     * Get whether we should use the configured event categories...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseConfiguredEventCategories()
    {
        return getBoolSetting(SETTING_NAMES[5]);
    }

    /**
     * Set whether we should use the configured event categories...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseConfiguredEventCategories(Boolean enabled)
    {
        setSetting(SETTING_NAMES[5],enabled.toString());
    }

    /**
     * Get whether we should use the configured threat name...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseConfiguredThreatName()
    {
        return getBoolSetting(SETTING_NAMES[6]);
    }

    /**
     * Set whether we should use the configured threat name...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseConfiguredThreatName(Boolean enabled)
    {
        setSetting(SETTING_NAMES[6],enabled.toString());
    }

    /**
     * Get whether we should use the first event time...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseFirstEventTime()
    {
        return getBoolSetting(SETTING_NAMES[7]);
    }

    /**
     * Set whether we should use the first event time...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseFirstEventTime(Boolean enabled)
    {
        setSetting(SETTING_NAMES[7],enabled.toString());
    }

    /**
     * Get whether we should use event ids...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseEventIDs()
    {
        return getBoolSetting(SETTING_NAMES[8]);
    }

    /**
     * Set whether we should use event ids...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseEventIDs(Boolean enabled)
    {
        setSetting(SETTING_NAMES[8],enabled.toString());
    }

    /**
     * Get whether we should use event descriptions...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseEventDescriptions()
    {
        return getBoolSetting(SETTING_NAMES[9]);
    }

    /**
     * Set whether we should use event descriptions...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseEventDescriptions(Boolean enabled)
    {
        setSetting(SETTING_NAMES[9],enabled.toString());
    }

    /**
     * Get whether we should use received number computers...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseReceivedNumComputers()
    {
        return getBoolSetting(SETTING_NAMES[10]);
    }

    /**
     * Set whether we should use received number computers...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseReceivedNumComputers(Boolean enabled)
    {
        setSetting(SETTING_NAMES[10],enabled.toString());
    }

    /**
     * Get whether we should use received number events...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseReceivedNumEvents()
    {
        return getBoolSetting(SETTING_NAMES[11]);
    }

    /**
     * Set whether we should use received number events...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseReceivedNumEvents(Boolean enabled)
    {
        setSetting(SETTING_NAMES[11],enabled.toString());
    }

    /**
     * Get whether we should use received product families...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseReceivedProductFamilies()
    {
        return getBoolSetting(SETTING_NAMES[12]);
    }

    /**
     * Set whether we should use received product families...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseReceivedProductFamilies(Boolean enabled)
    {
        setSetting(SETTING_NAMES[12],enabled.toString());
    }

    /**
     * Get whether we should use received event categories...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseReceivedEventCategories()
    {
        return getBoolSetting(SETTING_NAMES[13]);
    }

    /**
     * Set whether we should use received event categories...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseReceivedEventCategories(Boolean enabled)
    {
        setSetting(SETTING_NAMES[13],enabled.toString());
    }

    /**
     * Get whether we should use received threat names...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseReceivedThreatNames()
    {
        return getBoolSetting(SETTING_NAMES[14]);
    }

    /**
     * Set whether we should use received threat names...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseReceivedThreatNames(Boolean enabled)
    {
        setSetting(SETTING_NAMES[14],enabled.toString());
    }

    /**
     * Get whether we should use source computers...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseSourceComputers()
    {
        return getBoolSetting(SETTING_NAMES[15]);
    }

    /**
     * Set whether we should use source computers...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseSourceComputers(Boolean enabled)
    {
        setSetting(SETTING_NAMES[15],enabled.toString());
    }

    /**
     * Get whether we should use affected computer IP's...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseAffectedComputerIPs()
    {
        return getBoolSetting(SETTING_NAMES[16]);
    }

    /**
     * Set whether we should use affected computer IP's...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseAffectedComputerIPs(Boolean enabled)
    {
        setSetting(SETTING_NAMES[16],enabled.toString());
    }

    /**
     * Get whether we should use affected computer names...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseAffectedComputerNames()
    {
        return getBoolSetting(SETTING_NAMES[17]);
    }

    /**
     * Set whether we should use affected computer names...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseAffectedComputerNames(Boolean enabled)
    {
        setSetting(SETTING_NAMES[17],enabled.toString());
    }

    /**
     * Get whether we should use affected objects...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseAffectedObjects()
    {
        return getBoolSetting(SETTING_NAMES[18]);
    }

    /**
     * Set whether we should use affected objects...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseAffectedObjects(Boolean enabled)
    {
        setSetting(SETTING_NAMES[18],enabled.toString());
    }

    /**
     * Get whether we should use additional information...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseAdditionalInformation()
    {
        return getBoolSetting(SETTING_NAMES[19]);
    }

    /**
     * Set whether we should use additional information...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseAdditionalInformation(Boolean enabled)
    {
        setSetting(SETTING_NAMES[19],enabled.toString());
    }

    /**
     * Get whether we should use time the notification was sent...
     *
     * @return <code>Boolean</code> of whether this rule is enabled.
     */
    public Boolean getUseTimeNotificationSent()
    {
        return getBoolSetting(SETTING_NAMES[20]);
    }

    /**
     * Set whether we should use time the notification was sent...
     *
     * @param enabled whether this rule is enabled.
     */
    public void setUseTimeNotificationSent(Boolean enabled)
    {
        setSetting(SETTING_NAMES[20],enabled.toString());
    }

    /**
     * Get the localized name of the type of target we are.
     */
    public String getTypeForDisplay(String language)
    {
        return Resource.getString("snmpaction_type",language);
    }

    /**
     * Get the non-localized message to log upon invoking this object.
     */
    public String getUnLocalizedDetail()
    {
        return "snmpaction_detail";
    }

    /**
     * Get the recipients of this action
     *
     * @return the string representation of the recipients of this target.
     */
    public String getRecipients()
    {
        // Same value as getServerName(), so it is null before calculateProperties() has found a
        // server.
        return getServerName();
    }
}
