package com.zenrivio.epo.notifications.servlet;

import com.zenrivio.epo.common.ui.CloseDetailsActionBean;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBean;
import com.zenrivio.epo.core.ui.ErrorMsgBean;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.CreateCommandAction;
import com.zenrivio.epo.notifications.ui.CreateContactAction;
import com.zenrivio.epo.notifications.ui.CreateEmailAction;
import com.zenrivio.epo.notifications.ui.CreateExeAction;
import com.zenrivio.epo.notifications.ui.CreateExtToolAction;
import com.zenrivio.epo.notifications.ui.CreateRuleAction;
import com.zenrivio.epo.notifications.ui.CreateSnmpServerAction;
import com.zenrivio.epo.notifications.ui.CreateSnmpTrapAction;
import com.zenrivio.epo.notifications.ui.DeleteCommandAction;
import com.zenrivio.epo.notifications.ui.DeleteContactAction;
import com.zenrivio.epo.notifications.ui.DeleteEmailAction;
import com.zenrivio.epo.notifications.ui.DeleteExeAction;
import com.zenrivio.epo.notifications.ui.DeleteExtToolAction;
import com.zenrivio.epo.notifications.ui.DeleteRuleAction;
import com.zenrivio.epo.notifications.ui.DeleteSnmpServerAction;
import com.zenrivio.epo.notifications.ui.DeleteSnmpTrapAction;
import com.zenrivio.epo.notifications.ui.DisableRuleAction;
import com.zenrivio.epo.notifications.ui.DisplayCommandsAction;
import com.zenrivio.epo.notifications.ui.DisplayConfigAction;
import com.zenrivio.epo.notifications.ui.DisplayContactsAction;
import com.zenrivio.epo.notifications.ui.DisplayNotificationDetails;
import com.zenrivio.epo.notifications.ui.DisplayRulesAction;
import com.zenrivio.epo.notifications.ui.DisplaySearchAction;
import com.zenrivio.epo.notifications.ui.DisplaySnmpServersAction;
import com.zenrivio.epo.notifications.ui.EditCommandAction;
import com.zenrivio.epo.notifications.ui.EditContactAction;
import com.zenrivio.epo.notifications.ui.EditEmailAction;
import com.zenrivio.epo.notifications.ui.EditExeAction;
import com.zenrivio.epo.notifications.ui.EditExtToolAction;
import com.zenrivio.epo.notifications.ui.EditRuleAction;
import com.zenrivio.epo.notifications.ui.EditSnmpServerAction;
import com.zenrivio.epo.notifications.ui.EditSnmpTrapAction;
import com.zenrivio.epo.notifications.ui.EnableRuleAction;
import com.zenrivio.epo.notifications.ui.LoginAction;
import com.zenrivio.epo.notifications.ui.LogoutAction;
import com.zenrivio.epo.notifications.ui.NotificationListBean;
import com.zenrivio.epo.notifications.ui.PurgeNotificationsAction;
import com.zenrivio.epo.notifications.ui.RedisplayContactAction;
import com.zenrivio.epo.notifications.ui.RedisplaySnmpServerAction;
import com.zenrivio.epo.notifications.ui.ResetCreateRuleAction;
import com.zenrivio.epo.notifications.ui.SaveCommandAction;
import com.zenrivio.epo.notifications.ui.SaveConfigAction;
import com.zenrivio.epo.notifications.ui.SaveContactAction;
import com.zenrivio.epo.notifications.ui.SaveEmailAction;
import com.zenrivio.epo.notifications.ui.SaveExeAction;
import com.zenrivio.epo.notifications.ui.SaveExtToolAction;
import com.zenrivio.epo.notifications.ui.SaveRuleAction;
import com.zenrivio.epo.notifications.ui.SaveSnmpServerAction;
import com.zenrivio.epo.notifications.ui.SaveSnmpTrapAction;
import com.zenrivio.epo.notifications.ui.SearchAction;
import com.zenrivio.epo.notifications.ui.SummaryBean;
import com.zenrivio.epo.notifications.ui.UpdateRuleFromSiteIdAction;
import com.zenrivio.epo.notifications.ui.ValidateRuleAction;
import com.zenrivio.epo.notifications.ui.VerifyContactAction;
import com.zenrivio.epo.notifications.ui.VerifyEmailAction;
import com.zenrivio.epo.notifications.ui.VerifyNotTargetAction;
import com.zenrivio.epo.notifications.ui.VerifySnmpServerAction;
import com.zenrivio.epo.notifications.ui.util.SessionState;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Handles client requests.
 */
