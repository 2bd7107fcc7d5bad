package com.zenrivio.epo.common.ui.tags;

import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.util.resource.EpoBundle;
import com.zenrivio.epo.core.util.resource.ResourceHandler;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * Writes the text of one resource key in the language of the logged-in user, for example
 * <code>&lt;epo:message bundleRef="jspResourceBundleParam" key="tabs_logout"/&gt;</code>.
 * bundleRef names an attribute (normally of the application, put there by the web application's
 * controller servlet) holding a ResourceHandler; the key is looked up in its default bundle. The
 * language is the user's (UserUtil.getLanguageForUser); without a user the bundle's default
 * language is used. A key the bundle lacks is written as the key itself. The text is written as it
 * stands, without escaping, because pages put it both into HTML and into JavaScript string
 * literals.
 */
public class MessageTag extends TagSupport
{
    private static final Logger m_log = Logger.getLogger(MessageTag.class);

    /** The resource key. */
    private String m_key = null;

    /** Name of the attribute holding the ResourceHandler. */
    private String m_bundleRef = null;

    /**
     * Creates the tag; the container sets its attributes before each use.
     */
    public MessageTag()
    {
        super();
    }

    /**
     * @param key the resource key to write
     */
    public void setkey(String key)
    {
        m_key = key;
    }

    /**
     * @param bundleRef name of the page, request, session or application attribute that holds the
     *        ResourceHandler
     */
    public void setbundleRef(String bundleRef)
    {
        m_bundleRef = bundleRef;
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
     * Writes the text of the key.
     *
     * @return EVAL_PAGE
     * @throws JspException when the key is missing or the text cannot be written
     */
    public int doEndTag() throws JspException
    {
        if (m_key == null)
        {
            throw new JspTagException("MessageTag: the key attribute is missing.");
        }

        try
        {
            pageContext.getOut().write(getText());
        }
        catch (IOException e)
        {
            throw new JspTagException("MessageTag: could not write the text of " + m_key + ": " + e.getMessage());
        }
        return EVAL_PAGE;
    }

    /**
     * Forgets the attributes.
     */
    public void release()
    {
        m_key = null;
        m_bundleRef = null;
        super.release();
    }

    /**
     * @return the text of the key in the user's language, or the key itself when there is no
     *         resource handler under bundleRef
     */
    private String getText()
    {
        Object handler = (m_bundleRef == null) ? null : pageContext.findAttribute(m_bundleRef);
        if (!(handler instanceof ResourceHandler))
        {
            m_log.error("No resource handler under the attribute " + m_bundleRef + "; writing the key " + m_key);
            return m_key;
        }

        EpoBundle bundle = ((ResourceHandler) handler).getDefaultBundle();
        String lang = null;
        if (pageContext.getRequest() instanceof HttpServletRequest)
        {
            lang = UserUtil.getLanguageForUser((HttpServletRequest) pageContext.getRequest());
        }
        return (lang != null) ? bundle.getString(m_key, lang) : bundle.getString(m_key);
    }
}
