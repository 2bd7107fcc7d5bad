/*
 * Acts as the front controller for the compliance UI: the last path segment of each request URI
 * names an action, which is resolved to an ActionBean class or a static JSP forward, run through
 * initBean, validate and execute, and then chained to further actions while the result contains
 * ".do". doGet checks authentication and hands accepted requests to doPost, or includes the login
 * page otherwise. doPost handles repeated submissions through the session's LAST_ACTION attribute
 * and m_noRepeatMap, rewrites actions for logged-out or already logged-in users, runs the chain
 * and includes the final JSP. The three maps are filled once in init and afterwards only read by
 * requests. When Server.initFailed() is true, both entry points skip the beans and show the page
 * prepared by noDbErrorMsg.
 */
package com.zenrivio.epo.compliance.servlet;

import com.zenrivio.epo.common.ui.CloseDetailsActionBean;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.AddCmdBean;
import com.zenrivio.epo.compliance.ui.AddContactBean;
import com.zenrivio.epo.compliance.ui.AddExeBean;
import com.zenrivio.epo.compliance.ui.AddResponseBean;
import com.zenrivio.epo.compliance.ui.CmdLineBean;
import com.zenrivio.epo.compliance.ui.DBIOActionBean;
import com.zenrivio.epo.compliance.ui.DeleteCmdBean;
import com.zenrivio.epo.compliance.ui.DeleteContactBean;
import com.zenrivio.epo.compliance.ui.DeleteExeBean;
import com.zenrivio.epo.compliance.ui.DisplayActionDetailsBean;
import com.zenrivio.epo.compliance.ui.DisplayActionStatusBean;
import com.zenrivio.epo.compliance.ui.DisplayAddCmdLineBean;
import com.zenrivio.epo.compliance.ui.DisplayAddResponseBean;
import com.zenrivio.epo.compliance.ui.DisplayComplianceBean;
import com.zenrivio.epo.compliance.ui.DisplayConfigureTableBean;
import com.zenrivio.epo.compliance.ui.DisplayContactsBean;
import com.zenrivio.epo.compliance.ui.DisplayEditCmdLineBean;
import com.zenrivio.epo.compliance.ui.DisplayEditExeBean;
import com.zenrivio.epo.compliance.ui.DisplayEditResponseBean;
import com.zenrivio.epo.compliance.ui.DisplayEventDetailsBean;
import com.zenrivio.epo.compliance.ui.DisplayEventsListBean;
import com.zenrivio.epo.compliance.ui.DisplayMachineDetailsBean;
import com.zenrivio.epo.compliance.ui.DisplayMachinesBean;
import com.zenrivio.epo.compliance.ui.DisplayNagBean;
import com.zenrivio.epo.compliance.ui.DisplayResponseListBean;
import com.zenrivio.epo.compliance.ui.DisplaySearchBean;
import com.zenrivio.epo.compliance.ui.DisplayServerStatistics;
import com.zenrivio.epo.compliance.ui.DisplaySubnetDetailsBean;
import com.zenrivio.epo.compliance.ui.DisplaySubnetsBean;
import com.zenrivio.epo.compliance.ui.DisplayToolsBean;
import com.zenrivio.epo.compliance.ui.DisplayUIConfigBean;
import com.zenrivio.epo.compliance.ui.EditContactBean;
import com.zenrivio.epo.compliance.ui.EpoCnslrqBean;
import com.zenrivio.epo.compliance.ui.ExportResponseBean;
import com.zenrivio.epo.compliance.ui.ForwardingBean;
import com.zenrivio.epo.compliance.ui.ImportResponseBean;
import com.zenrivio.epo.compliance.ui.LoginBean;
import com.zenrivio.epo.compliance.ui.LogoutBean;
import com.zenrivio.epo.compliance.ui.ManageAutoResponseBean;
import com.zenrivio.epo.compliance.ui.ManualActionBean;
import com.zenrivio.epo.compliance.ui.MarkAllSubnetsBean;
import com.zenrivio.epo.compliance.ui.MarkSubnetBean;
import com.zenrivio.epo.compliance.ui.MarkSubnetsBean;
import com.zenrivio.epo.compliance.ui.PurgeDismissedBean;
import com.zenrivio.epo.compliance.ui.PushAgentBean;
import com.zenrivio.epo.compliance.ui.RemoveActionsBean;
import com.zenrivio.epo.compliance.ui.RemoveEventsBean;
import com.zenrivio.epo.compliance.ui.RemoveMachineEABean;
import com.zenrivio.epo.compliance.ui.RemoveSelectedBean;
import com.zenrivio.epo.compliance.ui.RemoveSubnetsBean;
import com.zenrivio.epo.compliance.ui.ReorderResponsesBean;
import com.zenrivio.epo.compliance.ui.ResetStatisticsBean;
import com.zenrivio.epo.compliance.ui.ResponseRunNowBean;
import com.zenrivio.epo.compliance.ui.SaveTableConfig;
import com.zenrivio.epo.compliance.ui.SearchBean;
import com.zenrivio.epo.compliance.ui.SyncEpoDatabaseBean;
import com.zenrivio.epo.compliance.ui.UnmarkAllSubnetsBean;
import com.zenrivio.epo.compliance.ui.UnmarkSubnetsBean;
import com.zenrivio.epo.compliance.ui.UpdateMachineCommentBean;
import com.zenrivio.epo.compliance.ui.UpdateResponseBean;
import com.zenrivio.epo.compliance.ui.UpdateSubnetNameBean;
import com.zenrivio.epo.compliance.ui.UpdateUiConfigBean;
import com.zenrivio.epo.compliance.ui.VerifyEmailBean;
import com.zenrivio.epo.compliance.ui.deploywizard.CancelDeployAction;
import com.zenrivio.epo.compliance.ui.deploywizard.DeploySensorsBean;
import com.zenrivio.epo.compliance.ui.deploywizard.DeployWizardBean;
import com.zenrivio.epo.compliance.ui.deploywizard.InitDeployWizardAction;
import com.zenrivio.epo.compliance.ui.deploywizard.MarkHostsBean;
import com.zenrivio.epo.compliance.ui.deploywizard.UnmarkHostsBean;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBean;
import com.zenrivio.epo.core.ui.ErrorMsgBean;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
* The ControllerServlet class controls all incoming requests (actions) and
* delegates them to appropriate action javabeans.
*
* Depending on the result of individual actions the user is forwarded
* to the next page.
*
*/
public class ControllerServlet extends HttpServlet {


