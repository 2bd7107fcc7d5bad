package com.zenrivio.epo.common.policy.db;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.EpoDbTestCase;

/**
 * The seed policy type (1) of AVSCAN1000, its display names and policies, and the policies made
 * from it: the catalog's duplicate and create, the assignment page's new policy.
 */
public class PolicyTypeTest extends EpoDbTestCase
{
    public PolicyTypeTest(String name)
    {
        super(name);
    }

    /**
     * Display names come in the user's language, else in English, else as the text id itself.
     */
    public void testDisplayNames() throws Exception
    {
        PolicyType type = PolicyType.getById(m_con, 1);
        assertTrue(type.getSingleton());
        assertEquals("On-Access General Policies", type.getDisplayName(m_con, "AVSCAN1000", 1033));
        assertEquals("Anti-virus Scanner", type.getDisplayFeatureName(m_con, "AVSCAN1000", 1031));
        assertEquals("ENT6000_IPS_Rules_Desc", PolicyType.getDisplayKeyName(m_con, "ENTERCPT6000", "ENT6000_IPS_Rules_Desc", 1033));

        assertEquals(1, PolicyType.getTypeByTextID(m_con, "AVS_OnAccessGeneral", "AVS_OnAccess", "AVSCAN1000").getTypeID());
        assertNull(PolicyType.getTypeByTextID(m_con, "AVS_OnAccessGeneral", "AVS_OnAccess", "OTHER"));
    }

    /**
     * The type's policies, the default first: it is read-only, the other one editable.
     */
    public void testAvailablePolicies() throws Exception
    {
        PolicyObject[] policies = PolicyType.getById(m_con, 1).getAvailablePolicies(m_con);
        assertEquals(2, policies.length);
        assertEquals("Default", policies[0].getName());
        assertEquals("Workstations", policies[1].getName());
        assertEquals("All ePO Administrators", policies[1].getOwnerName());

        EpoUser admin = EpoUser.getById(m_con, 1);
        assertFalse(policies[0].isEditable(admin));
        assertTrue(policies[1].isEditable(admin));
        assertTrue(PolicyType.isAccessible(m_con, admin, 1));
    }

    /**
     * The catalog's duplicate: an editable copy with the settings of the source, owned by all
     * global administrators; a name the type already has is refused (copyPolicyObject gives null).
     */
    public void testCopyPolicyObject() throws Exception
    {
        PolicyType type = PolicyType.getById(m_con, 1);
        PolicyObject copy = type.copyPolicyObject(m_con, 2, "Laptops", 1, true);
        try
        {
            assertEquals("Laptops", copy.getName());
            assertEquals(1, copy.getTypeID());
            assertEquals(0, copy.getOwnerID());
            assertTrue(copy.isEditable(EpoUser.getById(m_con, 1)));
            assertEquals(2, copy.getAllSettingValues(m_con).length);
            assertEquals(0, copy.getPolicyAssignments(m_con).length);
            assertEquals(3, type.getAvailablePolicies(m_con).length);

            assertNull(type.copyPolicyObject(m_con, 1, "Laptops", 1, true));
        }
        finally
        {
            PolicyObject.deleteFromDatabase(m_con, 1, copy.getPolicyObjectID());
            m_con.commit();
        }
        assertEquals(2, type.getAvailablePolicies(m_con).length);
    }

    /**
     * The catalog's create and the page's new policy: a policy of the type with no settings.
     */
    public void testCreatePolicyObject() throws Exception
    {
        PolicyObject policy = PolicyType.getById(m_con, 1).createPolicyObject(m_con, "Servers", 1);
        try
        {
            assertEquals("Servers", PolicyObject.getById(m_con, policy.getPolicyObjectID()).getName());
            assertEquals(0, policy.getOwnerID());
            assertEquals(0, policy.getAllSettingValues(m_con).length);
        }
        finally
        {
            PolicyObject.deleteFromDatabase(m_con, 1, policy.getPolicyObjectID());
            m_con.commit();
        }
    }

    /**
     * A new type belongs to the product of its feature; its flags can change.
     */
    public void testAddAndUpdateType() throws Exception
    {
        PolicyType type = new PolicyType();
        type.setFeatureTextID("AVSCAN1000");
        type.setCategoryTextID("AVS_Exclusions");
        type.setTypeTextID("AVS_Exclusions");
        type.add(m_con, 1);
        assertEquals(2, EPOProduct.getById(m_con, "AVSCAN1000").getPolicyTypes(m_con).length);

        type.setSingleton(true);
        type.update(m_con, 1);
        assertTrue(PolicyType.getById(m_con, type.getTypeID()).getSingleton());
    }
}
