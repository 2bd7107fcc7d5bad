package com.zenrivio.epo.webui.repoman;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * Runs lock and task checks against the RepositoryManager singleton and collects HTML lines in
 * m_strOutput. Call Start first, then the lock tests, then each Schedule test followed by its
 * matching Run test. The Run tests only wait for a task that was already scheduled.
 */
public class RManTst {

	//=========================================================================
	/**
	 *  result string accumulator for testing results
	 */
	public String		m_strOutput = "";


	//=========================================================================
	//=========================================================================
	/**
	 *  resets the debug results of the mirror and replication tasks to the
	 *  "not yet completed" value (-3500)
	 * 
	 * @return always TRUE
	 */
	public boolean Start ()
	{

		// Both wait loops treat -3500 as still running, so this must run before the schedule
		// tests. Otherwise a result left from an earlier run ends the wait at once and gets
		// checked instead.
		RepositoryManager.singleton().m_iDebugLastMirrorResult =
			-3500;
		
		RepositoryManager.singleton().m_iDebugLastReplicationResult = 
			-3500;
		
		return true;
	}

	//=========================================================================
	//=========================================================================
	//=========================================================================
	//=========================================================================
	/**
	 *  tests the sitemgr locking
	 * 
	 * @return result indicator - TRUE means test passed
	 */
	public boolean RunSitemgrTest ()
	{
		boolean	bRet = false;

		m_strOutput += "Starting Sitemgr test<br>\r\n";

		//test1: if the file is locked it can't be locked again
		if ( RepositoryManager.singleton().LockSiteManagerXML ( "UnitTest" ) )
		{
			m_strOutput += "Sitemgr now locked, testing for locked state<br>";
			
			// While UnitTest holds the lock, a request under a second owner name must be refused.
			if ( !RepositoryManager.singleton().LockSiteManagerXML ( "UnitTest2" ) )
			{
				//test 2. as the same user refresh works even if locked
				m_strOutput += "Sitemgr locked, additional lock requests failing (Good condition) <br>";
				// A refresh by the owner that holds the lock must succeed even though the lock is
				// taken.
				if ( RepositoryManager.singleton().LockRefreshSiteManagerXML ( "UnitTest" ) )
				{
					m_strOutput += "Sitemgr LockRefresh succeeded<br>";
					RepositoryManager.singleton().UnLockSiteManagerXML ( "UnitTest" );
					
					bRet = true;
				}
				else
				{
					m_strOutput += "Sitemgr LockRefresh failed<br>";
				}
			}
			else
			{
				m_strOutput += "Sitemgr locked but additional lock requests "	+ 
							"for alternate user succeeding (Bad)<br>";
			}
		}
		else
		{
			m_strOutput += "Sitemgr already locked (Unexpected).<br>";
		}
		
		
		if ( bRet == true )
		{
			m_strOutput += "Sitemgr test passed.<br>";
		}
		else
		{
			m_strOutput += "Sitemgr test failed.<br>";
		}
		
		m_strOutput += "Sitemgr test ended<br>";
		
		return bRet;
	}


