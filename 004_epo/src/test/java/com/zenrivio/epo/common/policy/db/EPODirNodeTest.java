package com.zenrivio.epo.common.policy.db;

import com.zenrivio.epo.core.db.base.EpoDbTestCase;

import java.sql.SQLException;

/**
 * The policies of the tree's nodes as the assignment page (PolicyAssignment.jsp) lists and changes
 * them, on the seed rows of epo.sql: the product AVSCAN1000 with one policy type (1) of one slot
 * (1), its Default policy (1) enforced at the global root (1, type 7) and Workstations (2) at the
 * Directory (2, type 4), which Lost&amp;Found (3, type 5) inherits.
 */
public class EPODirNodeTest extends EpoDbTestCase
{
    public EPODirNodeTest(String name)
    {
        super(name);
    }

    /**
     * Asserts where a slot's policy is assigned and which policy it is.
     */
    static void assertSlot(PolicySlot slot, int nodeID, int nodeType, int policyObjectID)
    {
        assertEquals(nodeID, slot.getNodeID());
        assertEquals(nodeType, slot.getNodeType());
        assertEquals(policyObjectID, slot.getPolicyObjectID());
    }

    private PolicySlot effectiveSlot(int nodeID, int nodeType) throws SQLException
    {
        PolicySlot[] slots = EPODirNode.getById(m_con, nodeID, nodeType).getEffectivePolicySlots(m_con, "AVSCAN1000");
        assertEquals(1, slots.length);
        return slots[0];
    }

    /**
     * The page's rows: the Directory lists the product and enforces its own policy, Lost&amp;Found
     * inherits it, and the Directory's comes after the global default.
     */
    public void testAssignmentListed() throws Exception
    {
        EPODirNode directory = EPODirNode.getById(m_con, 2, 4);
        assertEquals("Directory", directory.getName());
        assertEquals("Directory", directory.getNodePath());
        assertTrue(EPOProductTest.contains(directory.getManagedProducts(m_con, true), "AVSCAN1000"));

        PolicySlot slot = effectiveSlot(2, 4);
        assertSlot(slot, 2, 4, 2);
        assertEquals(1, slot.getPolicyTypeID());
        assertEquals(1, slot.getSlotID());
        assertFalse(slot.getForceInheritance());

        EPODirNode lostAndFound = EPODirNode.getById(m_con, 3, 5);
        assertEquals("Directory\\Lost&Found", lostAndFound.getNodePath());
        assertSlot(effectiveSlot(3, 5), 2, 4, 2);
        assertSlot(lostAndFound.getPrevPolicySlot(m_con, 1), 2, 4, 2);
        assertSlot(directory.getPrevPolicySlot(m_con, 1), 1, 7, 1);
        assertEquals("Global Default", EPODirNode.getById(m_con, 1, 7).getName());
    }

    /**
     * An unknown node gets the error of EPODirNode.getById: no row.
     */
    public void testUnknownNode() throws Exception
    {
        try
        {
            EPODirNode.getById(m_con, 999, 4);
            fail("no node 999");
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            assertEquals("Array index out of range: 0", e.getMessage());
        }
    }

    /**
     * Edit and Apply: the Directory enforces the Default policy instead, and the node below follows.
     */
    public void testAssignAnotherPolicy() throws Exception
    {
        PolicySlot.updatePolicyAssignment(m_con, 1, 2, 4, 1, 1, false);

        assertSlot(effectiveSlot(2, 4), 2, 4, 1);
        assertSlot(effectiveSlot(3, 5), 2, 4, 1);
        assertEquals(2, PolicyObject.getById(m_con, 1).getPolicyAssignments(m_con).length);
        assertEquals(0, PolicyObject.getById(m_con, 2).getPolicyAssignments(m_con).length);
    }

