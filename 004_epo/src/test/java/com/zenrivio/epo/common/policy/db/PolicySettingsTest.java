package com.zenrivio.epo.common.policy.db;

import com.zenrivio.epo.core.db.base.EpoDbTestCase;

import java.sql.SQLException;

/**
 * The settings of the seed policy Workstations (2): one settings record with two values.
 */
public class PolicySettingsTest extends EpoDbTestCase
{
    public PolicySettingsTest(String name)
    {
        super(name);
    }

    /**
     * A policy's settings records, all or by name, and their values.
     */
    public void testSettingsOfPolicy() throws Exception
    {
        PolicyObject policy = PolicyObject.getById(m_con, 2);
        PolicySettings[] settings = policy.getPolicySettings(m_con, null, null);
        assertEquals(1, settings.length);
        assertEquals("OnAccessGeneral", settings[0].getName());
        assertEquals(8, settings[0].getTheTimestamp().length);
        assertEquals(2, settings[0].getAllValues(m_con).length);
        assertEquals(1, policy.getPolicySettings(m_con, null, "OnAccessGeneral").length);
        assertEquals(0, policy.getPolicySettings(m_con, null, "Other").length);
        assertEquals(2, policy.getAllSettingValues(m_con).length);
    }

    /**
     * A new settings record of a policy: setting a value again replaces it, and adding the same
     * record again finds it.
     */
    public void testAddSettingsAndValues() throws Exception
    {
        PolicySettings settings = new PolicySettings();
        settings.setTypeID(1);
        settings.setName("Exclusions");
        settings.add(m_con, 1);
        settings.assignToPolicyObject(m_con, 2, 1);
        settings.addSettingValue(m_con, 1, "Exclusions", "Path", "C:\\temp");
        settings.addSettingValue(m_con, 1, "Exclusions", "Path", "D:\\temp");

        PolicySettingValues[] values = settings.getAllValues(m_con);
        assertEquals(1, values.length);
        assertEquals("D:\\temp", values[0].getSettingValue());
        assertEquals(3, PolicyObject.getById(m_con, 2).getAllSettingValues(m_con).length);

        PolicySettings same = new PolicySettings();
        same.setTypeID(1);
        same.setName("Exclusions");
        same.add(m_con, 1);
        assertEquals(settings.getPolicySettingsID(), same.getPolicySettingsID());

        settings.deleteAllSettingValues(m_con, 1);
        assertEquals(0, settings.getAllValues(m_con).length);
    }

    /**
     * Deleting all settings of a policy takes their values too.
     */
    public void testDeleteAllSettings() throws Exception
    {
        PolicyObject policy = PolicyObject.getById(m_con, 2);
        policy.deleteAllSettings(m_con, 1);

        assertEquals(0, policy.getPolicySettings(m_con, null, null).length);
        assertEquals(0, policy.getAllSettingValues(m_con).length);
        try
        {
            PolicySettings.getById(m_con, 2);
            fail("settings 2 are deleted");
        }
        catch (SQLException e)
        {
        }
    }
}