	//=========================================================================
	/**
	 *  test the system of locking & unlocking the repository for mirror
	 *  (lock type 1) or replication (lock type 2)
	 * 
	 * @return result indicator - TRUE means test passed
	 */
	public boolean RunRepositoryLockTest ()
	{
		boolean	bRet = false;

		// LockRepository returns 0 on success. Type 1 locks for mirror and type 2 for replication,
		// and each must refuse the other in both orders.
		m_strOutput += "Starting Repository Lock test<br>\r\n";
		
		
		//test1: if the repository is locked for mirror it can't be locked for replication
		
		//2. lock a repository for mirror, another attempt for replication shall fail
		if ( RepositoryManager.singleton().m_RepoLock.LockRepository (
			1 ) == 0 )
		{
			m_strOutput += "Repository lock for mirror successful.<br>";
			
			//3. with the repository locked for mirror a lock for replication
			//shall fail
			if (  RepositoryManager.singleton().m_RepoLock.LockRepository (
				  2 ) != 0 )
			{
				m_strOutput += "Repository lock failed for replication "	+
					"while locked for mirror. (expected)<br>";
				
				bRet = true;
			}
			else
			{
				m_strOutput += "Repository lock for replication "	+
					"successful while locked for mirror. (unexpected)<br>";
			
				bRet = false;
			}
				
			
			//4. unlock the mirror lock 
			
			//runs unlock unconditionally
			RepositoryManager.singleton().m_RepoLock.UnlockRepository (
							1 );
			
			// The unlock above runs whatever the cross check gave, so the next block starts from
			// an unlocked repository.
			m_strOutput += "Repository unlocked for mirror.<br>";
		}
		else
		{
			//abort on failure
			m_strOutput += "Repository lock for mirror failed "	+ 
								"(unexpected).<br>";

			bRet = false;
		}
		
		
		// Each later block runs only if all earlier ones passed. It resets bRet to false first, so
		// a block that fails before reaching its verdict counts as failed.
		if ( bRet == true )
		{
			bRet = false;
			
			//6. lock a repository for replication, another attempt for mirror shall fail
			if ( RepositoryManager.singleton().m_RepoLock.LockRepository (
				2 ) == 0 )
			{
				m_strOutput += "Repository lock for replication "	+ 
									"successful.<br>\r\n";
				
				//7. with the repository locked for replication a lock for mirror
				//shall fail
				if (  RepositoryManager.singleton().m_RepoLock.LockRepository (
					1 ) != 0 )
				{
					m_strOutput += "Repository lock failed for mirror "	+ 
						"while locked for replication. (expected)<br>\r\n";

					bRet = true;
				}
				else
				{
					//test failure 
					m_strOutput += "Repository lock for mirror "	+ 
						"successful while locked for replication. (unexpected)<br>\r\n";

					bRet = false;
				}
				
				
				//8. unlock the replication lock 
				
				//runs unlock unconditionally
				RepositoryManager.singleton().m_RepoLock.UnlockRepository (
								2 );
				
				m_strOutput += "Repository unlocked for replication.<br>\r\n";
			}
			else
			{
				//abort on failure
				m_strOutput += "Repository lock for replication "	+ 
									"failed (unexpected).<br>\r\n";

				bRet = false;
			}
		}
		

		//test2:  locking only some sites

		if ( bRet == true )
		{
			// Disjoint site subsets, separated by pipes, may both hold a replication lock at once.
			String strSites1 = "Site1|Site2";
			String strSites2 = "Site3|Site4";
			bRet = false;


			//1. lock a repository 
			if ( RepositoryManager.singleton().m_RepoLock.LockRepository (
				2, strSites1 )
				== 0 )
			{
				m_strOutput += "Repository lock for replication to sites " + 
					strSites1 +	" successful.<br>\r\n";

				//2. lock a different subset for replication.
				if ( RepositoryManager.singleton().m_RepoLock.LockRepository (
							2, strSites2 )
								== 0 )
				{
					// After Site3|Site4 is released, the status must still be 2 (locked for
					// replication) because Site1|Site2 is still held.
					m_strOutput += "Repository lock for replication to sites " +
						strSites2 + " successful.<br>\r\n";
					
					

					//3. unlock the second subset
					RepositoryManager.singleton().m_RepoLock.UnlockRepository(
						2, strSites2 );

					//check the state: the first subset must still be locked
					if ( RepositoryManager.singleton().m_RepoLock.GetRepositoryLockStatus ()
						!= 2 )
					{
						m_strOutput += "After Repository unlock for replication to sites " +
							strSites2 + " repository not locked.(unexpected).<br>\r\n";
						
						bRet = false;
					}
					else
						bRet = true;
				}
				else
				{
					//test failure
					m_strOutput += "Repository lock for replication to sites Site3|Site4"
									+ " failed (unexpected).<br>\r\n";
					
					bRet = false;
				}

				//4.  unlock the original subset
				RepositoryManager.singleton().m_RepoLock.UnlockRepository(
					2, strSites1 );
					
				// With every subset released, the status must drop to 0, meaning unlocked.
				if ( bRet == true )
				{
					//last state must be unlocked
					if ( RepositoryManager.singleton().m_RepoLock.GetRepositoryLockStatus ()
						!= 0 )
					{
						m_strOutput += "After Repository unlock for replication to sites " +
							strSites1 + " repository still locked.(unexpected).<br>\r\n";
						
						bRet = false;
					}
				}
			}
			else
			{
				//test failure
				bRet = false;
			}
		}
			


		//3:  locking all sites then subset
		if ( bRet == true )
		{
			// An empty site list locks the whole repository, so any subset request afterwards must
			// be refused.
			String strSites1 = "";					//all sites
			String strSites2 = "Site3|Site4";
			bRet = false;


			//1. lock a repository 
			if ( RepositoryManager.singleton().m_RepoLock.LockRepository (
				2, strSites1 )
				== 0 )
			{
				m_strOutput += "Repository lock for replication to all sites "	+
					"successful.<br>\r\n";

				//2. lock a different subset for replication.
				if ( RepositoryManager.singleton().m_RepoLock.LockRepository (
							2, strSites2 )
								== 0 )
				{
					m_strOutput += "Repository lock for replication to sites " +
						strSites2 + " successful (unexpected).<br>\r\n";
					
					//test failure
					bRet = false;
				}
				else
				{
					m_strOutput += "Repository lock for replication to sites " +
						strSites2 + " failed (expected).<br>\r\n";
					
					bRet = true;
				}
				
				
				//3.  unlock the original repository
				RepositoryManager.singleton().m_RepoLock.UnlockRepository (
						2, strSites1 );
				
				if ( bRet == true )
				{
					//last state must be unlocked
					if ( RepositoryManager.singleton().m_RepoLock.GetRepositoryLockStatus ()
						!= 0 )
					{
						m_strOutput += "After Repository unlock for replication to sites " +
							strSites1 + " repository still locked.(unexpected).<br>\r\n";
						
						bRet = false;
					}
				}
			}
			else
			{
				//test failure
				bRet = false;
			}
		}
			


		//4:  locking first a subset then entire repository
		if ( bRet == true )
		{
			// This is the reverse case: a held subset must block a lock on all sites.
			String strSites1 = "Site1|Site2";
			String strSites2 = "";					//all sites
			bRet = false;


			//1. lock a repository 
			if ( RepositoryManager.singleton().m_RepoLock.LockRepository (
				2, strSites1 )
				== 0 )
			{
				m_strOutput += "Repository lock for replication to sites " + 
					strSites1 +	" successful.<br>\r\n";

				//2. lock all sites for replication.
				if ( RepositoryManager.singleton().m_RepoLock.LockRepository (
							2, strSites2 )
								== 0 )
				{
					//test failure
					m_strOutput += "Repository lock for replication to all sites "	+ 
						"successful (unexpected).<br>\r\n";

					bRet = false;
				}
				else
				{
					m_strOutput += "Repository lock for replication to all sites "	+
						"failed (expected).<br>\r\n";
					
					bRet = true;
				}
				
				
				//3.  unlock the original repository
				RepositoryManager.singleton().m_RepoLock.UnlockRepository (
						2, strSites1 );
				
				if ( bRet == true )
				{
					//last state must be unlocked
					if ( RepositoryManager.singleton().m_RepoLock.GetRepositoryLockStatus ()
						!= 0 )
					{
						m_strOutput += "After Repository unlock for replication to sites " +
							strSites1 + " repository still locked.(unexpected).<br>\r\n";
						
						bRet = false;
					}
				}
			}
			else
			{
				//test failure
				bRet = false;
			}
		}
			


		//5:  locking two overlapping sets
		if ( bRet == true )
		{
			// Sharing only one site, Site2, is enough for the second lock to be refused.
			String strSites1 = "Site1|Site2";
			String strSites2 = "Site2|Site3";
			bRet = false;


			//1. lock a repository 
			if ( RepositoryManager.singleton().m_RepoLock.LockRepository (
				2, strSites1 )
				== 0 )
			{
				m_strOutput += "Repository lock for replication to sites " + 
					strSites1 +	" successful.<br>\r\n";

				//2. lock an overlapping subset for replication.
				if ( RepositoryManager.singleton().m_RepoLock.LockRepository (
							2, strSites2 )
								== 0 )
				{
					m_strOutput += "Repository lock for replication to sites " + 
						strSites2 + " successful (unexpected).<br>\r\n";
					
					//test failure
					bRet = false;
				}
				else
				{
					m_strOutput += "Repository lock for replication to sites " + 
						strSites2 +	"  failed (expected).<br>\r\n";
					
					bRet = true;
				}
				
				
			      //3.  unlock the original repository
				RepositoryManager.singleton().m_RepoLock.UnlockRepository (
						2, strSites1 );
				
				if ( bRet == true )
				{
					//last state must be unlocked
					if ( RepositoryManager.singleton().m_RepoLock.GetRepositoryLockStatus ()
						!= 0 )
					{
						m_strOutput += "After Repository unlock for replication to sites " +
							strSites1 + " repository still locked.(unexpected).<br>\r\n";
						
						bRet = false;
					}
				}
			}
			else
			{
				//test failure
				bRet = false;
			}
		}
			


		//6:  locking all sites twice
		if ( bRet == true )
		{
			// A second identical lock on all sites must be refused while the first is held.
			String strSites1 = "";
			String strSites2 = "";
			bRet = false;


			//1. lock a repository 
			if ( RepositoryManager.singleton().m_RepoLock.LockRepository (
				2, strSites1 )
				== 0 )
			{
				m_strOutput += "Repository lock for replication to all sites " +
					"successful.<br>\r\n";

				//2. lock all sites again for replication.
				if ( RepositoryManager.singleton().m_RepoLock.LockRepository (
					2, strSites2 )
					== 0 )
				{
					m_strOutput += "Repository lock for replication to all sites " +
						"successful (unexpected).<br>\r\n";
					
					//test failure
					bRet = false;
				}
				else
				{
					m_strOutput += "Repository lock for replication to all sites " + 
						"failed (expected).<br>\r\n";
					
					bRet = true;
				}

				
				//3.  unlock the original repository
				RepositoryManager.singleton().m_RepoLock.UnlockRepository (
						2, strSites1 );
				
				if ( bRet == true )
				{
					//last state must be unlocked
					if ( RepositoryManager.singleton().m_RepoLock.GetRepositoryLockStatus ()
						!= 0 )
					{
						m_strOutput += "After Repository unlock for replication to all sites, " + 
							"repository still locked.(unexpected).<br>\r\n";
						
						bRet = false;
					}
				}
			}
			else
			{
				//test failure
				bRet = false;
			}
		}
		
		// Only a run in which every block passed reports success.
		if ( bRet == true )
		{
			m_strOutput += "Repository Lock test passed.<br>\r\n";
		}
		else
		{
			m_strOutput += "Repository Lock test failed.<br>\r\n";
		}
		
		m_strOutput += "Repository Lock test ended<br>\r\n";
		
		return bRet;
	}


