package com.zenrivio.epo.compliance.ui.util;

import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.action.ReferenceAction;
import com.zenrivio.epo.compliance.action.concrete.ExternalToolAction;
import com.zenrivio.epo.compliance.action.concrete.PushEPOAgentAction;
import com.zenrivio.epo.compliance.db.HNSParameterizer;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.ResponseDatabaseObject;
import com.zenrivio.epo.compliance.db.Sensor;
import com.zenrivio.epo.compliance.db.action.ActionBase;
import com.zenrivio.epo.compliance.db.action.ActionFactoryException;
import com.zenrivio.epo.compliance.db.action.ActionPropertyException;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.condition.Sexp;
import com.zenrivio.epo.core.condition.SexpAnd;
import com.zenrivio.epo.core.condition.SexpBool;
import com.zenrivio.epo.core.condition.SexpIpInRange;
import com.zenrivio.epo.core.condition.SexpIpNotInRange;
import com.zenrivio.epo.core.condition.SexpList;
import com.zenrivio.epo.core.condition.SexpLong;
import com.zenrivio.epo.core.condition.SexpProp;
import com.zenrivio.epo.core.condition.SexpSerializer;
import com.zenrivio.epo.core.condition.SexpString;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.core.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility to assist in marshalling auto response descriptions to and from a given JSP
 * page. The details require object lists and backing objects that are industry-standard,
 * non-intuitive misfits for response data. Trying to put it all in in a FORM and reinvent
 * as a bean is counterproductive, and the best method really is this: have a class to
 * handle all this so it can be kept ouf of JSP and maintained in a more logically-correct
 * fashion.<p><p>
 *
 * This class hides the object lists and the backing object used.
 */
public class ResponseUtil
{
   // Separates the octets of an IP address condition parameter.
   private static final String PARAM_DELIMITER_STRING = ".";

   // Returns DBO from session
   private static ResponseDatabaseObject getResponse(HttpServletRequest request)
   {
      // A missing DBO triggers resetData, which replaces all three session attributes, including
      // any action list and event already stored.
      if ((ResponseDatabaseObject)request.getSession().getAttribute("responseDBO") == null)
         resetData(request);

      return (ResponseDatabaseObject)request.getSession().getAttribute("responseDBO");
   }

   // Returns actionlist from session
   private static LinkedList getActionList(HttpServletRequest request)
   {
      // No reset happens here, so the result is null until resetData has run in this session.
      return (LinkedList)request.getSession().getAttribute("responseActionList");
   }

   // Returns event
   private static HNSParameterizer getEvent(HttpServletRequest request)
   {
      // No reset happens here, so the result is null until resetData has run in this session.
      return (HNSParameterizer)request.getSession().getAttribute("responseEvent");
   }

   /**
    * Populates the response data in session from given request data.  Only the bare
    * minimum is checked for, as the input data is assumed to be from a controlled JSP.
    *
    * @param request Request object passed in from JSP page.
    */
   public static final void readAutoResponseFromRequest(HttpServletRequest request)
   throws Exception
   {
      // Make bean anew to make sure its contents don't persist.
      ResponseUtil.resetData(request);

      ResponseDatabaseObject resp = ResponseUtil.getResponse(request);
      // Fresh parameterizer used to build the param sexp.
      HNSParameterizer tmpParam = new HNSParameterizer(new Host(),
                                                       new Network(),
                                                       new Sensor());

      String tmpstr;

      // get basic data
      resp.setName(request.getParameter("responseName"));
      tmpstr = request.getParameter("responseId");
      if (SessionUtil.isIntegerGT(tmpstr, 0))
         resp.setId(Integer.parseInt(tmpstr));

      // evt_xxxx is really event ID.
      int iTmp = Integer.parseInt(request.getParameter("responseEvent").
                                         replaceFirst("evt_", ""));
      // Only -1, -2 and 1 to 5 are kept, and anything else is stored as -2. For example, "evt_3"
      // gives 3 and "evt_9" gives -2. A missing parameter fails on replaceFirst, and non-numeric
      // text throws NumberFormatException.
      if (iTmp == -1
          || iTmp == -2
          || (iTmp >= 1 && iTmp <= 5))
         resp.setEventType(iTmp);
      else
         resp.setEventType(-2);

      // Checked means enabled. Other way around like autoacknowledge.
      if (request.getParameter("responseEnabled") == null)
         resp.setEnabled(false);
      else
         resp.setEnabled(true);

      tmpstr = request.getParameter("conditionMasterLogicOp");

      if (tmpstr == null || tmpstr.length() < 1)
         throw new InvalidParameterException(
                                      "ResponseUtil.readAutoResponseFromRequest - "
                                      + "missing top condition logic operand.");

      SexpList topLevelCondition = readConditionType(tmpstr);
      String actionName    = null;
      String condtitionName= null;
      String param         = null;
      int conditionsLoaded = 0;

      // Since parameter ordering matters in the names, as in posted forms,
      // we don't assume sorting of the parameter name to create
      // each condition correctly, with their ordered parameters in order.

      actionName    = "actionType";
      condtitionName= "conditionType";

      // Get the actions--branch out any condition-component parameters, too.
      for (Enumeration e = request.getParameterNames(); e.hasMoreElements();)
      {
         param = (String)e.nextElement();

         // Matches by prefix, so "actionType:2" and similar names each produce one action. The
         // action parameters themselves are named actionParam and do not match this prefix.
         if (param.indexOf(actionName) == 0) // if it *starts* with action name
            ResponseUtil.readActionFromRequest(param, request);

         if (param.indexOf(condtitionName) == 0) // if it *starts* with cond name
         {
            conditionsLoaded++;
            // Conditions are prepended, so the tree order is the reverse of the parameter
            // enumeration, and that enumeration order is up to the servlet container. Each
            // condition is tied to its own parameters through the number after the colon, not
            // through its position.
            topLevelCondition.addFirstChild(buildConditionSexp(param,
                                                               tmpParam,
                                                               request));
         }
      }

      // If we have only one condition, in the grammar,
      // add the never-changing ID... for compatibility.
      // Yes, this is not logical.
      if (conditionsLoaded == 1)
         addSecondChild(topLevelCondition);

      StringBuffer actionToBeWritten = new StringBuffer();

      // With no conditions the stored condition is the empty string, which
      // writeAutoResponseToRequest sends to the page as "null".
      if (conditionsLoaded > 0)
         topLevelCondition.write(actionToBeWritten);

      resp.setCondition(actionToBeWritten.toString());
   }

