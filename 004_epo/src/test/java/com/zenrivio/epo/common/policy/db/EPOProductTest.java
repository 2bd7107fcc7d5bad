package com.zenrivio.epo.common.policy.db;

import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.EpoDbTestCase;

import java.sql.Statement;

/**
 * The managed products whose policies the pages show: the seed product AVSCAN1000 and the
 * products a node lists with and without "show all products".
 */
public class EPOProductTest extends EpoDbTestCase
{
    public EPOProductTest(String name)
    {
        super(name);
    }

    /**
     * True when one of the products has the code.
     */
    static boolean contains(EPOProduct[] products, String productID)
    {
        for (int i = 0; i < products.length; i++)
        {
            if (products[i].getProductID().equals(productID))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The catalog's products and their policy types.
     */
    public void testManagedProducts() throws Exception
    {
        EPOProduct product = EPOProduct.getById(m_con, "AVSCAN1000");
        assertEquals("Anti-virus Scanner", product.getProductName());
        assertEquals("8.0.0", product.getProductVersion());
        assertTrue(contains(EPOProduct.getAllManagedProducts(m_con), "AVSCAN1000"));

        PolicyType[] types = product.getPolicyTypes(m_con);
        assertEquals(1, types.length);
        assertEquals(1, types[0].getTypeID());
        assertEquals("AVS_OnAccessGeneral", types[0].getTypeTextID());
    }

    /**
     * Without "show all", a node lists a managed product only when it is installed below it (or
     * flagged for every node, as the seed product is); with it, every managed product.
     */
    public void testProductsOfNode() throws Exception
    {
        Statement st = m_con.createStatement();
        st.executeUpdate("insert into Software (ProductCode, SoftwareName, ProductVersion, Language, RepoFlag)"
                         + " values ('TESTPROD1000', 'Test Product', '1.0', '0409', 2)");
        st.executeUpdate("insert into EPOPolicyProductToTypes (ProductCode, TypeID) values ('TESTPROD1000', 1)");
        EPODirNode lostAndFound = EPODirNode.getById(m_con, 3, 5);
        assertTrue(contains(lostAndFound.getManagedProducts(m_con, true), "AVSCAN1000"));
        assertFalse(contains(lostAndFound.getManagedProducts(m_con, true), "TESTPROD1000"));
        assertTrue(contains(lostAndFound.getManagedProducts(m_con, false), "TESTPROD1000"));

        st.executeUpdate("insert into LeafNode (ParentID, NodeName, Type, AgentPlatform) values (3, 'PC1', 1, 'WXPW:5:1:2')");
        int computer = DatabaseUtil.getLastId(m_con);
        st.executeUpdate("insert into ProductProperties (ParentID, ProductCode, ProductVersion) values (" + computer + ", 'TESTPROD1000', '1.0')");
        st.close();
        assertTrue(contains(EPODirNode.getById(m_con, 2, 4).getManagedProducts(m_con, true), "TESTPROD1000"));
        EPOProduct[] ofComputer = EPODirNode.getById(m_con, computer, 1).getManagedProducts(m_con, true);
        assertTrue(contains(ofComputer, "TESTPROD1000"));
        assertTrue(contains(ofComputer, "AVSCAN1000"));
    }
}
