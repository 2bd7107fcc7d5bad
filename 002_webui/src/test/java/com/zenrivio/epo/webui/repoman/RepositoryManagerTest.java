package com.zenrivio.epo.webui.repoman;

import junit.framework.TestCase;

/**
 * The site-list lock that GetSiteList (lock=true) takes for a token and PutSiteList needs.
 */
public class RepositoryManagerTest extends TestCase
{
    public RepositoryManagerTest(String name)
    {
        super(name);
    }

    /**
     * The token holding the lock may take it again, refresh and release it; another token is
     * refused all three until the release, then may take it.
     */
    public void testSiteListLockToken() throws Exception
    {
        RepositoryManager rm = new RepositoryManager();
        assertFalse(rm.LockRefreshSiteManagerXML("A"));
        assertTrue(rm.LockSiteManagerXML("A"));
        assertTrue(rm.LockSiteManagerXML("A"));
        assertTrue(rm.Debug_GetSiteManagerLockedState());
        assertEquals("A", rm.Debug_GetSiteManagerLockedBy());
        assertTrue(rm.Debug_GetSiteManagerLockExpiresTime() > System.currentTimeMillis() + 4 * 60 * 1000);

        assertFalse(rm.LockSiteManagerXML("B"));
        assertFalse(rm.LockRefreshSiteManagerXML("B"));
        assertFalse(rm.UnLockSiteManagerXML("B"));
        assertTrue(rm.LockRefreshSiteManagerXML("A"));

        assertTrue(rm.UnLockSiteManagerXML("A"));
        assertFalse(rm.Debug_GetSiteManagerLockedState());
        assertFalse(rm.LockRefreshSiteManagerXML("A"));
        assertTrue(rm.LockSiteManagerXML("B"));
        assertEquals("B", rm.Debug_GetSiteManagerLockedBy());
    }
}
