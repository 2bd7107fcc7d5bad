package com.zenrivio.epo.common.ui;

import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.common.ui.util.PaginationMgr;
import com.zenrivio.epo.common.ui.util.PropDisplayInterface;
import com.zenrivio.epo.common.ui.util.PropSqlBuilderInterface;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.common.ui.util.UIPropStack;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.core.util.resource.Resource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * A details page: the properties of one row, chosen by its id (the clicked row of a list) or by
 * its position in the list the page was opened from, with links to the previous and next rows.
 * <p>
 * The page sets these request attributes for its view: the property table under
 * getPropertyTableName(), what doPostTableStuff makes under getPostPropertyTableName(),
 * "propPageHeader" (the table heading), "propPagePrev" and "propPageNext" (links to the
 * neighbouring rows, or ""), "propPageDismissed" ("true" for a dismissed row) and
 * "propPageIndex". The page is pushed on the session's UIPropStack, so that closedetails.do
 * returns to the list.
 */
public abstract class PropertyPageBean extends ActionBeanBase
{
    private static final Logger m_log = Logger.getLogger(PropertyPageBean.class);

    /** Where the row is in the list the page was opened from (1-based), or 0. */
    private int m_index = 0;

    /** The id of the row, when it was chosen by id. */
    private String m_id = null;

    /**
     * The row must be named by its id or its position.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        m_id = request.getParameter(getClickedIDParam());
        String index = request.getParameter(getIndexParam());
        m_index = SessionUtil.isInteger(index) ? Integer.parseInt(index) : 0;
        if (!SessionUtil.isLong(m_id) && m_index < 1)
        {
            SessionUtil.setActionTakenPageAttr(request,
                Resource.getString("jsputil_action_failed", m_lang),
                Resource.formatString("sessionutil_template_mssiing_request_param", getClickedIDParam(), m_lang),
                "start.jsp");
            return "actiontaken.jsp";
        }
        return null;
    }

    /**
     * Reads the row and builds the page's property table.
     */
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        UIPropStack list = UIPropStack.peekPropStack(request.getSession());
        if (list != null && getActionName().equals(list.get(UIPropStack.PAGE_URL)))
        {
            // the page shown again (a neighbour, a change on it): its list is the entry below
            // its own, which a subclass may have pushed with a list of its own
            UIPropStack.popPropStack(request.getSession());
            list = UIPropStack.peekPropStack(request.getSession());
        }
        String query = (list == null) ? null : (String) list.get(UIPropStack.QUERY);
        PropSqlBuilderInterface sql = getSqlBuilder();
        DatabaseObject dbo = null;
        boolean hasNext = false;

        // The page's connection only reads the row; the display, the subclass's hooks and what
        // follows the table read the database on their own once it is back, as the pool lends one
        // connection a thread at a time.
        Connection conn = getMainDb().getConnection();
        try
        {
            if (m_index > 0 && query != null)
            {
                dbo = getAt(conn, query, m_index);
            }
            if (dbo == null && SessionUtil.isLong(m_id))
            {
                PreparedStatement ps = conn.prepareStatement("select " + sql.getSelectColumns() + " from "
                    + sql.getTableName() + " where " + sql.getIdColumnName() + "=?");
                ps.setLong(1, Long.parseLong(m_id));
                Vector rows = DatabaseObject.getByQuery(conn, ps, sql.getDBClass());
                dbo = rows.isEmpty() ? null : (DatabaseObject) rows.firstElement();
                m_index = 0;
            }
            m_log.debug("Details of " + sql.getTableName() + ": id " + m_id + ", position " + m_index);
            if (dbo == null)
            {
                SessionUtil.setActionTakenPageAttr(request,
                    Resource.getString("jsputil_action_failed", m_lang),
                    Resource.formatString("simpletable_zero_rows", new Object[] { m_id, sql.getTableName() }, m_lang),
                    "start.jsp");
                return "actiontaken.jsp";
            }
            calculateProperties(conn, dbo);
            hasNext = m_index > 0 && getAt(conn, query, m_index + 1) != null;
        }
        finally
        {
            DatabaseUtil.close(conn);
        }

        PropDisplayInterface display = getPropDisplay(m_user);
        display.setDbo(dbo);
        display.calculateProperties();

