package com.zenrivio.epo.webui.ui;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.TestDbServer;
import com.zenrivio.epo.core.servlet.util.UserUtil;

import java.sql.Connection;

import junit.framework.TestCase;

/**
 * The console's first page (displaypolicies.do): the policies of the node asked for, or of the
 * administrator's root node.
 */
public class DisplayPoliciesActionTest extends TestCase
{
    public DisplayPoliciesActionTest(String name)
    {
        super(name);
    }

    public void setUp() throws Exception
    {
        TestDbServer.startEpoCore();
    }

    /**
     * Without a node (after the log-in) the global administrator goes on to the Directory; with
     * one, the assignment page shows it.
     */
    public void testNodeOfPage() throws Exception
    {
        MockRequest request = new MockRequest();
        Connection con = EpoCore.getEpoDb().getConnection();
        try
        {
            request.getSession().setAttribute(UserUtil.USER_CREDENTIALS, EpoUser.getByName(con, "admin"));
        }
        finally
        {
            DatabaseUtil.close(con);
        }
        DisplayPoliciesAction action = new DisplayPoliciesAction();
        action.initBean(request);
        assertEquals("displaypolicies.do?nodeID=2&nodeType=4", action.execute(request, null));

        request.setParameter("nodeID", "3");
        request.setParameter("nodeType", "5");
        assertEquals("PolicyAssignment.jsp", action.execute(request, null));
    }
}
