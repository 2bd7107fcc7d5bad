package com.zenrivio.epo.notifications.ui.tags;

public class SiteReviewerAllowed extends ConfigTag
{
	/**
	 * Constructor for SiteReviewerAllowed.
	 */
	public SiteReviewerAllowed() {
		super();
	}
	
	/**
     * Invoked when the start tag of this tag is encountered.  Returns
     * EVAL_BODY_INCLUDE if the body should be shown.
     *     
     * @return EVAL_BODY_INCLUDE (have body) or SKIP_BODY (skip body)
     */
	public int doStartTag() {
		// Only reviewers can see the body. Non-site reviewers always do, and site reviewers only
		// when getAllowSiteToViewGlobal is true.
		if (m_userCredentials.isReviewer()) {
			if (!m_userCredentials.isSiteAccount()) {
				return(EVAL_BODY_INCLUDE);
			}
			if (m_config.getAllowSiteToViewGlobal()) {
				return(EVAL_BODY_INCLUDE);
			}
		}

		return (SKIP_BODY);
	}
}
