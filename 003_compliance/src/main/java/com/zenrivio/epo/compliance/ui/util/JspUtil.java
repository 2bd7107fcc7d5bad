/*
 * Collects string keys for the compliance pages' labels, buttons and action messages, a page-size
 * limit, a request parameter name, and one helper that wraps the localized auto-refresh-off text
 * in markup. The key constants share the jsputil_ form of the key looked up below, so a page must
 * resolve them through Resource with its language to get display text.
 */
package com.zenrivio.epo.compliance.ui.util;

import com.zenrivio.epo.compliance.util.Resource;

public class JspUtil
{
	/**
	 * These hold lookup keys, not the localized text itself, so changing a value means changing
	 * the matching resource entry too.
	 */
	public static final String FIELD_HOSTNAME = "jsputil_hostname";
    public static final String FIELD_NAME = "jsputil_name";
    public static final String FIELD_IPADDRESS = "jsputil_ip_address";
    public static final String FIELD_MACADDRESS = "jsputil_mac_address";
    public static final String FIELD_OS = "jsputil_os";
    public static final String FIELD_STATUS = "jsputil_status";
    public static final String FIELD_LAST_DETECT = "jsputil_last_detect";
    public static final String FIELD_LAST_SENSOR_COMM = "jsputil_last_sensor_comm";
    public static final String FIELD_EMAIL = "jsputil_email";
    public static final String FIELD_SAVE = "jsputil_save";
    public static final String FIELD_DELETE = "jsputil_delete";
    public static final String FIELD_APPLY = "jsputil_apply";
    public static final String FIELD_TEST = "jsputil_test";
    public static final String FIELD_PREVIOUS_SUBNET = "jsputil_previous_subnet";
    public static final String FIELD_NEXT_SUBNET = "jsputil_next_subnet";
    public static final String FIELD_TYPE = "jsputil_type";
    public static final String FIELD_CPU = "jsputil_cpu";
    public static final String FIELD_RAM = "jsputil_ram";
    public static final String FIELD_SERVER = "jsputil_server";
    public static final String FIELD_WORKSTATION = "jsputil_workstation";
    public static final String SNOWCAP_TITLE_AND_VERSION = "jsputil_snowcap_title_and_version";
    public static final String ACTION_TAKEN_CONFIRMATION = "jsputil_action_taken_confirmation";
    public static final String ACTION_TAKEN_USER_INPUT_REQ = "jsputil_user_input_required";
    public static final String ACTION_TAKEN_SERVER_ERROR = "jsputil_action_taken_server_error";
    public static final String ACTION_TAKEN_ACTION_FAILED = "jsputil_action_failed";
    
    public static final int PAGINATION_MAX_ENTRIES_PER_PAGE = 1000;
    
    /**
     * Resolved once when the class loads and with no language argument, so every caller sees the
     * same single text; makeAutoRefreshOffHtml instead looks the same key up for the language it
     * is given.
     */
    public static final String FIELD_AUTO_REFRESH_OFF =
        Resource.getString("jsputil_auto_refresh_off");
        
    public static final String PARAM_RESOURCE_BUNDLE =
        "jspResourceBundleParam";
        
    /**
     * Builds a span around the auto-refresh-off text in the given language, giving it the same
     * literal for both id and name; both literals must stay identical to what the page markup
     * refers to.
     */
    public static final String makeAutoRefreshOffHtml(
        String languageId)
    {
        StringBuffer html = new StringBuffer();
        html.append("<span id='");
        html.append("autoRefreshLabel"); // This is the name reference by the html
        html.append("' name='");
        html.append("autoRefreshLabel"); // This is the name reference by the html
        html.append("'>");
        html.append(Resource.getString("jsputil_auto_refresh_off", languageId));
        html.append("</span>");
        return html.toString();
    }
}
