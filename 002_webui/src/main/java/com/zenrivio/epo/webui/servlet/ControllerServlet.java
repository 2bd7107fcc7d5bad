/*
 * Front controller that turns the last path segment of each request URI into an action name,
 * resolves it through an ActionMap loaded from actionmap.xml during init, and runs the action bean
 * it names. doGet only screens requests. An unauthenticated browser gets an include of login.do,
 * or of actiontaken.jsp when server init failed; the upload user agent gets a 401; everything else
 * goes to doPost. doPost checks authentication, repeat submissions and AuthorizedAction, then runs
 * beans in a loop until one yields a page, which is included if it ends in .jsp and redirected to
 * otherwise. m_actionMap is only set in init, so init must succeed before any request is served.
 */
package com.zenrivio.epo.webui.servlet;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBean;
import com.zenrivio.epo.core.ui.ErrorMsgBean;
import com.zenrivio.epo.core.util.FileUtil;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.scheduler.SchedulerEngine;
import com.zenrivio.epo.webui.server.Server;
import com.zenrivio.epo.webui.util.ActionMap;
import com.zenrivio.epo.webui.util.ActionProcessor;
import com.zenrivio.epo.webui.util.Resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.quartz.SchedulerException;

/**
 * Servlet responsible for managing the Mcafee ePolicy Orchestrator UI
 */
public class ControllerServlet extends HttpServlet {

    /**
     * Class name of the login action.
     */
    public static final String LOGIN_ACTION = "com.zenrivio.epo.webui.ui.LoginAction";

    /**
     * Class name of the logout action.
     */
    public static final String LOGOUT_ACTION = "com.zenrivio.epo.webui.ui.LogoutAction";

    /** Name of blank JSP to include as a null response object */
    public static final String BLANK_JSP = "blankJSP";

    /** Header value for a mcupload connection. */
    public static final String MCUPLOAD_USER_AGENT = "McUpload 1.0";

    /**
     * Logger
     */
    private static final Logger m_log = Logger.getLogger(ControllerServlet.class
            .getName());

    /**
     * Location from which to load the ActionMap properties.
     */
    private static final String actionMapXml = "com/zenrivio/epo/webui/servlet/actionmap.xml";

    /**
     * Action map object containing actions and their corresponding bean class.
     */
    private ActionMap m_actionMap = null;

    /**
     * Map of actions that cannot be processed if they are attempted to be
     * repeated. The Key is the name of the action that cannot be repeated while
     * the value is the name of the action that should be used instead if the
     * action is repeated.
     */
    private HashMap m_noRepeatMap = new HashMap();

    /**
     * Method used to perform necessary initialization.
     * 
     * @throws ServletException
     *             when errors happen
     */
    public void init() throws ServletException {
        // EpoCore is started first, before the subsystems below. The context-wide ClassBundle
        // stored next is the default bundle that setResourceBundle shadows on each request.
        EpoCore.start();
        getServletContext().setAttribute("ClassBundle", Resource.getInstance());

        // Initialize the Server
        try {
            // A Server failure is fatal: the ServletException keeps the container from putting the
            // servlet into service. The scheduler and repository steps below only log their
            // failures and let startup continue.
            Server.init();
            m_log.info(Resource.getString("controllerservlet_init_complete"));
        } catch (Exception e) {
            m_log.error(Resource.formatString(
                    "controllerservlet_template_error_initializing", e
                            .getMessage()), e);
            throw new ServletException(e);
        }

        // startup the scheduler engine
        try {
            // A scheduler failure is logged and swallowed, so startup goes on; destroy still calls
            // shutdown on the same singleton.
            SchedulerEngine.singleton().initialize();
        } catch (Exception e) {
            m_log.error(Resource.formatString(
                    "controllerservlet_error_schedulerengine", e.getMessage()),
                    e);
        }
        // startup the RepositoryManager
        try {
            // The same log-and-continue rule as the scheduler applies here; destroy calls Shutdown
            // on this singleton whether or not initialize succeeded.
            RepositoryManager.singleton().initialize();
        } catch (Exception e) {
            m_log.error(Resource.formatString(
                "controllerservlet_error_repositorymanager",
                    e.getMessage()), e);
        }
        // create ActionMap
        try {
            // The map is read from the classpath. If the resource is absent, getResource returns
            // null and openStream throws a NullPointerException, which the catch turns into a
            // fatal ServletException like any load error.
            URL actionMapFile = getClass().getClassLoader().getResource(actionMapXml);
            InputStreamReader reader = new InputStreamReader(actionMapFile
                    .openStream());
            m_actionMap = ActionProcessor.singleton().loadActionMap(reader);
            // login.do and logout.do are added in code after the XML is loaded, so doPost can
            // always resolve them. doPost exempts login.do from the authentication check and
            // rewrites other unauthenticated requests to logout.do.
            m_actionMap.addAction("login.do", getLoginActionClass());
            m_actionMap.addAction("logout.do", getLogoutActionClass());

        } catch (Exception e) {
            m_log
                    .error(
                            Resource
                                    .formatString(
                                            "controllerservlet_error_actionmap",
                                            new String[] { actionMapXml, e.getMessage() }),
                            e);

            throw new ServletException(e);
        }
    }

