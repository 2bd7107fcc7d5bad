package com.zenrivio.epo.notifications.ui.tags;

public class SiteAdminAllowed extends ConfigTag
{

	/**
	 * Constructor for SiteAdminAllowed.
	 */
	public SiteAdminAllowed() {
		super();
	}
	
	/**
     * Invoked when the start tag of this tag is encountered.  Returns
     * EVAL_BODY_INCLUDE if the body should be shown.
     *     
     * @return EVAL_BODY_INCLUDE (have body) or SKIP_BODY (skip body)
     */
    public int doStartTag() {
		// Reviewers never see the body. Other non-site accounts always do, and site accounts only
		// when getAllowSiteToViewGlobal is true.
		if (!m_userCredentials.isReviewer()) {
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
