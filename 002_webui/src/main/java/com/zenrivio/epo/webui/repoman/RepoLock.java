package com.zenrivio.epo.webui.repoman;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Repository locking
 */
public class RepoLock
{
	private final Logger m_log = Logger.getLogger(RepoLock.class);

    /**
     * Specified when the repository is not locked.
     */
    public static final int REPOMAN_LOCK_NONE               = 0;
    /**
     * Specified when the repository is locked by mirror task.
     */
    public static final int REPOMAN_LOCK_MIRROR             = 1;
    /**
     * Specified when the repository is locked by the replicator.
     */
    public static final int REPOMAN_LOCK_REPLICATION        = 2;

    /**
     * Specified when the repository is locked by package check-in
     */
    public static final int REPOMAN_LOCK_PACKAGECHECKIN     = 3;

    /**
     * Specified when the repository is locked by package removal
     */
    public static final int REPOMAN_LOCK_REMOVEPACKAGE      = 4;

    /**
     * Specified when the repository is locked by package copy
     */
    public static final int REPOMAN_LOCK_COPYPACKAGE        = 5;

    /**
     * Current repository lock state
     */
	private int m_iReplicationManagerLockStatus             = REPOMAN_LOCK_NONE;

    /**
     * List of current replication sites.  This will only be used
     * when the reason for locking is replication.
     */
    private TreeMap m_mapCurrentReplicationSites = new TreeMap();

    public int GetRepositoryLockStatus()
    {
        return m_iReplicationManagerLockStatus;
    }

    /**
     * A null site map means all sites; for replication it adds "*" to the held set.
     */
    public int LockRepository(int iLockType)
    {
        return LockRepository(iLockType, (Map)null);
    }

    /**
     * Sites are separated by '|'. StringTokenizer skips empty tokens, so "a||b" gives two sites.
     * An empty string or one of only '|' becomes the single "*" entry. strSiteList must not be
     * null.
     */
    public int LockRepository(int iLockType, String strSiteList)
    {
        TreeMap siteMap = new TreeMap();
        boolean fSitesFound = false;
        StringTokenizer st = new StringTokenizer(strSiteList, "|");
        while (st.hasMoreTokens()) {
            String strSiteName = st.nextToken();
            siteMap.put(strSiteName, null);
            fSitesFound = true;
        }
        //If the siteList string was empty then this is a locking request for all sites
        //put in a star entry in the siteMap to signify this.
        if (!fSitesFound)
            siteMap.put("*", null);
        return LockRepository(iLockType, siteMap);
    }

    /**
     * Copies every key of mapA into mapB; only mapB changes and its values stay null. A null mapA
     * adds "*" (all sites); a null mapB does nothing. Example: A={s1,s2}, B={s2} leaves B={s1,s2}.
     */
    private void MergeMaps(Map mapA, Map mapB)
    {
        if (null != mapB)
        {
            if (null != mapA)
            {
                Set set = mapA.entrySet();
                Iterator i = set.iterator();

                while (i.hasNext())
                {
                    Map.Entry me = (Map.Entry)i.next();
                    String strSiteName = (String)me.getKey();
                    if ( !mapB.containsKey(strSiteName) )
                        mapB.put(strSiteName, null);
                }
            }
            else { //If the sitelist is null this is an indicator for all sites
                mapB.put("*", null);
            }
        }
    }

    /**
     * Removes mapA's keys from mapB. A null mapA removes only the "*" entry, not sites added by
     * name, so named sites must be released by name.
     */
    private void SubtractMaps(Map mapA, Map mapB)
    {
        if ( null != mapB )
        {
            if ( null != mapA )
            {
                Set set = mapA.entrySet();
                Iterator i = set.iterator();

                while (i.hasNext())
                {
                    Map.Entry me = (Map.Entry)i.next();
                    String strSiteName = (String)me.getKey();
                    if ( mapB.containsKey(strSiteName) )
                        mapB.remove(strSiteName);
                }
            }
            else {
                //If the sitelist is null this is an indicator for all sites
                if ( mapB.containsKey("*") )
                    mapB.remove("*");
            }
        }
    }

    /*
     * Checks to see if mapA and mapB have any overlapping entries
     * Empty maps have ZERO items, not everything; a null mapA means all sites
     * (Empty defined as mapA.isEmpty() == true)
     */
    private boolean CheckForOverlappedMaps(Map mapA, Map mapB)
    {
        boolean fRetVal = false; //returns true if any entries were overlapped
        // A null mapA means all sites, so it overlaps any non-empty mapB. Otherwise null or empty
        // on either side counts as no overlap.
        if ( (null == mapA) && (null != mapB) && (!mapB.isEmpty()) )
            fRetVal = true;
        else if ( (null != mapA) && 
             (null != mapB) &&
             (!mapA.isEmpty()) &&
             (!mapB.isEmpty()) )
        {
            //check for star entries
            if ( mapA.containsKey("*") || mapB.containsKey("*") )
                fRetVal = true;
            else {
                Set set = mapA.entrySet();
                Iterator i = set.iterator();

                while (i.hasNext())
                {
                    Map.Entry me = (Map.Entry)i.next();
                    String str = (String)me.getKey();
                    if (mapB.containsKey(str))
                    {
                        fRetVal = true;
                        break;
                    }
                }
            }

        }
        return fRetVal;
    }

