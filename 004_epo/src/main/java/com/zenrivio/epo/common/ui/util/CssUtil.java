/*
 * Names the CSS class strings that the JSP pages put on task table rows, cells, headers, footer
 * and body, plus two hex colours for disabled controls and rollover rows. The class holds only
 * public string constants and has no behaviour.
 */
package com.zenrivio.epo.common.ui.util;

/**
 * Utility class that contains the names of the style sheet classes and colors
 * used by the JSP pages.
 */
public class CssUtil
{
    /**
     * Constants to represent CSS classes
     */
	public static final String CSS_TABLE_ROW            = "TaskTableRow";
	/**
	 * Each row state has its own class, and every one is built on the "TaskTableRow" prefix.
	 */
	public static final String CSS_TABLE_ROGUE          = "TaskTableRowRogue";
	public static final String CSS_TABLE_EXCEPTION      = "TaskTableRowException";
	public static final String CSS_TABLE_DEAD           = "TaskTableRowDead";
	public static final String CSS_TABLE_MANAGED        = "TaskTableRowManaged";
	public static final String CSS_TABLE_DEPLOY         = "TaskTableRowDeploy";
	public static final String CSS_TABLE_ACTIVE         = "TaskTableRowActive";
	public static final String CSS_TABLE_SUBNET         = "TaskTableRowSubnet";

	/**
	 * The first and middle cells share one class, and the last and all-in-one cells share another,
	 * so only the right edge of a row gets a distinct style.
	 */
	public static final String CSS_CELL_FIRST           = "TaskTableText";
	public static final String CSS_CELL_MIDDLE          = "TaskTableText";
	public static final String CSS_CELL_LAST            = "TaskTableTextCapRight";
	public static final String CSS_CELL_ALL             = "TaskTableTextCapRight";
	public static final String CSS_CELL_ANCHOR          = "TaskTableAnchor";

	/**
	 * The header row and its middle cells share "TaskTableHd". The first, last and single-cell
	 * headers get the left, right and both-side cap variants.
	 */
	public static final String CSS_HEADER_ROW           = "TaskTableHd";
	public static final String CSS_HEADER_FIRST         = "TaskTableHdCapLeft";
	public static final String CSS_HEADER_MIDDLE        = "TaskTableHd";
	public static final String CSS_HEADER_LAST          = "TaskTableHdCapRight";
	public static final String CSS_HEADER_ALL           = "TaskTableHdCapBoth";

    /**
     * The table footer.
     */
	public static final String CSS_FOOTER               = "TaskTableFooter";

    /**
     * The body style sheet class for most jsp pages.
     */
    public static final String CSS_DEFAULT_BODY         = "clsBackground";

    /**
     * Suffix to search for style sheet classes which define an ellipsis tag for a column.
     */
    public static final String CSS_ELLIPSIS_SUFFIX      = "Ellipsis";

    /**
     * The color of a disabled control.
     */
    public static final String COLOR_DISABLED_CONTROL        = "#AAAAAA";

    /**
     * The color of a table row under the mouse.
     */
    public static final String COLOR_ROLLOVER_ROW        = "#CC0033";

}
