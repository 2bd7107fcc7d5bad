package com.zenrivio.epo.common.ui.tables;

import com.zenrivio.epo.common.ui.util.PaginationMgr;
import com.zenrivio.epo.core.util.resource.Resource;

import java.util.ArrayList;

/**
 * Class to generate consistent html tables.
 *
 * <p>Steps:</p>
 * 
 * <ul>
 * <li> Create a HtmlTable object.
 * <li> (optional)  Set the id for the table.
 * <li> Get the HtmlTableHeader and add the cells.
 * <li> Add a HtmlTableRow and add the cells.
 * <li> Continue adding HtmlTableRow objects to HtmlTable.
 * <li> (optional)  Add a PaginationMgr and set properties.
 * <li> Call HtmlTable.getHtml().
 * </ul>
 *
 * <p>The classes break the table up into distinct elements (a table can have a
 * header and several rows; rows can have several cells) to make creation
 * easier.</p>
 *
 * <p>Features:</p>
 *
 * <ul>
 * <li> Supports table rows of 2 columns of data.
 * <li> Supports highlighting rows via onmouseover.
 * <li> Supports clicking cells via onclick.
 * <li> Supports identifiers for all table cells.
 * <li> Supports checkbox fields.
 * <li> Supports ellipsis truncation of strings.
 * <li> Supports column sort markers.
 * </ul>
 *
 */

public class HtmlTable {

    /**
     * The header is created here and given this table as its parent, so getHeader() never returns
     * null. Header rendering needs that parent link.
     */
    public HtmlTable() {

        m_header = new HtmlTableHeader();
        m_header.setParent(this);
        m_rows = new ArrayList();

    } //HtmlTable

    /**
     * Adds a new HtmlTableRow object to the HtmlTable.
     * @return HtmlTableRow  The added row.
     */

    public HtmlTableRow addRow()
    {

        // Each new row gets this table as its parent before it is returned, because a row with no
        // parent throws when rendered. It starts as ROW_TYPE_MANAGED.
        m_rows.add(new HtmlTableRow());
        ((HtmlTableRow) m_rows.get(m_rows.size() - 1)).setParent(this);
        return (HtmlTableRow) m_rows.get(m_rows.size() - 1);

    } //addRow

    /**
     * Adds a new HtmlTableRow object to the HtmlTable.
     * @param rowType The type of the HtmlTableRow (HtmlTableRow.ROW_TYPE_*).
     * @return HtmlTableRow  The added row.
     */

    public HtmlTableRow addRow(int rowType) throws InvalidTableException
    {

        // The row is appended before its type is checked. If the type is out of range, this
        // throws, but the row stays in the table with the default type.
        HtmlTableRow row = addRow();
        row.setRowType(rowType);

        return row;

    } //addRow

    /**
     * Returns the html representation of the html table.
     * @param paginationUrl The URL to pass to the pagination manager.
     * @return String  The HTML for the table.
     */

    public String getHtml(String paginationUrl) throws InvalidTableException
    {

        // The header must have at least one cell or this throws. Zero data rows is allowed. Each
        // row receives its list position as rowIndex, and the two-column spacer depends on index
        // 0.
        StringBuffer buffer = new StringBuffer();

        //Render the table and headers.
        buffer.append("<table cellSpacing=0 cellPadding=0 border=0 width='100%'");

        // A null id omits the attribute. The id is escaped because the attribute value is
        // single-quoted.
        if (m_id != null)
            buffer.append(" id='").append(encodeAttribute(m_id)).append("'");

        if (m_ellipsisTruncation) {
            buffer.append(" class='").append("TaskTableEllipsis").append("'");
        } else {
            buffer.append(" class=''");
        }

        buffer.append(">\n");

        // The header ignores the row index it is given.
        m_header.getHtml(buffer, 0);

        //Render the rows.
        for (int i = 0; i < m_rows.size(); i++) {
            ((HtmlTableRow) m_rows.get(i)).getHtml(buffer, i);
        }

        //Render the pagination line.
        if (m_paginationMgr != null) {
            // The footer spans the header's column count, which includes the checkbox column. For
            // example, 4 header cells plus checkboxes gives colspan='5'. paginationUrl is only
            // read here.
            buffer.append("    <tr><td colspan='").append(m_header.getNumCells());
            buffer.append("' class='").append("TaskTableFooter");
            buffer.append("'>");
            buffer.append(m_paginationMgr.getHtml(paginationUrl));
            buffer.append("</td></tr>\n");
        }

        buffer.append("</table>\n");
        return buffer.toString();

    } //getHtml

