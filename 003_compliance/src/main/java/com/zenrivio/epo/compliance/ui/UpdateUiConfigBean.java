/*
 * Handles the UI settings form in two passes over the same request parameters. validate checks the
 * numeric fields in a fixed order and stops at the first bad one: it stores a title, a localized
 * message and a link back to displayuiconfig.do, then sends the user to actiontaken.jsp. execute
 * parses the same parameters with no checks of its own, so a value that would fail validate makes
 * it throw. It then loads the stored Configuration on one connection, overwrites its fields,
 * updates and commits, and closes the connection in a finally block. Only after a successful
 * commit does it reload the server's cached configuration and return to displayuiconfig.do.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Updates the UI config when the config form on the settings page is submitted.
 */
public class UpdateUiConfigBean extends ActionBeanBase
{
   // Auto refresh defaults to 30 seconds
   public static final int DEFAULT_AUTO_REFRES_IN_SECONDS = 30;

   /*
    * (non-Javadoc)
    * 
    *  @see
    * com.zenrivio.epo.core.ui.ActionBeanBase#validate(javax.servlet.http.HttpServletRequest)
    */
   public String validate(HttpServletRequest req) throws Exception
   {
      // A null result means every check passed; each failing check returns actiontaken.jsp at
      // once, so only the first bad field is reported.
      String forwardPage = null;
      String lang = UserUtil.getLanguageForUser(req);

      // The page count must be an integer from 1 to 1000, and the upper bound is tested first. For
      // example, "1500" gets the maximum message with 1000 filled in, while "0" passes the first
      // test and then gets the too-small message.
      String pageCount = req.getParameter("pageCount");

      // Verify page count
      if(!SessionUtil.isIntegerLE(pageCount, 1000)){
         String body = Resource.formatString("updateuiconfigbean_max_pagecount", Integer.toString(1000), lang);
         SessionUtil.setActionTakenPageAttr(
               req,
               Resource.getString("jsputil_user_input_required", lang),
               body,
               "displayuiconfig.do");
         return "actiontaken.jsp";
      }
      else if(!SessionUtil.isIntegerGT(pageCount, 0)) {
         String body = Resource.getString("updateuiconfigbean_pagecount_too_small", lang);
         SessionUtil.setActionTakenPageAttr(
               req,
               Resource.getString("jsputil_user_input_required", lang),
               body,
               "displayuiconfig.do");
         return "actiontaken.jsp";
      }

      // Verify sensor window
      String sensorWdw = req.getParameter("sensorWindow");
      if (!SessionUtil.isLongGT(sensorWdw, 0)) {
         // The check itself only needs a value greater than 0; the "10000" argument is only text
         // inserted into the localized message.
         String body = Resource.formatString("updateuiconfigbean_larger_timeout", "10000", lang);
         SessionUtil.setActionTakenPageAttr(
               req,
               Resource.getString("jsputil_user_input_required", lang),
               body,
               "displayuiconfig.do");
         return "actiontaken.jsp";
      }

      // Verify host window
      String hostWdw = req.getParameter("machineWindow");
      if (!SessionUtil.isLongGT(hostWdw, 0)) {
         String body = Resource.formatString("updateuiconfigbean_whole_num_timeout", "10000", lang);
         SessionUtil.setActionTakenPageAttr(
               req,
               Resource.getString("jsputil_user_input_required", lang),
               body,
               "displayuiconfig.do");
         return "actiontaken.jsp";
      }

      // If auto refresh is selected, check that. If not, set the period value
      String ar = req.getParameter("autoRefreshPeriod");
      String autoRefreshPeriod;
      // A ticked checkbox sends its parameter and an unticked one sends nothing, so null here
      // means auto refresh is off and the period field is not checked.
      if(req.getParameter("autoRefreshActivated") != null) {
         if(!SessionUtil.isLongGT(ar, 0)) {
            String body = Resource.formatString("updateuiconfigbean_whole_num_period", "10000", lang);
            SessionUtil.setActionTakenPageAttr(
                  req,
                  Resource.getString("jsputil_user_input_required", lang),
                  body,
                  "displayuiconfig.do");
            return "actiontaken.jsp";
         }
         autoRefreshPeriod = ar;
      }
      else{
         autoRefreshPeriod = "0";
      }
      
      String method = req.getParameter("epoDbLookup");
      // Integer.parseInt throws NumberFormatException when the lookup parameter is missing or not
      // numeric, so that input ends validate with an exception instead of an actiontaken page.
      if(!Server.isValidEpoLookupMethod(Integer.parseInt(method))){
         SessionUtil.setActionTakenPageAttr(
               req,
               Resource.getString("jsputil_user_input_required", lang),
               Resource.getString("updateuiconfigbean_bad_epo_lookup_method", lang),
               "displayuiconfig.do");
         return "actiontaken.jsp";
      }
      
      String maxActiveSensors    = req.getParameter("maxActiveSensors");
      String maxActiveSensorTime = req.getParameter("maxActiveSensorTime");
      // Both sensor-limit fields are checked only when the form sends them; when they are absent,
      // execute also leaves their stored values as they are.
      if ( maxActiveSensors != null ) {
         if(!SessionUtil.isIntegerGT(maxActiveSensors, 0)) {
            String body = Resource.formatString("updateuiconfigbean_max_sensors", "2147483648", lang);
            SessionUtil.setActionTakenPageAttr(
                  req,
                  Resource.getString("jsputil_user_input_required", lang),
                  body,
                  "displayuiconfig.do");
            return "actiontaken.jsp";
         }
      }
      
      if ( maxActiveSensorTime != null ) {
         if(!SessionUtil.isLongGT(maxActiveSensorTime, 0)) {
            String body = Resource.formatString("updateuiconfigbean_max_sensor_time", "2147483648", lang);
            SessionUtil.setActionTakenPageAttr(
                  req,
                  Resource.getString("jsputil_user_input_required", lang),
                  body,
                  "displayuiconfig.do");
            return "actiontaken.jsp";
         }
      
      }
      
      String gracePeriod         = req.getParameter("gracePeriod");
      // The grace period is checked only when its checkbox is ticked; when unticked, the entered
      // value is ignored both here and in execute.
      if ( req.getParameter("gracePeriodEnabled") != null ) {
         if(!SessionUtil.isLongGT(gracePeriod, 0)) {
            String body = Resource.formatString("updateuiconfigbean_grace_period", "10000", lang);
            SessionUtil.setActionTakenPageAttr(
                  req,
                  Resource.getString("jsputil_user_input_required", lang),
                  body,
                  "displayuiconfig.do");
            return "actiontaken.jsp";
         }
      }
            
      String deadAgentPeriod = req.getParameter("deadAgentPeriod");
      // A missing or empty dead-agent period is skipped. The bound of -1 admits 0, unlike the
      // other period fields, so "0" passes while "-5" fails.
      if (deadAgentPeriod != null && deadAgentPeriod.length()>0) {
         if(!SessionUtil.isLongGT(deadAgentPeriod, -1)) {
            String body = Resource.formatString("updateuiconfigbean_epo_agent_timeout", "10000", lang);
            SessionUtil.setActionTakenPageAttr(
                  req,
                  Resource.getString("jsputil_user_input_required", lang),
                  body,
                  "displayuiconfig.do");
            return "actiontaken.jsp";
         }
      }


      return forwardPage;
   }


