package com.zenrivio.epo.notifications.ui.tags;

import com.zenrivio.epo.notifications.ui.util.SessionUtil;

public class DisallowEditContacts
	extends ConfigTag
{

	/**
	 * Constructor for DisallowEditContacts.
	 */
	public DisallowEditContacts()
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
		// This is the exact opposite of AllowEditContacts: the body is shown only to users who
		// cannot edit.
		if (SessionUtil.canEdit(m_userCredentials))
		{
			return (SKIP_BODY);
		}
		else
		{
			return (EVAL_BODY_INCLUDE);
		}
	}
}
