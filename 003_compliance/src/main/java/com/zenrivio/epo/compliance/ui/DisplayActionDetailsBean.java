/*
 * Renders the details page for one ActionStatus record by filling in the hooks that the
 * SnowcapPropPage base class defines: the property columns, request parameter names, table names,
 * next page and record class. doPostTableStuff adds a read-only textarea below the property table
 * that holds the record's stored output, decoded as UTF-8 and HTML-escaped. It also stores the
 * record's target host and network ids as request attributes. getPropCellMarkup turns two of the
 * columns into links that call displaySubAction with the machine or subnet detail action.
 * calculateProperties loads the record's parameter map over the supplied connection.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.PropDisplayInterface;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseObject;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

public class  DisplayActionDetailsBean extends SnowcapPropPage
{
    /**
     * Page name that getNextPage returns after this bean has run.
     */
    public static final String DEFAULT_NEXT_PAGE = "actiondetails.jsp";
    public static final String ACTION_STRING = "displayactiondetails.do";
    /**
     * Opening tag of the read-only output box; doPostTableStuff writes the escaped output after it
     * and then closes it with its own closing tag.
     */
    private static final String TEXTAREA = "<textarea class='clsBackground' style='WIDTH: 650px; HEIGHT: 80px;'rows=3 cols=70 readonly id='output' name='output'>";

    protected String getActionName() {
     return ACTION_STRING;
    }
    /**
     * Name of the request parameter that carries the id of the clicked record; it is paired with
     * the list position parameter returned by getIndexParam.
     */
    protected String getClickedIDParam() {
     return "actionStatusId";
    }
    protected String getIndexParam() {
     return "actionIndex";
    }
    /**
     * Casts dbObject to ActionStatus, so any other record type fails with a ClassCastException. It
     * emits a bold heading for property 12 followed by the localized colon, then the textarea with
     * the output.
     */
    protected String doPostTableStuff(DatabaseObject dbObject,
        PropDisplayInterface propDisplay,HttpServletRequest request) {
        ActionStatus actionStat = (ActionStatus)dbObject;
        StringBuffer buff = new StringBuffer();
        buff.append("<b>");
        buff.append(propDisplay.getFullHeader(12));
        buff.append(Resource.getString ("common_colon"));
        buff.append("</b>\n<BR>\n");
        buff.append(TEXTAREA);
        byte[] actionOutput = (actionStat.getActionOutput());
        try
        {
            // When there is no output the textarea is still opened and closed, so the page shows
            // an empty box.
            if (actionOutput != null)
            {
                // Escaping stops the stored output from ending the textarea early; for example
                // "</textarea>" becomes "&lt;/textarea&gt;".
                buff.append(StringEscapeUtils.escapeHtml(new String (actionOutput, "UTF-8")));
            }
        }
        // This should never happen and anyway if the output cannot be
     // displayed there is little we can do. Therefore the output is
     // left empty.
        catch (UnsupportedEncodingException ex) {}
        buff.append("\n</TEXTAREA>");

        // Add the target ids to the request for the sub-detail links
        request.setAttribute(
            "machineId",
            actionStat.getTargetHostId()==null?"":actionStat.getTargetHostId().toString());
        // A null target id is stored as the empty string, so the attribute is always set, even if
        // only to "".
        request.setAttribute(
            "subnetId",
            actionStat.getTargetNetworkId()==null?"":actionStat.getTargetNetworkId().toString());
        return buff.toString();
    }

    /**
     * Uses the record's archive flag as its dismissed state.
     */
    protected boolean isDismissed(DatabaseObject dbObject){
        ActionStatus actionStat = (ActionStatus)dbObject;
        return actionStat.getArchive();
    }
    protected int[] getColumns() {
    // Property ids of the detail rows, shown in this order.
    int[] colList = { 14, 23, 16, 25, 24, 21, 20, 22 };
    return colList;
    }

    protected PropDisplayInterface getPropDisplay (EpoUser user) {
     return Server.getPropDisplayFactory().createPropDisplay (ActionStatus.class, user);
    }

    protected String getHeaderCellMarkup (int columnId, String markup, DatabaseObject dbObject, String language) {
     return markup;
    }

    /**
     * Markup equal to this language's "n/a" string is never linked. The check compares against the
     * localized resource, so the language argument must match the one that produced the markup.
     */
    protected String getPropCellMarkup (int columnId, String markup, DatabaseObject dbObject, String language) {
        if (markup.equals(Resource.getString("actionstatuspropdisplay_na", language))) {
            // nothing to link
            return markup;
        }
        else if (columnId == 16) {
            // Only columns 16 and 25 become links. Every other column is returned unchanged.
            return new StringBuffer().append("<a href='Javascript:displaySubAction(\"displaymachinedetails.do\");'>").append(markup).append("</a>").toString();
        }
        else if (columnId == 25) {
            return new StringBuffer().append("<a href='Javascript:displaySubAction(\"displaysubnetdetails.do\");'>").append(markup).append("</a>").toString();
        }
        return markup;
    }

    protected String getPropertyTableName(){
        return "actionStatusDetails";
    }

    protected String getPostPropertyTableName(){
        return "actionStatusDetailsPostProps";
    }

    protected String getNextPage()
    {
     return DEFAULT_NEXT_PAGE;
    }

    /**
     * Loads the record's parameter map through the caller's connection. Any SQLException passes up
     * to the caller.
     */
    protected void calculateProperties(Connection connection,
            DatabaseObject dbObject)
            throws SQLException {
        ActionStatus as = (ActionStatus)dbObject;
        as.loadParamMap(connection);
    }

    protected String getBaseStringKey(){
        return "displayactiondetailsbean";
    }

    protected Class getDBClass() {
        return ActionStatus.class;
    }

    protected Class getBeanClass() {
        // Returns the runtime class, so a subclass reports itself rather than this class.
        return this.getClass();
    }

}