   /**
    * Writes the autoresponse specifieby by the sessionResponse object into
    * request attributes that can be written to the response text to the JSP.
    * All of this stuff would not be necessary if there were a normal way to store
    * object DBOs in window forms and get out of here.
    *
    * @param request the request that is the target of the response that will reach
    *                the JSP.
    */
   public static final void writeAutoResponseToRequest(HttpServletRequest request)
   throws Exception
   {
      ResponseDatabaseObject resp = ResponseUtil.getResponse(request);
      // getResponse must run before this line. When the DBO is missing it calls resetData, which
      // also creates the action list that this line reads.
      List actionList = ResponseUtil.getActionList(request);

      // Escaped because the name is written into a JavaScript literal on the page.
      request.setAttribute("responseName", StringUtil.safeJavascriptLiteral(resp.getName()));

      request.setAttribute("responseId",
                            Integer.toString(resp.getId())
                          );

      request.setAttribute("responseEvent",
                            "evt_"
                            + resp.getEventType()
                          );

      request.setAttribute("responseEnabled",
                           resp.isEnabled() ? "checked" : ""
                          );

      // First get the tasklist parameter string.
      StringBuffer actionsToBeWritten = new StringBuffer(1024);
      actionsToBeWritten.append("[");

      for (Iterator iter = actionList.iterator();
           iter.hasNext();)
      {
         writeActionToStringBuffer((ActionBase)iter.next(), actionsToBeWritten);
      }

      // drop the trailing comma, if any
      if (actionsToBeWritten.lastIndexOf(",") > -1)
         actionsToBeWritten.replace(
                                     actionsToBeWritten.lastIndexOf(","),
                                     actionsToBeWritten.lastIndexOf(",") + 1,
                                     ""
                                   );
      actionsToBeWritten.append("]");

      // Get the conditions param string.
      StringBuffer conditionsToBeWritten = new StringBuffer(1024);
      SexpList     topLevelCondition     = null;

      // When the condition is empty, conditionMasterLogicOp is not set and the page receives
      // "null".
      if (resp.getCondition().length() < 1)
      {
         // there are no root sub-conditions to write.
        conditionsToBeWritten.append("null");
      }
      else
      {
         // The stored condition must serialize to a list at the top level, or this cast fails.
         topLevelCondition = (SexpList)SexpSerializer.read(resp.getCondition());

         // write out the main Sexp name.
         request.setAttribute("conditionMasterLogicOp", topLevelCondition.type());

         // write out the lower conditions into a params string.
         writeConditionParamStr(topLevelCondition, conditionsToBeWritten);
      }

      // Attach them into the request attributes if they both exist.
      if (topLevelCondition == null)
         request.setAttribute("responseActionConditions", "null");
        else
         request.setAttribute("responseActionConditions", conditionsToBeWritten.toString());

      // Then attach the tasklist params into the request attributes.
      request.setAttribute("responseActionParams", actionsToBeWritten.toString());
   }

   /**
    * Writes any auto-response in the response object into the database. Expects to be in a
    * transaction handled outside of here.
    *
    * @param request the request containing the response info.
    * @param dbConn the connection to write to. Assumed to be in some sort of transaction.
    * @param writeCreate If TRUE, tries to update an already existing event.
    * @throws Exception if something plainly can't be written to the database.
    */
   public static final void saveAutoResponseToDb(HttpServletRequest request, Connection dbConn, boolean writeCreate)
   throws Exception
   {
      ResponseDatabaseObject resp = ResponseUtil.getResponse(request);
      // This depends on getResponse above having created the session data, otherwise the action
      // list could be null.
      List actionList = ResponseUtil.getActionList(request);

      if (writeCreate)
      {
         // set order into the one we're updating.
         resp.setResponseOrder(
                                ResponseDatabaseObject.
                                        getById(dbConn, resp.getId()).
                                        getResponseOrder()
                              );

         // overwrite old response
         resp.update(dbConn);

         // Remove all of the old actions. Need this impl as we're already in a transaction.
         ActionBase.deleteByResponseId(dbConn, resp.getId(), Server.getActionFactory());
      }
      else
         ResponseDatabaseObject.add(dbConn, true, resp);

      // Save the new ones.
      for (Iterator iter = actionList.iterator();
           iter.hasNext();)
      {
         ActionBase act = (ActionBase)iter.next();

         // Each action takes the response id as it stands after the add or update above.
         act.setResponseId(new Integer(resp.getId()));
         act.add(dbConn);
      }
   }

   /**
    * Loads the session data with an autoresponse from the database.
    *
    * @param request the request whose session receives the response.
    * @param dbConn the connection to read from.
    * @param responseId the id of the response to load.
    * @throws Exception if something really goes wrong.
    */
   public static final void loadAutoResponseFromDb(HttpServletRequest request,
                                                   Connection         dbConn,
                                                   int                responseId)
   throws Exception
   {
      ResponseUtil.resetData(request);

      ResponseDatabaseObject resp = ResponseDatabaseObject.getById(dbConn, responseId);

      // Replaces only the fresh DBO. The empty action list and event created by resetData stay in
      // the session, and the list is filled below.
      request.getSession().setAttribute("responseDBO", resp);

      List actionList = ResponseUtil.getActionList(request);

      // Add all of the actions as well.
      ActionBase[] actions = ActionBase.getByResponseId(dbConn,
                                                        resp.getId(),
                                                        Server.getActionFactory());

      for (int i = 0; i < actions.length; i++)
        actionList.add(actions[i]);
   }

