package com.zenrivio.epo.notifications.ui.tags;

public class SiteAdminDisallowed extends ConfigTag
{
	
	/**
	 * Constructor for SiteAdminDisallowed.
	 */
	public SiteAdminDisallowed() {
		super();
	}
	
	/**
     * Invoked when the start tag of this tag is encountered.  Returns
     * EVAL_BODY_INCLUDE if the body should be shown.
     *     
     * @return EVAL_BODY_INCLUDE (have body) or SKIP_BODY (skip body)
     */
    public int doStartTag() {
		// The body is shown only to a non-reviewer site account when getAllowSiteToViewGlobal is
		// false. Reviewers and non-site accounts skip it.
		if (!m_userCredentials.isReviewer()) {
			if (!m_userCredentials.isSiteAccount()) {
				return(SKIP_BODY);
			}
			if (!m_config.getAllowSiteToViewGlobal()) {
				return(EVAL_BODY_INCLUDE);
			}
		}
		
		return (SKIP_BODY);
	}
}
