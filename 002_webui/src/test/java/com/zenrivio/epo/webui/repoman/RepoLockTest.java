package com.zenrivio.epo.webui.repoman;

import junit.framework.TestCase;

/**
 * The repository lock that check-in, mirror and replication take before they touch the
 * repository.
 */
public class RepoLockTest extends TestCase
{
    public RepoLockTest(String name)
    {
        super(name);
    }

    /**
     * A check-in lock refuses every other lock with the check-in code, is released only by a
     * check-in unlock, and once released the repository can be locked again.
     */
    public void testCheckinLockRefusesOthers() throws Exception
    {
        RepoLock lock = new RepoLock();
        assertEquals(RepoErrors.REPOMAN_LOCKRESULT_SUCCESS, lock.LockRepository(RepoLock.REPOMAN_LOCK_PACKAGECHECKIN));
        assertEquals(RepoLock.REPOMAN_LOCK_PACKAGECHECKIN, lock.GetRepositoryLockStatus());

        assertEquals(RepoErrors.REPOMAN_ERROR_LOCKED_FOR_PACKAGECHECKIN, lock.LockRepository(RepoLock.REPOMAN_LOCK_PACKAGECHECKIN));
        assertEquals(RepoErrors.REPOMAN_ERROR_LOCKED_FOR_PACKAGECHECKIN, lock.LockRepository(RepoLock.REPOMAN_LOCK_MIRROR));
        assertEquals(RepoErrors.REPOMAN_ERROR_LOCKED_FOR_PACKAGECHECKIN, lock.LockRepository(RepoLock.REPOMAN_LOCK_REPLICATION, "Site1"));

        assertFalse(lock.UnlockRepository(RepoLock.REPOMAN_LOCK_MIRROR));
        assertEquals(RepoLock.REPOMAN_LOCK_PACKAGECHECKIN, lock.GetRepositoryLockStatus());
        assertTrue(lock.UnlockRepository(RepoLock.REPOMAN_LOCK_PACKAGECHECKIN));
        assertEquals(RepoLock.REPOMAN_LOCK_NONE, lock.GetRepositoryLockStatus());
        assertFalse(lock.UnlockRepository(RepoLock.REPOMAN_LOCK_PACKAGECHECKIN));

        assertEquals(RepoErrors.REPOMAN_LOCKRESULT_SUCCESS, lock.LockRepository(RepoLock.REPOMAN_LOCK_MIRROR));
        assertEquals(RepoErrors.REPOMAN_ERROR_LOCKED_FOR_MIRROR, lock.LockRepository(RepoLock.REPOMAN_LOCK_PACKAGECHECKIN));
        assertTrue(lock.UnlockRepository(RepoLock.REPOMAN_LOCK_MIRROR));
    }

    /**
     * Replications to separate sites share the lock; one to a site already held, or to all sites
     * ("" or "*") while any site is held, is refused. The lock stays until every site is
     * released.
     */
    public void testReplicationSharesLockBySite() throws Exception
    {
        RepoLock lock = new RepoLock();
        assertEquals(0, lock.LockRepository(RepoLock.REPOMAN_LOCK_REPLICATION, "Site1|Site2"));
        assertEquals(0, lock.LockRepository(RepoLock.REPOMAN_LOCK_REPLICATION, "Site3"));
        assertEquals(RepoErrors.REPOMAN_ERROR_LOCKED_FOR_REPLICATION, lock.LockRepository(RepoLock.REPOMAN_LOCK_REPLICATION, "Site2|Site4"));
        assertEquals(RepoErrors.REPOMAN_ERROR_LOCKED_FOR_REPLICATION, lock.LockRepository(RepoLock.REPOMAN_LOCK_REPLICATION, ""));
        assertEquals(RepoErrors.REPOMAN_ERROR_LOCKED_FOR_REPLICATION, lock.LockRepository(RepoLock.REPOMAN_LOCK_PACKAGECHECKIN));

        assertTrue(lock.UnlockRepository(RepoLock.REPOMAN_LOCK_REPLICATION, "Site1|Site2"));
        assertEquals(RepoLock.REPOMAN_LOCK_REPLICATION, lock.GetRepositoryLockStatus());
        assertEquals(0, lock.LockRepository(RepoLock.REPOMAN_LOCK_REPLICATION, "Site2"));
        assertTrue(lock.UnlockRepository(RepoLock.REPOMAN_LOCK_REPLICATION, "Site2|Site3"));
        assertEquals(RepoLock.REPOMAN_LOCK_NONE, lock.GetRepositoryLockStatus());

        assertEquals(0, lock.LockRepository(RepoLock.REPOMAN_LOCK_REPLICATION, ""));
        assertEquals(RepoErrors.REPOMAN_ERROR_LOCKED_FOR_REPLICATION, lock.LockRepository(RepoLock.REPOMAN_LOCK_REPLICATION, "Site1"));
        assertTrue(lock.UnlockRepository(RepoLock.REPOMAN_LOCK_REPLICATION, ""));
        assertEquals(RepoLock.REPOMAN_LOCK_NONE, lock.GetRepositoryLockStatus());
    }
}
