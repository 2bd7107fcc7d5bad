package com.zenrivio.epo.common.ui.tags.tabs;

import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.core.util.resource.Resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.log4j.Logger;

/**
 * The top of every page of a web application: the application title with the back button, the
 * help link and the logout link, the row of tabs, the subtabs of the current tab, and the title of
 * the current page. The tabs (TabTag with its SubtabTags) and the floating pages (FloatingPageTag:
 * details and dialog pages that belong to no subtab) are nested in its body; they only describe
 * themselves, and the masthead writes everything at its end tag.
 * <p>
 * The current page is the request attribute TABS_REAL_NEXT_PAGE (the page the controller servlet
 * includes), else the last part of the request URI. The subtab whose action or uri equals it is
 * shown selected, with its tab; for a floating page only the masthead and the page's title are
 * shown. Links run the action of the subtab (a tab runs its first subtab's action); when the
 * current subtab names a navigation function, every link calls that function with the action
 * instead, e.g. <code>javascript:exitPage('displaynag.do')</code>. The help link calls the help
 * function with the current page's help arguments, e.g.
 * <code>javascript:displayHelp('RMD_DisplayNag.html')</code>.
 * <p>
 * Each action of a subtab or floating page written by any masthead is remembered, so that
 * isValidAction can check an action name a request asks to return to.
 */
public class MastheadTag extends BodyTagSupport
{
    private static final Logger m_log = Logger.getLogger(MastheadTag.class);

    /** Request attribute naming the page the controller servlet includes. */
    private static final String REAL_NEXT_PAGE = "TABS_REAL_NEXT_PAGE";

    /** Core bundle keys of the labels the masthead writes itself, with their English fall-back. */
    private static final String KEY_BACK = "masthead_back";
    private static final String DEFAULT_BACK = "Back";
    private static final String KEY_HELP = "masthead_help";
    private static final String DEFAULT_HELP = "Help";

    /** Every action of a subtab or floating page that a masthead has written. */
    private static final Set m_knownActions = Collections.synchronizedSet(new HashSet());

    private String m_title = null;
    private boolean m_showHelp = false;
    private String m_helpFunc = null;
    private boolean m_showLogout = false;
    private String m_logoutText = null;
    private String m_logoutHref = null;
    private Boolean m_showBackButton = null;
    private String m_addnlTitleAttName = null;

    /** The tabs of this use, in page order (Tab). */
    private List m_tabs = new ArrayList();

    /** The floating pages directly in the masthead, in page order (Page). */
    private List m_floatingPages = new ArrayList();

    /**
     * Creates the tag; the container sets its attributes before each use.
     */
    public MastheadTag()
    {
        super();
    }

    /**
     * Tells whether an action is one of the pages the masthead knows, that is the action of a
     * subtab or of a floating page that has been written since the web application started. Used
     * to check the action a request names to return to.
     *
     * @param action an action name such as "displaymachines.do"
     * @return true for a known action; false for null or any other name
     */
    public static boolean isValidAction(String action)
    {
        return action != null && m_knownActions.contains(action);
    }

    /**
     * @param title the application title written at the top
     */
    public void settitle(String title)
    {
        m_title = title;
    }

    /**
     * @param showHelp true to write the help link (when the current page has help arguments)
     */
    public void setshowhelp(boolean showHelp)
    {
        m_showHelp = showHelp;
    }

    /**
     * @param helpFunc name of the page's JavaScript function that opens help; it is called with
     *        the current page's help arguments
     */
    public void sethelpfunc(String helpFunc)
    {
        m_helpFunc = helpFunc;
    }

    /**
     * @param showLogout true to write the logout link
     */
    public void setshowlogout(boolean showLogout)
    {
        m_showLogout = showLogout;
    }

    /**
     * @param logoutText the text of the logout link
     */
    public void setlogouttext(String logoutText)
    {
        m_logoutText = logoutText;
    }

    /**
     * @param logoutHref the action of the logout link, e.g. "logout.do"
     */
    public void setlogouthref(String logoutHref)
    {
        m_logoutHref = logoutHref;
    }

    /**
     * @param showBackButton TRUE to write a back button (id "standardBackBtn") that goes back in
     *        the browser's history; null counts as false
     */
    public void setshowbackbutton(Boolean showBackButton)
    {
        m_showBackButton = showBackButton;
    }

