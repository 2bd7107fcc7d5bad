package com.zenrivio.epo.common.ui.tables;

import com.zenrivio.epo.core.util.StringUtil;

/**
 * Class to represent a cell in a table or column header.
 */

public class HtmlTableCell {

    /**
     * getCssClass accepts only values in CELL_TYPE_MIN..CELL_TYPE_MAX and throws for anything
     * else.
     */
    public static final int CELL_TYPE_MIN = 1;
    /**
     * First cell in the row.
     */
    public static final int CELL_TYPE_FIRST = 1;
    /**
     * Middle cell in the row.
     */
    public static final int CELL_TYPE_MIDDLE = 2;
    /**
     * Last cell in the row.
     */
    public static final int CELL_TYPE_LAST = 3;
    /**
     * Only cell in the row.
     */
    public static final int CELL_TYPE_ALL = 4;
    /**
     * Spacer cell.
     */
    public static final int CELL_TYPE_SPACER = 5;
    public static final int CELL_TYPE_MAX = 5;

    /**
     * The cell must have a parent row, and that row must have a parent table. The table is read
     * for both the CSS class and the tooltip.
     */
    public void getHtml(StringBuffer buffer, int cellType) throws InvalidTableException
    {

        if (null == m_parent) {
            //No parent table row.
            throw new InvalidTableException("Attempted to use HtmlTableCell or HtmlTableHeaderCell with no parent HtmlTableRow.");
        }

        //Render the table cell header.
        buffer.append("        <td");
        // The class is resolved after "<td" is already written. If the cell type is invalid, the
        // exception leaves a partial tag in the buffer.
        buffer.append(" class='").append(getCssClass(cellType)).append("'");
        if (m_onClick != null)
            buffer.append(" onclick='").append(m_onClick).append("'");

        if (m_align != null) {
            buffer.append(" style='text-align:").append(m_align).append("'");
        }
        if (m_width != null) {
            buffer.append(" width='").append(m_width).append("'");
        }
        if (m_style != null) {
            buffer.append(" style='").append(m_style).append("'");
        }
        // Zero means unset, so colspan or rowspan is written only when non-zero. Negative values
        // are written unchanged.
        if (m_colspan != 0) {
            buffer.append(" colspan='").append(m_colspan).append("'");
        }
        if (m_rowspan != 0) {
            buffer.append(" rowspan='").append(m_rowspan).append("'");
        }
        // Only the id is escaped here. onclick, align, width and style are written as given, so
        // callers must supply text that fits inside a single-quoted attribute.
        if (m_id != null) {
            buffer.append(" id='").append(encodeAttribute(m_id)).append("'");
        }

        // Set an ellipsis tooltip if we are doing ellipsis truncation.
        if (m_parent.getParent().isEllipsisTruncation() &&
            (null != m_innerHtml)                       &&
            (0    != m_innerHtml.length())              &&
           (!m_innerHtml.startsWith("<"))               && // Make sure html is not included in the tool tip.
           (!m_innerHtml.equals("&nbsp;")))               // Don't put a tool tip on empty cells.
        {
            // Put the entire contents of the text in the tool tip.
            buffer.append(" title='").append(StringUtil.safeJavascriptLiteral(m_innerHtml)).append("'");
        }

        buffer.append(">");

        //Render the contents.
        if (m_innerHtml != null) {
            // Inner html is inserted as markup without escaping. A null value renders as &nbsp;,
            // so a cell is never emitted empty.
            buffer.append(m_innerHtml);
        } else {
            buffer.append("&nbsp;");
        }

        //Render the table cell footer.
        buffer.append("</td>\n");

    } //getHtml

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
     * Return the CSS class for the cell based on its position in the row.
     * @param cellType HtmlTableCell.CELL_TYPE_* (must be specified manually;
     * the object does not know its type since it only knows about its siblings).
     */