    /**
     * Method used to perform necessary cleanup.
     */
    public void destroy() {

        // shut down the Server
        try {
        	// Each shutdown step has its own try, so a failing subsystem does not stop the later
        	// steps, the temp-directory removal or super.destroy.
        	Server.setShutdownFlag();
        } catch (Exception e) {
            m_log.error("Unable to shut down the Server: " + e.getMessage(), e);
        }

        // shut down the scheduler engine
        try {
            SchedulerEngine.singleton().shutdown();
        } catch (SchedulerException e) {
            m_log.error("Unable to shut down the Scheduler: " + e.getMessage(),
                    e);
        }
        // shutdown the Repository Manager
        try {
            RepositoryManager.singleton().Shutdown();
        } catch (Exception e) {
            m_log.error(
                    "Unable to shut down the Repository Manager: "
                            + e.getMessage(),
                    e);
        }

        // try to remove the temp dir
        try {
            // The whole temp subdirectory under the database directory is removed; for a directory
            // D the path is D + "/temp".
            String tempDir = EpoCore.getEpoDb().getEPODBDir() + "/temp";
            FileUtil.deleteTree(new File(tempDir));
        } catch (Exception e) {
            m_log.error(
                    "Unable to clean up repository temp dir: " + e.getMessage(),
                    e);
        }

        super.destroy();
    }

    /**
     * Handles a servlet GET request.
     * 
     * @param request
     *            HTTPServletRequest containing state information
     * @param response
     *            HTTPServletResponse used to generate the jsp
     * @exception ServletException
     *                if an error occurs
     * @exception IOException
     *                if an error occurs
     */
    public void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        // During a RequestDispatcher include the request URI still names the outer request. The
        // __REAL_ACTION__ attribute, set further down just before including login.do, is therefore
        // what tells the nested call which action was meant.
        String actionName;
        boolean unauthenticated = false;

        // Use the real action name if one was set on the request, otherwise
        // take it from the request URI.
        if ((actionName = (String) request
                .getAttribute("__REAL_ACTION__")) == null)
            actionName = extractActionName(request.getRequestURI());

        m_log.debug("Requested action: " + actionName);