    /**
     * Lost&amp;Found breaks inheritance with a policy of its own, which the Directory counts; the
     * Directory's reset gives it up again.
     */
    public void testBreakAndRestoreInheritance() throws Exception
    {
        EPODirNode directory = EPODirNode.getById(m_con, 2, 4);
        assertEquals(0, directory.getBrokenInheritancePolicySlots(m_con, 1).length);

        PolicySlot.updatePolicyAssignment(m_con, 1, 3, 5, 1, 1, false);
        assertSlot(effectiveSlot(3, 5), 3, 5, 1);
        assertSlot(PolicySlot.getById(m_con, 3, 5, 1), 3, 5, 1);
        PolicySlot[] broken = directory.getBrokenInheritancePolicySlots(m_con, 1);
        assertEquals(1, broken.length);
        assertSlot(broken[0], 3, 5, 1);

        broken[0].removePolicyAssignment(m_con, 1, broken[0].getNodeID(), broken[0].getNodeType(),
                                         broken[0].getPolicyObjectID(), broken[0].getSlotID());
        assertSlot(effectiveSlot(3, 5), 2, 4, 2);
        assertEquals(0, directory.getBrokenInheritancePolicySlots(m_con, 1).length);
    }

    /**
     * A locked assignment (Lock, ForceInheritance) wins over those of the nodes below.
     */
    public void testLockedAssignmentIsInherited() throws Exception
    {
        PolicySlot.updatePolicyAssignment(m_con, 1, 3, 5, 1, 1, false);
        PolicySlot.updatePolicyAssignment(m_con, 1, 2, 4, 2, 1, true);

        PolicySlot slot = effectiveSlot(3, 5);
        assertSlot(slot, 2, 4, 2);
        assertTrue(slot.getForceInheritance());
    }

    /**
     * A slot may hold only a policy of its type, at a node that exists.
     */
    public void testAssignmentRules() throws Exception
    {
        PolicyType other = new PolicyType();
        other.setFeatureTextID("AVSCAN1000");
        other.setCategoryTextID("AVS_Exclusions");
        other.setTypeTextID("AVS_Exclusions");
        other.add(m_con, 1);
        PolicyObject policy = new PolicyObject();
        policy.setName("Exclusions");
        policy.setTypeID(other.getTypeID());
        policy.add(m_con, 1);
        try
        {
            PolicySlot.updatePolicyAssignment(m_con, 1, 2, 4, policy.getPolicyObjectID(), 1, false);
            fail("a policy of another type");
        }
        catch (SQLException e)
        {
        }
        try
        {
            PolicySlot.updatePolicyAssignment(m_con, 1, 999, 4, 2, 1, false);
            fail("no node 999");
        }
        catch (SQLException e)
        {
        }
        assertSlot(effectiveSlot(2, 4), 2, 4, 2);
    }

    /**
     * A type of several policies per node: the page adds a slot at the Directory, with no policy
     * yet, which the nodes below see too, and deletes it again. The single slot of a type of one
     * policy per node can be neither added to nor deleted.
     */
    public void testAddAndDeleteSlot() throws Exception
    {
        PolicyType type = new PolicyType();
        type.setFeatureTextID("AVSCAN1000");
        type.setCategoryTextID("AVS_Exclusions");
        type.setTypeTextID("AVS_Exclusions");
        type.add(m_con, 1);
        PolicySlot slot = PolicySlot.addPolicySlot(m_con, 1, "AVSCAN1000", type.getTypeID());
        try
        {
            PolicySlot.updatePolicyAssignment(m_con, 1, 2, 4, 0, slot.getSlotID(), false);
            EPODirNode creator = PolicySlot.getCreatorNode(m_con, slot.getSlotID());
            assertEquals(2, creator.getNodeID());
            assertEquals(4, creator.getNodeType());

            PolicySlot[] slots = EPODirNode.getById(m_con, 3, 5).getEffectivePolicySlots(m_con, "AVSCAN1000");
            assertEquals(2, slots.length);
            assertSlot(slots[1], 2, 4, 0);
            assertEquals(slot.getSlotID(), slots[1].getSlotID());

            PolicySlot.deleteFromDatabase(m_con, 1, slot.getSlotID());
            assertEquals(1, EPODirNode.getById(m_con, 3, 5).getEffectivePolicySlots(m_con, "AVSCAN1000").length);
            assertNull(PolicySlot.getCreatorNode(m_con, slot.getSlotID()));
        }
        finally
        {
            PolicyType.deleteFromDatabase(m_con, type.getTypeID(), 1);
            m_con.commit();
        }

        try
        {
            PolicySlot.addPolicySlot(m_con, 1, "AVSCAN1000", 1);
            fail("type 1 has its slot");
        }
        catch (SQLException e)
        {
        }
        try
        {
            PolicySlot.deleteFromDatabase(m_con, 1, 1);
            fail("slot 1 is the only one of its type");
        }
        catch (SQLException e)
        {
        }
    }
}