   /**
    * Checks to see if there is a minimum of properly-filled elements. This method is mainly
    * to handle the case where new, blank objects are in place regarding basic data, and
    * there actually are no actions being processed, etc. It doesn't properly do any
    * in-depth bounds checking, as the expectation is that the proper environment for this
    * exists when the JS is done processing on the page.
    *
    * @param request the request whose basic property members are to be checked.
    * @return a null if all is properly chosen/set, else a client-localized string that can
    *         be used as an error message to the client.
    * @throws Exception if there is an internal error.
    */
   public static final String validateAutoResponse(HttpServletRequest request)
   throws Exception
   {
      String localeStr = UserUtil.getLanguageForUser(request);
      ResponseDatabaseObject resp = ResponseUtil.getResponse(request);
      // This depends on getResponse above having created the session data, otherwise the action
      // list could be null.
      List actionList = ResponseUtil.getActionList(request);

      if (!SessionUtil.isNonEmptyString(resp.getName()))
         return Resource.getString("responseutil_missing_name",localeStr);

      // The 'any action' selector is really the internal 'no action' flag.
      // The only way to know is that there are no elements upon which to act.
      boolean noExtToolsConfigured = true;
      String  compStr = new ExternalToolAction().getType();

      for (Iterator iter = actionList.iterator();
           iter.hasNext();)
      {
         ActionBase act = (ActionBase)iter.next();

         // Any action at all clears this flag, whatever its type. The missing-action message is
         // returned only when the list is empty.
         noExtToolsConfigured = false;

         // don't throw up on external task stuff
         if (act.getType().compareTo(compStr) == 0)
         {
            // An invalid external tool id throws, while an unknown action type returns a localized
            // message.
            if (!ActionUtil.isValidExternalToolAction(((ExternalToolAction)act).getToolId()))
               throw new InvalidParameterException(
                                                      "ResponseUtil.validateAutoResponse - "
                                                      +"invalid external tool id found."
                                                  );
         }
         else if (    !ActionUtil.isValidPreconfiguredAction(act.getType(), act.getId())
                   && !ActionUtil.isValidInternalAction(act.getType())
                 )
            // internal action is either a system tool or a system-allowed internal call
            return Resource.getString("responseutil_unknown_action_type",localeStr);
      }

      if (noExtToolsConfigured)
         return Resource.getString("responseutil_missing_configured_action",localeStr);

      // All needed stuff is there.
      return null;
   }


   /**
    * Extracts the element filter into a single conditions string.
    *
    * @param request the request containing the parameters.
    * @return the conditions string constructed from the parameters on the request.
    * @throws Exception if an internal error occurs.
    */
  public final static String getConditionStringFromRequest(HttpServletRequest request)
  throws Exception
  {
     // Make bean anew to make sure its contents don't persist.
     ResponseUtil.resetData(request);

     // Fresh parameterizer used to build the param sexp.
     HNSParameterizer tmpParam = new HNSParameterizer(new Host(), new Network(), new Sensor());
     String tmpstr;

     tmpstr = request.getParameter("conditionMasterLogicOp");

     if (tmpstr == null || tmpstr.length() < 1)
        throw new InvalidParameterException(
                                     "ResponseUtil.readConditionsFromRequest - "
                                     + "missing top condition logic operand.");

     SexpList topLevelCondition = readConditionType(tmpstr);
     String condtitionName= null;
     String param         = null;
     int conditionsLoaded = 0;

     // Since parameter ordering matters in the names, as in posted forms,
     // we don't assume sorting of the parameter name to create
     // each condition correctly, with their ordered parameters in order.
     condtitionName= "conditionType";

     // Get the condition-component parameters.
     for (Enumeration e = request.getParameterNames(); e.hasMoreElements();)
     {
        param = (String)e.nextElement();

        if (param.indexOf(condtitionName) == 0) // if it *starts* with cond name
        {
           conditionsLoaded++;
           // Conditions are prepended, so their order comes from the container's parameter
           // enumeration, reversed. Unlike readAutoResponseFromRequest, a single condition is not
           // padded with a BOOL here.
           topLevelCondition.addFirstChild(buildConditionSexp(param,
                                                              tmpParam,
                                                              request));
        }
     }

     StringBuffer actionToBeWritten = new StringBuffer();

     if (conditionsLoaded > 0)
        topLevelCondition.write(actionToBeWritten);

     return actionToBeWritten.toString();
   }

   /**
    * Sets the searchFilter attribute in reverse from a string.
    *
    * @param handForm the incoming hand-serialized S-expression string. This should contain
    * the full filter as a single Condition.
    * @param request the request to set the attribute into.
    * @throws Exception if the sexp parses screwy.
    */
   public final static void setConditionStringInRequest(String handForm,
                                                        HttpServletRequest request)
   throws Exception
   {
      // Checked only when assertions are enabled.
      assert handForm != null;

      SexpList topLevelCondition = (SexpList)SexpSerializer.read(handForm);

      request.setAttribute("conditionMasterLogicOp", topLevelCondition.type());

      StringBuffer conditionsToBeWritten = new StringBuffer(1024);

      // write out the lower conditions into a params string.
      writeConditionParamStr(topLevelCondition, conditionsToBeWritten);

      // The parameters go to searchFilterParams here, while an auto response uses
      // responseActionConditions.
      request.setAttribute("searchFilterParams", conditionsToBeWritten.toString());
   }

   /**
    * A function to generate one client-localized host property name into a token option
    * string. This is need to avoid Javascript parsing screwyness with escaping the client
    * locale strings on the client side.
    *
    * @param tokenName the short name of the token, as seen by the fixup unit in the db.
    * @param localeStr the client's locale string.
    */
    private static final String createTokenOption(String tokenName, String localeStr)
    {
       String fullLocaleName;

       fullLocaleName =
          Resource.getString("hostpropdisplay_" + tokenName, localeStr);

       // If no host translation, maybe it's a network.
       if (fullLocaleName.equals("hostpropdisplay_" + tokenName))
           fullLocaleName =
              Resource.getString("networkpropdisplay_" + tokenName, localeStr);

       // The option value is the token in braces, for example {MAC}, and insertString puts that
       // text into the subject or body.
       return "<option value='{" + tokenName + "}'>"
               + fullLocaleName
               + "</option>";
    }