	//=========================================================================
	/**
	 *  tests creation of a mirror task; doesn't create the batch logger
	 * 
	 * @return result indicator - TRUE means test passed
	 */
	public boolean RunScheduleMirrorTest ()
	{
		boolean	bRet = false;

		m_strOutput += "Starting ScheduleMirror test<br>\r\n";
		
		//options used to create the schedule mirror test
		String strMirrorNow_DownloadMethods = "NAIHttp";
		String strMirrorNow_Branch = "Current";
		boolean bMirrorNow_RunOnAllServer = false;
		boolean bMirrorNow_RunOnAllSites = false;
		
		String strTaskName =
			"MirrorTransID" + System.currentTimeMillis();

		
		Mirror mTask =
			new Mirror ();
		
		//attempt to create immediate mirror task
		int iError = mTask.ScheduleImmediate ( strMirrorNow_DownloadMethods,
							strMirrorNow_Branch, 
							bMirrorNow_RunOnAllServer, 
							bMirrorNow_RunOnAllSites );
		
		mTask = null;
		
		
		// 0 means the task was scheduled; every other code is only reported, not interpreted.
		switch ( iError )
		{
			case 0:
				m_strOutput += "Mirror task created and scheduled<br>\r\n";
				bRet = true;
				break;
				
			default:
				m_strOutput += "mirror.ScheduleImmediate() returned error " + iError + "<br>\r\n";
				break;
		}

		
		if ( bRet == true )
		{
			m_strOutput += "ScheduleMirror test passed.<br>\r\n";
		}
		else
		{
			//abort
			m_strOutput += "ScheduleMirror test failed.<br>\r\n";
		}
		
		m_strOutput += "ScheduleMirror test ended<br>\r\n";
		
		return bRet;
	}