    /**
     * @param addnlTitleAttName name of a request attribute whose text, when present, is added to
     *        the current page's title (e.g. ": Machines")
     */
    public void setaddnlTitleAttName(String addnlTitleAttName)
    {
        m_addnlTitleAttName = addnlTitleAttName;
    }

    /**
     * Starts collecting the tabs and floating pages of the body.
     *
     * @return EVAL_BODY_INCLUDE
     */
    public int doStartTag() throws JspException
    {
        m_tabs = new ArrayList();
        m_floatingPages = new ArrayList();
        return EVAL_BODY_INCLUDE;
    }

    /**
     * The body is written once.
     *
     * @return SKIP_BODY
     */
    public int doAfterBody() throws JspException
    {
        return SKIP_BODY;
    }

    /**
     * Writes the masthead, the tabs, the subtabs of the current tab and the page title.
     *
     * @return EVAL_PAGE
     */
    public int doEndTag() throws JspException
    {
        try
        {
            pageContext.getOut().write(render());
        }
        catch (IOException e)
        {
            throw new JspTagException("MastheadTag: could not write the masthead: " + e.getMessage());
        }
        finally
        {
            m_tabs = new ArrayList();
            m_floatingPages = new ArrayList();
        }
        return EVAL_PAGE;
    }

    /**
     * Forgets the attributes and the collected pages.
     */
    public void release()
    {
        m_title = null;
        m_showHelp = false;
        m_helpFunc = null;
        m_showLogout = false;
        m_logoutText = null;
        m_logoutHref = null;
        m_showBackButton = null;
        m_addnlTitleAttName = null;
        m_tabs = new ArrayList();
        m_floatingPages = new ArrayList();
        super.release();
    }

    /**
     * Adds a tab, called by TabTag at its end tag.
     *
     * @param name the tab's label
     * @param pages its subtabs and floating pages (Page), in page order
     */
    void addTab(String name, List pages)
    {
        m_tabs.add(new Tab(name, pages));
        for (Iterator it = pages.iterator(); it.hasNext(); )
        {
            rememberActions((Page) it.next());
        }
    }

    /**
     * Adds a floating page that belongs to no tab, called by FloatingPageTag at its end tag.
     *
     * @param page the floating page
     */
    void addFloatingPage(Page page)
    {
        m_floatingPages.add(page);
        rememberActions(page);
    }

    /**
     * Remembers the action and the ".do" uris of a page for isValidAction.
     */
    private static void rememberActions(Page page)
    {
        if (page.m_action != null)
        {
            m_knownActions.add(page.m_action);
        }
        for (Iterator it = page.m_uris.iterator(); it.hasNext(); )
        {
            String uri = (String) it.next();
            if (uri.endsWith(".do"))
            {
                m_knownActions.add(uri);
            }
        }
    }

