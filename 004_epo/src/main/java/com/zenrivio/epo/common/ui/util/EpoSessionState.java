package com.zenrivio.epo.common.ui.util;

/**
 * General class containing the request parameters used by the Epo Ui.
 **/

public class EpoSessionState
{
   
    /** Param that persist the scroll offset */
    public static final String SCROLL_Y = "scrollY";

    /** Param for re-display duration. */
    public static final String PARAM_AUTO_REFRESH_PERIOD = "autoRefreshPeriod";
    
    /** Param for whether the list is auto refreshed or not. */
    public static final String PARAM_AUTO_FRESH_ACTIVATED = "autoRefreshActivated";
    
    /** Don't apply the personalized site filter. */
    public static final String ATTR_FILTER_DISPLAY_NAME = "filterDisabled";

    /** The title of the action taken page. */
    public static final String ATTR_ACTION_TAKEN_TITLE = "actiontakentitle";

    /** The description of the action taken page. */
    public static final String ATTR_ACTION_TAKEN_DESC = "actiontakendesc";
    
    /** Specifies the user where to return after clicking "OK" in the info page. */
    public static final String ATTR_RETURN_ACTION = "returnaction";
    
    /** Specifies the request parameters that take from the previous screen.*/
    public static final String ATTR_RETURN_REQUEST_PARAMS = "returnRequestParams";
    
    /** The title of the info page. */
    public static final String ATTR_INFO_TITLE = "infotitle";
    
    /** The informative test to display on a page. */
    public static final String ATTR_INFO_TEXT = "infotext";
    
    /** The selected index parameter. */
    public static final String ATTR_INDEX = "index";
    
    /** Status Flag. */ 
    public static final String PARAM_STATUS_FLAGS= "statusFlags";
    
    /** NetworkFlag. */ 
    public static final String PARAM_NETWORK_FLAGS= "networkFlags";
    
    /** Sort column. */
    public static final String PARAM_SORT_COLUMN = "sortColumn";
    
    /** Network Address parameter. */
    public static final String ATTR_NETWORK_ADDRESS = "NetworkAddress";
    
    /** Subnet ID param. */
    public static final String PARAM_SUBNET_ID = "subnetId";
    
    /** Switch id param. (used on the enum page). */
    public static final String PARAM_SWITCH_ID = "switchId";
    
     
    /** True enum. */
    public static final String ENUM_TRUE = "true";
    
    /** False enum. */
    public static final String ENUM_FALSE = "false";
    


}