   /**
    * Generates cell content for a schema action, based on what type of action it is.
    *
    * @param confActionType the schema action type.
    * @param localeStr the target user's localization
    * @return a string containing properly-formatted content for the cell.
    */
   public static final String getHtmlForTd(String confActionType, String localeStr)
   throws Exception
   {
      StringBuffer retval = new StringBuffer(1024);
      String colonStr = Resource.getString("common_colon", localeStr);

      if (confActionType.compareTo("smtp") == 0)
      {
        // This HTML is placed inside a JavaScript string literal. Each "\" +\n \"" fragment closes
        // the literal, continues on a new line, and reopens it.
        retval.append("<table border=0 id='table1'>")
               .append("\" +\n  \"");

        // to:
        retval.append("<tr class='TaskTableText' id='tr1'>")
                .append("<td>")
                   .append(Resource.getString("responseutil_to", localeStr))
                   .append(Resource.getString("common_colon", localeStr))
                .append("</td>")
                .append("<td><select class='Toolbar' ")
                     .append("id='").append("parameter_").append("' ")
                     .append("name='").append("parameter_").append("'>")
                  .append(ResponseUtil.getContactsAsOptions())
                .append("</select></td>")
                .append("</tr>")
                .append("\" +\n  \"");

        // subject:
        retval.append("<tr class='TaskTableText' id='tr2'>")
                .append("<td>")
                   .append(Resource.getString("responseutil_subject", localeStr))
                   .append(Resource.getString("common_colon", localeStr))
                .append("</td>")
                .append("<td><input type='text' size=60 ")
                               .append("onchange='enableButtons()' onkeyup='enableButtons()' ")
                               .append("id='").append("parameter1_").append("' ")
                               .append("name='").append("parameter1_").append("'></input></td>")
                .append("</tr>")
                .append("\" +\n        \"");

        // body:
        retval.append("<tr class='TaskTableText'>")
                .append("<td>")
                   .append(Resource.getString("responseutil_body", localeStr))
                   .append(Resource.getString("common_colon", localeStr))
                .append("</td>")
                .append("<td><textarea cols=60 rows=4 ")
                               .append("onchange='enableButtons()' onkeyup='enableButtons()' ")
                               .append("id='").append("parameter2_").append("' ")
                               .append("name='").append("parameter2_").append("'></textarea>")
                .append("</tr>")
                .append("\" +\n        \"");

        // token insertion tools:
        retval.append("<tr class='TaskTableText'>")
                .append("<td>&nbsp;</td>")
                .append("<td>")
                   .append(Resource.getString("responseutil_insert_token",localeStr))
                   .append(" \" +\n        \"")
                   .append("<select class='Toolbar' ")
                              .append("id='emailSel\" + actionCount + \"' ")
                              .append("name='emailSel\" + actionCount + \"'>")
                   .append(createTokenOption("MAC", localeStr))
                   .append(createTokenOption("IpAddress", localeStr))
                   .append(createTokenOption("NetbiosName", localeStr))
                   .append(createTokenOption("DnsName", localeStr))
                   .append(createTokenOption("LastDetectTime", localeStr))
                   .append(createTokenOption("Comments", localeStr))
                   .append(createTokenOption("OSPlatform", localeStr))
                   .append(createTokenOption("OSFamily", localeStr))
                   .append(createTokenOption("OSVersion", localeStr))
                   .append(createTokenOption("NetbiosComment", localeStr))
                   .append(createTokenOption("FirstDetectTime", localeStr))
                   .append(createTokenOption("Users", localeStr))
                   .append(createTokenOption("Domain", localeStr))
                   .append(createTokenOption("FirstRogueTime", localeStr))
                   .append(createTokenOption("RogueType", localeStr))
                   .append(createTokenOption("FriendlyName", localeStr))
                   .append(createTokenOption("OrgName", localeStr))
                   .append(createTokenOption("HostStatus", localeStr))
                   .append(createTokenOption("MarkedForAction", localeStr))
                   .append(createTokenOption("NetworkName", localeStr))
                   .append(createTokenOption("NetworkAddress", localeStr))
                   .append(createTokenOption("AddressAndMask", localeStr))
                 .append("</select>")
                 .append("\" +\n        \"")
                 .append("<img height=1 src='images/px_trans.gif' width=3 border=0>")
                 .append("<input type='button' class='clsBtn' onclick='insertString(")
                               .append("event, 1, ")
                               .append("emailSel\" + actionCount + \")' ")
                               .append("value='")
                               .append(Resource.getString("responseutil_subject", localeStr))
                               .append("'></input>")
                 .append("<img height=1 src='images/px_trans.gif' width=3 border=0>")
                 .append("<input type='button' class='clsBtn' onclick='insertString(")
                               .append("event, 2, ")
                               .append("emailSel\" + actionCount + \")' ")
                               .append("value='")
                               .append(Resource.getString("responseutil_body", localeStr))
                               .append("'></input>")
                 .append("</td>")
               .append("</tr>")
               .append("\" +\n        \"");

        retval.append("</table>");
      }
      else if (confActionType.compareTo("pushAgent") == 0)
      {
        // Here backslash-newline serves as a JavaScript line continuation inside the enclosing
        // string literal.
        retval.append("<table border=0>\\\n");

        // Agent to be pushed
        retval.append("<tr><td>")
               .append("<span class='clsLabel'>");

        retval.append(Resource.getString("pushagent_agent_version", localeStr))
               .append(colonStr);

        retval.append("</span></td>\\\n");
        retval.append("<td>")
               .append(ResponseUtil.makeFormTag("select class='Toolbar'", 1));

        // Each key of the agent map serves as both the option value and its displayed text.
        Iterator iter = PushEPOAgentAction.getAgentMap(localeStr).keySet().iterator();

        String key = null;

        while (iter.hasNext())
        {
          key = (String)iter.next();

          retval.append("<option value='").append(key).append("' >").
                 append(key).
                 append("\\\n");
        }

        retval.append("</select></td></tr>\\\n");

        // Suppress GUI checkbox
        retval.append("<tr><td>\\\n<span class='clsLabel'>")
              .append(Resource.getString("pushagent_suppress_gui", localeStr))
              .append(colonStr).append("</span></td>\\\n");

        retval.append("<td><input type=checkbox id='suppressGUICheck\"+actionIndex+\"' ")
              .append("onclick=setPushAgentHidden(\"+actionIndex+\") checked>");
        retval.append("</td></tr>\\\n");

        // Installation Path
        retval.append("<tr><td><span class='clsLabel'>")
              .append(Resource.getString("pushagent_installation_path", localeStr))
              .append(colonStr).append("</span></td>\\\n");

        retval.append("<td>")
              .append(ResponseUtil.makeFormTag("input type='hidden'", 3));

        retval.append("<span class='clsInputText' ")
               .append("id='installPathLabel\"+actionIndex+\"'>")
               .append("--")
               .append("</span>")
               .append("<br>\\\n");

        retval.append("<select class='Toolbar' ")
              .append("id='selPrefix\"+actionIndex+\"'")
              .append(" onChange='saveAgentPathChange(\"+actionIndex+\")'>\\\n");

        retval.append("<option value='<SYSTEM_DRIVE>'>")
              .append(Resource.getString("pushagent_system_drive", localeStr));

        retval.append("\\\n<option value='<PROGRAM_FILES_DIR>' selected>")
              .append(Resource.getString("pushagent_program_files", localeStr));

        retval.append("\\\n<option value='<PROGRAM_FILES_COMMON_DIR>'>")
              .append(Resource.getString("pushagent_program_files_common", localeStr));

        retval.append("\\\n<option value=''>")
              .append(Resource.getString("pushagent_no_prefix", localeStr));

        retval.append("</select>&nbsp;");

        // Install directory below the chosen prefix.
        retval.append("<input type='text' value='McAfee' ")
              .append("id='installDir\"+actionIndex+\"' size=24")
              .append(" onChange='saveAgentPathChange(\"+actionIndex+\")' ")
              .append(" onKeyUp='saveAgentPathChange(\"+actionIndex+\")'>\\\n");


        retval.append("</td></tr>\\\n");

        //Use epo user credentials checkbox
        if (!Server.isAtlas())
        {
          retval.append("<tr><td><span class='clsLabel'>")
              .append(Resource.getString("pushagent_use_epo_credentials", localeStr))
              .append(colonStr).append("</span></td>\\\n");

          retval.append("<td>")
              .append("<input type=checkbox id='useEPOCreds\"+actionIndex+\"' ")
              .append("onclick=updateCreds(\"+actionIndex+\") checked>")
              .append("</td></tr>\\\n");
        }

        // User account and password
       retval.append("<tr><td style='padding-left:10px'>")
             .append("<span id='userAccountLabel\"+actionIndex+\"' class='clsLabel'>")
             .append(Resource.getString("pushagent_user_account", localeStr)
                             .replaceAll("\\\\", "\\\\\\\\"))
             .append(colonStr)
             .append("</span></td>\\\n");

       // makeFormTag numbers the fields 1 to 7. readActionFromRequest passes each number as a
       // property index to setPropertyAsString, so the numbers must stay in step with the action's
       // properties.
       retval.append("<td>")
             .append(ResponseUtil.makeFormTag("input type='text' size='24' " +
                                              "onchange='pushAgentEnableControls(\"+actionIndex+\")' "
                                              + "onkeyup='pushAgentEnableControls(\"+actionIndex+\")'",
                                               5))
             .append("</td></tr>\\\n");

       retval.append("<tr><td style='padding-left:10px'>")
             .append("<span id='passwordLabel\"+actionIndex+\"' class='clsLabel'>")
             .append(Resource.getString("common_password", localeStr))
             .append("</span></td>")
             .append("<td>")
             .append(ResponseUtil.makeFormTag("input type='password' size='24' " +
                                              "onchange='updatePAPassword(\"+actionIndex+\")' "
                                              + "onkeyup='updatePAPassword(\"+actionIndex+\")'",
                                              6))
             .append("</td>\\\n")
             .append("</tr></table>\\\n");

        // Final hidden params place holders
        retval.append(ResponseUtil.makeFormTag("input type='hidden'", 7));
        retval.append(ResponseUtil.makeFormTag("input type='hidden' value='false'", 4));
        retval.append(ResponseUtil.makeFormTag("input type='hidden' value='true'", 2));
      }
      else
         retval.append(Resource.getString("responseutil_none", localeStr));

      return retval.toString();
   }

