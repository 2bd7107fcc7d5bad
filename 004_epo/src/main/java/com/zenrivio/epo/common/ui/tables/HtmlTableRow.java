package com.zenrivio.epo.common.ui.tables;

import java.util.ArrayList;

/**
 * Class to represent a row in a table.
 * <p>
 * A row can have any number of cells.
 * </p>
 */

public class HtmlTableRow {

    public static final int ROW_TYPE_MIN = 0;
    /**
     * The default row type; no special colors are assigned.
     */
    public static final int ROW_TYPE_DEFAULT = 0;
    /**
     * A severe error.
     */
    public static final int ROW_TYPE_ROGUE = 1;
    /**
     * An intermediate error or exception.
     */
    public static final int ROW_TYPE_EXCEPTION = 2;
    /**
     * Ignored systems which are dead or not accessible.
     */
    public static final int ROW_TYPE_DEAD = 3;
    /**
     * Managed systems.
     */
    public static final int ROW_TYPE_MANAGED = 4;
    /**
     * Header rows.
     */
    public static final int ROW_TYPE_HEAD = 5;
    /**
     * A row that spans all columns, rendering only the first cell.
     */
    public static final int ROW_TYPE_SUBNET = 6;
    /**
     * Systems in deployment groups.
     */
    public static final int ROW_TYPE_DEPLOY = 7;
    /**
     * Active systems to be highlighted.
     */
    public static final int ROW_TYPE_ACTIVE = 8;

    public static final int ROW_TYPE_MAX = 8;

    /**
     * Create an empty row.
     */

    public HtmlTableRow()
    {

        // The cell list is never null, but getHtml rejects it while it is empty.
        m_cells = new ArrayList();

    } //HtmlTableRow

    /**
     * Adds a new cell to the row.
     * @return HtmlTableCell  The added cell
     */

    public HtmlTableCell addCell()
    {

        // The cell is given this row as its parent, because cell rendering throws without one.
        m_cells.add(new HtmlTableCell());
        ((HtmlTableCell) m_cells.get(m_cells.size() - 1)).setParent(this);
        return (HtmlTableCell) m_cells.get(m_cells.size() - 1);

    } //addCell

    /**
     * Adds a new cell to the row with the specified inner html.
     * @return HtmlTableCell  The added cell
     */

    public HtmlTableCell addCell(String innerHtml)
    {

        HtmlTableCell cell = addCell();
        cell.setInnerHtml(innerHtml);

        return cell;

    } //addCell

