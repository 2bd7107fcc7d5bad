package com.zenrivio.epo.common.policy.db;

import com.zenrivio.epo.core.db.EpoBranchNode;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.EpoDbTestCase;

import java.sql.SQLException;

/**
 * The seed policies Default (1, at the global root) and Workstations (2, at the Directory): the
 * catalog's rename and delete, and the policies a node enforces.
 */
public class PolicyObjectTest extends EpoDbTestCase
{
    public PolicyObjectTest(String name)
    {
        super(name);
    }

    /**
     * The catalog's rename; a policy needs a name of its own within its type.
     */
    public void testRename() throws Exception
    {
        PolicyObject policy = PolicyObject.getById(m_con, 2);
        policy.setName("Laptops");
        policy.update(m_con, 1);
        assertEquals("Laptops", PolicyObject.getById(m_con, 2).getName());

        policy.setName("Default");
        try
        {
            policy.update(m_con, 1);
            fail("Default is taken");
        }
        catch (SQLException e)
        {
        }
        PolicyObject unnamed = new PolicyObject();
        unnamed.setName(" ");
        unnamed.setTypeID(1);
        try
        {
            unnamed.add(m_con, 1);
            fail("no name");
        }
        catch (SQLException e)
        {
        }
    }

    /**
     * The catalog's delete: the policy and its settings go, and the Directory inherits the global
     * default again.
     */
    public void testDelete() throws Exception
    {
        PolicyObject.deleteFromDatabase(m_con, 1, 2);

        try
        {
            PolicyObject.getById(m_con, 2);
            fail("policy 2 is deleted");
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
        }
        PolicySlot[] slots = EPODirNode.getById(m_con, 2, 4).getEffectivePolicySlots(m_con, "AVSCAN1000");
        EPODirNodeTest.assertSlot(slots[0], 1, 7, 1);
        assertEquals(0, DatabaseUtil.executeIntQuery(m_con, "select count(*) from EPOPolicySettings where PolicySettingsID = 2"));
    }

    /**
     * Deleting the policy of the node that created the slot leaves the slot there, with no policy.
     */
    public void testDeleteAtCreatorNode() throws Exception
    {
        PolicyObject.deleteFromDatabase(m_con, 1, 1);

        EPODirNodeTest.assertSlot(PolicySlot.getById(m_con, 1, 7, 1), 1, 7, 0);
        EPODirNodeTest.assertSlot(EPODirNode.getById(m_con, 3, 5).getEffectivePolicySlots(m_con, "AVSCAN1000")[0], 2, 4, 2);
    }

    /**
     * Where a policy is assigned (the catalog's count), and the policies a node enforces by
     * category and type.
     */
    public void testAssignmentsAndNodePolicies() throws Exception
    {
        PolicySlot[] assigned = PolicyObject.getById(m_con, 2).getPolicyAssignments(m_con);
        assertEquals(1, assigned.length);
        EPODirNodeTest.assertSlot(assigned[0], 2, 4, 2);

        EpoBranchNode lostAndFound = EpoBranchNode.getById(m_con, 3);
        PolicyObject[] enforced = PolicyObject.getNodePolicyByCategory(m_con, "AVSCAN1000", "AVS_OnAccess", lostAndFound);
        assertEquals(1, enforced.length);
        assertEquals("Workstations", enforced[0].getName());
        assertEquals(1, PolicyObject.getNodePolicyByType(m_con, "AVSCAN1000", "AVSCAN1000", null, lostAndFound).length);
        assertEquals(0, PolicyObject.getNodePolicyByType(m_con, "AVSCAN1000", "AVSCAN1000", "Other", lostAndFound).length);
    }

    /**
     * Assigning by product finds the slot of the policy's type.
     */
    public void testAssignByProduct() throws Exception
    {
        EpoBranchNode lostAndFound = EpoBranchNode.getById(m_con, 3);
        PolicyObject.getById(m_con, 1).assignPolicyToNodeByProduct(m_con, 1, lostAndFound, "AVSCAN1000", false, false);
        try
        {
            EPODirNodeTest.assertSlot(PolicySlot.getById(m_con, 3, 5, 1), 3, 5, 1);
        }
        finally
        {
            new PolicySlot().removePolicyAssignment(m_con, 1, 3, 5, 1, 1);
            m_con.commit();
        }
    }
}