public class ControllerServlet extends HttpServlet {
    /** Log4j object to log warning and error messages. */
    private static final Logger m_log = Logger
            .getLogger(ControllerServlet.class.getName());
    /** This map associates action request names to their corresponding classes. */
    private HashMap m_actionMap;
    /** This map stores non-repeatable actions and their forward actions. */
    private HashMap m_noRepeatMap;

    /**
     * Constructor.
     */
    public ControllerServlet() {
        m_actionMap = new HashMap();
        m_noRepeatMap = new HashMap();
    }

    /**
     * Overrides HttpServlet.init(), registers the action classes and the
     * non-repeatable actions, and publishes the resource bundle.
     * 
     * @throws ServletException
     */
    public void init() throws ServletException {
        EpoCore.start();

        // Keys are matched exactly and case-sensitively against the text after the last slash of
        // the request URI. Every class registered here must be an ActionBean, or the check in
        // doPost rejects it.
        m_actionMap.put("login.do", LoginAction.class);
        m_actionMap.put("logout.do", LogoutAction.class);

        // Rule Creation Actions
        m_actionMap.put("createrule.do", CreateRuleAction.class);
        m_actionMap.put("resetcreaterule.do", ResetCreateRuleAction.class);
        m_actionMap.put("validaterule.do", ValidateRuleAction.class);
        m_actionMap.put("saverule.do", SaveRuleAction.class);
        m_actionMap.put("editrule.do", EditRuleAction.class);
        m_actionMap.put("updaterulefromsiteid.do",
                UpdateRuleFromSiteIdAction.class);
        // Email Actions
        m_actionMap.put("createemail.do", CreateEmailAction.class);
        m_actionMap.put("saveemail.do", SaveEmailAction.class);
        m_actionMap.put("editemail.do", EditEmailAction.class);
        m_actionMap.put("deleteemail.do", DeleteEmailAction.class);
        // SNMP Actions
        m_actionMap.put("createsnmptrap.do", CreateSnmpTrapAction.class);
        m_actionMap.put("savesnmptrap.do", SaveSnmpTrapAction.class);
        m_actionMap.put("editsnmptrap.do", EditSnmpTrapAction.class);
        m_actionMap.put("deletesnmptrap.do", DeleteSnmpTrapAction.class);

        // External Tool Actions
        m_actionMap.put("createexttool.do", CreateExtToolAction.class);
        m_actionMap.put("saveexttool.do", SaveExtToolAction.class);
        m_actionMap.put("editexttool.do", EditExtToolAction.class);
        m_actionMap.put("deleteexttool.do", DeleteExtToolAction.class);

        // Local Program Actions
        m_actionMap.put("displaycommands.do", DisplayCommandsAction.class);
        m_actionMap.put("createexe.do", CreateExeAction.class);
        m_actionMap.put("saveexe.do", SaveExeAction.class);
        m_actionMap.put("editexe.do", EditExeAction.class);
        m_actionMap.put("deleteexe.do", DeleteExeAction.class);
        // OS Command Actions
        m_actionMap.put("createcommand.do", CreateCommandAction.class);
        m_actionMap.put("savecommand.do", SaveCommandAction.class);
        m_actionMap.put("editcommand.do", EditCommandAction.class);
        m_actionMap.put("deletecommand.do", DeleteCommandAction.class);

        // Notification List Actions; the start entry shows the summary, as a log-in does
        m_actionMap.put("displaysummary.do", SummaryBean.class);
        m_actionMap.put("start", SummaryBean.class);
        m_actionMap.put("displaynotificationlist.do",
                NotificationListBean.class);
        m_actionMap.put("displaynotificationdetails.do",
                DisplayNotificationDetails.class);
        m_actionMap.put("purgenotifications.do",
                PurgeNotificationsAction.class);
        m_actionMap.put("closedetails.do", CloseDetailsActionBean.class);
        m_actionMap.put("displaysearch.do", DisplaySearchAction.class);
        m_actionMap.put("search.do", SearchAction.class);

        // Rule List Actions
        m_actionMap.put("displayrulelist.do", DisplayRulesAction.class);

        // Configuration List Actions
        m_actionMap.put("displayconfig.do", DisplayConfigAction.class);
        m_actionMap.put("updateconfig.do", SaveConfigAction.class);

        // Contact List Actions
        m_actionMap.put("displaycontacts.do", DisplayContactsAction.class);
        m_actionMap.put("createcontact.do", CreateContactAction.class);
        m_actionMap.put("editcontact.do", EditContactAction.class);
        m_actionMap.put("redisplaycontact.do", RedisplayContactAction.class);
        m_actionMap.put("savecontact.do", SaveContactAction.class);
        m_actionMap.put("deletecontact.do", DeleteContactAction.class);
        m_actionMap.put("testcontact.do", VerifyContactAction.class);

        // SNMP Server Actions
        m_actionMap.put("displaysnmpservers.do",
                DisplaySnmpServersAction.class);
        m_actionMap.put("createsnmpserver.do", CreateSnmpServerAction.class);
        m_actionMap.put("editsnmpserver.do", EditSnmpServerAction.class);
        m_actionMap.put("editsnmpserver.do", EditSnmpServerAction.class);
        m_actionMap.put("redisplaysnmpserver.do",
                RedisplaySnmpServerAction.class);
        m_actionMap.put("savesnmpserver.do", SaveSnmpServerAction.class);
        m_actionMap.put("deletesnmpserver.do", DeleteSnmpServerAction.class);
        m_actionMap.put("testsnmpserver.do", VerifySnmpServerAction.class);

        // Rule Grid Actions
        m_actionMap.put("enablerules.do", EnableRuleAction.class);
        m_actionMap.put("disablerules.do", DisableRuleAction.class);
        m_actionMap.put("deleterules.do", DeleteRuleAction.class);

        // Misc Actions.
        m_actionMap.put("testemail.do", VerifyEmailAction.class);
        m_actionMap.put("testnottarget.do", VerifyNotTargetAction.class);

        // Keys here only matter if they are also keys in m_actionMap. Each forward target must be
        // a key there too, or the forwarded request fails as an unknown action.
        m_noRepeatMap.put("saverule.do", "displayrulelist.do");
        m_noRepeatMap.put("savecontact.do", "displaycontacts.do");
        m_noRepeatMap.put("savesnmpserver.do", "displaysnmpservers.do");
        m_noRepeatMap.put("saveexe.do", "displaycommands.do");
        m_noRepeatMap.put("savecommand.do", "displaycommands.do");
        m_log.debug("Creating bundle: resourceBundleParameter in application scope.");
        // This is published in application scope, so every page shares the single Resource
        // instance under "resourceBundleParameter".
        getServletContext().setAttribute("resourceBundleParameter",
                Resource.getInstance());
    }