	//=========================================================================
	/**
	 *  regression of the mirror task, it must have been created 
	 * 
	 * @return result indicator - TRUE means test passed
	 */
	public boolean RunMirrorTest ( 
		HttpServletResponse res,
		PrintWriter writer  )
	{
		boolean bRet = false;
		boolean bSleepFailed = false;

		RepositoryManager objRepoManInstance =
			RepositoryManager.singleton ();
		
		m_strOutput += "Starting Mirror test<br>\r\n";
		
		
		//the unit test assumes that the mirror task has been scheduled,
		//wait for the debug result of the mirror task
		
		m_strOutput += "Waiting for Mirror test to complete<br>\r\n";
		// This prints what was collected before the wait, which can be long, and clears it. From
		// here on m_strOutput holds only this test's tail, which the caller must print.
		writer.print ( m_strOutput );
		m_strOutput = "";
		
		//-3500 means the task has not completed yet
		while ( ( objRepoManInstance.m_iDebugLastMirrorResult
			 ==  -3500 ) &&
			 !bSleepFailed )
		{
			//music while you work
			try 
			{
				// The loop ends only when the task stores a result or the sleep is interrupted;
				// there is no time limit. One dot per second is flushed at once to show progress
				// while the response stays open.
				writer.print ( "." );
				writer.flush ();
				
				Thread.sleep ( 1000 );

			}
			catch ( java.lang.InterruptedException e)
			{
				// An interruption ends the wait and fails the test without reading the stored
				// result.
				bSleepFailed = true;

				m_strOutput += 
					"<br>\r\nWait for mirror caused InterruptedException, " +
					"test failed<br>\r\n";
			}
		}
			
		if ( ! bSleepFailed )
		{
			// Any stored value other than 0 fails the test.
			m_strOutput += "<br>\r\n";

			//1. if the mirror operation failed quit  
			if ( objRepoManInstance.m_iDebugLastMirrorResult
				  != 0 )
			{
				m_strOutput += "Mirror task finished, result = " + 
					objRepoManInstance.m_iDebugLastMirrorResult + " (unexpected)<br>\r\n";

				bRet = false;
			}
			else
			{
				//success
				m_strOutput += "Mirror task finished successfully<br>\r\n";

				bRet = true;
			}
		}
		
		
		
		if ( bRet == true )
		{
			m_strOutput += "Mirror test passed.<br>\r\n";
		}
		else
		{
			//abort
			m_strOutput += "Mirror test failed.<br>\r\n";
		}
		
		m_strOutput += "Mirror test ended<br>\r\n";
		
		return bRet;
	}
	
