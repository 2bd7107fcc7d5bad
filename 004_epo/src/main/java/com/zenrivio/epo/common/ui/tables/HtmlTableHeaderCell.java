package com.zenrivio.epo.common.ui.tables;

/**
 * Class to represent a cell in a column header.
 */

public class HtmlTableHeaderCell extends HtmlTableCell {

    /**
     * Altered functionality to render the header row in the correct style.
     */

    protected String getCssClass(int cellType) throws InvalidTableException
    {

        // FIRST gets a left cap, MIDDLE is plain, LAST gets a right cap, and ALL and SPACER are
        // capped on both sides. For example, FIRST with ellipsis gives TaskTableHdCapLeftEllipsis.
        StringBuffer cssClass = new StringBuffer();
        String endStringBeforeHover = "";

        // Allow the ellipsis CSS style to be returned as well.
        if (m_parent.getParent().isEllipsisTruncation()) {
            endStringBeforeHover = "Ellipsis";
        }

        switch (cellType) {
            case HtmlTableCell.CELL_TYPE_FIRST:
                cssClass.append("TaskTableHdCapLeft").append(endStringBeforeHover);
                break;

            case HtmlTableCell.CELL_TYPE_MIDDLE:
                cssClass.append("TaskTableHd").append(endStringBeforeHover);
                break;

            case HtmlTableCell.CELL_TYPE_LAST:
                cssClass.append("TaskTableHdCapRight").append(endStringBeforeHover);
                break;

            case HtmlTableCell.CELL_TYPE_ALL:
                cssClass.append("TaskTableHdCapBoth").append(endStringBeforeHover);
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

} //HtmlTableHeaderCell