   /**
    * Create a smart form tag for the given action params in the standard way to avoid
    * errors. It really doesn't end the tag.
    */
   private static final String makeFormTag(String tagText, int paramNum)
   {
      String param = ResponseUtil.makeActionParam(paramNum);
      return new StringBuffer().append("<")
                               .append(tagText)
                               .append(" ")
                               .append("name=" + param)
                               .append(" ")
                               .append("id=" + param)
                               .append(">")
                               .toString();
   }

   /**
    * to get the ID right every time.
    */
   private static final String makeActionParam(int paramNum)
   {
     // The embedded double quotes close and reopen the enclosing JavaScript string literal,
     // so the client-side actionIndex variable is concatenated into the resulting name.
     return new StringBuffer().append("'actionParam\"+ actionIndex +\":")
                               .append(paramNum)
                               .append("'")
                               .toString();
   }

   /**
    * Just pulls out all the system email contacts into *options* based on the
    * names.
    */
   private static final String getContactsAsOptions()
   throws Exception
   {
      StringBuffer sb    = new StringBuffer(1024);
      Connection   dbConn= null;

      try
      {
         dbConn = Server.getDb().getConnection();

         Contact[] cList = Contact.getAll(dbConn);

         for (int i = 0; i < cList.length; i++)
            sb.append("<option value='")
              .append(cList[i].getId())
              .append("'>")
              .append(StringUtil.safeJavascriptLiteral(
                         StringUtil.safeHtml(cList[i].getName())
                        )
                     )
              .append("</option>");
      }
      finally
      {
         // Closes the connection even when the contact lookup throws.
         DatabaseUtil.close(dbConn);
      }

      return sb.toString();
   }

