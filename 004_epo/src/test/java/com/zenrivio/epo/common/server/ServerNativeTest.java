package com.zenrivio.epo.common.server;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.TestDbServer;

import junit.framework.TestCase;

/**
 * The server engine's native library, loaded from the folder the core's settings name.
 */
public class ServerNativeTest extends TestCase
{
    public ServerNativeTest(String name)
    {
        super(name);
    }

    /**
     * The library loads; a wake-up call is handed over, the licence query finds no licence, and
     * an NT account's log-in is refused.
     */
    public void testEngineCalls() throws Exception
    {
        TestDbServer.startEpoCore();
        ServerNative.processAgentWakeUpCall("[Request]\r\nType=WakeUp\r\n");
        assertEquals(0, ServerNative.processQueryLicenseData().size());

        EpoUser user = new EpoUser("DOMAIN\\someone", "");
        user.setNTUser(true);
        assertFalse(user.validateLogin("secret"));
    }
}