    /**
     * The row-type class is written before the parent and cell checks. If a check fails, the
     * buffer is left holding an unfinished "<tr".
     */
    public void getHtml(StringBuffer buffer, int rowIndex) throws InvalidTableException
    {

        //First line
        buffer.append("    <tr");

        switch (m_rowType) {
            case ROW_TYPE_DEFAULT:
                buffer.append(" class='").append("clsBackground").append("'");
                break;
            case ROW_TYPE_ROGUE:
                buffer.append(" class='").append("TaskTableRowRogue").append("'");
                break;
            case ROW_TYPE_EXCEPTION:
                buffer.append(" class='").append("TaskTableRowException").append("'");
                break;
            case ROW_TYPE_DEAD:
                buffer.append(" class='").append("TaskTableRowDead").append("'");
                break;
            case ROW_TYPE_MANAGED:
                buffer.append(" class='").append("TaskTableRowManaged").append("'");
                break;
            case ROW_TYPE_SUBNET:
                buffer.append(" class='").append("TaskTableRowSubnet").append("'");
                break;
            case ROW_TYPE_DEPLOY:
                buffer.append(" class='").append("TaskTableRowDeploy").append("'");
                break;
            case ROW_TYPE_ACTIVE:
                buffer.append(" class='").append("TaskTableRowActive").append("'");
                break;
            default:
                throw new InvalidTableException("Attempted to use invalid rowType.");
        }

        if (null == m_parent) {
            //No parent.
            throw new InvalidTableException("Attempted to use HtmlTableRow or HtmlTableHeader with no parent HtmlTable.");
        } if (m_cells.size() <= 0) {
            //No cells.
            throw new InvalidTableException("Attempted to use HtmlTableRow or HtmlTableHeader with no cells.");
        }

        //Determines if any cell in this row has an onClick - highlight the whole row if one cell does.
        boolean hasOnClick = false;
        // One cell with an onClick is enough to give the whole row a pointer cursor and hover
        // colouring. The page must define colorRowText.
        for (int i = 0; i < m_cells.size(); i++) {
            if (((HtmlTableCell) m_cells.get(i)).getOnClick() != null) {
                hasOnClick = true;
                break;
            }
        }

        if (hasOnClick) {

            //Makes the mouse cursor change to the hand icon, so users know that they can navigate.
            buffer.append(" style='cursor:pointer;' ");

            //Highlight in red the text of any row that can be navigated to on click.
            buffer.append("onmouseover='colorRowText(event,\"").append("#CC0033").append("\")' ");
            buffer.append("onmouseout='colorRowText(event,\"\")'");
        }

        if (m_valign != null) {
            buffer.append(" valign='").append(m_valign).append("'");
        }

        buffer.append(">\n");

        if (m_rowType == ROW_TYPE_SUBNET) {

            //Render the first cell only, spanning the entire row.

            HtmlTableCell cell = (HtmlTableCell) m_cells.get(0);

            // Only the first cell is rendered, and any other cells are ignored. Its stored colspan
            // is overwritten on every render with the header's column count. That count includes
            // the checkbox column, but no checkbox cell is drawn here.
            cell.setColspan(m_parent.getHeader().getNumCells());

            cell.getHtml(buffer, HtmlTableCell.CELL_TYPE_ALL);

            buffer.append("    </tr>\n");
            return;


        } else if (m_parent.is2col()) {

            // Integer division gives the first half the smaller share. For example, 5 cells gives
            // half = 2, so cells 0..1 go left and cells 2..4 go right. No checkbox column is drawn
            // in this layout.
            int half = m_cells.size() / 2;

            //Render the first half as a cell.
            for (int i = 0; i < half; i++) {
                ((HtmlTableCell) m_cells.get(i)).getHtml(buffer, cellType(i, 0, half - 1));
            }

            // Only the row at index 0 emits the spacer, with a rowspan equal to the number of
            // rows, so later rows rely on it filling that column. The header is not part of that
            // span.
            if (rowIndex == 0) {
                //Render the spacer column.
                HtmlTableCell cell = new HtmlTableCell();
                cell.setParent(this);
                cell.setWidth("10px");
                cell.setRowspan(m_parent.getNumRows());

                cell.getHtml(buffer, HtmlTableCell.CELL_TYPE_SPACER);
            }

            //Render the second half.
            for (int i = half; i < m_cells.size(); i++) {
                ((HtmlTableCell) m_cells.get(i)).getHtml(buffer, cellType(i, half, m_cells.size() - 1));
            }

        } else {
            //Renders the extra screen element for the web checkbox fields.
            if (m_parent.getHasCheckbox()) {
                HtmlTableCell cell = new HtmlTableCell();
                cell.setParent(this);

                // Without a checkbox id, a blank cell still fills the checkbox column so the
                // columns stay aligned.
                if (m_checkboxId != null) {
                    StringBuffer checkboxBuffer = new StringBuffer(1024);
                    // The id and name are the same escaped checkbox id. The value attribute is
                    // written only when a value is set.
                    checkboxBuffer.append("<input type='checkbox' class='clsCheckBox'")
                                  .append(" id='").append(encodeAttribute(m_checkboxId)).append("'")
                                  .append(" name='").append(encodeAttribute(m_checkboxId)).append("'");

                    //Optional checkbox value, checked and disabled states.
                    if (null != m_checkboxValue)
                        checkboxBuffer.append(" value='").append(encodeAttribute(m_checkboxValue)).append("'");

                    if (m_checkboxChecked)
                        checkboxBuffer.append(" checked ");
                    if (m_checkboxDisabled)
                        checkboxBuffer.append(" disabled ");

                    checkboxBuffer.append("></input>");

                    cell.setAlign("center");
                    cell.setInnerHtml(checkboxBuffer.toString());

                    //Set the onClick action for the checkbox cell.
                    if (!m_checkboxDisabled)
                        cell.setOnClick("clickCheckboxCell(event)");
                } else {
                    //No checkbox id.
                    cell.setInnerHtml("&nbsp;");
                }
                cell.getHtml(buffer, HtmlTableCell.CELL_TYPE_FIRST);
            }

            for (int i = 0; i < m_cells.size(); i++) {
                ((HtmlTableCell) m_cells.get(i)).getHtml(buffer, cellType(i, 0, m_cells.size() - 1));
            }
        }

        buffer.append("    </tr>\n");

    } //getHtml