        HtmlTable table = new HtmlTable();
        table.setId(getPropertyTableName());
        // a table is drawn only with a heading row: the property and value columns
        table.getHeader().addCell(StringUtil.safeHtml(getTableHeaderText(m_lang), false));
        table.getHeader().addCell("");
        int[] columns = getColumns();
        for (int ii = 0; ii < columns.length; ++ii)
        {
            HtmlTableRow row = table.addRow();
            if (columns[ii] < 0)
            {
                // a property number below 0 (such as SnowcapPropPage.INVALID_PROP) is a gap
                row.addCell("");
                row.addCell("");
                continue;
            }
            row.addCell(getHeaderCellMarkup(columns[ii], display.getFullHeader(columns[ii]), dbo, m_lang));
            String value = display.getFullProperty(columns[ii]);
            row.addCell(getPropCellMarkup(columns[ii], (value == null) ? "" : value, dbo, m_lang));
        }
        request.setAttribute(getPropertyTableName(), table.getHtml(m_lang));
        request.setAttribute("propPageHeader", getTableHeaderText(m_lang));
        request.setAttribute("propPageIndex", Integer.toString(m_index));
        request.setAttribute("propPageDismissed", String.valueOf(isDismissed(dbo)));
        request.setAttribute("propPagePrev", (m_index > 1) ? link(m_index - 1, getPrevEntryText(m_lang)) : "");
        request.setAttribute("propPageNext", hasNext ? link(m_index + 1, getNextEntryText(m_lang)) : "");

        // the page goes on the stack before the subclass adds to it, so that its own push wins
        UIPropStack.pushPropStack(getActionName(), request, getBeanClass(), query,
            (list == null) ? null : (PaginationMgr) list.get(UIPropStack.PAGINATION_MGR),
            (list == null) ? sql.getDBClass() : (Class) list.get(UIPropStack.DB_CLASS), null, null);
        request.setAttribute(getPostPropertyTableName(), doPostTableStuff(dbo, display, request));
        return getNextPage();
    }

    /**
     * @return the row at a position of the list query, or null
     */
    private DatabaseObject getAt(Connection conn, String query, int index) throws Exception
    {
        Vector rows = DatabaseObject.getByQuery(conn, query, getSqlBuilder().getDBClass(), index, 1);
        return rows.isEmpty() ? null : (DatabaseObject) rows.firstElement();
    }

    private String link(int index, String text)
    {
        return "<a href='" + getActionName() + "?" + getIndexParam() + "=" + index + "'>"
            + StringUtil.safeHtml(text, false) + "</a>";
    }

    //
    // what a details page gives
    //
    protected abstract PropDisplayInterface getPropDisplay(EpoUser user);

    protected abstract PropSqlBuilderInterface getSqlBuilder();

    protected abstract Database getMainDb();

    protected abstract String getTableHeaderText(String lang);

    protected abstract String getNextEntryText(String lang);

    protected abstract String getPrevEntryText(String lang);

    /** @return the action that shows this page */
    protected abstract String getActionName();

    /** @return the request parameter holding the id of the row */
    protected abstract String getClickedIDParam();

    /** @return the request parameter holding the position of the row in its list */
    protected abstract String getIndexParam();

    /** @return the markup that follows the property table */
    protected abstract String doPostTableStuff(DatabaseObject dbo, PropDisplayInterface display,
                                               HttpServletRequest request) throws Exception;

    /** @return true when the row has been dismissed (deleted, archived...) */
    protected abstract boolean isDismissed(DatabaseObject dbo);

    /** @return the properties shown, in order */
    protected abstract int[] getColumns();

    protected abstract String getHeaderCellMarkup(int prop, String header, DatabaseObject dbo, String lang);

    protected abstract String getPropCellMarkup(int prop, String value, DatabaseObject dbo, String lang);

    protected abstract String getPropertyTableName();

    protected abstract String getPostPropertyTableName();

    /** @return the view */
    protected abstract String getNextPage();

    protected abstract Class getBeanClass();

    /** Computes the properties of the row that are not columns. */
    protected abstract void calculateProperties(Connection conn, DatabaseObject dbo) throws Exception;
}