    /**
     * Escapes the five characters that could end or alter a quoted attribute value. For example,
     * a'b becomes a&#39;b. A null value throws NullPointerException.
     */
    private static String encodeAttribute(String value)
    {

        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();

    } //encodeAttribute
    /**
     * Return an HTML fragment for a sort marker, either ascending or descending.
     *
     * <p>Generate the correct image tag for an up or down sort marker given a sort order value.</p>
     *
     * @param order The current sort order, using the values TableUtil.ORDER_*.
     * @param locale The locale for the marker text.
     * @return The appropriate HTML for the sort marker.
     */
    public static String getSortMarker( int order, String locale )
    {

        // Any order other than ORDER_DESCENDING, including out-of-range values, gets the up arrow.
        StringBuffer buffer = new StringBuffer(1024);

        buffer.append(" <img ");
        if (order == TableUtil.ORDER_DESCENDING) {
            buffer.append(
                "src='images/ItemsSortedDown.gif' ").append(
                "alt='").append(Resource.getString("htmltable_sorted_down", locale)).append("' ").append(
                "title='").append(Resource.getString("htmltable_sorted_down", locale)).append("' ");
        } else {
            buffer.append(
                "src='images/ItemsSortedUp.gif' ").append(
                "alt='").append(Resource.getString("htmltable_sorted_up", locale)).append("' ").append(
                "title='").append(Resource.getString("htmltable_sorted_up", locale)).append("' ");
        }
        buffer.append("width='14' height='14' align='absMiddle' border='0'>");

        return buffer.toString();

    } //getSortMarker

    /**
     * The number of rows in the table.
     */

    public int getNumRows()
    {

        // The two-column layout uses this count as the spacer cell's rowspan.
        return m_rows.size();

    } //getNumRows

    /**
     * Adds the extra column for checkboxes if true.
     */

    public boolean getHasCheckbox()
    {

        // Rows and the header read this flag when they render, not when they are added. Changing
        // it later affects every row.
        return m_hasCheckbox;

    } //getHasCheckbox
    /**
     * @see getHasCheckbox
     */

    public void setHasCheckbox(boolean hasCheckbox)
    {

        m_hasCheckbox = hasCheckbox;

    } //setHasCheckbox

    /**
     * The html ID attribute.
     */

    public String getId()
    {

        return m_id;

    } //getId
    /**
     * @see getId
     */

    public void setId(String id)
    {

        m_id = id;

    } //setId

    /**
     * The header for the table.
     */

    public HtmlTableHeader getHeader()
    {

        return m_header;

    } //getHeader

    /**
     * The PaginationMgr for this table.
     */

    public PaginationMgr getPaginationMgr()
    {

        return m_paginationMgr;

    } //getPaginationMgr
    /**
     * @see getPaginationMgr
     */

    public void setPaginationMgr(PaginationMgr paginationMgr)
    {

        m_paginationMgr = paginationMgr;

    } //setPaginationMgr

    /**
     * True if the table should display 2 columns of text per row.
     */

    public boolean is2col()
    {

        return m_2col;

    } //is2col
    /**
     * @see is2col
     */

    public void set2col(boolean new_2col)
    {

        m_2col = new_2col;

    } //set2col
    /**
     * True if content in the table has been truncated, and a tool tip with the
     * actual content should be displayed.
     * @see setEllipsisTruncation
     */

    public boolean isEllipsisTruncation()
    {

        // When this is on, the table class and every cell's CSS class get an "Ellipsis" suffix,
        // and plain-text cells get a title tooltip.
        return m_ellipsisTruncation;

    } //isEllipsisTruncation
    /**
     * @see isEllipsisTruncation
     */

    public void setEllipsisTruncation(boolean ellipsis_truncation)
    {

        m_ellipsisTruncation = ellipsis_truncation;

    } //setEllipsisTruncation

    private HtmlTableHeader m_header = null;
    private ArrayList m_rows = null;
    private boolean m_hasCheckbox = false;
    private String m_id = null;
    private PaginationMgr m_paginationMgr = null;
    protected boolean m_2col = false;
    private boolean m_ellipsisTruncation = false;

} //HtmlTable