   /**
    * This whole method is code dedicated to easing the pain of decoding ths html of the
    * browser controls. There is the one key thing about this: there *must* be one key
    * piece that remains the same, that is the composite, parameter-number mark. The
    * composite mark consists of objectType:number. This mark enables any given variable
    * number of parameters to be decoded into the proper ActionBase, no matter how tricky
    * the mapping.
   */
    private static final void readActionFromRequest(String parameterName,
                                                    HttpServletRequest request)
    throws ActionFactoryException,
           ActionPropertyException,
           InvalidParameterException,
           IllegalAccessException,
           NoSuchMethodException,
           InvocationTargetException
    {
       ActionBase action;
       LinkedList acts     = ResponseUtil.getActionList(request);
       // The action number after the colon of the actionType parameter selects this action's
       // actionParam parameters.
       String actionNumber = ResponseUtil.getNum(parameterName);
       String actionIdText = request.getParameter(parameterName);
       // The value has the form type_id, for example "smtp_12". Splitting at the last underscore
       // lets the type contain underscores of its own. A value with no underscore makes substring
       // throw, and a non-numeric id throws NumberFormatException.
       int    lastUnderLine= actionIdText.lastIndexOf('_');
       String actionType   = actionIdText.substring(0, lastUnderLine);
       int    actionId     = Integer.parseInt(actionIdText.substring(lastUnderLine+1));

       // First test is to see if there is a preconfigured task for it.
       // This also tests for the existance of the preconfigured task, just in case.
       if (ActionUtil.isValidPreconfiguredAction(actionType, actionId))
       {
          // Only the reference with a real action ID is desired.
          ReferenceAction reference = new ReferenceAction();
          reference.setTrueActionId(new Integer(actionId));
          acts.addFirst(reference);
       }
       else if (ActionUtil.isValidInternalAction(actionType))
       {
          // internal actions are built from the factory and filled from the
          // numbered action parameters.
          action = Server.getActionFactory().create(actionType);

          // Do all constant strings, which happen to have the same property IDs as here.
          for (int i = 1; i <= action.getNumProperties(); i++)
          {
             // Property indexes run from 1 to getNumProperties(), matching the ":n" suffix that
             // makeActionParam builds on the page. A property with no posted parameter keeps
             // whatever value the factory gave it.
             String propValue = request.getParameter("actionParam" + actionNumber + ":" + i);

             if (propValue != null)
                action.setPropertyAsString(i, propValue);
          }

          // add properly-built template
          acts.addFirst(action);
       }
       else if (    ActionUtil.isValidExternalToolAction(actionId))
       {
          // External Tool action.
          ExternalToolAction taskToBeCopied = new ExternalToolAction();

          taskToBeCopied.setToolId(actionId);

          // Add to the session action list.
          acts.addFirst(taskToBeCopied);
       }
       else
          throw new InvalidParameterException(
                                                "ResponseUtil.readAutoResponseFromRequest - "
                                                + "Unknown action type encountered."
                                             );
    }

   /**
    * Writes an action into a parameter string for the action list handler.
    *
    * @param act the action to emit to the text
    * @param textBuffer the buffer to write into.
    * @throws ActionPropertyException if something goes screwy in here.
    */
   private static final void writeActionToStringBuffer(ActionBase act, StringBuffer textBuffer)
   throws ActionPropertyException
   {
      // this one is the hard one--reference must be split into two.
      if (act.getType().equals("reference"))
      {
         // A reference is sent as its referenced type plus a property count of "0", so the page
         // reads no property values for it.
         appendRequestParam(textBuffer, ((ReferenceAction)act).getReferencedType());
         appendRequestParam(textBuffer, "0");
      }
      else if (act.getType().compareTo("external tool") == 0)
      { // as for the external tool
         appendRequestParam(textBuffer, ((ExternalToolAction)act).getToolIdAsString());
         // Add a null constant number of properties to cancel out the ":" item.
         appendRequestParam(textBuffer, "0");
      }
      else if (act.getType().compareTo("pushAgent") == 0)
      {
        appendRequestParam(textBuffer, act.getType());
        appendRequestParam(textBuffer, Integer.toString(act.getNumProperties()));

        // hide the password: a non-empty one is masked with asterisks.
        for (int i = 1; i <= act.getNumProperties(); i++)
          if (act.getPropertyName(i).compareTo("Password") != 0)
            appendRequestParam(textBuffer, act.getPropertyAsString(i));
          else
            if (act.getPropertyAsString(i).length() > 0)
              appendRequestParam(textBuffer, "********");
            else
              appendRequestParam(textBuffer, "");
      }
      else
      {
         appendRequestParam(textBuffer, act.getType());
         appendRequestParam(textBuffer, Integer.toString(act.getNumProperties()));

         for (int i = 1; i <= act.getNumProperties(); i++)
            appendRequestParam(textBuffer, act.getPropertyAsString(i));
      }
   }

