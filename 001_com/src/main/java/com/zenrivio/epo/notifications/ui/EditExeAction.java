package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  The EditExeAction is an action available from the DisplayCommandAction
 *  page which will edit the external applet in the ToolRegistry.
 *  It inherits from ExeActionBase.
 *
 */
public class EditExeAction extends ExeActionBase {

    /**
     * Constructor
     */
    public EditExeAction() {
        super();
    }

	/**
     * Validates form parameters.
     * Ensures that the request is local and that the named executable
     * is registered.
     * 
     * @param request The HTTPServletRequest object
     * @return Error page to go to if validation fails. Null otherwise
     * @throws Exception Several possible errors
	 */
	public String validate(HttpServletRequest request) throws Exception {
        // Must run first because the base validate sets m_isLocal, which the next checks read.
        super.validate(request);
        // Permission is checked before locality, so a user who may not edit never reaches the
        // locality message.
        if (!SessionUtil.canEdit(request,"displaycommands.do")) {
            return "actiontaken.jsp";
        }
        if (!m_isLocal){
            SessionUtil.setActionTakenPageAttr(request,
                Resource.getString("common_action_failed",m_lang),
                Resource.getString("editexeaction_must_be_local",m_lang),
                "displaycommands.do");
            return "actiontaken.jsp";
        }
        // A command that is null or of zero length counts as not registered, the same as an empty
        // name.
        final String exeCmd =
            Server.getToolRegistry().getExeCommand(m_exeName);
        
        if (!SessionUtil.isNonEmptyString(m_exeName) || 
                exeCmd == null || exeCmd.length() < 1) {
            
            SessionUtil.setActionTakenPageAttr(request,
                    Resource.getString("common_db_error",m_lang),
                    Resource.getString("editexeaction_no_such_registered_exe",
                    m_lang),"displaycommands.do");
            return "actiontaken.jsp";
        }
        return null;
	}

    /**
     * Sets the executable name and path as request attributes for the edit page.
	 */
	public String execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
            
        // Escape the name and path for display in the edit page.
        request.setAttribute("toolsExeName",
                              m_exeName.replaceAll("\\\"","&quot;"));
        // The name has only its double quotes replaced by &quot;, while the path goes through
        // StringUtil.safeHtml. The path is looked up in the registry again here rather than kept
        // from validate.
        request.setAttribute("toolsExePath",StringUtil.safeHtml(
                            Server.getToolRegistry().getExeCommand(m_exeName)));
        return "createexe.jsp";
	}
}