    /**
     * @return the HTML of the masthead for the current page
     */
    private String render()
    {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        String lang = UserUtil.getLanguageForUser(request);
        String current = getCurrentPage(request);

        // The current page: a subtab first, then a floating page of the masthead or of a tab.
        Tab currentTab = null;
        Page currentPage = null;
        for (Iterator it = m_tabs.iterator(); currentPage == null && it.hasNext(); )
        {
            Tab tab = (Tab) it.next();
            for (Iterator pit = tab.m_pages.iterator(); currentPage == null && pit.hasNext(); )
            {
                Page page = (Page) pit.next();
                if (!page.m_floating && page.matches(current))
                {
                    currentTab = tab;
                    currentPage = page;
                }
            }
        }
        for (Iterator it = m_floatingPages.iterator(); currentPage == null && it.hasNext(); )
        {
            Page page = (Page) it.next();
            if (page.matches(current))
            {
                currentPage = page;
            }
        }
        for (Iterator it = m_tabs.iterator(); currentPage == null && it.hasNext(); )
        {
            Tab tab = (Tab) it.next();
            for (Iterator pit = tab.m_pages.iterator(); currentPage == null && pit.hasNext(); )
            {
                Page page = (Page) pit.next();
                if (page.m_floating && page.matches(current))
                {
                    currentPage = page;
                }
            }
        }
        m_log.debug("Masthead for page " + current + ": "
                    + (currentPage == null ? "no known page" : (currentPage.m_floating ? "floating page " : "subtab ") + currentPage.m_title));

        String navFunc = (currentPage == null) ? null : currentPage.m_navFunc;
        StringBuffer html = new StringBuffer(2048);

        // Title line: application title, then back button, help and logout.
        html.append("<table class=\"masthead\" width=\"100%\" cellspacing=\"0\" cellpadding=\"2\" border=\"0\">\n");
        html.append("<tr>\n");
        html.append("<td class=\"mastheadTitle\" nowrap>").append(StringUtil.safeHtml(m_title, false)).append("</td>\n");
        html.append("<td class=\"mastheadLinks\" align=\"right\" nowrap>");
        boolean first = true;
        if (Boolean.TRUE.equals(m_showBackButton))
        {
            html.append("<input type=\"button\" id=\"standardBackBtn\" name=\"standardBackBtn\" class=\"mastheadButton\" value=\"")
                .append(StringUtil.safeHtml(getLabel(KEY_BACK, DEFAULT_BACK, lang), false))
                .append("\" onclick=\"history.back();\">");
            first = false;
        }
        if (m_showHelp && m_helpFunc != null && currentPage != null && currentPage.m_helpArgs != null)
        {
            html.append(first ? "" : "&nbsp;|&nbsp;");
            html.append("<a id=\"linkID_Help\" href=\"")
                .append(StringUtil.safeHtml(jsCall(m_helpFunc, currentPage.m_helpArgs), false))
                .append("\">").append(StringUtil.safeHtml(getLabel(KEY_HELP, DEFAULT_HELP, lang), false)).append("</a>");
            first = false;
        }
        if (m_showLogout && m_logoutHref != null)
        {
            html.append(first ? "" : "&nbsp;|&nbsp;");
            html.append("<a id=\"linkID_Logout\" href=\"").append(StringUtil.safeHtml(link(m_logoutHref, navFunc), false)).append("\">")
                .append(StringUtil.safeHtml(m_logoutText == null ? m_logoutHref : m_logoutText, false)).append("</a>");
        }
        html.append("</td>\n");
        html.append("</tr>\n");
        html.append("</table>\n");

        // Tabs and subtabs, except on a floating page.
        if (currentPage == null || !currentPage.m_floating)
        {
            html.append("<table class=\"tabBar\" cellspacing=\"0\" cellpadding=\"3\" border=\"0\">\n");
            html.append("<tr>\n");
            for (Iterator it = m_tabs.iterator(); it.hasNext(); )
            {
                Tab tab = (Tab) it.next();
                String name = StringUtil.safeHtml(tab.m_name, false);
                String target = tab.getTarget();
                if (tab == currentTab)
                {
                    html.append("<td class=\"TabTan\" nowrap><b>").append(name).append("</b></td>\n");
                }
                else if (target == null)
                {
                    html.append("<td class=\"TabBlue2\" nowrap>").append(name).append("</td>\n");
                }
                else
                {
                    html.append("<td class=\"TabBlue2\" nowrap><a href=\"").append(StringUtil.safeHtml(link(target, navFunc), false))
                        .append("\">").append(name).append("</a></td>\n");
                }
            }
            html.append("</tr>\n");
            html.append("</table>\n");

            if (currentTab != null)
            {
                html.append("<table class=\"subTabBar\" cellspacing=\"0\" cellpadding=\"2\" border=\"0\">\n");
                html.append("<tr>\n");
                boolean firstSubtab = true;
                for (Iterator it = currentTab.m_pages.iterator(); it.hasNext(); )
                {
                    Page page = (Page) it.next();
                    if (page.m_floating)
                    {
                        continue;
                    }
                    if (!firstSubtab)
                    {
                        html.append("<td class=\"clsSubTabSeparator\">&nbsp;|&nbsp;</td>\n");
                    }
                    firstSubtab = false;
                    String name = StringUtil.safeHtml(page.m_name, false);
                    if (page == currentPage)
                    {
                        html.append("<td class=\"subTabCurrent\" nowrap><b>").append(name).append("</b></td>\n");
                    }
                    else
                    {
                        html.append("<td class=\"subTab\" nowrap><a href=\"").append(StringUtil.safeHtml(link(page.getTarget(), navFunc), false))
                            .append("\">").append(name).append("</a></td>\n");
                    }
                }
                html.append("</tr>\n");
                html.append("</table>\n");
            }
        }

        // Title of the current page, with the additional title the action may have set.
        String title = (currentPage == null || currentPage.m_title == null) ? "" : currentPage.m_title;
        if (m_addnlTitleAttName != null)
        {
            Object addnl = pageContext.findAttribute(m_addnlTitleAttName);
            if (addnl != null)
            {
                title = title + addnl;
            }
        }
        if (title.length() > 0)
        {
            html.append("<div class=\"pageTitle\" id=\"pageTitle\">").append(StringUtil.safeHtml(title, false)).append("</div>\n");
        }
        return html.toString();
    }