      /**
       * Step one of serving Sexps. This assumes the request to read from is good, and the
       * request is directly from a JSP featuring the condition stuff.
       *
       * @param condParam The parameter inicating the condition boolean type.
       * @param eventParam HNS parameterizer used to determine the parameter layout of the
       * condition property.
       * @param request the request to pull the condition from.
       * @return an Sexp in the form ("type", "property", "variablearguments");
       * @throws Exception if there is an internal error.
       */
    private static final SexpList buildConditionSexp(String condParam,
                                                     HNSParameterizer eventParam,
                                                     HttpServletRequest request)
    throws Exception, InvalidParameterException
    {
       HNSParameterizer  thisEvent = ResponseUtil.getEvent(request);
       String condNum = ResponseUtil.getNum(condParam);
       String condTypeName = request.getParameter(condParam);
       String condProp     = request.getParameter("conditionProp" + ":" + condNum);

       SexpList sexp = readConditionType(condTypeName);
       int      temp = 0;

       // The property node must be child 0. writeConditionParamStr reads childAt(0) as the
       // SexpProp and treats the children from index 1 on as values.
       sexp.addChild(new SexpProp(condProp));

       // Figure out how many child nodes shall be attached.
       int addlChildNodes = ResponseUtil.getAddlChildNodes(sexp);

       // Now add what arguments there are based on how many elements match the property,
       // and what type of elements they are.
       String parameterName;
       int    parameterNum = 0;
       String tmpStr       = null;
       Sexp   tmpSexpData  = null;

       for (int i = 0; i < addlChildNodes; i++)
       {
          // get how many possible output parameters we will have
          // per the parameter ID
          temp = eventParam.getParamPropertyType(
                                                  eventParam.getParamPropertyIndex(condProp)
                                                );
          tmpStr = combineParamStrings(request,
                                         temp,
                                         condNum,
                                         parameterNum
                                      );

          // Remember to advance all the parameters by as many as this one took.
          parameterNum += ResponseUtil.getParamCountFromEventPropType(temp);

           // no parameter found.
           if (tmpStr == null)
              throw new InvalidParameterException(
                                                     "ResponseUtil.readAutoResponseFromRequest - "
                                                     + "missing condition:" + condNum
                                                     + " parameter:" + i
                                                 );

           // The value could be of string type, or long type, depending.
           // So the following is needed to figure out which one is right.

           tmpSexpData = null;

           // Types 1 and 2 become numeric SexpLong nodes, so their text must parse as a long or
           // NumberFormatException is thrown. Every other type is kept as an escaped string.
           if (    thisEvent.getParamPropertyType(
                                                   thisEvent.getParamPropertyIndex(condProp)
                                                 )
                   == 2
                || thisEvent.getParamPropertyType(
                                              thisEvent.getParamPropertyIndex(condProp)
                                             )
                   == 1
              )
                  tmpSexpData = new SexpLong(Long.parseLong(tmpStr));
           else
           {
              // Escape characters to make them safely shippable to
              // server instead of being read as escape characters.
              parameterName = tmpStr.replaceAll("\\\\", "\\\\\\\\")
                                    .replaceAll("\\\"", "\\\\\\\"")
                                    .replaceAll("\\(",  "\\\\\\(")
                                    .replaceAll("\\)",  "\\\\\\)");
              tmpSexpData = new SexpString(parameterName);
           }

           sexp.addChild(tmpSexpData);
       }

       return sexp;
    }

    /**
     * Assembles the individual strings to be sent to the master condition builder
     * so that the sexp is correct.
     *
     * @param request the request to dork through for the types.
     * @param parameterType the parameter property type tha defines what params and types to
     * expect.
     * @param condNum the id appendage representing the condition in the list to be used to
     * construct the ID strings.
     * @param condParamNum the parameter number within the list to use as a start of the
     * ID-building.
     * @return a string item created from the parameters in the list. This string should get
     * converted to whatever the node type is itself, if the node is a Sexp hybri-container
     * type (effectively a *list*).
     * @throws InvalidParameterException if requested stuff can't be found.
     */
     private static final String combineParamStrings(HttpServletRequest request,
                                                     int                parameterType,
                                                     String             condNum,
                                                     int                condParamNum)
     throws InvalidParameterException
     {
        StringBuffer sb = new StringBuffer();

        // the property types are 0 (string) to 4 (MAC address), each handled below
        assert parameterType >= 0 && parameterType <= 4;

        switch (parameterType)
        {
           case 0:
           // A single request parameter is taken as the value. A missing parameter, here and in
           // the IP address and MAC cases, gives null, which the caller reports.
           case 2:
           {
              // single value
              String value = request.getParameter(ResponseUtil.condParamID(condNum,
                                                                           condParamNum
                                                                          ));
              if (value == null)
                 return null;
              sb.append(value);
              break;
           }

           case 1:
              // time value followed by its unit
              long tmpLong = Long.parseLong(request.getParameter(ResponseUtil.condParamID(condNum,
                                                                                          condParamNum
                                                                                         )));
              // The time unit is the next parameter after the value, at condParamNum+1. A
              // non-numeric unit throws NumberFormatException, and an unlisted number throws
              // InvalidParameterException.
              switch (Integer.parseInt(request.getParameter(ResponseUtil.
                                                               condParamID(condNum,
                                                                           condParamNum+1)
                                                              )))
              {
                 // The missing breaks are deliberate: each larger unit falls through into the
                 // smaller ones. For example, 2 days becomes 2*24 = 48 hours, then 48*60 = 2880
                 // minutes, then 2880*60 = 172800 seconds. Unit 0 is already seconds and is left
                 // as it is.
                 case 0: // seconds
                    break;
                 case 3: // days
                    tmpLong = (long)(tmpLong * 24.0);
                 case 2: // hours
                    tmpLong = (long) (tmpLong * 60.0); // minutes
                 case 1: // minutes
                    tmpLong = (long) (tmpLong * 60.0);  // seconds
                    break;
                 default:
                    throw new InvalidParameterException("ResponseUtil.combineParamStrings - bad time unit found.");
              }

              // The value is in seconds here for every accepted unit, so one multiply gives
              // milliseconds. For example, 5 minutes is 300 seconds, which becomes 300000 ms.
              tmpLong = (long) (tmpLong * 1000.0);  // convert to ms.
              sb.append(Long.toString(tmpLong));

              break;

           case 3:
              // IP address: four octets joined by dots
              for (int j = 0; j < 4; j++)
              {
                 String octet = request.getParameter(
                                                ResponseUtil.
                                                condParamID(condNum,
                                                            condParamNum + j)
                                               );
                 if (octet == null)
                    return null;
                 sb.append(octet);
                 if (j < 3)
                    sb.append(PARAM_DELIMITER_STRING);
              }
              break;

           // Six consecutive parameters are concatenated with no separator.
           case 4:
               for (int j = 0; j < 6; j++)
               {
                  // no delimiters for MACs. They're completely self-describing.
                  String part = request.getParameter(ResponseUtil.
                                                 condParamID(condNum,
                                                             condParamNum + j));
                  if (part == null)
                     return null;
                  sb.append(part);

               }
               break;
        }

        return sb.toString();
     }