	//=========================================================================
	/**
	 *  tests creation of the replicate task; doesn't create the batch logger
	 * 
	 * @return result indicator - TRUE means test passed
	 */
	public boolean RunScheduleReplicationTest ()
	{
		boolean	bRet = false;

		m_strOutput += "Starting ScheduleReplication test<br>\r\n";
		
		//options used to create the schedule replication test
		boolean		bReplicationType = true;
		// Replicate.ScheduleImmediate stores an empty site list as Sites>Count = 0. A value of
		// true requests incremental replication.
		String		strSiteList = "";

		Replicate rTask = 
			new Replicate(   );
		
		//attempt to create immediate replicate task
		int iError = rTask.ScheduleImmediate ( 

											bReplicationType, 
											strSiteList
											);
		
		rTask = null;
		
		
		// 0 means the task was scheduled; every other code is only reported.
		switch ( iError )
		{
			case 0:
				m_strOutput += "Replicate task created and scheduled<br>\r\n";
				bRet = true;
				break;
				
			default:
				m_strOutput += "replicate.ScheduleImmediate() returned error " + iError + "<br>\r\n";
				break;
		}

		
		if ( bRet == true )
		{
			m_strOutput += "ScheduleReplication test passed.<br>\r\n";
		}
		else
		{
			//abort
			m_strOutput += "ScheduleReplication test failed.<br>\r\n";
		}
		
		m_strOutput += "ScheduleReplication test ended<br>\r\n";
		
		return bRet;
	}


