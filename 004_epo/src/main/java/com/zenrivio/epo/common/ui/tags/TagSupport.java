package com.zenrivio.epo.common.ui.tags;

import javax.servlet.jsp.JspException;

/**
 * Base of the tag handlers that are written as three template methods instead of the JSP
 * callbacks. doStartTag, doAfterBody and doEndTag hand on to mcStartTag, mcAfterBody and mcEndTag
 * and return what they return, so a subclass may loop over its body (EVAL_BODY_AGAIN from
 * mcAfterBody) and uses the inherited pageContext. Any exception of mcStartTag that is not already
 * a JspException reaches the page as a JspException with the original as its cause.
 */
public abstract class TagSupport extends javax.servlet.jsp.tagext.TagSupport
{
    /**
     * Runs mcStartTag.
     *
     * @return what mcStartTag returns (SKIP_BODY or EVAL_BODY_INCLUDE)
     * @throws JspException when mcStartTag throws; other exceptions are wrapped
     */
    public int doStartTag() throws JspException
    {
        try
        {
            return mcStartTag();
        }
        catch (JspException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new JspException(e);
        }
    }

    /**
     * Runs mcAfterBody.
     *
     * @return what mcAfterBody returns (SKIP_BODY or EVAL_BODY_AGAIN)
     */
    public int doAfterBody() throws JspException
    {
        return mcAfterBody();
    }

    /**
     * Runs mcEndTag.
     *
     * @return what mcEndTag returns (EVAL_PAGE or SKIP_PAGE)
     */
    public int doEndTag() throws JspException
    {
        return mcEndTag();
    }

    /**
     * Called for the start tag, after the attributes are set.
     *
     * @return SKIP_BODY or EVAL_BODY_INCLUDE
     * @throws Exception any failure; the page receives it as a JspException
     */
    protected abstract int mcStartTag() throws Exception;

    /**
     * Called after each pass over the body.
     *
     * @return EVAL_BODY_AGAIN to write the body once more, else SKIP_BODY
     */
    protected abstract int mcAfterBody() throws JspException;

    /**
     * Called for the end tag.
     *
     * @return EVAL_PAGE, or SKIP_PAGE to stop the rest of the page
     */
    protected abstract int mcEndTag() throws JspException;
}
