package com.zenrivio.epo.common.ui.tags.tabs;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * One tab of the masthead, inside a MastheadTag. Its body holds its SubtabTags and the
 * FloatingPageTags that belong to it; at its end tag it hands its label and those pages to the
 * masthead, which writes them. The tab itself writes nothing.
 */
public class TabTag extends BodyTagSupport
{
    private String m_name = null;

    /** The subtabs and floating pages of this use, in page order (MastheadTag.Page). */
    private List m_pages = new ArrayList();

    /**
     * Creates the tag; the container sets its attributes before each use.
     */
    public TabTag()
    {
        super();
    }

    /**
     * @param name the tab's label
     */
    public void setname(String name)
    {
        m_name = name;
    }

    /**
     * Starts collecting the subtabs and floating pages of the body.
     *
     * @return EVAL_BODY_INCLUDE
     */
    public int doStartTag() throws JspException
    {
        m_pages = new ArrayList();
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
     * Hands the tab to the enclosing masthead.
     *
     * @return EVAL_PAGE
     * @throws JspTagException when the tab is not inside a MastheadTag
     */
    public int doEndTag() throws JspException
    {
        try
        {
            MastheadTag masthead = (MastheadTag) findAncestorWithClass(this, MastheadTag.class);
            if (masthead == null)
            {
                throw new JspTagException("TabTag " + m_name + ": not inside a masthead tag.");
            }
            masthead.addTab(m_name, m_pages);
        }
        finally
        {
            m_pages = new ArrayList();
        }
        return EVAL_PAGE;
    }

    /**
     * Forgets the attributes and the collected pages.
     */
    public void release()
    {
        m_name = null;
        m_pages = new ArrayList();
        super.release();
    }

    /**
     * Adds a subtab or floating page of this tab, called by their tags at their end tag.
     *
     * @param page the page
     */
    void addPage(MastheadTag.Page page)
    {
        m_pages.add(page);
    }
}