     /**
      * Hopefully, this properly takes a conditional sexp tree and serializes it into a
      * string of sexp parameters for the browser.
      *
      * @param topLevelCondition the condition to process.
      * @param textBuffer the buffer to emit the sexp elements into.
      */
     private static final void writeConditionParamStr(SexpList topLevelCondition,
                                                        StringBuffer textBuffer)
     throws Exception
     {
        Sexp child = null;

        textBuffer.append("[");

        for (int i = 0; i < topLevelCondition.numChildren(); i++)
        {
           child = topLevelCondition.childAt(i);

           // BOOL children are the filler added by addSecondChild and carry no property, so they
           // are not sent to the browser.
           if (!(child instanceof SexpBool))
           {
              appendRequestParam(textBuffer, child.type());
              // Each condition is emitted as type, property name, value count, then the values.
              // For example, an IP range condition gives its type, its property, "2", the low
              // address and the high address.
              appendRequestParam(textBuffer, ((SexpProp)child.childAt(0)).getPropName());
              appendRequestParam(textBuffer,
                                 Integer.toString(ResponseUtil.getAddlChildNodes((SexpList)child))
                                 );

              // Fill in what condition nodes are left.
              for (int j = 1; j < child.numChildren(); j++)
                 appendRequestParam(textBuffer,
                                    ResponseUtil.getSexpValueAsString(child.childAt(j))
                                   );
           }
        }

        // drop the trailing comma, if any
        if (textBuffer.lastIndexOf(",") > -1)
           textBuffer.replace(textBuffer.lastIndexOf(","),
                              textBuffer.lastIndexOf(",") + 1,
                              "");

        textBuffer.append("]");
     }

     /**
      * Internal function for the conditions-stuff.
      *
      * @param condNum the number of the condition
      * @param conditionParam the parameter in the condition to use
      * @return a {@link String} representing a complete conditionParam parameter
      * identifier.
      */
     private static final String condParamID(String condNum, int conditionParam)
     {
        // For example, condNum "2" and parameter 0 give "conditionParam2:0".
        return "conditionParam" + condNum + ":" + conditionParam;
     }

     /**
      * Maps a parameter property type to the number of request parameters it occupies.
      *
      * @param parameterType the parameter property type to test.
      * @throws Exception if the type is unknown by this method.
      * @return the number of parameters needed from the server to construct the view.
      */
     private static final int getParamCountFromEventPropType(int parameterType)
     throws Exception
     {
        // the property types are 0 (string) to 4 (MAC address), each handled below
        assert parameterType >= 0 && parameterType <= 4;

        switch (parameterType)
        {
           case 0:
           case 2: // fall-through
           case 1:
              return 1;
           case 3:
              // An IP address occupies four request parameters, one per octet.
              return 4; // 4 text boxes.
           case 4:
              // A MAC address occupies six request parameters.
              return 6; // 6 text boxes.
        }

        throw new Exception("ResponseUtil.getPropTypeStringCount - "
                            + "unknown ParamPropertyTypes range encountered.");
     }

   private static final void resetData(HttpServletRequest request)
   {
      ResponseDatabaseObject responses = new ResponseDatabaseObject();
      LinkedList actionList = new LinkedList();
      // All three attributes are replaced together, so the DBO, the action list and the event
      // always come from the same reset.
      HNSParameterizer params = new HNSParameterizer(new Host(),
                                                     new Network(),
                                                     new Sensor());

      // Prime the session with new values.
      request.getSession().setAttribute("responseDBO", responses);
      request.getSession().setAttribute("responseActionList", actionList);
      request.getSession().setAttribute("responseEvent", params);
   }

   private static final String getNum(String param)
   {
      // Returns the text after the first colon, for example "conditionType:7" gives "7". A name
      // with no colon is returned whole, because indexOf gives -1 and substring(0) is the full
      // string.
      return param.substring(param.indexOf(":")+1);
   }

   /**
    * Builds an empty condition node of the given type name.
    *
    * @param typeName the condition type name.
    * @return an empty condition list of that type.
    * @throws Exception if the type name does not denote a single empty condition.
    */
   private static final SexpList readConditionType(String typeName)
   throws Exception
   {
      // The name is wrapped in parentheses and parsed, for example "and" becomes "(and)". The
      // parse must yield an empty list, so a name carrying extra tokens is rejected, and a
      // non-list parse fails the cast.
      SexpList sexp = (SexpList)SexpSerializer.read("(" + typeName + ")");

      if (sexp.numChildren() != 0)
         throw new InvalidParameterException("ResponseUtil.readConditionType - "
                                             + "invalid condition type.");

      return sexp;
   }

   /**
    * Converts an atomic sexp to a data literal that is suitable for shoving into the
    * requests back and forth.
    *
    * @param data the data to convert
    * @return the data converted to a {@link String}
    */
   private static final String getSexpValueAsString(Sexp data)
   throws Exception
   {
      String retval = "error";

      // Only long and string atoms can be sent to the page, and any other node throws.
      if (data.type().compareTo("long") == 0)
         retval = Long.toString(((SexpLong)data).getValue());
      else if (data.type().compareTo("string") == 0)
         retval = ((SexpString)data).getValue();
      else
         throw new Exception("ResponseUtil.getSexpValueAsString - "
                             + "encountered non-String or non-Long Sexp.");

      return retval;
   }

   /**
    * Returns how many value nodes follow the property node. IP range conditions carry two
    * values, all others one.
    *
    * @param s the sexp to test.
    * @return number of child nodes found.
    */
   private static final int getAddlChildNodes(SexpList s)
   {
      int i = 1;

      // IP range conditions carry a low and a high address, and all other conditions carry a
      // single value.
      if (     s instanceof SexpIpInRange
            || s instanceof SexpIpNotInRange)
         i = 2;

      return i;
   }

   /**
    * Appends text for the next parameter into the string.
    *
    * @param textBuffer the buffer to write into.
    * @param appendText the text to append.
    */
   private static final void appendRequestParam(StringBuffer textBuffer, String appendText)
   {
      // Each value is quoted, escaped for a JavaScript literal, and followed by a comma. Callers
      // remove the last comma before closing the bracket.
      textBuffer.append("\"")
                 .append(StringUtil.safeJavascriptLiteral(appendText, false))
                 .append("\",");
   }

   /**
     * Appends a BOOL child to the incoming condition, true for AND and false for OR, so
     * that a single condition is still stored as a binary expression.
     *
     * @param topLevelCondition the main condition to which the BOOL is attached.
     */
   private static final void addSecondChild(SexpList topLevelCondition)
   {
      SexpBool tempBool = new SexpBool();

      // true is the identity for AND and false is the identity for OR, so the added child never
      // changes the outcome of the single condition.
      tempBool.setValue((topLevelCondition instanceof SexpAnd));

      topLevelCondition.addChild(tempBool);
   }

}