    /**
     * @param iLockType One of the REPOMAN_LOCK_* values
     * @return integer containing the success/failure condition of lock request.  0 if SUCCESS.
     */
    public synchronized int LockRepository(int iLockType, Map siteMap)
    {
        // Only replication can share the lock: another replication request succeeds when its sites
        // don't overlap those already held. Every other combination is refused with the code of
        // the current holder.
        int iRetVal = RepoErrors.REPOMAN_LOCKRESULT_SUCCESS;
        if (m_iReplicationManagerLockStatus == REPOMAN_LOCK_NONE)
        {
            // The lock type is stored without checking it. For types other than replication the
            // site map is ignored, so the replication site set stays empty while they hold the
            // lock.
            m_iReplicationManagerLockStatus = iLockType;
            if (iLockType == REPOMAN_LOCK_REPLICATION)
            {
                //Add site's to list, if sitelist is null, means all sites
                MergeMaps(siteMap, m_mapCurrentReplicationSites);
            }
        }
        else
        {
            switch ( m_iReplicationManagerLockStatus)
            {
                case REPOMAN_LOCK_NONE:
                    m_iReplicationManagerLockStatus = iLockType;
                    iRetVal = RepoErrors.REPOMAN_LOCKRESULT_SUCCESS;
                    break;
                case REPOMAN_LOCK_MIRROR:
                    iRetVal = RepoErrors.REPOMAN_ERROR_LOCKED_FOR_MIRROR;
                    break;
                case REPOMAN_LOCK_PACKAGECHECKIN:
                    iRetVal = RepoErrors.REPOMAN_ERROR_LOCKED_FOR_PACKAGECHECKIN;
                    break;
                case REPOMAN_LOCK_REMOVEPACKAGE:
                    iRetVal = RepoErrors.REPOMAN_ERROR_LOCKED_FOR_REMOVEPACKAGE;
                    break;
                case REPOMAN_LOCK_COPYPACKAGE:
                    iRetVal = RepoErrors.REPOMAN_ERROR_LOCKED_FOR_COPYPACKAGE;
                    break;
                case REPOMAN_LOCK_REPLICATION:
                    if (iLockType == REPOMAN_LOCK_REPLICATION)
                    {
                        //currently replication is running, if specified sitelist is overlapping
                        //with the current sites being replicated to then return an error, if not
                        //then add specified sites to overall sites being replicated to and return success
                        if (CheckForOverlappedMaps(siteMap, m_mapCurrentReplicationSites))
                            iRetVal = RepoErrors.REPOMAN_ERROR_LOCKED_FOR_REPLICATION;
                        else
                            MergeMaps(siteMap, m_mapCurrentReplicationSites);
                    }
                    else {
                        iRetVal = RepoErrors.REPOMAN_ERROR_LOCKED_FOR_REPLICATION;
                    }
                    break;
                // A state outside the REPOMAN_LOCK_* values is logged and refused with the mirror
                // code.
                default:
                    m_log.error("Repository manager, unknown lock state " + m_iReplicationManagerLockStatus);
                    iRetVal = RepoErrors.REPOMAN_ERROR_LOCKED_FOR_MIRROR;
                    break;
            }
        }
        return iRetVal;
    }

    public boolean UnlockRepository(int iLockType)
    {
        return UnlockRepository(iLockType, (Map)null);
    }

    /**
     * An empty list removes only "*", not sites that were locked by name.
     */
    public boolean UnlockRepository(int iLockType, String strSiteList)
    {
        TreeMap siteMap = new TreeMap();
        boolean fSitesFound = false;
        StringTokenizer st = new StringTokenizer(strSiteList, "|");
        while (st.hasMoreTokens()) {
            String strSiteName = st.nextToken();
            siteMap.put(strSiteName, null);
            fSitesFound = true;
        }
        //If the siteList string was empty then this is an unlock request for all sites
        //put in a star entry in the siteMap to signify this.
        if (!fSitesFound)
            siteMap.put("*", null);

        return UnlockRepository(iLockType, siteMap);
    }

    /**
     * Granted only when iLockType matches the current holder. The state returns to NONE, and the
     * trigger runs, only once the site set is empty. For other lock types that set is always
     * empty, so the first matching unlock releases. A partial replication release also returns
     * true while the lock stays held.
     */
    public synchronized boolean UnlockRepository(int iLockType, Map siteMap)
    {
        boolean fRetVal = false; //true if the unlock was granted
        if (m_iReplicationManagerLockStatus == iLockType)
        {
            //Remove site's from list, if sitelist is null, means all sites
            SubtractMaps(siteMap, m_mapCurrentReplicationSites);
            if (m_mapCurrentReplicationSites.isEmpty())
            {
                //If the replication site map is now empty then set full lock state to none
                m_iReplicationManagerLockStatus = REPOMAN_LOCK_NONE;
                //And exec the unlock trigger
                RepositoryManager.singleton().Exec_RepositoryUnlockedTrigger(iLockType);
            }
            fRetVal = true;
        }
        else
            m_log.debug("RepositoryManager lock state mismatch, unlock not granted.  Current lock owner: " + m_iReplicationManagerLockStatus + ", requested for: " + iLockType);

        return fRetVal;
    }
}