        //Is this a real .do action, or the login page.
        if (actionName.endsWith(".do")|| actionName.equals("start")) {
        	// Only names ending in .do, plus the bare start entry, are screened here. An
        	// authenticated user or a login.do request goes straight to doPost, which repeats the
        	// authentication check itself.
        	m_log.debug("Action name ends with .do.. good action");

            // Now I need to determine if a user has been authenticated or not.
            if (!UserUtil.isUserAuthenticated(request)
                    && !actionName.equals("login.do")) {

                // We are not authenticated.
                String userAgentString = request.getHeader("user-agent");
                m_log.debug("http user-agent is: " + userAgentString);

                // Is this an mcupload connection?
                if (userAgentString != null
                        && userAgentString.equalsIgnoreCase(MCUPLOAD_USER_AGENT)) {
                    //Send them an error code, that will give us back the
                    // challenge fields
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
                            "Authentication Required");
                    // Leave doGet.
                    return;
                }
                // A browser that is not logged in gets no error status; it falls through to the
                // include below.
                unauthenticated = true;
            } else {
                m_log
                        .debug("User is authenticated or attempting to authenticate, allowing connection.");
                doPost(request, response);
            }
        }
        if (unauthenticated) {
        	// if there is an init error, the redirect will be actiontaken.jsp
        	String redirectURL = "login.do";
            // When server initialization failed, the user sees the actiontaken page with the init
            // error text instead of the login page.
            if (Server.initFailed()) {
            	setResourceBundle(request);
            	noDbErrorMsg(request);
                redirectURL = "actiontaken.jsp";
            }
            response.setContentType("text/html; charset=UTF-8");
            request.setAttribute("__REAL_ACTION__", redirectURL);
            m_log.debug("Bad action or unauthenticated user, redirecting to "
                    + redirectURL);
            // An include rather than a forward is used, so the content type set just above stands;
            // an included resource cannot change response headers.
            RequestDispatcher dispatcher = request.getRequestDispatcher(redirectURL);
            dispatcher.include(request, response);
        }

    }

    /**
     * Looks up the bundle for the user's language and stores it as a request attribute named
     * ClassBundle. Scope-searching lookups such as JSP EL find it before the application-wide
     * attribute of the same name set in init.
     */
    private void setResourceBundle(HttpServletRequest request) {
    	//get the users preferred language and set the ResourceBundle
        String locale = UserUtil.getLanguageForUser(request);
        ResourceBundle lbundle = Resource.getClassBundle(locale);
        m_log.debug("Setting resource bundle for this session to: " + locale);
        request.setAttribute("ClassBundle", lbundle);

	}

	/**
     * Handles a servlet POST request.
     * 
     * @param request
     *            HTTPServletRequest containing state information
     * @param response
     *            HTTPServletResponse used to generate the jsp
     * @exception ServletException
     *                if an error occurs
     * @exception IOException
     *                if an error occurs
     */
    public void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        String actionName;

        m_log.debug("Starting new doPost request.");

        String markupResponse = null;

        // check if the character encoding request have been set
        // we expect UTF-8 (utf8)
        if (request.getCharacterEncoding() == null) {
            m_log.debug("Setting the default character encoding to UTF-8");
            // This must run before any parameter is read, because the encoding is fixed once
            // parameters are parsed. An encoding already declared by the client is left alone.
            request.setCharacterEncoding("UTF-8");
        }

        // These headers are set before any include or redirect, because included pages cannot
        // change them afterwards.
        response.setContentType("text/html; charset=UTF-8");
        response.setHeader("Cache-Control", "yes-cache"); // HTTP 1.1
        response.setHeader("Pragma", "yes-cache"); // HTTP 1.0
        response.setDateHeader("Expires", System.currentTimeMillis());

        // When Server initialization failed, no action bean is looked up; the else branch shows
        // the init error page instead.
        if (!Server.initFailed()) {
            Server.setLocal(request);
            // Get the action.
            actionName = extractActionName(request.getRequestURI());
            m_log.debug("action is: " + actionName);

            // was the last action attempted in this session the same?
            String lastAction = (String) request.getSession().getAttribute(
                    "__LAST_ACTION__");
            // Repeat detection uses the session attribute __LAST_ACTION__, which is only rewritten
            // when the name changes. The stored name is the one requested, taken before any
            // rewrite to logout.do. Example: posting save.do twice in a row finds save.do stored,
            // so the second request runs the replacement from m_noRepeatMap, or without an entry
            // calls SessionUtil.setScrollY and runs save.do again.
            if (lastAction != null && lastAction.compareTo(actionName) == 0) {
                // check if the action bean attempted, needs special handling.
                String nonRepeatAction = (String) m_noRepeatMap
                        .get(actionName);
                if (nonRepeatAction != null) {
                    // This is a repeat action, so change the actionName to the
                    // next action for this has already been executed.
                    m_log.debug("Attempting to repeat action: " + actionName
                            + " forwarding to " + nonRepeatAction + " instead.");
                    actionName = nonRepeatAction;
                } else {
                    // This is a repeated, but it is not a final action. So set
                    // the ScrollY attribute to the session, in case
                    // the user scrolled on the page.
                    SessionUtil.setScrollY(request);
                }
            } else
                request.getSession().setAttribute("__LAST_ACTION__", actionName);

            // Now I need to determine if a user has been authenticated or not.
            if (!UserUtil.isUserAuthenticated(request)
                    && actionName.compareTo("login.do") != 0) {
                // Any unauthenticated name other than login.do is replaced by logout.do below.
                // Such a request therefore ends on LogoutAction's page, which is restart.jsp
                // unless showLoginPage is "true", instead of the requested action.
                String userAgentString = request.getHeader("user-agent");
                m_log.debug("http user-agent is: " + userAgentString);

                // Is this an mcupload connection?
                if (userAgentString != null
                        && userAgentString.equalsIgnoreCase(MCUPLOAD_USER_AGENT)) {
                    //Send them an error code, that will give us back the
                    // challenge fields
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
                            "Authentication Required");
                    // Leave doPost
                    return;
                }
                // Default to logout when everything fails.
                actionName = "logout.do";
            }
           	
            // Everything inside is caught below and rendered as error.jsp, including the
            // ServletException for an unmapped name and any exception from isAuthorized, initBean,
            // validate or execute. No bean failure escapes doPost as an exception.
            try {
                // Get, initialize, validate and execute action beans until
                // one of them returns a response page.
                boolean gotBundle = false; //only set the bundle once per request, dont put it in the map.
                // Each pass turns one action name into a bean and runs it. The loop ends only when
                // execute returns something other than a name ending in .do. Example: validate
                // returning "list.do" makes list.do the next pass; execute returning
                // "PolicyAssignment.jsp" ends the loop.
                while (null == markupResponse) {
                    // The user's bundle is set on the first pass whose action is not login.do and
                    // never again in this request. A request that stays on login.do keeps the
                    // application-wide bundle.
                    if (!gotBundle && (!actionName.equals("login.do")))
						//if they are not going to the loginPage, then get the Locale from their Profile
					{
						setResourceBundle(request);
						gotBundle = true;
					}

                    ActionBean currentAction = m_actionMap
                            .getActionBean(actionName);

                    // An unmapped name becomes a ServletException, which the catch below turns
                    // into error.jsp rather than a container error page.
                    if (currentAction == null) {
                        String error = "Action was unable to create the appropriate ActionBean: "
                                + actionName;

                        m_log.error(error);
                        throw new ServletException(error);
                    }

                    // Check that user is authorized for action
                    if (currentAction instanceof AuthorizedAction) {
                        // Authorization is checked on every pass, so an action reached by chaining
                        // is checked too. A refusal sends 403 and returns at once, without
                        // validate or execute; beans that do not implement AuthorizedAction get
                        // only the authentication check.
                        if (!((AuthorizedAction) currentAction)
                                .isAuthorized(UserUtil.getEpoUser(request))) {
                            String error = "Unauthorized User for action: "
                                    + actionName;
                            m_log.error(error);

                            response.sendError(HttpServletResponse.SC_FORBIDDEN,
                                    "Forbidden");

                            return;
                        }
                    }                
                    // note actions that are not authorized actions (unless
                    // it's login/logout)
                    else if (!"login.do".equals(actionName)
                            && !"logout.do".equals(actionName))
                        m_log.debug("Action " + actionName
                                + " in Webui does not implement AuthorizedAction.");

                    m_log.debug("Got action bean for action " + actionName);

                    // On every pass, initBean runs before validate and execute for the same bean.
                    currentAction.initBean(request);

                    // Validate then execute

                    String error = currentAction.validate(request);

                    // A non-null validate result is taken as the next action name, not as a
                    // message, and this bean's execute is skipped.
                    if (error != null) {
                        // Validation failed; the returned value is the
                        // next action to run.
                        m_log.warn("Warning: validation of action "
                                + actionName + " failed.");
                        actionName = error;
                    } else {
                        m_log.debug("Executing action: " + actionName);
                        markupResponse = currentAction.execute(request,
                                response);
                        m_log.debug("Done executing action: " + actionName);
                    }
                    // Only a result that ends exactly in .do chains within this request. A .do
                    // name with a query string, such as "displaypolicies.do?nodeID=5&nodeType=1",
                    // does not end in .do, so it leaves the loop and is redirected to further
                    // down.
                    if (markupResponse != null
							// if the bean returned an actionName, execute the markupResponse.
                            && markupResponse.endsWith(".do")) {
                        // The ActionBean asked the ControllerServlet
						// to execute another ActionBean ...  so we will drop
						// into another pass through the while loop by
						// setting actionName = markupResponse.
                        actionName = markupResponse;
                        markupResponse = null;
                    }

                }

            }
            catch (Exception e) {
                m_log.error("Exception thrown by ActionBean:", e);

                // The exception reaches the page through the errorBean request attribute.
                request.setAttribute("errorBean", new ErrorMsgBean(e));

                markupResponse = "error.jsp";
            }

        }
        else {
        	//when there is no database
        	setResourceBundle(request);
        	
        	// With no database, the per-user bundle is still set first, so the actiontaken page
        	// carrying the init error is shown in the user's language.
        	noDbErrorMsg(request);
        	markupResponse = "actiontaken.jsp";
        }

        // markupResponse is never null here: the loop only exits with a value, the catch sets
        // error.jsp and the no-database branch sets actiontaken.jsp.
        if (markupResponse.compareTo("sspiContinue") == 0) {
            // Continue the NT authentication handshake by sending the
            // unauthorized response again.
            m_log.debug("sspi NT authentication continue response");
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
                    "Authentication Required");
            return;
        }
        // BLANK_JSP means no include and no redirect, so the response stays as the bean left it.
        // Any other .jsp name is included, and anything else, such as a .do URL with parameters,
        // is sent as a redirect.
        if (markupResponse.compareTo(BLANK_JSP) != 0) {
            if (markupResponse.endsWith(".jsp")) {
                RequestDispatcher dispatcher = request
                        .getRequestDispatcher(markupResponse);
                dispatcher.include(request, response);
            } else
                response.sendRedirect(markupResponse);
        }
    }

    /**
     * Returns just the action name.
     */
    private String extractActionName(String fullName) {

        // fullName should be of the form action.do
        int index = fullName.lastIndexOf('/');
        // Keeps the text after the last slash: "/epo/login.do" gives "login.do", a name with no
        // slash is returned whole, and a URI ending in "/" gives an empty string.
        if (index == -1) {
            return fullName;
        }

        return fullName.substring(index + 1);
    }

	/**
	 * Builds the localised init-error message from Server.getInitErrorString and stores it as the
	 * actiontaken page attributes, with a server-error title and start.jsp. Both callers use it
	 * only after Server.initFailed() has returned true.
	 */
	private void noDbErrorMsg(HttpServletRequest request) {
		String locale = UserUtil.getLanguageForUser(request);
		
		String message = Resource.formatString(
		        "controllerservlet_template_init_errors",
		        Server.getInitErrorString(), locale);
		SessionUtil.setActionTakenPageAttr(request,
			        Resource.getString("common_server_error", locale),
			        message, "start.jsp");
    }
   
    
    /**
     * Returns name of class that implements LoginAction.
     * 
     * @return class name that implements LoginAction
     */
    private String getLoginActionClass() {
    	// Registered as login.do in init; the value equals LOGIN_ACTION.
    	return "com.zenrivio.epo.webui.ui.LoginAction";
    }

    /**
     * Returns name of class that implements LogoutAction.
     * 
     * @return class name that implements LogoutAction
     */
    private String getLogoutActionClass() {
    	// Registered as logout.do in init; the value equals LOGOUT_ACTION.
    	return "com.zenrivio.epo.webui.ui.LogoutAction";
    }
}
