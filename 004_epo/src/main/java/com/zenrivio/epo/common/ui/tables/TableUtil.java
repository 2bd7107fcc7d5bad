package com.zenrivio.epo.common.ui.tables;

/**
 * Constants for table sort order.
 */

public class TableUtil {

    /**
     * The valid order range is 1..2. getSortMarker treats any value other than ORDER_DESCENDING as
     * ascending.
     */
    public static final int ORDER_MIN = 1;
    /**
     * Variable to represent ascending order.
     */
    public static final int ORDER_ASCENDING = 1;
    /**
     * Variable to represent descending order.
     */
    public static final int ORDER_DESCENDING = 2;
    public static final int ORDER_MAX = 2;

} //TableUtil