    /**
     * @return the name of the page being shown: TABS_REAL_NEXT_PAGE, else the request URI, without
     *         its path
     */
    private static String getCurrentPage(HttpServletRequest request)
    {
        Object next = request.getAttribute(REAL_NEXT_PAGE);
        String page = (next != null) ? next.toString() : request.getRequestURI();
        if (page == null)
        {
            return "";
        }
        int cut = page.indexOf('?');
        if (cut >= 0)
        {
            page = page.substring(0, cut);
        }
        cut = page.indexOf(';');
        if (cut >= 0)
        {
            page = page.substring(0, cut);
        }
        return page.substring(page.lastIndexOf('/') + 1);
    }

    /**
     * @return the href that goes to target: the target itself, or a call of the navigation
     *         function with it
     */
    private static String link(String target, String navFunc)
    {
        return (navFunc == null) ? target : jsCall(navFunc, target);
    }

    /**
     * @return "javascript:func('arg')", the argument escaped for the JavaScript literal
     */
    private static String jsCall(String func, String arg)
    {
        return "javascript:" + func + "('" + StringUtil.safeJavascriptLiteral(arg) + "')";
    }

    /**
     * @return the text of a core bundle key in the language, or the English default when the
     *         core bundle lacks the key
     */
    private static String getLabel(String key, String defaultText, String lang)
    {
        try
        {
            String text = Resource.getString(key, lang);
            if (text != null && !text.equals(key))
            {
                return text;
            }
        }
        catch (RuntimeException e)
        {
            m_log.debug("No core bundle text for " + key, e);
        }
        return defaultText;
    }

    /**
     * One tab of a masthead: its label and its pages.
     */
    static final class Tab
    {
        final String m_name;
        final List m_pages;

        Tab(String name, List pages)
        {
            m_name = name;
            m_pages = pages;
        }

        /**
         * @return where the tab leads: the target of its first subtab, or null without subtabs
         */
        String getTarget()
        {
            for (Iterator it = m_pages.iterator(); it.hasNext(); )
            {
                Page page = (Page) it.next();
                if (!page.m_floating)
                {
                    return page.getTarget();
                }
            }
            return null;
        }
    }

    /**
     * What a subtab or a floating page describes of itself. A copy is kept, because the tag
     * handler goes back to its pool after its end tag.
     */
    static final class Page
    {
        /** True for a floating page, false for a subtab. */
        final boolean m_floating;
        /** The subtab's label; null for a floating page. */
        final String m_name;
        final String m_title;
        /** The subtab's action; null for a floating page. */
        final String m_action;
        /** The pages (actions or JSPs) that show this page, in the order given (String). */
        final List m_uris;
        final String m_helpArgs;
        final String m_navFunc;

        Page(boolean floating, String name, String title, String action, List uris, String helpArgs, String navFunc)
        {
            m_floating = floating;
            m_name = name;
            m_title = title;
            m_action = action;
            m_uris = new ArrayList(uris);
            m_helpArgs = helpArgs;
            m_navFunc = navFunc;
        }

        /**
         * @return true when the page name equals the action or one of the uris
         */
        boolean matches(String page)
        {
            return page != null && page.length() > 0 && (page.equals(m_action) || m_uris.contains(page));
        }

        /**
         * @return where a link to this page leads: the action, else the first uri
         */
        String getTarget()
        {
            if (m_action != null)
            {
                return m_action;
            }
            return m_uris.isEmpty() ? null : (String) m_uris.get(0);
        }
    }
}
