package com.zenrivio.epo.common.ui.tags.tabs;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * One subtab, inside a TabTag: a page reached from the subtab row. It names the action its link
 * runs, the JSP that action shows (uri), the page title, the help arguments and, optionally, the
 * JavaScript function every masthead link calls while this page is shown (navfunc, e.g. one that
 * warns about unsaved changes; it is called with the link's action). At its end tag it hands
 * these to its tab; the MastheadTag writes it. It has no body and writes nothing itself.
 */
public class SubtabTag extends TagSupport
{
    private String m_name = null;
    private String m_title = null;
    private String m_uri = null;
    private String m_helpArgs = null;
    private String m_navFunc = null;
    private String m_action = null;

    /**
     * Creates the tag; the container sets its attributes before each use.
     */
    public SubtabTag()
    {
        super();
    }

    /**
     * @param name the subtab's label
     */
    public void setname(String name)
    {
        m_name = name;
    }

    /**
     * @param title the title of the page, written under the subtabs when it is shown
     */
    public void settitle(String title)
    {
        m_title = title;
    }

    /**
     * @param uri the JSP the action shows, e.g. "machinelist.jsp"
     */
    public void seturi(String uri)
    {
        m_uri = uri;
    }

    /**
     * @param helpArgs the argument of the masthead's help function for this page
     */
    public void sethelpargs(String helpArgs)
    {
        m_helpArgs = helpArgs;
    }

    /**
     * @param navFunc name of the JavaScript function the masthead's links call, with their action,
     *        while this page is shown
     */
    public void setnavfunc(String navFunc)
    {
        m_navFunc = navFunc;
    }

    /**
     * @param action the action the subtab's link runs, e.g. "displaymachines.do"
     */
    public void setAction(String action)
    {
        m_action = action;
    }

    /**
     * The tag has no body.
     *
     * @return SKIP_BODY
     */
    public int doStartTag() throws JspException
    {
        return SKIP_BODY;
    }

    /**
     * Hands the subtab to the enclosing tab.
     *
     * @return EVAL_PAGE
     * @throws JspTagException when the subtab is not inside a TabTag
     */
    public int doEndTag() throws JspException
    {
        TabTag tab = (TabTag) findAncestorWithClass(this, TabTag.class);
        if (tab == null)
        {
            throw new JspTagException("SubtabTag " + m_name + ": not inside a tab tag.");
        }
        List uris = new ArrayList();
        if (m_uri != null)
        {
            uris.add(m_uri);
        }
        tab.addPage(new MastheadTag.Page(false, m_name, m_title, m_action, uris, m_helpArgs, m_navFunc));
        return EVAL_PAGE;
    }

    /**
     * Forgets the attributes.
     */
    public void release()
    {
        m_name = null;
        m_title = null;
        m_uri = null;
        m_helpArgs = null;
        m_navFunc = null;
        m_action = null;
        super.release();
    }
}
