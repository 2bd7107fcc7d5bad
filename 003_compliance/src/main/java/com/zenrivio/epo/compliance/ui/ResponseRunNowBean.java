/*
 * Queues every action of each selected response against the hosts that response's condition
 * matches. validate only checks that at least one "respid_" parameter is present. execute parses
 * the ids and loads each response with its condition and actions through createResponse. It also
 * builds every condition's SQL where-snippet once before anything is queued, so one bad condition
 * stops the whole request. A second pass queries the matching non-deleted hosts per response,
 * creates one user-request event, and hands each action and host pair to the server's action
 * invoker queue.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.action.Action;
import com.zenrivio.epo.compliance.action.ActionContext;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.ResponseDatabaseObject;
import com.zenrivio.epo.compliance.db.SexpQueryUtil;
import com.zenrivio.epo.compliance.db.action.ActionBase;
import com.zenrivio.epo.compliance.db.action.ActionFactoryException;
import com.zenrivio.epo.compliance.db.action.ActionPropertyException;
import com.zenrivio.epo.compliance.event.EventFactory;
import com.zenrivio.epo.compliance.event.Response;
import com.zenrivio.epo.compliance.event.concrete.UserRequestEvent;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.condition.SerializationException;
import com.zenrivio.epo.core.condition.SexpSerializer;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 *  Runs the selected responses immediately against the matching hosts
 */
public class ResponseRunNowBean extends ActionBeanBase {

	static private final Logger m_log = 
		Logger.getLogger(ResponseRunNowBean.class.getName());
	
	
	public String validate(
		HttpServletRequest request
	) throws Exception {

		String cid = 
			UserUtil.getLanguageForUser(request);


		// With no "respid_" parameter there is nothing to run, so the user gets the action-taken
		// page with a link back to the response list.
		if (!anyChecked(request)) {
			// Not changing state, so no need to send to action invoker.
			// Inform user.
			String msg = Resource.getString("responserunnow_missing_selection", cid);
			SessionUtil.setActionTakenPageAttr(request, 
				Resource.getString("jsputil_user_input_required", cid), 
				msg, 
				"displayresponselist.do"
				);

			return "actiontaken.jsp";
		}

		return null;
	}


	public String execute(
		HttpServletRequest request,
		HttpServletResponse response
	) throws Exception {

		String cid = 
			UserUtil.getLanguageForUser(request);

		// Ids come from parameter names, so a name like "respid_x" makes Integer.parseInt throw
		// before any response is loaded.
		int[] respids = getResponseIDs(request);

		// For each response, converting to a command requires
		// host contents, so it's done in the main loop
		// for each response, load/create response object
		Response[] actionResponses = 
			new Response[respids.length];

		// currentTime and machineWindow are read once and passed to both makeWhereSnippet calls,
		// so the checking pass and the query pass build each clause from the same time inputs.
		long currentTime = 
			System.currentTimeMillis();

		long machineWindow = 
			Server.getConfiguration().getMachineWindow();

		// Any failure while loading a response or building its clause is logged and reported on
		// the action-taken page before any action is queued.
		try {
			for (int i = 0; i < actionResponses.length; i++) {
				actionResponses[i] = 
					createResponse(respids[i]);

				// builds the where clause up front so bad conditions fail here
				if (null != actionResponses[i].getCondition()) {
					// The returned snippet is discarded here; the call only makes an invalid
					// condition throw inside this try.
					SexpQueryUtil.makeWhereSnippet(
						actionResponses[i].getCondition(), 
						currentTime, 
						machineWindow
						);
				}
			}
		} catch (Exception e) {
			m_log.error(Resource.getString("responserunnow_error_resp_load"));
			m_log.error(e);

			SessionUtil.setActionTakenPageAttr(request, 
				Resource.getString("jsputil_user_input_required", cid), 
				Resource.getString("responserunnow_error_resp_load", cid), 
				"displayresponselist.do"
				);

			return "actiontaken.jsp";
		}


		// for each response, get host list
		boolean any_failed = false;
		for (int i = 0; i < actionResponses.length; i++) {
			Connection conn = null;
			Host[] hosts = null;
			UserRequestEvent event = null;
			Response resp = 
				actionResponses[i];

			// The connection serves only the host query and event creation, and is closed in
			// finally before queueing starts; an exception here propagates out of execute instead
			// of reaching the action-taken page.
			try {
				conn = Server.getDb().getConnection();

				String hostsSql = 
					"select * from Hosts  left join OUIs on Hosts.OUI = OUIs.OUI  left join Networks on Hosts.NetworkID=Networks.NetworkID where  deleted=0 ";

				if (null != resp.getCondition()) {
					String clause =
						SexpQueryUtil.makeWhereSnippet(
							resp.getCondition(), 
							currentTime, 
							machineWindow
							);

					// The snippet is ANDed inside parentheses so OR terms in the condition cannot
					// widen the deleted=0 filter; with no condition, every non-deleted host is
					// selected.
					hostsSql += " and ( " + clause + " )";
				}

				hosts = Host.getByQuery(conn, hostsSql);
			
				// One event per response: every action context below is created from it, so all
				// hosts and actions of this response share the event.
				event = 
					EventFactory.createUserRequestEvent(conn);
			} finally {
				DatabaseUtil.close(conn);
				conn = null;
			}


			// Queues one entry per host and action pair, each with a fresh context bound to that
			// host; for example, 3 hosts and 2 actions give 6 queued entries, and 0 hosts queue
			// nothing.
			for (int j = 0; j < hosts.length; j++) {
				for (int k = 0; k < resp.numActions(); k++) {
					ActionContext context = 
						event.createActionContext();

					// for each host, set up the action context
					context.setHost(hosts[j]);

					// for each host, queue the action
					try {
						Action action =
							resp.getAction(k);

						m_log.debug("Executing action async.");
						Server.getActionInvoker().addToQueue(action, context);
					} catch (Exception e) {
						// A failure for one pair is logged and the loop carries on with the
						// remaining pairs of this response.
						m_log.error("", e);
						any_failed = true;
					}
				}
			}

			// any_failed is declared outside the loop and never reset, and it is tested after each
			// response, so once a response has a failure the responses after it are not queued.
			if (any_failed) {
				SessionUtil.setActionTakenPageAttr(request, 
					Resource.getString("jsputil_user_input_required", cid), 
					Resource.getString("responserunnow_error_failures", cid), 
					"displayactionlist.do"
					);

				return "actiontaken.jsp";  // Go to AT
			}
		}
	
		// Reached only when every pair of every response was queued without an exception.
		return "displayactionlist.do";
	}


