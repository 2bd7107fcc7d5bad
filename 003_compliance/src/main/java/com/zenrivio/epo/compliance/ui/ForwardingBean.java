/*
 * Forwards to a fixed target given at construction: validate rejects an empty target with a
 * localized exception, and execute returns the target unchanged.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ForwardingBean extends ActionBeanBase
{
    private String m_forward;
    
    public ForwardingBean(String forwardTo)
    {
        m_forward = forwardTo;
    }
    
    public String validate(HttpServletRequest request) throws Exception
    {
        String lang = UserUtil.getLanguageForUser(request);
        // A zero-length target is the only value rejected, so any non-empty string passes, whether
        // or not it names a real page.
        if (m_forward.length() < 1)
            throw new Exception(
                Resource.getString("forwardingbean_no_info", lang));
        
        return null;
    }

    public String execute(
        HttpServletRequest request, 
        HttpServletResponse response) throws Exception
    {
        return m_forward;
    }
}
