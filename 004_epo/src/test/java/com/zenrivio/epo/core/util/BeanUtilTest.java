package com.zenrivio.epo.core.util;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.core.db.ServerInfo;

import junit.framework.TestCase;

/**
 * Request parameters onto a bean's setters.
 */
public class BeanUtilTest extends TestCase
{
    public BeanUtilTest(String name)
    {
        super(name);
    }

    /**
     * Names match without regard to case, texts become the setters' types, and what can't be
     * set is skipped.
     */
    public void testInitBeanFromRequest() throws Exception
    {
        MockRequest request = new MockRequest();
        request.setParameter("computername", "srv1");
        request.setParameter("ConsoleHTTPPort", "8443");
        request.setParameter("EventResizeRatio", "0.5");
        request.setParameter("AgentHTTPPort", "eighty");
        request.setParameter("NoSuchProperty", "x");
        ServerInfo info = new ServerInfo();
        BeanUtil.initBean(request, info);

        assertEquals("srv1", info.getComputerName());
        assertEquals(new Integer(8443), info.getConsoleHTTPPort());
        assertEquals(new Float(0.5f), info.getEventResizeRatio());
        assertNull(info.getAgentHTTPPort());
    }
}