	/**
	 * Builds a Response from the stored row on its own connection, which finally closes whether
	 * loading succeeds or throws. A null or empty condition string leaves the condition unset, and
	 * each stored action is cast to Action before being added.
	 */
	private Response createResponse(int respid) 
	throws 
		java.sql.SQLException,
		SerializationException,
		ActionFactoryException,
		ActionPropertyException
	{
		Connection conn = null;
		try {
			Response result = new Response();
			conn = Server.getDb().getConnection();

			ResponseDatabaseObject respObj = 
				ResponseDatabaseObject.getById(conn, respid);

			if (null == respObj) {
				// A missing row becomes an SQLException, so execute's catch handles it like any
				// other load error.
				throw 
					new SQLException(
						"Unable to load response with id:" + respid
						);
			}

			String condition = respObj.getCondition();
			if ((null != condition) && (condition.length() > 0)) {
				result.setCondition(
					SexpSerializer.read(condition));
			}

			// For each action id
			ActionBase[] actions = 
				ActionBase.getByResponseId(
					conn,
					respid, 
					Server.getActionFactory() 
					);

			for (int i = 0; i < actions.length; i++) {
				result.addAction((Action)actions[i]);
			}

			return result;
		} finally {
			DatabaseUtil.close(conn);
			conn = null;
		}
	}
			


	/**
	 * Look through the parameters for the names of any
	 * response ids which have been checked (i.e. passed 
	 * as parameters from the list page back to this 
	 * bean/return action pair)
	 */
	private int[] getResponseIDs(HttpServletRequest request) {
		// Only parameter names count, not their values; "respid_12" yields 12, and ids follow the
		// order the request lists its names in.
		Vector strv = new Vector();
		Enumeration en = request.getParameterNames();
		while (en.hasMoreElements()) {
			String s = (String)en.nextElement();
			if (s.startsWith("respid_")) {
				strv.add(s.replaceFirst("respid_", ""));
			}
		}

		int[] idArray = new int[strv.size()];
		for (int i = 0; i < strv.size(); i++) {
			String s = (String)strv.get(i);

			idArray[i] = 
				Integer.parseInt(s);
		}

		return idArray;
	}


	private boolean anyChecked(HttpServletRequest request) {
		// Same prefix test as getResponseIDs, but returns at the first match without parsing
		// anything.
		Enumeration en = request.getParameterNames();
		while (en.hasMoreElements()) {
			String pname = (String) en.nextElement();

			if (pname.startsWith("respid_")) {
				return true;
			}
		}

		return false;
	}
}
