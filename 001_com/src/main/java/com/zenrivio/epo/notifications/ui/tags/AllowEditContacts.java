package com.zenrivio.epo.notifications.ui.tags;

import com.zenrivio.epo.notifications.ui.util.SessionUtil;

public class AllowEditContacts extends ConfigTag
{
	
	/**
	 * Constructor for AllowEditContacts.
	 */
	public AllowEditContacts()
	{
		super();
	}

	
	/**
     * Invoked when the start tag of this tag is encountered.  Returns
     * EVAL_BODY_INCLUDE if the body should be shown.
     *     
     * @return EVAL_BODY_INCLUDE (have body) or SKIP_BODY (skip body)
     */
    public int doStartTag()
    {
		// The body is shown only to users that SessionUtil.canEdit accepts. DisallowEditContacts
		// gives the exact opposite.
		if (SessionUtil.canEdit(m_userCredentials))
		{
			return(EVAL_BODY_INCLUDE);
		}
		else
		{
			return(SKIP_BODY);
		}	
    }
}
