/*
 * Builds the form for a new command-line entry. validate blocks the page when the tool registry
 * has no executables and sends the user to the action-taken page with a link back to the tools
 * list. execute pre-fills the name and arguments from request attributes and renders a three-row
 * table: a name input limited to 255 characters, a select of registered executable names, and an
 * arguments input with a token select and an Insert button. Every value placed inside a
 * single-quoted attribute goes through escapeAttribute. The table HTML is handed to addcmdline.jsp
 * as "cmdTable".
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.HNSParameterizer;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.Parameterizer.ParamPropertyException;
import com.zenrivio.epo.compliance.db.Sensor;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

public class DisplayAddCmdLineBean extends ActionBeanBase {

    /* (non-Javadoc)
     * @see com.zenrivio.epo.core.ui.ActionBeanBase#validate(javax.servlet.http.HttpServletRequest)
     */
    public String validate(HttpServletRequest request) throws Exception {
        /*
         * A command-line entry requires an existing registered executable
         * as the basis
         */
        String language = UserUtil.getLanguageForUser(request);
        // With fewer than one registered executable the error page is returned. In every other
        // case the method returns null.
        if ( Server.getToolRegistry().getExeCount() < 1){
            String reason = Resource.getString("displaytoolsbean_req_at_least_one_reg_exe", language);
            SessionUtil.setActionTakenPageAttr(request, Resource.getString("jsputil_action_taken_server_error", language), reason, "displaytools.do");
            return "actiontaken.jsp";
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.zenrivio.epo.core.ui.ActionBeanBase#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String language = UserUtil.getLanguageForUser(request);
        // The values are read as request attributes, not parameters. A missing value becomes "" so
        // the inputs render empty.
        String cmdDisplayName = (String)request.getAttribute("cmdDisplayName");
        String cmdArgs = (String)request.getAttribute("cmdArgs");
        if (cmdDisplayName == null) {
            cmdDisplayName = "";
        }
        if (cmdArgs == null) {
            cmdArgs = "";
        }


        HtmlTable table = new HtmlTable();
        HtmlTableRow row = null;
        // The single header cell spans both columns, the label column and the input column.
        table.getHeader().addCell(Resource.getString("addcmd_command_line", language)).setColspan(2);

        // Name:
        row = table.addRow();
        row.addCell(Resource.getString("addcmd_name", language));
        StringBuffer sb = new StringBuffer();
        // The same limit of 255 is passed to limitSize for typing and to limitSizeOnPaste for
        // pasting.
        sb.append("<input type='text' class='clsInputText' size='30'")
        .append(" onchange='enable_buttons()'")
        .append(" onkeypress='validateString(event);limitSize(event,")
        .append(255)
        .append(");'")
        .append(" onkeyup='blankInvalidString(event);")
        .append("enable_buttons();'")
        .append(" onPaste='limitSizeOnPaste(event,")
        .append(255)
        .append(");'")
        .append(" name='")
        .append("cmdDisplayName")
        .append("' id='")
        .append("cmdDisplayName")
        .append("' value='")
        .append(escapeAttribute(cmdDisplayName))
        .append("'></input>");
        row.addCell(sb.toString());

        // Registered Executables:
        row = table.addRow();
        row.addCell(Resource.getString("addcmd_registered_exes", language));
        // Second row: the executable select built from the tool registry.
        row.addCell(addExeNames());

        // Arguments:
        row = table.addRow();
        row.addCell(Resource.getString("addcmd_arguments", language));
        sb.setLength(0);

        // Unlike the name input, the arguments input has no length handlers; it only validates
        // keystrokes and enables the buttons.
        sb.append("<input type='text' class='clsInputText' size='75' ")
        .append("onkeypress='validateString(event);' ")
        .append("onchange='enable_buttons()' onkeyup='blankInvalidString(event);")
        .append("enable_buttons();' ")
        .append("id='")
        .append("cmdArgs")
        .append("' name='")
        .append("cmdArgs")
        .append("' value='")
        .append(escapeAttribute(cmdArgs))
        .append("'></input>")
        .append("<br>")
        .append(Resource.getString("addcmd_token", language))
        .append("&nbsp;")
        .append("<select id='argsSel' class='Toolbar'>");
        // The Insert button calls insertString with the arguments field and argsSel, so the
        // selected token's "{name}" value can be added to the arguments.
        sb.append(addTokensAsOptions(language));
        sb.append("</select>")
        .append("<img height=1 src='images/px_trans.gif' width=3 border=0 />")
        .append("<input type='button' class='clsBtn' onclick='insertString(")
        .append("cmdArgs")
        .append(", argsSel)' ")
        .append("value='")
        .append(Resource.getString("common_insert", language))
        .append("'></input>");
        row.addCell(sb.toString());


        request.setAttribute("cmdTable", table.getHtml(language));
        return "addcmdline.jsp";
    }

    /**
     * Shared by the name input, the arguments input and the executable options. escapeHtml also
     * turns characters such as "<" into "&lt;".
     */
    private static String escapeAttribute(String value) {
        // escapeHtml leaves apostrophes unchanged, and these attributes are single-quoted, so
        // "it's" must become "it&#39;s".
        return StringEscapeUtils.escapeHtml(value).replaceAll("'", "&#39;");
    }

    /**
     * Produces a select named and identified as "cmdExeName". Each option uses the escaped tool
     * name as both its value and its text, in the order the registry's iterator returns them.
     */
    private String addExeNames() {
        /*
         * Build the select items from the registered executable names
         * in the tool registry.
         */

        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append("<select class='Toolbar' id='").append("cmdExeName").append("' name='").append("cmdExeName").append("' >");
        Iterator toolNamesIt = null;
        toolNamesIt = Server.getToolRegistry().getToolNames();
        while (toolNamesIt.hasNext())
        {
         String toolName = escapeAttribute((String)toolNamesIt.next());
            queryBuf.append("<option value='").append(toolName).append("' >").append(toolName).append("</option>");
        }
        queryBuf.append("</select>");

        return queryBuf.toString();
    }

    private String addTokensAsOptions(String language) throws ParamPropertyException{
        /*
         * For each of the substitution tokens, we add a select item whose
         * value is the token name in braces and whose text is the token's
         * display name.
         */
        StringBuffer buff = new StringBuffer();

        // The parameterizer is built over new, empty Host, Network and Sensor objects. Only its
        // property names and display names are read here.
        HNSParameterizer p = new HNSParameterizer(new Host(), new Network(), new Sensor());
        for (int x=0; x < p.getNumParamProperties(); x++){
          if(p.useInSubstitutions(x)){      // skip tokens not meant for substitution
            // A property named N gives an option whose value is "{N}" and whose text is N's
            // localized display name.
            buff.append("<option value='{")
                 .append(p.getParamPropertyName(x))
                 .append("}'>")
                 .append(p.getParamPropertyDisplayName(x, language))
                 .append("</option>");
          }
        }
        return buff.toString();
    }

}
