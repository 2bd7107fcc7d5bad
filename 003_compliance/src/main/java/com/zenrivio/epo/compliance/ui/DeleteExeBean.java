/*
 * Unregisters an executable by the name in toolsDeleteExeName from the server's tool registry,
 * passing this class's loader. It then saves the remaining registered executables through
 * AddExeBean and returns to the tools page.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteExeBean extends ActionBeanBase {
    public String validate(HttpServletRequest request) throws Exception {
        // No validation implemented.
        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        final String retPage = "displaytools.do";
        String deleteExeName = request.getParameter("toolsDeleteExeName");

        // The name reaches the registry unchecked, since validate accepts every request.
        Server.getToolRegistry().removeExe(deleteExeName, DeleteExeBean.class.getClassLoader());
        
        AddExeBean.saveRegisteredExes(request);
        
        return retPage;
    }
    
}