   private static final Logger m_log =
      Logger.getLogger(ControllerServlet.class.getName());

   /**
    * Maps an action name to a bean Class; doPost calls newInstance on it for every pass, so each
    * request gets a fresh bean and each mapped class needs a public no-argument constructor.
    */
   private HashMap m_actionMap;

   /* No repeat action map: if there's a duplicate request to an action, then
      the key should be used to instead forward to the value of the pair.  */
   private HashMap m_noRepeatMap;

   /**
    * Maps action names that need no bean of their own to a JSP, which doPost wraps in a
    * ForwardingBean; it is consulted only when m_actionMap has no entry, so a name in both maps
    * always uses the bean class.
    */
   private HashMap m_staticForwardMap;

   /**
    * Session attribute key under which doPost stores the previous action name, used to detect a
    * repeated submission.
    */
   private String LAST_ACTION = "LAST_ACTION";

   /**
    * Only empty maps are created here; they are filled in init, where the servlet context is
    * available for the resource bundle attribute.
    */
   public ControllerServlet() {
      super();
      m_actionMap = new HashMap();
      m_noRepeatMap = new HashMap();
      m_staticForwardMap = new HashMap();
   }

   /** Put the servlet-ActionBean mappings here.
    */
   public void init() throws ServletException {

       // Keys are compared with the exact string extractActionName returns, so matching is
       // case-sensitive: "removemachineEA.do" must be requested with that capitalisation, and any
       // directory before the last slash is ignored.
       m_actionMap.put("login.do", LoginBean.class);
      m_actionMap.put("logout.do", LogoutBean.class);
      m_actionMap.put("displaymachines.do", DisplayMachinesBean.class);
      m_actionMap.put("removeselected.do", RemoveSelectedBean.class);
      m_actionMap.put("pushagent.do", PushAgentBean.class);
      m_actionMap.put("updatemachinecomment.do", UpdateMachineCommentBean.class);
      m_actionMap.put("displaymachinedetails.do", DisplayMachineDetailsBean.class);
      m_actionMap.put("removemachineEA.do", RemoveMachineEABean.class);
      m_actionMap.put("displaynag.do", DisplayNagBean.class);
      // doGet lets /start through to doPost: the start page of a logged-in user is the summary.
      m_actionMap.put("start", DisplayNagBean.class);
      m_actionMap.put("displayconfiguretable.do", DisplayConfigureTableBean.class);
      m_actionMap.put("savetableconfig.do", SaveTableConfig.class);

      m_actionMap.put("displaysubnets.do", DisplaySubnetsBean.class);
      m_actionMap.put("updatesubnetname.do", UpdateSubnetNameBean.class);
      m_actionMap.put("displaysubnetdetails.do", DisplaySubnetDetailsBean.class);
      m_actionMap.put("marksubnet.do", MarkSubnetBean.class);
      m_actionMap.put("marksubnets.do", MarkSubnetsBean.class);
      m_actionMap.put("unmarksubnets.do", UnmarkSubnetsBean.class);
      m_actionMap.put("markallsubnets.do", MarkAllSubnetsBean.class);
      m_actionMap.put("unmarkallsubnets.do", UnmarkAllSubnetsBean.class);

      m_actionMap.put("initdeploywizard.do", InitDeployWizardAction.class);
      m_actionMap.put("deploywizard.do", DeployWizardBean.class);
      m_actionMap.put("canceldeploy.do", CancelDeployAction.class);
      m_actionMap.put("markhosts.do", MarkHostsBean.class);
      m_actionMap.put("unmarkhosts.do", UnmarkHostsBean.class);
      m_actionMap.put("deploysensors.do", DeploySensorsBean.class);

      m_actionMap.put("displayevents.do", DisplayEventsListBean.class);
      m_actionMap.put("displayeventdetails.do", DisplayEventDetailsBean.class);
      m_actionMap.put("removeevents.do", RemoveEventsBean.class);

      m_actionMap.put("displayresponselist.do", DisplayResponseListBean.class);
      m_actionMap.put("displayeditresponse.do", DisplayEditResponseBean.class);
      m_actionMap.put("displayaddresponse.do", DisplayAddResponseBean.class);
      m_actionMap.put("manageautoreponse.do", ManageAutoResponseBean.class);
      m_actionMap.put("addresponse.do", AddResponseBean.class);
      m_actionMap.put("updateresponse.do", UpdateResponseBean.class);
      m_actionMap.put("reorderresponses.do", ReorderResponsesBean.class);

      m_actionMap.put("displayactionlist.do", DisplayActionStatusBean.class);
      m_actionMap.put("removeactions.do", RemoveActionsBean.class);
      m_actionMap.put("displayactiondetails.do", DisplayActionDetailsBean.class);

      m_actionMap.put("closedetails.do", CloseDetailsActionBean.class);

      m_actionMap.put("displayresponseconfig.do", DisplayContactsBean.class);
      m_actionMap.put("addcontact.do", AddContactBean.class);
      m_actionMap.put("editcontact.do", EditContactBean.class);
      m_actionMap.put("deletecontact.do", DeleteContactBean.class);

      /** Configure UI Actions and Beans */
      m_actionMap.put("displayuiconfig.do", DisplayUIConfigBean.class);
      m_actionMap.put("updateconfig.do", UpdateUiConfigBean.class);

      /** Global actions */
      m_actionMap.put("reset-statistics.do", ResetStatisticsBean.class);
      m_actionMap.put("display-statistics.do", DisplayServerStatistics.class);
      m_actionMap.put("test-email.do", VerifyEmailBean.class);
      m_actionMap.put("sync-epo-db.do", SyncEpoDatabaseBean.class);
      m_actionMap.put("dbio.do", DBIOActionBean.class);

      m_actionMap.put("cnslrqagentpush.do", EpoCnslrqBean.class);


      m_actionMap.put("displaytools.do", DisplayToolsBean.class);

      m_actionMap.put("displayeditexe.do", DisplayEditExeBean.class);
      m_actionMap.put("addexe.do", AddExeBean.class);
      m_actionMap.put("deleteexe.do", DeleteExeBean.class);

      m_actionMap.put("displayaddcmdline.do", DisplayAddCmdLineBean.class);
      m_actionMap.put("displayeditcmdline.do", DisplayEditCmdLineBean.class);
      m_actionMap.put("addcmd.do", AddCmdBean.class);
      m_actionMap.put("deletecmd.do", DeleteCmdBean.class);
      m_actionMap.put("manualaction.do", ManualActionBean.class);
      m_actionMap.put("removesubnets.do", RemoveSubnetsBean.class);

      m_actionMap.put("runcmdline.do", CmdLineBean.class);
      m_actionMap.put("displayactiondetails.do", DisplayActionDetailsBean.class);
      m_actionMap.put("displaysearch.do", DisplaySearchBean.class);
      m_actionMap.put("search.do", SearchBean.class);

      m_actionMap.put("responserunnow.do", ResponseRunNowBean.class);
      m_actionMap.put("exportresponse.do", ExportResponseBean.class);
      m_actionMap.put("importresponse.do", ImportResponseBean.class);
      m_actionMap.put("purgedismissed.do", PurgeDismissedBean.class);

      m_actionMap.put("displaycompliance.do", DisplayComplianceBean.class);

      // When the same action arrives twice in a row in one session, for example a resubmitted
      // addresponse.do, doPost runs the mapped display action (displayresponselist.do) instead, so
      // the add is not performed a second time.
      m_noRepeatMap.put("deploysensors.do", "displayactionlist.do");
      m_noRepeatMap.put("addcontact.do", "displayresponseconfig.do");
      m_noRepeatMap.put("addresponse.do", "displayresponselist.do");
      m_noRepeatMap.put("externaltoolaction.do", "displayactionlist.do");
      m_noRepeatMap.put("snmpsaveaction.do", "displayqlist.do");
      m_noRepeatMap.put("snmpdeleteaction.do", "displayqlist.do");
      m_noRepeatMap.put("addexe.do", "displaytools.do");
      m_noRepeatMap.put("addcmd.do", "displaytools.do");

      // For example displayaddcontact.do renders addcontact.jsp directly, with no validation or
      // execution of its own.
      m_staticForwardMap.put("displayaddcontact.do", "addcontact.jsp");
      m_staticForwardMap.put("displayaddexe.do", "addexe.jsp");

      // Publishes the Resource singleton in the servlet context under "jspResourceBundleParam" for
      // the JSPs to read.
      getServletContext().setAttribute("jspResourceBundleParam", Resource.getInstance());
   }