    protected String getCssClass(int cellType) throws InvalidTableException
    {

        // FIRST and MIDDLE share TaskTableText, and LAST and ALL share TaskTableTextCapRight. For
        // example, LAST with ellipsis on gives TaskTableTextCapRightEllipsis.
        StringBuffer cssClass = new StringBuffer();
        String endStringBeforeHover = "";
        
        // Allow the ellipsis CSS style to be returned as well.
        if (m_parent.getParent().isEllipsisTruncation()) {
            endStringBeforeHover = "Ellipsis";
        }

        switch (cellType) {
            case HtmlTableCell.CELL_TYPE_FIRST:
                cssClass.append("TaskTableText").append(endStringBeforeHover);
                break;

            case HtmlTableCell.CELL_TYPE_MIDDLE:
                cssClass.append("TaskTableText").append(endStringBeforeHover);
                break;

            case HtmlTableCell.CELL_TYPE_LAST:
                cssClass.append("TaskTableTextCapRight").append(endStringBeforeHover);
                break;

            case HtmlTableCell.CELL_TYPE_ALL:
                cssClass.append("TaskTableTextCapRight").append(endStringBeforeHover);
                break;

            case HtmlTableCell.CELL_TYPE_SPACER:
                cssClass.append("TaskTableHdCapBoth").append(endStringBeforeHover);
                break;

            // Values outside 1..5 are rejected here.
            default:
                throw new InvalidTableException("Attempted to set invalid cellType.");
        }

        return cssClass.toString();

    } //getCssClass

    /**
     * The inner html of the table cell.
     */

    public String getInnerHtml()
    {

        return m_innerHtml;

    } //getInnerHtml
    /**
     * @see getInnerHtml
     */

    public void setInnerHtml(String innerHtml)
    {

        m_innerHtml = innerHtml;

    } //setInnerHtml

    /**
     * The Javascript function call to execute when the user clicks anywhere in the cell.
     */

    public String getOnClick()
    {

        return m_onClick;

    } //getOnClick
    /**
     * @see getOnClick
     */

    public void setOnClick(String onClick)
    {

        m_onClick = onClick;

    } //setOnClick

    /**
     * The HtmlTableRow that this belongs to.
     */

    public HtmlTableRow getParent()
    {

        return m_parent;

    } //getParent
    /**
     * @see getParent
     */

    public void setParent(HtmlTableRow parent)
    {

        m_parent = parent;

    } //setParent

    /**
     * The alignment of the inner html, relative to the cell: left, center, right, justify, inherit
     */

    public String getAlign()
    {

        return m_align;

    } //getAlign
    /**
     * @see getAlign
     */

    public void setAlign(String align)
    {

        m_align = align;

    } //setAlign

    /**
     * The width attribute of the cell.
     */

    public String getWidth()
    {

        return m_width;

    } //getWidth
    /**
     * @see getWidth
     */

    public void setWidth(String width)
    {

        m_width = width;

    } //setWidth

    /**
     * Any style to apply to the cell not covered by the above.
     */

    public String getStyle()
    {

        return m_style;

    } //getStyle
    /**
     * @see getStyle
     */

    public void setStyle(String style)
    {

        m_style = style;

    } //setStyle

    /**
     * The number of columns this cell spans.
     */

    public int getColspan()
    {

        return m_colspan;

    } //getColspan
    /**
     * @see getColspan
     */

    public void setColspan(int colspan)
    {

        m_colspan = colspan;

    } //setColspan

    /**
     * The number of rows this cell spans.
     */

    public int getRowspan()
    {

        return m_rowspan;

    } //getRowspan
    /**
     * @see getRowspan
     */

    public void setRowspan(int rowspan)
    {

        m_rowspan = rowspan;

    } //setRowspan

    /**
     * The html element id.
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

    protected String m_innerHtml = null;
    protected String m_onClick = null;
    protected String m_align = null;
    protected String m_width = null;
    protected String m_style = null;
    protected String m_id = null;
    protected HtmlTableRow m_parent = null;
    /**
     * Zero keeps the colspan and rowspan attributes out of the output.
     */
    protected int m_colspan = 0;
    protected int m_rowspan = 0;

} //HtmlTableCell
