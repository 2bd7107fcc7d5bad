package com.zenrivio.epo.common.ui.tags.credential;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.servlet.util.UserUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base of the tags that show or hide their body according to the logged-in user. The user
 * (UserUtil.getEpoUser: the session attribute "userCredentials") is put in m_userCredentials when
 * the page context is set, that is before any attribute setter and before doStartTag, so a
 * subclass's doStartTag can decide with it and return EVAL_BODY_INCLUDE or SKIP_BODY. It is null
 * when nobody is logged in.
 */
public class CredentialTag extends TagSupport
{
    /** The logged-in user of the current request, or null. */
    protected EpoUser m_userCredentials = null;

    /**
     * Creates the tag; the container sets the page context before each use.
     */
    public CredentialTag()
    {
        super();
    }

    /**
     * Sets the page context and reads the logged-in user of its request.
     *
     * @param pageContext the page being written
     */
    public void setPageContext(PageContext pageContext)
    {
        super.setPageContext(pageContext);
        if (pageContext != null && pageContext.getRequest() instanceof HttpServletRequest)
        {
            m_userCredentials = UserUtil.getEpoUser((HttpServletRequest) pageContext.getRequest());
        }
        else
        {
            m_userCredentials = null;
        }
    }

    /**
     * Forgets the user and the page.
     */
    public void release()
    {
        m_userCredentials = null;
        super.release();
    }
}