   /**
    * Process the HTTP Get request
    */
   public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

      String action;
      boolean doredirect = false;

      // An included dispatch keeps the original request URI, so the action name set in the
      // attribute before the include below is read first; only a fresh request falls back to the
      // name taken from the URI.
      if ((action = (String)request.getAttribute("__REAL_ACTION__")) == null) {

         action = extractActionName(request.getRequestURI());
      }

      m_log.debug("Requested action: "+action);

      // Any other name leaves doredirect false and doGet writes no body for it.
      if (action.endsWith(".do") || action.equals("start")) {

         /* The normal path (composed of an action name ending with ".do") */
         m_log.debug("Action name ends with .do.. good action");
         // login.do is let through without a session so the login form can be submitted; every
         // other action needs an authenticated user.
         if (UserUtil.isUserAuthenticated(request) || action.equals("login.do")) {

	        m_log.debug("User is authenticated or attempting to authenticate, allowing connection.");
            doPost(request, response);
		 } else doredirect = true;
	  }

      // The "redirect" is a server-side include, so the browser's URL stays the one it requested.
      if (doredirect) {

         String nextpage = "login.do";

         // With a failed server start the login page is replaced by the action-taken page carrying
         // the init error text.
         if (Server.initFailed()) {

             noDbErrorMsg(request);
             nextpage = "actiontaken.jsp";
         }

         response.setContentType("text/html; charset=UTF-8");
         request.setAttribute("__REAL_ACTION__", nextpage);

         m_log.debug("Bad action or unauthenticated user, redirecting to "+nextpage);
         // The target name is also stored in __REAL_ACTION__ above, so a re-entry into this
         // servlet through the include sees it as the action.
         request.getRequestDispatcher(nextpage).include(request, response);
      }
   } // doGet method


   /**
    * Runs every accepted action, whether it arrived by POST or was passed on from doGet, and ends
    * by including a JSP, sending a 401, or writing nothing when a bean already committed the
    * response.
    */
   public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {


      m_log.debug("Starting new doPost request.");

      // The default encoding is applied only when the client sent none, and before any bean reads
      // parameters, since a servlet container ignores it once parameters have been parsed.
      if (request.getCharacterEncoding() == null) {
         m_log.debug("Setting the default character encoding to UTF=8");
         request.setCharacterEncoding("UTF-8");
      }

      response.setContentType("text/html; charset=UTF-8");

      String nextpage = null;

      if (Server.initFailed()) {

         noDbErrorMsg(request);
         nextpage = "actiontaken.jsp";

      } else {

         Server.setLocal(request);

         String actionName = extractActionName(request.getRequestURI());
         // getSession() creates a session if there is none, so the stored previous action is per
         // session; a first request finds null and compares against the empty string.
         String lastAction = (String) request.getSession().getAttribute(LAST_ACTION);

         m_log.debug("Last action is: "+lastAction);

         if (lastAction == null) {

             lastAction = "";
         }

         // On a repeat LAST_ACTION is left unchanged, so a third identical submit is redirected
         // again; a repeat with no mapping, such as reloading a display page, runs the same action
         // again and only keeps the scroll position.
         if (lastAction.compareTo(actionName) == 0) {

             String forwardTo = (String) m_noRepeatMap.get(actionName);

             if (forwardTo != null) {

                 m_log.debug("Attempting to repeat action: "+actionName+" forwarding to "+forwardTo+" instead.");
                 actionName = forwardTo;
             }
             else {

                 // save scrollY param from request onto session
                 SessionUtil.setScrollY(request);
             }
         } else if (!"login.do".equals(actionName)) {

             // login.do is never recorded; the stored name is the one requested, before the
             // logout/displaynag rewrites below, so an unauthenticated request still records its
             // name.
             m_log.debug("Setting last action to: "+actionName);
             request.getSession().setAttribute(LAST_ACTION, actionName);
         }

         boolean isLoggedIn = UserUtil.isUserAuthenticated(request);
         m_log.debug("User is logged in: "+isLoggedIn);

         // Every non-login request from an unauthenticated user runs logout.do instead, which is
         // how an expired session ends on the logout path rather than the requested action.
         if (!isLoggedIn && actionName.compareTo("login.do") != 0) {

             m_log.debug("User is not logged in and action is:" +actionName);
             /**
              * User is not authenticated and is not requesting a
              * login page, terminate session and redirect to the
              * login page.
              */
             m_log.debug("User credentials are invalid, changing action to logout.do");
             actionName = "logout.do";

         } else if (actionName.compareTo("login.do") == 0 && isLoggedIn) {

             m_log.debug("User is already logged in, displaying NAG");
             // A logged-in user posting login.do again is sent to the summary page rather than
             // re-authenticating.
             actionName = "displaynag.do";
         } // if-else NOT uthenticated

         response.setHeader("Cache-Control", "yes-cache");
         response.setHeader("Pragma", "yes-cache");
         // Expires is set to the current time, so a cached copy is already stale when it is
         // received.
         response.setDateHeader("Expires", System.currentTimeMillis());

         boolean doingmultistep = false;

         try {

            // Each pass resolves actionName to a bean, validates and possibly executes it; a
            // result that contains ".do" anywhere becomes the next actionName and the loop
            // repeats, e.g. "displaymachines.do" chains while "machines.jsp" ends the loop.
            // Nothing bounds the number of passes, so the chain ends only when a result lacks
            // ".do".
            while (null == nextpage) { // this is the case when we are chaining actions.

               if (doingmultistep == false && !actionName.equals("login.do")) {
                  doingmultistep = true;
               }

               Object bean = null;

               Class cl = (Class) m_actionMap.get(actionName);
               if (cl == null) {

                  // Only names missing from m_actionMap reach the static forwards; a name found in
                  // neither map throws, and the catch below turns that into error.jsp.
                  String forward = (String)m_staticForwardMap.get(actionName);
                  if (forward == null) {
                     /*
                      * The action name is invalid
                      */
                     m_log.error("Unknown action: "+actionName);
                     throw new ServletException("Unknown action "+actionName+", sorry.");
                  } else {

                     bean = new ForwardingBean(forward);
                  }
               } // if action is in the static forward map

               // not a static forward, so create the bean from its class
               if (bean == null) {

                  // Reached only with a non-null class from m_actionMap, since a static forward
                  // has already set bean; InstantiationException and IllegalAccessException fall
                  // into the generic catch.
                  bean = cl.newInstance();
               }

               // Guards the cast below: a mapped class that is not an ActionBean throws instead of
               // failing with a ClassCastException.
               if (!(bean instanceof ActionBean)) {

                  /*
                   * The action name does not correspond
                   * to an ActionBean class
                   */
                  m_log.error("Action is not associated with appropriate ActionBean: "+actionName);
                  throw new ServletException("Action is not associated with appropriate ActionBean");
               }

               ActionBean actionBean = (ActionBean) bean;

               /*
                * Do not forget to init the bean
                */
               actionBean.initBean(request);
               /*
                * Do validation first
                */
               nextpage = actionBean.validate(request);

               // A non-null result from validate skips execute for this pass; if it contains ".do"
               // it becomes the next action, otherwise it is the JSP shown.
               if (nextpage != null) {

                  /*
                   * Validation failed, formward back to the previous page
                   */
                  m_log.warn("Warning: validation of action "+actionName+" failed.");
                  actionName = nextpage;
               } else {
                  /*
                   * Do the actual execution
                   */
                  m_log.debug("Executing action: "+actionName);
                  // A null result here makes the indexOf call below throw, which the catch turns
                  // into error.jsp.
                  nextpage = actionBean.execute(request, response);
                  m_log.debug("Done executing action: "+actionName);
               }

               // Clearing nextpage is what keeps the while loop running; a result without ".do"
               // stays set and ends it.
               if (nextpage.indexOf(".do") > -1) {

                  m_log.debug("Chaining to next action: "+nextpage);

                  actionName = nextpage;
                  nextpage = null; // just to keep looping... we need to do another action now!

               } // if the next page is another action
            } // while nextpage is NULL
         } catch (Exception e) {
            /*
             * Make sure we set the error message before
             * jumping to the next page
             */
            m_log.error("Exception thrown by ActionBean:", e);
            // Any exception from any pass, including the unknown-action ServletException, discards
            // the chain's result and shows error.jsp with an ErrorMsgBean stored under
            // "errorBean".
            request.setAttribute("errorBean", new ErrorMsgBean(e));
            nextpage = "error.jsp";
         }

         m_log.debug("Forwarding to the nextpage: "+nextpage);

      } // if no initialization errors

      // Every earlier path leaves nextpage non-null; the special value "sspiContinue" from a bean
      // answers with 401 and no page so the browser continues Windows integrated authentication.
      if (nextpage.compareTo("sspiContinue") == 0) {

         m_log.debug("sspi NT authentication continue response");
         response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Authentication Required");
         return;
      }

      // A bean that wrote a download (exportresponse.do, the export of dbio.do) has committed the
      // response: no page is added to the file.
      if (response.isCommitted()) {

         m_log.debug("Response committed by the action, no page included.");
         return;
      }

      // Stores the final page name for the included pages before the include runs.
      request.setAttribute("TABS_REAL_NEXT_PAGE", nextpage);

      // An include rather than a forward keeps the headers and content type already set on this
      // response.
      request.getRequestDispatcher(nextpage).include(request, response);
   } // doPost method


   /**
    * Extract the action name from the request uri
    */
   public static String extractActionName(String requestUri) {
      // Slash is used as a delimiter
      final char DELIMITER = '/';

      // Only the text after the last slash is kept: "/compliance/displaymachines.do" gives
      // "displaymachines.do", a URI with no slash is returned whole, and one ending in "/" gives
      // "", which matches no action; getRequestURI carries no query string.
      int slash = requestUri.lastIndexOf(DELIMITER);
      if (slash == -1) return requestUri;

      return requestUri.substring(slash+1);
   }

   /**
    * Prepares the action-taken page for a failed server start: the title and body are localised
    * for the user's language, the body filling a template with Server.getInitErrorString(), and
    * "start.jsp" is passed as the page's target; callers then set nextpage to actiontaken.jsp.
    */
   private void noDbErrorMsg(HttpServletRequest request) {

      String language = UserUtil.getLanguageForUser(request);
      String body = Resource.formatString("controllerservlet_template_init_errors", Server.getInitErrorString(), language);

      SessionUtil.setActionTakenPageAttr(request, Resource.getString("jsputil_action_taken_server_error", language), body, "start.jsp");
   }
}