    /**
     * Return the cell type (HtmlTableCell.CELL_TYPE_*) for the cell at the given
     * position within the range start..end.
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
     * Chooses the CELL_TYPE for a cell at position within start..end. For a one-cell row, the type
     * is LAST when there is a checkbox (the checkbox cell took FIRST) and ALL otherwise. The
     * one-cell test looks at the whole row, not the half. For example, 4 cells in two-column mode
     * gives FIRST, LAST, FIRST, LAST.
     */
    protected int cellType(int position, int start, int end)
    {

        int cellType = HtmlTableCell.CELL_TYPE_ALL;

        if (m_cells.size() == 1) {
            if (m_parent.getHasCheckbox())
                cellType = HtmlTableCell.CELL_TYPE_LAST;
            else
                cellType = HtmlTableCell.CELL_TYPE_ALL;
        } else if (position == start) {
            if (m_parent.getHasCheckbox())
                cellType = HtmlTableCell.CELL_TYPE_MIDDLE;
            else
                cellType = HtmlTableCell.CELL_TYPE_FIRST;
        } else if (position == end) {
            cellType = HtmlTableCell.CELL_TYPE_LAST;
        } else {
            cellType = HtmlTableCell.CELL_TYPE_MIDDLE;
        }

        return cellType;

    } //cellType

    /**
     * Returns the number of columns in the row.  If checkboxes are used, this
     * value is greater than the cells in this row.
     */

    public int getNumCells() throws InvalidTableException
    {

        // Throws without a parent, because the checkbox setting lives on the table. For example, 3
        // cells plus checkboxes returns 4.
        if (m_parent == null) {
            throw new InvalidTableException("Attempted to use HtmlTableRow or HtmlTableHeader with no parent HtmlTable.");
        }

        //If the table has checkboxes, we need to account for them.
        if (m_parent.getHasCheckbox()) {
            return m_cells.size() + 1;
        } else {
            return m_cells.size();
        }

    } //getNumCells

    public int getRowType()
    {

        return m_rowType;

    } //getRowType
    /**
     * @see getRowType
     */

    public void setRowType(int rowType) throws InvalidTableException
    {

        // Both bounds are inclusive, so 0..8 is accepted.
        if ((rowType >= ROW_TYPE_MIN) && (rowType <= ROW_TYPE_MAX))
            m_rowType = rowType;
        else
            throw new InvalidTableException("Attempted to set invalid rowType.");

    } //setRowType

    /**
     * The HtmlTable that this belongs to.
     */

    public HtmlTable getParent()
    {

        return m_parent;

    } //getParent
    /**
     * @see getParent
     */

    public void setParent(HtmlTable parent)
    {

        m_parent = parent;

    } //setParent

    /**
     * The HTML element id for the table row checkbox if one is used (unused if the table does not use checkboxes).
     * <p>
     * The checkbox name will be set to the same as the checkboxId.
     * </p>
     */

    public String getCheckboxId()
    {

        return m_checkboxId;

    } //getCheckboxId
    /**
     * @see getCheckboxId
     */

    public void setCheckboxId(String checkboxId)
    {

        m_checkboxId = checkboxId;

    } //setCheckboxId

    /**
     * The valign attribute for the row.
     */

    public String getValign()
    {

        return m_valign;

    } //getValign
    /**
     * @see getValign
     */

    public void setValign(String valign)
    {

        m_valign = valign;

    } //setValign

    /**
     * The value attribute for the row checkbox if one is used
     * (unused if the table does not use checkboxes).
     */

    public String getCheckboxValue()
    {

        return m_checkboxValue;

    } //getCheckboxValue
    /**
     * @see getCheckboxValue
     */

    public void setCheckboxValue(String checkboxValue)
    {

        m_checkboxValue = checkboxValue;

    } //setCheckboxValue

    /**
     * True if the row checkbox, if one is used, is checked
     * (unused if the table does not use checkboxes).
     */

    public boolean getCheckboxChecked()
    {

        return m_checkboxChecked;

    } //getCheckboxChecked
    /**
     * @see getCheckboxChecked
     */

    public void setCheckboxChecked(boolean checkboxChecked)
    {

        m_checkboxChecked = checkboxChecked;

    } //setCheckboxChecked


    /**
     * True if the row checkbox, if one is used, should be disabled
     * (unused if the table does not use checkboxes).
     */
    
    public boolean getCheckboxDisabled()
    {
        
        return m_checkboxDisabled;
        
    } //getCheckboxDisabled

    /**
     * @see getCheckboxDisabled
     */
    
    public void setCheckboxDisabled(boolean checkboxDisabled)
    {
        
        m_checkboxDisabled = checkboxDisabled;
        
    } // setCheckboxDisabled

    protected ArrayList m_cells = null;
    /**
     * The default is MANAGED, not DEFAULT, so rows made by addRow() render with the
     * TaskTableRowManaged class.
     */
    protected int m_rowType = ROW_TYPE_MANAGED;
    protected HtmlTable m_parent = null;
    protected String m_valign = null;
    protected String m_checkboxId = null;
    protected String m_checkboxValue = null;
    protected boolean m_checkboxChecked = false;
    protected boolean m_checkboxDisabled = false;

} //HtmlTableRow
