package com.zenrivio.epo.webui.ui.util;

import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.webui.util.Resource;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Storage class for creating the Tabs/Titles of the Web UI.
 */
public class Tabs {

	public static final String TABS = "webuiTabs";

	/**
	 * This stores the specific tab details.
	 * For Each Action-Page, there is a tab associated, unless that page
	 * is 'Parent' and does not have a tab.
	 */
	class Tab {
		/**
		 * A null tabName means the entry draws no main tab. drawTabs, drawSubTabs and setPage's
		 * tab switch all skip such entries.
		 */
		public Tab(String tabName,String subName,String action,String tabPage,String pageTitle,String helpID){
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

	private String m_page = null;

	private String m_curTab = null;

	private ArrayList m_data;

	private Hashtable m_activeAction;

	private String m_lang = null;


	/**
	 * Constructor to initialise language and Tabs/Pages
	 * @param lang Language to use for this instance.
	 */
	public Tabs(String lang) {
		m_lang = lang;
		init();
	}


	/**
	 * This initialises the Tabs & Pages for this Tab group
	 *
	 */
	private void init()
	{	
		// Order matters. drawTabs drops a repeated tab name only when the entries are adjacent,
		// and drawSubTabs emits subtabs in list order.
		m_data = new ArrayList();
		// Each tab is a single main tab with optional subtabs

		// Machines Tab
		m_data.add(new Tab( Resource.getString("tabs_machines" ,m_lang),
			Resource.getString("tabs_view_summary" ,m_lang),
			"displaynag.do",
			"nag.jsp",
			Resource.getString("page_view_summary" ,m_lang),
			"RMD_DisplayNag.html"));
		m_data.add(new Tab(
			null, 
			null, 
			"displayconfiguretable.do",
			"configuretable.jsp",
			Resource.getString("page_configure_table" ,m_lang),
			"RMD_DisplayConfigureTable.html"));

		// Determine which actions need to be used for user.
		// This starts assuming displaynag.do for default...
		m_activeAction = new Hashtable(); 
		// Keys are localized tab names, so lookups only match names resolved in the same language.
		m_activeAction.put(Resource.getString("tabs_machines" , m_lang),"displaynag.do");
		m_activeAction.put(Resource.getString("tabs_subnets" ,	 m_lang),"displaysubnets.do");

		// This must run after m_data and m_activeAction are filled. It makes nag.jsp's tab current
		// and records displaynag.do as that tab's action.
		setPage("nag.jsp");
	}

	/**
	 * From the current Page, we can determine the current Location!
	 * @return Location of Page
	 */
	public String drawLocation()
	{
		// Never null here: setPage ignores pages not in m_data, and init sets nag.jsp, so m_page
		// always matches an entry.
		return getTabFromPage(m_page).m_pageTitle;
	}

	/**
	 * Simple method to draw the Help Link
	 * @return HTMl for the Help Link
	 */
	public String drawHelp()
	{
		StringBuffer result = new StringBuffer(1024);

		// Returns an empty string when the current page has no help ID.
		if ((getTabFromPage(m_page).m_helpID != null) && (getTabFromPage(m_page).m_helpID.length() != 0)){
			result.append("<span onclick=\"callingHelp=true;\" >");
			result.append("<a href=\"javascript:try{ stopTimer();showHelp(");
			// The help_locale text goes into the JavaScript call unquoted, so the resource must
			// hold a valid JavaScript expression.
			result.append(Resource.getString("help_locale", m_lang));
			result.append(", '");
			result.append(getTabFromPage(m_page).m_helpID);
			result.append("') } catch(e){ alert('");
			result.append(StringUtil.safeHtml(Resource.getString("help_not_supported_in_browser_mode", m_lang),false));
			result.append("'); } \">");
			result.append(StringUtil.safeHtml(Resource.getString("help_help", m_lang),false));
			result.append("</a>");
			result.append("</span>");
		}

		return result.toString();
	}

	/**
	 * This will draw the MAIN HTML Tabs
	 * @return HTML Tab
	 */
	public String drawTabs()
	{
		StringBuffer result = new StringBuffer(1024);
		String prevTab = "";

		Iterator iter = m_data.iterator();

		while (iter.hasNext())
		{
			Tab tab = (Tab)iter.next();

			// Only consecutive duplicates are skipped. A name that reappears after a different one
			// draws a second tab.
			if ((tab.m_tabName == null) || (prevTab.compareTo(tab.m_tabName) == 0))
				continue;

			prevTab = tab.m_tabName;

			if ((m_curTab != null) && (m_curTab.compareTo(tab.m_tabName) == 0))
			{
				// Current Tab is the active one.
				result.append("<td bgcolor=\"#99CCCC\" class=\"bottomNoRule\" width=\"9\">");
				result.append("<img src=\"images/tab_tanL.gif\" class=\"tabCapImg\" width=\"9\" height=\"17\" border=\"0\">");
				result.append("</td>\n");

				result.append("<td class=\"TabTan\" nowrap>");
				result.append(tab.m_tabName);
				result.append("</td>\n");			

				result.append("<td bgcolor=\"#99CCCC\" class=\"bottomNoRule\" width=\"9\">");
				result.append("<img src=\"images/tab_tanR.gif\" class=\"tabCapImg\" width=\"9\" height=\"17\" border=\"0\">");
				result.append("</td>\n");
			} else {
				result.append("<td bgcolor=\"#99CCCC\" class=\"bottomBlckRule\" width=\"9\">");
				result.append("<img src=\"images/tab_blueL.gif\" class=\"tabCapImg\" width=\"9\" height=\"17\" border=\"0\">");
				result.append("</td>\n");

				result.append("<td class=\"TabBlue2\" nowrap LANGUAGE=javascript onclick=\"doAction('");
				// An inactive tab links to the action last recorded by setPage, so going back to a
				// tab reopens the page last shown under it.
				result.append(m_activeAction.get(prevTab));
				result.append("')\">");
				result.append(tab.m_tabName);
				result.append("</td>\n");

				result.append("<td bgcolor=\"#99CCCC\" class=\"bottomBlckRule\" width=\"9\">");
				result.append("<img src=\"images/tab_blueR.gif\" class=\"tabCapImg\" width=\"9\" height=\"17\" border=\"0\">");
				result.append("</td>\n");
			}

			result.append("<td width=\"1\" class=\"bottomBlckRule\">");
			result.append("<img src=\"images/px_trans.gif\" alt=\"Spacer\" width=\"1\" height=\"1\" border=\"0\">");
			result.append("</td>\n\n");
		}

		return result.toString();
	}

	/**
	 * This will draw the Current Tab, followed by any further SubTabs
	 * And if the CurTab has a subTab that equals our current pageTitle
	 * it will be disabled/drawn active!
	 * @return HTML Row of Tabs
	 */
	public String drawSubTabs()
	{
		StringBuffer buffer = new StringBuffer(1024);
		StringBuffer image = new StringBuffer(1024);

		Iterator iter = m_data.iterator();
		// These two strings only indent the generated HTML source.
		String gap = "                        ";
		String tab = "                            ";

		buffer.append("<tr>\n");
		image.append(gap).append("<tr>\n");

		while (iter.hasNext())
		{
			Tab tab2 = (Tab)iter.next();

			// Determine which tabs to print.
			// Based on m_curTab (if match), take in a subTabs and display!
			if ((m_curTab == null) || (tab2.m_tabName == null) || (m_curTab.compareTo(tab2.m_tabName) != 0))
			{
				continue;
			}

			if (tab2.m_subName == null)
				continue;

			// If the current pageTitle matches the subName, then disable the link!
			if ((getTabFromPage(m_page).m_subName != null) &&
					(getTabFromPage(m_page).m_subName.compareTo(tab2.m_subName) == 0))
			{
				buffer.append(tab).append("<td><b>").append(tab2.m_subName).append("</b></td>\n");
				image.append(tab).append("<td align='center'>")
				.append("<img src='images/tri_tan.gif' width='8' height='6'>")
				.append("</td>\n");
			} else {
				buffer.append(tab).append("<td>")
				.append("<a href='").append(tab2.m_action).append("' >")
				.append(tab2.m_subName)
				.append("</a>")
				.append("</td>\n");
				image.append(tab).append("<td align='center'>")
				.append("<img src='images/px_trans.gif' width='8' height='6'>")
				.append("</td>\n");
			}

			// Add a | if it is not the last.
			buffer.append(tab).append("<td class='clsSubTabSeparator'> ")
			.append("&nbsp;|&nbsp; ")
			.append("</td>\n");

			image.append(tab).append("<td>")
			.append("</td>\n");

		} // end while

		// We know that the last row is going to be the an extra subTabSeperator...
		// So lets cleanup the extra generated before each.
		int last = buffer.lastIndexOf(tab+"<td");
		// Each subtab ends with a separator cell. This cuts from the last indented cell onward,
		// removing the final separator and the final empty image cell. With no subtabs,
		// lastIndexOf returns -1 and nothing is cut.
		if (last > 0)
			buffer.delete(last,buffer.length());

		last = image.lastIndexOf(tab+"<td");
		if (last > 0)
			image.delete(last,image.length());

		// Just for cleanliness, append a /TR
		buffer.append(gap).append("</tr>\n");
		image.append(gap).append("</tr>");

		// Append the image rows for spacing.
		buffer.append(image);

		return buffer.toString();
	}


	/**
	 * This will Change the Page Stored and do the magic to make sure
	 * the proper Tab and SubTab are drawn/disabled when you use the method
	 * drawSubTab(!);
	 * @param curPage - A page to work with.
	 */
	public void setPage(String curPage)
	{
		// An unknown page leaves page, tab and actions unchanged. A page with a null tab name
		// updates m_page but keeps the current tab, so that tab's subtabs stay shown.
		Tab page = getTabFromPage(curPage);

		if (page != null){
			m_page = curPage;

			if (page.m_tabName != null){

				// Make sure to update the mapping of this tab so it displays properly
				m_activeAction.put(page.m_tabName,page.m_action);

				m_curTab = page.m_tabName;
			}
		}
	}

	/**
	 * Call this method with a specified action and it will indicate
	 * if that action is currently in the REALM of the tabs.
	 * @param action - The action to determine if it part of the Tab structure.
	 * @return T: If found .. F: If not found.
	 */
	public boolean isValidAction(String action)
	{
		boolean result = false;

		Iterator iter = m_data.iterator();
		Tab limit = null;

		while (!result && iter.hasNext())
		{
			Tab tab = (Tab)iter.next();

			// action must not be null. Only an exact, case-sensitive match such as "displaynag.do"
			// counts.
			if (action.compareTo(tab.m_action) == 0)
				result = true;			
		}

		return result;
	}

	/**
	 * Simple method to return the active action for the given tab name.
	 * @param tabName name of the tab to get the action for
	 * @return action - the active action for the specified tab
	 */
	public String getActiveAction(String tabName)
	{
		return (String)m_activeAction.get(tabName);
	}

	/**
	 * Method to compare each Tab to the page and find the tab/subTab
	 * @param page - string with the page to use
	 * @return Tab Structure matching that page.
	 */
	private Tab getTabFromPage(String page)
	{
		Tab result = null;

		Iterator iter = m_data.iterator();

		while (iter.hasNext())
		{
			Tab limit = (Tab)iter.next();

			// page must not be null. The first entry whose page matches is returned; null means no
			// entry matched.
			if (page.compareTo(limit.m_tabPage) == 0)
			{
				result = limit;
				break;
			}			
		}

		return result;
	}
} // class