   /*
    * (non-Javadoc)
    * 
    *  @see
    * com.zenrivio.epo.core.ui.ActionBeanBase#execute(javax.servlet.http.HttpServletRequest,
    * javax.servlet.http.HttpServletResponse)
    */
   public String execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
   {
      // 0. Pull out params
      final int pageCount = Integer.parseInt(req.getParameter("pageCount"));
      final long sensorWindow = Long.parseLong(req.getParameter("sensorWindow"));
      final long machineWindow = Long.parseLong(req.getParameter("machineWindow"));
      String emailServer = req.getParameter("emailServer");
      String emailName = req.getParameter("emailFromAddress");

      String sensorSort = req.getParameter("networkSortEnabled");
      // The ticked checkbox becomes 1 and an unticked one becomes 0, matching the int flag style
      // used for auto refresh below.
      final int sort = (sensorSort!=null)? 1 : 0;

      final int method = Integer.parseInt(req.getParameter("epoDbLookup"));

      // 0.1 - Auto refresh information
      String ar = req.getParameter("autoRefreshPeriod");

      final int autoRefreshActivated = (req.getParameter("autoRefreshActivated") != null)? 1: 0;

      // The period is parsed only when auto refresh is ticked; otherwise, or when the parameter is
      // absent, the default applies. A present but empty value would make parseLong throw.
      long autoRefreshPeriod = DEFAULT_AUTO_REFRES_IN_SECONDS;
      if(autoRefreshActivated == 1 && ar != null)
         autoRefreshPeriod = Long.parseLong(ar);

      // 0.1 EPO agent Dead check settings
      String da = req.getParameter("deadAgentPeriod");
      // If the dead-agent checkbox is unticked, the stored period is forced to 0 whatever was
      // typed. For example, "60" with the box unticked stores 0, so a stored 0 stands for the
      // check being off.
      boolean deadAgentCheck = req.getParameter("deadAgentCheckEnabled") != null;
      long deadAgentPeriod = 0;
      if (da != null && da.length() > 0) {
         deadAgentPeriod = Long.parseLong(da);
      }
      if (!deadAgentCheck) {
         deadAgentPeriod = 0;
      }
            
      // Sensor Limit Policy Settings
      boolean limitSensors = req.getParameter("limitSensorsEnabled") != null;

      String maxActiveSensors = req.getParameter("maxActiveSensors");
      String maxActiveSensorTime = req.getParameter("maxActiveSensorTime");
      
      boolean gracePeriodEnabled = req.getParameter("gracePeriodEnabled") != null;
      String gracePeriod = req.getParameter("gracePeriod");
            
      String alternateEPOAgentPorts = req.getParameter("additionalEPOAgentPorts");

      // Allow Site Admins Settings
      boolean allowSiteAdmins = req.getParameter("allowSiteAdmins") != null;
      

     // 1. Update User Configuration
      Connection con = null;
      try {
         // A single connection serves both the read and the write, so the update is applied to the
         // row just loaded.
         con = Server.getDb().getConnection();

         // The stored configuration is loaded first, so fields this form leaves unset keep their
         // saved values.
         Configuration uiConfig = Configuration.get(con);

         // Remove any user-set sort and update according to our param
         if(sort != 0){
            // Any sort column a user chose earlier is replaced: 9 when the checkbox is ticked, 0
            // when it is not.
            uiConfig.setSortColumn1(9);
         }
         else
         {
            uiConfig.setSortColumn1(0);
         }

         uiConfig.setPageCount(pageCount);
         uiConfig.setSensorWindow(sensorWindow);
         uiConfig.setMachineWindow(machineWindow);
         uiConfig.setEmailServer(emailServer);

         // The from address is used as both the email name and address
         uiConfig.setEmailName(emailName);
         uiConfig.setEmailAddress(emailName);
         uiConfig.setEpoDbLookupMethod(method);
         uiConfig.setDeadAgentPeriod(deadAgentPeriod);

         // Update Auto Refresh
         uiConfig.setAutoRefreshActivated(autoRefreshActivated);
         // The period is written only when auto refresh is on; turning it off keeps the previously
         // stored period.
         if(autoRefreshActivated == 1)
            uiConfig.setAutoRefreshPeriod(autoRefreshPeriod);
         
         // Update sensor limit policies
         uiConfig.setLimitSensorsEnabled( limitSensors );
         
         if ( maxActiveSensors != null ) {
             // The value has already passed the positive-integer check in validate, so it parses
             // as an int.
             uiConfig.setMaxActiveSensors ( Integer.parseInt( maxActiveSensors ) );
         }
         
         if ( maxActiveSensorTime != null ) {
             // This field was checked as a long in validate, so it is parsed as a Long and not as
             // an int.
             Long maxActiveSensorTimeLong = new Long(maxActiveSensorTime); 
             uiConfig.setMaxActiveSensorTime( maxActiveSensorTimeLong );
         }
         
         uiConfig.setGracePeriodEnabled( gracePeriodEnabled ); 
         if ( gracePeriodEnabled && gracePeriod != null ) {
            uiConfig.setGracePeriod( Integer.parseInt(gracePeriod) );
         }
         
         // A missing ports parameter is stored as an empty string, so the setter is never given
         // null.
         if( alternateEPOAgentPorts != null )
            uiConfig.setAddnlAgentPorts( alternateEPOAgentPorts );
        else
            uiConfig.setAddnlAgentPorts( "" );
         
         // Allow Site Admins
         uiConfig.setAllowSiteAdmins( allowSiteAdmins );

         
         // The changes are written and then committed on the same connection before the finally
         // block closes it.
         uiConfig.update(con);
         con.commit();
      } finally {
         // If update or commit throws, the exception leaves the method after the connection is
         // closed, so the cache reload below does not run and caches keep the old values.
         DatabaseUtil.close(con);
      }

      // Update anyone using the configuration cache
      Server.reloadConfiguration();
      // On success the user goes back to the settings display, which now shows the reloaded
      // values.
      return "displayuiconfig.do";
   }
}
