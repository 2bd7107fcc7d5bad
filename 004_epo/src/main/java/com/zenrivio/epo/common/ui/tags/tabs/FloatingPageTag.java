package com.zenrivio.epo.common.ui.tags.tabs;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * A floating page, inside a MastheadTag or a TabTag: a details or dialog page opened from a list,
 * which has no subtab. It names its title, its help arguments and the pages that show it (uri may
 * be given more than once, e.g. the action and then its JSP). When it is the current page the
 * masthead writes only its title, with no tabs. At its end tag it hands itself to the enclosing
 * tab, else to the masthead. It has no body and writes nothing itself.
 */
public class FloatingPageTag extends TagSupport
{
    private String m_title = null;
    private String m_helpArgs = null;

    /** The uris given since the last end tag, in order (String). */
    private List m_uris = new ArrayList();

    /**
     * Creates the tag; the container sets its attributes before each use.
     */
    public FloatingPageTag()
    {
        super();
    }

    /**
     * @param title the title of the page
     */
    public void settitle(String title)
    {
        m_title = title;
    }

    /**
     * Adds a page (action or JSP) that shows this floating page; each call adds one.
     *
     * @param uri e.g. "displaysearch.do" or "search.jsp"
     */
    public void seturi(String uri)
    {
        if (uri != null)
        {
            m_uris.add(uri);
        }
    }

    /**
     * @param helpArgs the argument of the masthead's help function for this page
     */
    public void sethelpargs(String helpArgs)
    {
        m_helpArgs = helpArgs;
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
     * Hands the floating page to the enclosing tab or masthead.
     *
     * @return EVAL_PAGE
     * @throws JspTagException when the page is inside neither
     */
    public int doEndTag() throws JspException
    {
        try
        {
            MastheadTag.Page page = new MastheadTag.Page(true, null, m_title, null, m_uris, m_helpArgs, null);
            TabTag tab = (TabTag) findAncestorWithClass(this, TabTag.class);
            if (tab != null)
            {
                tab.addPage(page);
            }
            else
            {
                MastheadTag masthead = (MastheadTag) findAncestorWithClass(this, MastheadTag.class);
                if (masthead == null)
                {
                    throw new JspTagException("FloatingPageTag " + m_title + ": not inside a masthead or tab tag.");
                }
                masthead.addFloatingPage(page);
            }
        }
        finally
        {
            // The uris are collected per use: the next use of this handler gives its own.
            m_uris = new ArrayList();
        }
        return EVAL_PAGE;
    }

    /**
     * Forgets the attributes.
     */
    public void release()
    {
        m_title = null;
        m_helpArgs = null;
        m_uris = new ArrayList();
        super.release();
    }
}