    /**
     * Overrides HttpServlet.doGet(), passes valid actions of authenticated
     * users (or login attempts) to doPost; otherwise shows the login page.
     * 
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        boolean boolBadAction = false;
        String strAction;

        // On an include, getRequestURI still reports the outer request's URI. The
        // "__REAL_ACTION__" attribute set below carries the intended action into the nested call.
        strAction = (String) request.getAttribute("__REAL_ACTION__");
        if (strAction == null) {
            strAction = extractActionName(request.getRequestURI());
        }
        m_log.debug("Requested action: " + strAction);

        // Only names ending in ".do", or exactly "start", are handled. Any other name leaves
        // boolBadAction false, so doGet writes nothing for it.
        if (strAction.endsWith(".do") || strAction.equals("start")) {
            // The strAction name ends with .do, that means it
            // is a form request.
            m_log.debug("Action name ends with .do.. good action");
            // login.do is the only action allowed without authentication. "start" and every other
            // action need a logged-in user.
            if (UserUtil.isUserAuthenticated(request)
                    || strAction.equals("login.do")) {
                // The user is authenticated set the action accordingly.
                m_log.debug("User is authenticated or attempting to authenticate, allowing connection.");
                doPost(request, response);
            } else {
                // the user is not authenticated, display the log in dialog
                // set the action to the login action.
                boolBadAction = true;
            }
        }

        if (boolBadAction) {
            // User has not authenticated
            String strDestination = "login.do";

            // If server initialization failed, display an error message
            if (Server.initFailed()) {
                // After a failed initialization, the login page is replaced by the error message
                // page, since logging in could not work.
                noDbErrorMsg(request);
                strDestination = "actiontaken.jsp";
            }
            response.setContentType("text/html; charset=UTF-8");
            // This lets the nested dispatch of login.do resolve its action from the attribute, not
            // from the original URI.
            request.setAttribute("__REAL_ACTION__", strDestination);
            m_log.debug("Bad action or unauthenticated user, redirecting to "
                    + strDestination);
            request.getRequestDispatcher(strDestination).include(request,
                    response);
        }
    }

    /**
     * Performs global processing, runs the requested action beans and
     * includes the resulting page.
     * 
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        m_log.debug("Starting new doPost request.");

        // Sets the default character encoding to UTF-8.
        if (request.getCharacterEncoding() == null) {
            m_log.debug("Setting the default character encoding to UTF=8");
            request.setCharacterEncoding("UTF-8");
        }

        response.setContentType("text/html; charset=UTF-8");
        String strDestination = null;

        // if server init failed print a server error
        if (Server.initFailed()) {
            noDbErrorMsg(request);
            strDestination = "actiontaken.jsp";
        } else {
            // set locale information for this request.
            Server.setLocal(request);

            // this is a standard event where the action name is
            // extracted from the request URI, and a new instance
            // of the class associated with that action is
            // created.

            // extract action name
            String strActionName = extractActionName(request.getRequestURI());

            // compare the requested action with the last requested action.
            // If the action is repeated and is one that should not be
            // repeated, the mapped forward action is taken instead.
            String strLastAction = (String) request.getSession().getAttribute(
                    "__LAST_ACTION__");
            if (strLastAction != null
                    && strLastAction.compareTo(strActionName) == 0) {
                // Only the save actions listed in m_noRepeatMap are swapped for their list
                // display. Any other repeated action runs again and only has its scroll position
                // kept.
                String strForwardName = (String) m_noRepeatMap
                        .get(strActionName);
                if (strForwardName != null) {
                    m_log.debug("Attempting to repeat action: "
                            + strActionName + " forwarding to "
                            + strForwardName + " instead.");
                    strActionName = strForwardName;
                } else {
                    SessionUtil.setScrollY(request);
                }
            } else if (!"login.do".equals(strActionName)) {
                // keep track of the last requested action.
                request.getSession().setAttribute("__LAST_ACTION__",
                        strActionName);
            }

            // Unauthenticated users may only log in; any other
            // action is replaced by logout.
            if (UserUtil.isUserAuthenticated(request)
                    || strActionName.compareTo("login.do") == 0) {
                // allowed to proceed with the requested action.
            } else {
                strActionName = "logout.do";
            }

            response.setHeader("cache-Control", "yes-cache");
            response.setHeader("Pragma", "yes-cache");
            response.setDateHeader("Expires", System.currentTimeMillis());

            // set once an action other than login is processed
            boolean notLogin = false;

            try {
                // Each pass runs one action bean. A destination containing ".do" becomes the next
                // action, so validate or execute results can chain several actions in one request.
                // The loop ends only when a result has no ".do" in it, and that result is the page
                // to include.
                while (null == strDestination) {

                    if (!notLogin) {
                        if (!strActionName.equals("login.do"))
                            notLogin = true;
                    }

                    Class actionClass = (Class) m_actionMap.get(strActionName);
                    if (actionClass == null) {
                        m_log.error("Unknown action: " + strActionName);
                        throw new ServletException("Unknown action "
                                + strActionName + ", sorry.");
                    }
                    // A new bean is built for every pass, so beans keep no state between requests.
                    // Each mapped class needs an accessible no-argument constructor, or
                    // newInstance throws and the request ends on error.jsp.
                    Object beanObj = actionClass.newInstance();
                    if (!(beanObj instanceof ActionBean)) {
                        // the bean isn't functioning correctly.
                        m_log.error("Action is not associated with appropriate ActionBean: "
                                + strActionName);
                        throw new ServletException(
                                "Action is not associated with appropriate ActionBean");
                    }
                    ActionBean bean = (ActionBean) beanObj;

                    // initialise the action bean with the request
                    bean.initBean(request);
                    // This checks the action bean, to verify
                    // that we have all the data beans need. If
                    // bean.validate() returns a string, the
                    // validation failed and the string names the
                    // destination to take instead. If the bean
                    // encounters a severe error it can throw an
                    // exception, which will be caught below.
                    strDestination = bean.validate(request);

                    // A non-null validate result skips execute entirely. It is then treated like
                    // an execute result: a ".do" name runs next, and anything else is shown as the
                    // page.
                    if (strDestination != null) {
                        m_log.warn("Warning: validation of action "
                                + strActionName + " failed.");
                        strActionName = strDestination;
                    } else {
                        // execute the action, and return the
                        // destination page.
                        m_log.debug("Executing action: " + strActionName);
                        // If execute returns null, the indexOf check below throws
                        // NullPointerException. The catch turns that into error.jsp.
                        strDestination = bean.execute(request, response);
                        m_log.debug("Done executing action: " + strActionName);
                    }

                    // If the destination is another action, run it next;
                    // otherwise forward to the destination page.
                    if (strDestination.indexOf(".do") > -1) {
                        strActionName = strDestination;
                        strDestination = null;
                    }

                }
            } catch (Exception e) {
                m_log.error("Exception thrown by ActionBean:", e);
                request.setAttribute("errorBean", new ErrorMsgBean(e));
                strDestination = "error.jsp";
            }
        }

        // sspi check to see if we are still in the middle of a continue
        // response.. if so return an error message instead
        // of send by dispatch.
        if (strDestination.compareTo("sspiContinue") == 0) {
            m_log.debug("sspi NT authentication continue response");
            response.sendError(401, "Authentication Required");
            return;
        }

        // Store the current page in the session tab state.
        SessionState.getTabs(request).setPage(strDestination);

        // forward to the page we've processed.
        request.getRequestDispatcher(strDestination).include(request, response);
    }

    /**
     * Extracts the action name from a request URI.
     * 
     * @param strURI
     *            The input URI.
     * @return The part of the URI after the final slash, or the whole
     *         URI if it contains no slash.
     */
    private String extractActionName(String strURI) {
        // For example, "/notifications/saverule.do" gives "saverule.do". getRequestURI excludes
        // the query string, so parameters never reach the action name.
        int iPos = strURI.lastIndexOf('/');
        if (iPos == -1) {
            return strURI;
        } else {
            return strURI.substring(iPos + 1);
        }
    }

    /**
     * Sets up the action taken page attributes with an error
     * message indicating that server initialization failed.
     * @param request
     */
    private void noDbErrorMsg(HttpServletRequest request) {
        // The message is localized for the requesting user. The init error text itself is passed
        // in unchanged.
        String localeStr = UserUtil.getLanguageForUser(request);
        String strMsg = Resource.formatString(
                "controllerservlet_template_init_errors",
                Server.getInitErrorString(), localeStr);

        SessionUtil.setActionTakenPageAttr(request, Resource.getString(
                "common_server_error", localeStr), strMsg, "start.jsp");
    }
}