	//=========================================================================
	/**
	 * waits for the scheduled replication task to complete and checks its result
	 * 
	 * @return result indicator - TRUE means test passed
	 */
	public boolean RunReplicationTest ( 
		HttpServletResponse res,
		PrintWriter writer  )
	{
		boolean bRet = false;
		boolean bSleepFailed = false;

		RepositoryManager objRepoManInstance =
			RepositoryManager.singleton ();
		
		m_strOutput += "Starting Replication test<br>\r\n";
		
		
		//the unit test assumes that the replication task has been scheduled,
		//wait for the debug result of the replication task
		
		m_strOutput += "Waiting for Replication test to complete<br>\r\n";
		// This prints and clears the collected output before the wait, as in the mirror test.
		writer.print ( m_strOutput );
		m_strOutput = "";
		
		//-3500 means the task has not completed yet
		while ( ( objRepoManInstance.m_iDebugLastReplicationResult
			  == -3500  ) &&
			 !bSleepFailed )
		{
			//music while you work
			try 
			{
				writer.print ( "." );
				writer.flush ();
				
				Thread.sleep ( 1000 );
			}
			catch ( java.lang.InterruptedException e)
			{
				bSleepFailed = true;
				
				m_strOutput += 
					"<br>\r\nWait for replication caused InterruptedException, " +
					"test failed<br>\r\n";
			}
		}
			
		if ( ! bSleepFailed )
		{
			// Any stored value other than 0 fails the test. This includes a lock error that
			// Replicate.RunTask stores in place of a replication result.
			m_strOutput += "<br>\r\n";

			//1. if the replication operation failed quit  
			if ( objRepoManInstance.m_iDebugLastReplicationResult
				 != 0 )
			{
				m_strOutput += "Replication task finished, result = " + 
					objRepoManInstance.m_iDebugLastReplicationResult + 
												" (unexpected)<br>\r\n";

				bRet = false;
			}
			else
			{
				//success
				m_strOutput += "Replication task finished successfully<br>\r\n";

				bRet = true;
			}
		}
		
		
		if ( bRet == true )
		{
			m_strOutput += "Replication test passed.<br>\r\n";
		}
		else
		{
			//abort
			m_strOutput += "Replication test failed.<br>\r\n";
		}
		
		m_strOutput += "Replication test ended<br>\r\n";
		
		return bRet;
	}

}
