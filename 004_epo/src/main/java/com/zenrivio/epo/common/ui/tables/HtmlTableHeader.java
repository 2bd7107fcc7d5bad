package com.zenrivio.epo.common.ui.tables;

/**
 * Class to represent a header row in a table.
 * <p>
 * The same as a row, but the default htmlTableCell type is a
 * HtmlTableHeaderCell.
 * </p>
 */

public class HtmlTableHeader extends HtmlTableRow {

    /**
     * Adds a new cell to the row.
     * <p>
     * Only override functionality; everything else is inherited.
     * </p>
     * @return HtmlTableCell  The added cell.
     */

    public HtmlTableCell addCell()
    {

        // Header cells are HtmlTableHeaderCell so that they get header CSS classes. The casts
        // below rely on every cell in m_cells being that type.
        m_cells.add(new HtmlTableHeaderCell());
        ((HtmlTableHeaderCell) m_cells.get(m_cells.size() - 1)).setParent(this);
        return (HtmlTableCell) m_cells.get(m_cells.size() - 1);

    } //addCell

    /**
     * rowIndex is unused. The parent and cell-count checks run before anything is written, so a
     * failure leaves the buffer untouched.
     */
    public void getHtml(StringBuffer buffer, int rowIndex) throws InvalidTableException
    {

        if (null == m_parent) {
            //No parent.
            throw new InvalidTableException("Attempted to use HtmlTableRow or HtmlTableHeader with no parent HtmlTable.");
        } if (m_cells.size() <= 0) {
            //No cells.
            throw new InvalidTableException("Attempted to use HtmlTableRow or HtmlTableHeader with no cells.");
        }

        //Render the table row header.
        buffer.append("    <tr");
        buffer.append(" class='").append("TaskTableHd").append("'");

        if (m_valign != null) {
            buffer.append(" valign='").append(m_valign).append("'");
        }

        buffer.append(">\n");

        //Renders the extra screen element for the web checkbox fields.
        if (m_parent.getHasCheckbox()) {
            // The checkbox column is built fresh on each render and never stored in m_cells, but
            // getNumCells counts it.
            HtmlTableHeaderCell cell = new HtmlTableHeaderCell();
            cell.setParent(this);

            //With ellipsis truncation, make the checkbox column narrower.
            if (m_parent.isEllipsisTruncation()) {
                cell.setWidth("5%");
            }

            if (m_checkboxId != null) {
                cell.setAlign("center");
                // The id and name share the escaped checkbox id. A disabled checkbox gets no
                // onclick, so toggleAllCheckboxes never runs for it.
                cell.setInnerHtml("<input type='checkbox' class='clsCheckBox' id='"
                                   + encodeHeaderAttribute(m_checkboxId) + "'" + " name='" + encodeHeaderAttribute(m_checkboxId) + "'"
                                   + (m_checkboxDisabled ? " disabled " : "")
                                   + "></input>");

                //Set the onClick action to toggle all the checkboxes in the table.
                if (!m_checkboxDisabled)
                    cell.setOnClick("toggleAllCheckboxes(\"" + m_checkboxId + "\")");
            } else {
                cell.setInnerHtml("&nbsp;");
            }
            cell.getHtml(buffer, HtmlTableCell.CELL_TYPE_FIRST);
        }


        // With checkboxes on, the first real cell becomes MIDDLE, because the checkbox cell
        // already took FIRST.
        for (int i = 0; i < m_cells.size(); i++) {
            ((HtmlTableHeaderCell) m_cells.get(i)).getHtml(buffer, cellType(i, 0, m_cells.size() - 1));
        }

        buffer.append("    </tr>\n");

    } //getHtml

    private static String encodeHeaderAttribute(String value)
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

    } //encodeHeaderAttribute

} //HtmlTableHeader
