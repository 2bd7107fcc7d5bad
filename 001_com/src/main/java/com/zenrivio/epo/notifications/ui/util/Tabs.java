/*
 * Holds, for one language, an ordered table of UI pages and renders the navigation HTML for
 * whichever page is current. init fills m_data with one Tab per page and seeds m_activeAction,
 * then setPage selects summary.jsp. Later setPage calls move m_page and m_curTab and record the
 * page's action as its tab's link target. drawTabs, drawSubTabs, drawLocation and drawHelp only
 * read that state, so setPage must run before drawing for the output to match the current page.
 * Visible labels are localized strings from Resource, so tab matching compares those strings, not
 * resource keys.
 */
package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class Tabs 
{
    /**
     * One page entry. m_tabName and m_subName place it in the tab bar and sub-tab row, and both
     * are null for pages reached only from other pages. m_action is the link URL, m_tabPage is the
     * JSP name used for lookup, and m_pageTitle and m_helpID feed drawLocation and drawHelp.
     */
    class Tab 
    {
        public Tab(String tabName, String subName,
                   String action,  String tabPage, String pageTitle, 
                   String helpID)
        {
            m_tabName = tabName;
            m_subName = subName;
            m_action = action;
            m_tabPage = tabPage;
            m_pageTitle = pageTitle;
            m_helpID = helpID;
        }
        
        public String m_tabName = null;
        public String m_subName = null;
        public String m_action = null;
        public String m_tabPage = null;
        public String m_pageTitle = null;
        public String m_helpID = null;
    }

    public Tabs(String lang)
    {
        m_lang = lang;
        init();
    }

    private void init()
    {
        // drawTabs merges only adjacent entries with the same tab name, and drawSubTabs emits
        // sub-tabs in list order. Pages of one tab must therefore stay together, in the order they
        // should appear; a tab name that reappeared later would be drawn twice.
        m_data = new ArrayList();
        // The order in which these is added is important
        m_data.add( new Tab( Resource.getString("tabs_log", m_lang ), 
                             Resource.getString("tabs_summary", m_lang ), 
                             "displaysummary.do",
                             "summary.jsp", 
                             Resource.getString("tabs_notification_summary", m_lang ), 
                             "Alerting_DisplaySummary.html" ) );
        
        m_data.add( new Tab( Resource.getString("tabs_log", m_lang ), 
                             Resource.getString("tabs_list", m_lang ), 
                             "displaynotificationlist.do",
                             "notificationlist.jsp",
                             Resource.getString("tabs_notification_list", m_lang ),
                             "Alerting_DisplayNotificationList.html" ) );
        
        m_data.add( new Tab( Resource.getString("common_rules", m_lang ), 
                             Resource.getString("tabs_list", m_lang ), 
                             "displayrulelist.do",
                             "rulelist.jsp",
                             Resource.getString("tabs_notification_rules", m_lang ),
                             "Alerting_CreateRule.html" ) );
        
        m_data.add( new Tab( Resource.getString("tabs_configuration", m_lang ),
                             Resource.getString("tabs_basic_configuration", m_lang ), 
                             "displayconfig.do",
                             "config.jsp",
                             Resource.getString("tabs_basic_configuration", m_lang ),
                             "Alerting_Configuration.html" ) );
        
        m_data.add( new Tab( Resource.getString("tabs_configuration", m_lang ),
                             Resource.getString("tabs_contacts", m_lang ), 
                             "displaycontacts.do",
                             "contacts.jsp",
                             Resource.getString("tabs_contacts", m_lang ),
                             "Alerting_Contacts.html" ) );
        
        m_data.add( new Tab( Resource.getString("tabs_configuration", m_lang ),
                             Resource.getString("tabs_snmpservers", m_lang ), 
                             "displaysnmpservers.do",
                             "snmpservers.jsp",
                             Resource.getString("tabs_snmpservers", m_lang ),
                             "Alerting_SnmpServers.html" ) );

        m_data.add( new Tab( Resource.getString("tabs_configuration", m_lang ),
                             Resource.getString("tabs_external_commands", m_lang ), 
                             "displaycommands.do",
                             "commands.jsp",
                             Resource.getString("tabs_external_commands", m_lang ),
                             "Alerting_CreateExe.html" ) );
        
        // Entries from here on have no tab or sub-tab name, so neither draw method lists them.
        // Selecting one keeps the previously highlighted tab: for example, createcontact.jsp
        // leaves Configuration active with none of its sub-tabs in bold.
        m_data.add( new Tab( null, null, "createcontact.do", "createcontact.jsp", 
                             Resource.getString("createcontact_add_contact", m_lang ), 
                             "Alerting_Contacts.html" ) );
        
        m_data.add( new Tab( null, null, "createsnmpserver.do", "createsnmpserver.jsp", 
                             Resource.getString("createsnmpserver_add_server", m_lang ),
                             "Alerting_SnmpServers.html" ) );
        
        m_data.add( new Tab( null, null, "createrule.do", "createrule.jsp", 
                             Resource.getString("createrule_wizard_title", m_lang ),
                             "Alerting_CreateRule.html" ) );
        
        m_data.add( new Tab( null, null, "createemail.do", "createemail.jsp", 
                             Resource.getString("createrule_add_email" , m_lang ),
                             "Alerting_CreateRule.html" ) );

        m_data.add( new Tab( null, null, "createsnmptrap.do", "createsnmptrap.jsp", 
                             Resource.getString("createrule_add_snmp", m_lang ), 
                             "Alerting_CreateRule.html" ) );

        m_data.add( new Tab( null, null, "createexttool.do", "createexttool.jsp", 
                             Resource.getString("createrule_add_exttool", m_lang ),
                             "Alerting_CreateRule.html" ) );
                
        m_data.add( new Tab( null, null, "displaynotificationdetails.do", "notificationdetails.jsp", 
                             Resource.getString("tabs_notification_details", m_lang ), 
                             "Alerting_NotificationDetails.html" ) );

        m_data.add( new Tab( null, null, "createexe.do", "createexe.jsp", 
                             Resource.getString("createexe_add_or_edit_exe", m_lang ), 
                             "Alerting_CreateExe.html" ) );
        
        m_data.add( new Tab( null, null, "createcommand.do", "createcommand.jsp", 
                             Resource.getString("createcommand_add_or_edit_cmd", m_lang ), 
                             "Alerting_CreateExe.html" ) );
        
        m_data.add( new Tab( null, null, "displaysearch.do", "search.jsp", 
                             Resource.getString("search_custom_filter", m_lang ), 
                             "Alerting_CustomFilter.html" ) );

        // Holds the default link for each tab before any of its pages is visited. The keys are the
        // same localized names stored in m_tabName, which drawTabs and setPage use to look them
        // up.
        m_activeAction = new Hashtable();
        
        m_activeAction.put(Resource.getString("tabs_log", m_lang ), 
                           "displaysummary.do" );
        m_activeAction.put(Resource.getString("common_rules", m_lang ), 
                           "displayrulelist.do" );
        m_activeAction.put(Resource.getString("tabs_configuration", m_lang ), 
                           "displayconfig.do" );
        // Starting on summary.jsp gives m_page and m_curTab values, so the draw methods have a
        // current page before any outside setPage call.
        setPage("summary.jsp");
    }
    
    /**
     * Draw the page title
     */
    public String drawLocation()
    {
        // Looks up the current page's entry; setPage only ever stores pages found in m_data, so
        // the lookup finds an entry.
        return( getTabFromPage(m_page).m_pageTitle );
    }
    
    /**
     * Draw the help link if this page of content has an associated help
     * section
     */
    public String drawHelp()
    {
        StringBuffer toReturn = new StringBuffer(1024);
        
        // The link calls the script function showHelp with the help_locale string and the page's
        // help id. The call is wrapped in try/catch, so a failure shows an alert with the
        // localized message, and both visible strings pass through safeHtml. An entry with a null
        // or empty help id yields an empty string.
        if( getTabFromPage(m_page).m_helpID != null && 
            getTabFromPage(m_page).m_helpID.length()!=0 ) {
            toReturn.append("<span onclick=\"callingHelp=true;\" >")
                    .append(
                      "<a id=\"linkID_Help\" "+
                      "href=\"javascript:try{ stopTimer();" +
                      "showHelp(")
                    .append(Resource.getString("help_locale", m_lang))
                    .append(", '")
                    .append(getTabFromPage(m_page).m_helpID)
                    .append("') } catch(e){ alert('")
                    .append(StringUtil.safeHtml(Resource.getString(
                            "help_not_supported_in_browser_mode", m_lang), false))
                    .append("'); } \">")
                    .append( StringUtil.safeHtml(Resource.getString("help_help", m_lang), false))
                    .append("</a></span>");
        }
        return( toReturn.toString() );
    }
    
    /**
     * Draw the tabs that serve as the primary nav for this UI
     */
    public String drawTabs()
    {
        StringBuffer toReturn = new StringBuffer(1024);
    
        ArrayList tabs = m_data;
        String lastTab = "";
        Tab tabInfo = null;
        Iterator i = tabs.iterator();
        
        while(i.hasNext()) 
            {
                tabInfo = (Tab)i.next();
                // lastTab remembers the previous tab name, so a run of consecutive entries with
                // the same name yields one tab, and null-named entries are skipped. With the shown
                // list this draws three tabs: Log, Rules and Configuration, by their localized
                // names.
                if( tabInfo.m_tabName != null &&
                    lastTab.compareTo( tabInfo.m_tabName ) != 0 )
                    {
                        lastTab = tabInfo.m_tabName;
						// Verify here whether the tab is the active tab or not
						// To do this, we check if the m_curTab is not null
						// and we verify if the m_curTab is the same as the current tab
						// When the tab is the current tab, style it tan
						if( m_curTab != null && 
							m_curTab.compareTo( tabInfo.m_tabName ) == 0 )
						{
							toReturn.append("<td bgcolor=\"#99CCCC\" class=\"bottomNoRule\" width=\"9\">");
							toReturn.append("<img src=\"images/tab_tanL.gif\" class=\"tabCapImg\"");
							toReturn.append(" width=\"9\" height=\"17\" border=\"0\">");
							toReturn.append("</td>\n");
							
							toReturn.append("<td class=\"TabTan\" nowrap>");
							toReturn.append(tabInfo.m_tabName);
							toReturn.append("</td>\n");
							
							toReturn.append("<td bgcolor=\"#99CCCC\" class=\"bottomNoRule\" width=\"9\">");
							toReturn.append("<img src=\"images/tab_tanR.gif\" class=\"tabCapImg\"");
							toReturn.append(" width=\"9\" height=\"17\" border=\"0\">");
							toReturn.append("</td>\n");
						}
						else
						{
							toReturn.append("<td bgcolor=\"#99CCCC\" class=\"bottomBlckRule\" width=\"9\">");
							toReturn.append("<img src=\"images/tab_blueL.gif\" class=\"tabCapImg\"" );
							toReturn.append(" width=\"9\" height=\"17\" border=\"0\">" );
							toReturn.append("</td>\n");
						
							toReturn.append("<td class=\"TabBlue2\" nowrap> <a href='");
							// The tab link uses the tab's stored action, which setPage updates, so
							// clicking a tab returns to the page last shown under it. For example,
							// Log links to displaynotificationlist.do after notificationlist.jsp
							// was shown.
							toReturn.append(m_activeAction.get(lastTab));
							toReturn.append("' id='id_tab_").append(tabInfo.m_tabName);
							toReturn.append("' ><font color='black'>");
							toReturn.append(tabInfo.m_tabName).append("</font></a></td>\n");
    					
							toReturn.append("<td bgcolor=\"#99CCCC\" class=\"bottomBlckRule\" width=\"9\">");
							toReturn.append("<img src=\"images/tab_blueR.gif\" class=\"tabCapImg\"" );
							toReturn.append(" width=\"9\" height=\"17\" border=\"0\">" );
							toReturn.append("</td>\n");
						}
                        // A one-pixel spacer cell follows every drawn tab, active or not.
                        toReturn.append("<td width=\"1\" class=\"bottomBlckRule\">");
                        toReturn.append("<img src=\"images/px_trans.gif\" alt=\"Spacer\" " );
                        toReturn.append("width=\"1\" height=\"1\" border=\"0\">" );
                        toReturn.append("</td>\n\n");
                    }
            }
        return( toReturn.toString() );
    }

    /**
     * Render the sub tabs
     */
    public String drawSubTabs()
    {
        StringBuffer actualRow = new StringBuffer(1024);
        StringBuffer imageRow = new StringBuffer(1024);
    
        Iterator i = m_data.iterator();
        Tab tabInfo = null;
    
        // tabs and col are indentation strings for the generated markup; col also marks the start
        // of each cell, so the trailing separator can be found later.
        String tabs = "                        ";
        String col = "                            ";
    
        actualRow.append("<tr>\n" );
        imageRow.append(tabs).append("<tr>\n" );
    
    
        while(i.hasNext()) 
        {
            tabInfo = (Tab)i.next();
            
            // Only sub-tabs of the highlighted tab are drawn. Each one adds a label cell and a
            // separator cell to actualRow, and a matching pair to imageRow, so the two rows keep
            // equal column counts.
            if( m_curTab != null && 
                tabInfo.m_tabName != null && 
                m_curTab.compareTo( tabInfo.m_tabName ) == 0 &&
                tabInfo.m_subName != null )
            {
				// The current page's own sub-tab is drawn bold, without a link and with a marker
				// image beneath it; when the page has no sub-tab name, every sub-tab is a link.
				if( getTabFromPage(m_page).m_subName != null && 
					getTabFromPage(m_page).m_subName.compareTo( tabInfo.m_subName ) == 0 )
				{
					actualRow.append(col).append("<td><b>");
					actualRow.append(tabInfo.m_subName).append("</b></td>\n");
	    			
					imageRow.append(col).append("<td align='center'>");
					imageRow.append("<img src='images/tri_tan.gif' ");
					imageRow.append("width='8' height='6'>").append("</td>\n");
				}
				else
				{
					actualRow.append(col).append("<td>").append("<a href='");
					actualRow.append(tabInfo.m_action).append("' id='id_subtab_").append(tabInfo.m_subName).append("' >");
					actualRow.append(tabInfo.m_subName).append("</a>");
					actualRow.append("</td>\n");
	    			
					imageRow.append(col).append("<td align='center'>");
					imageRow.append("<img src='images/px_trans.gif' ");
					imageRow.append("width='8' height='6'>").append("</td>\n");
				}
				actualRow.append(col).append("<td class='clsSubTabSeparator'> ");
				actualRow.append("&nbsp;|&nbsp; ").append("</td>\n");

				imageRow.append(col).append("<td>").append("</td>\n");
			}
		}
    
		// Cuts from the last cell start to the end, which drops the separator after the final
		// sub-tab and, in imageRow, its empty cell. Each row begins with text before any cell, so
		// a match is never at 0. When no sub-tabs were drawn, lastIndexOf returns -1 and nothing
		// is removed.
		int insertPoint = actualRow.lastIndexOf(col + "<td");
		if (insertPoint > 0) {
			actualRow.delete(insertPoint, actualRow.length());
		}
		insertPoint = imageRow.lastIndexOf(col + "<td");
		if (insertPoint > 0) {
			imageRow.delete(insertPoint, imageRow.length());
		}

		// imageRow is appended after actualRow, so the result is two table rows: labels first,
		// then markers.
		actualRow.append(tabs).append("</tr>\n");
		imageRow.append(tabs).append("</tr>");
		actualRow.append(imageRow);

		return( actualRow.toString() );
	}

    /**
     * set the active tab based on the page
     */
	public void setPage(String page) 
    {
        // If we can't find the page, just ignore the action
        Tab tab = getTabFromPage(page);
        // An unknown page changes nothing. A page with a tab name also becomes its tab's link
        // target and makes that tab current; a page without one updates only m_page.
        if( tab != null )
            {
                m_page = page;
                if(tab.m_tabName!=null)
                    {
                        m_activeAction.put(tab.m_tabName, tab.m_action);
                        m_curTab = tab.m_tabName;
                    }
            }
    }
    
    /**
     * Is this a valid action?
     */
    public boolean isValidAction(String action)
    {
        boolean toReturn = false;
        Iterator i = m_data.iterator();
        Tab tab = null;
        while( !toReturn && i.hasNext() )
            {
                tab = (Tab)i.next();
                // Compares against every entry's action, including pages outside the tab bar; a
                // null action argument would throw a NullPointerException from compareTo.
                if( action.compareTo(tab.m_action) == 0 )
                    toReturn = true;
            }
        return( toReturn );
    }

    /**
     * Get the default action for the given tab
     */
	public String getActiveAction(String tab) 
    { 
        // Returns null for a name that is not one of the localized tab names.
        return( (String)m_activeAction.get(tab) ); 
    }
 
    /**
     * Given a page, return the tab reference
     */
    private Tab getTabFromPage(String page)
    {
        Iterator i = m_data.iterator();
        Tab toReturn = null;
        while( i.hasNext() )
            {
                toReturn = (Tab)i.next();
                // Linear search that returns the first entry whose JSP name equals page, or null
                // when none does; page itself must not be null.
                if( page.compareTo( toReturn.m_tabPage ) == 0 )
                    return ( toReturn );
            }
        return( null );
    }
        
    
    /**
     * Name of the JSP currently shown; it is always one found in m_data.
     */
    private String m_page = null;
    /**
     * Localized name of the highlighted tab; it keeps its last value while a page without a tab
     * name is shown.
     */
    private String m_curTab = null;
    private ArrayList m_data;
    /**
     * Maps each localized tab name to the action its tab link uses.
     */
    private Hashtable m_activeAction;
    private String m_lang = null;
}
