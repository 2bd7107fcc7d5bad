/*
 * Deletes notification log rows older than a cutoff computed from a retention period given in
 * milliseconds. validate expects the period to have been set through setPurgePeriod: when it is
 * missing, validate routes to the action-taken page; otherwise it caches the requesting user.
 * execute depends on both the period and that cached user. It computes the cutoff, logs it with
 * the user name, runs one parameterized delete and commits, then returns to the notification list.
 * An SQLException sends the user to the action-taken page instead, with the list as its follow-on
 * link.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <code><pre>
 * CLASS:
 *  Action handler that handles purging of notifications from the database.
 *
 * RESPONSIBILITIES:
 *  Handle user request to purge the received notifications that have a timestamp
 *  older than the current date - the purge period.
 *
 * COLABORATORS:
 *  None.
 *
 * USAGE:
 *  See method and field comments.
 *
 * </pre></code>
 */
public class PurgeNotificationsAction extends ActionBeanBase
{
	/**
	 * Static ref to the log4j Logger.
	 */
	private static final Logger m_log = Logger.getLogger( PurgeNotificationsAction.class );
	
	/**
	 * Constructor.   param list: None.
	 */
	public PurgeNotificationsAction() {
	}
	
	/**
	 * This method is called by the framework to validate input.  The handler can reset form input back to a page
	 * if necessary, setting a user error message.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @return String representing the next jsp page to redirect to.
	 * @throws Exception
	 */
	public String validate( HttpServletRequest request ) throws Exception {
		// Stays null when a period is present, so only a missing period produces a page to
		// redirect to.
		String result = null;
		if( m_purgePeriod == null ) {
			SessionUtil.setActionTakenPageAttr(
				request,
				Resource.getString( "purgenotifications_no_time", m_lang ),
				Resource.getString( "purgenotifications_unable_to_continue", m_lang ),
				"displaynotificationlist.do");
			result = "actiontaken.jsp";
		} else {
			// The user is cached only on this path, and execute reads m_user for its log line, so
			// execute relies on validate having passed first.
			m_user = UserUtil.getEpoUser( request );
		}
		
		return result;
	}
	
	/**
	 * This is the method that drives the execution of the handler.
	 * 
	 * @param req
     *            The servlet request.
     * @param res
     *            The servlet response.
	 */
	public String execute( HttpServletRequest req, HttpServletResponse res ) throws Exception {
		String result = "displaynotificationlist.do";
		
		long currentDate = System.currentTimeMillis();
		// The Long is unboxed here, so a null period cannot reach this line once validate has
		// passed. Example: a period of 86,400,000 (one day) subtracted from the current time gives
		// a cutoff exactly one day back.
		long purgeDateLong = currentDate - m_purgePeriod.longValue();
		java.sql.Timestamp dateTime = new java.sql.Timestamp( purgeDateLong );						
		
		if( m_log.isDebugEnabled() ) { m_log.debug( "Purge date: " + purgeDateLong ); }
		
		m_log.info( 
				Resource.formatString(
						"purgenotifications_purging",
						new Object[] { 
								StringUtil.formatDateTime( dateTime ), 
								m_user.getUserName() } ) );
		
		Connection db = null;
		PreparedStatement stmt = null;
		try {
			db = Server.getDb().getConnection();
			
			// column 6 holds the time the notification was received
			String purgeSql = 
					"delete from NotificationLog " +
					"where " +
						NotificationLog.PROPERTY_NAMES[6] + 
						" < ?";
			if( m_log.isDebugEnabled() ) { m_log.debug( "Deleting using SQL: " + purgeSql ); }
			
			stmt = db.prepareStatement( purgeSql );
			// The cutoff is bound as a parameter rather than joined into the SQL. The strict
			// less-than keeps a row stamped exactly at the cutoff.
			stmt.setTimestamp( 1, dateTime );
			int rows = stmt.executeUpdate();
			m_log.debug( rows + " rows were affected" );
			// The commit runs only after executeUpdate returned; a failure skips it and falls into
			// the catch.
			db.commit();
		} catch( SQLException e ) {
			m_log.error( Resource.getString( "purgenotifications_failed" ), e );
			// The follow-on link is passed while result still holds the list page, so the
			// overwrite on the next line must stay after this call.
			SessionUtil.setActionTakenPageAttr(
				req,
				Resource.getString( "purgenotifications_failed", m_lang ),
				e.getMessage(),
				result);
			result = "actiontaken.jsp";
		} finally {
			// The statement is closed before its connection, and both closes run whether the
			// delete succeeded or failed.
			DatabaseUtil.close( stmt );
			DatabaseUtil.close( db );
		}
		
		return result;
	}
	
	/**
	 * Returns the set purge time, in milliseconds.
	 * 
	 * @return  Returns the set purge time, in milliseconds.
	 */
	public Long getPurgePeriod() {
		return m_purgePeriod;
	}
	
	/**
	 * Sets the set purge time, in milliseconds.
	 * 
	 * @param    purgePeriod    Sets the set purge time, in milliseconds.
	 */
	public void setPurgePeriod( Long purgePeriod ) {
		// validate treats a null value here as missing input.
		m_purgePeriod = purgePeriod;
	}
	
	/**
	 * The EpoUser that is purging the notifications.
	 */
	private EpoUser m_user = null;

	/**
	 * The number of milliseconds to keep notifications in the database.
	 */
	private Long m_purgePeriod = null;
}
