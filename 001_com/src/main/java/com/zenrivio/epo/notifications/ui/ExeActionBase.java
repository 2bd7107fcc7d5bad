package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.notifications.server.Server;

import javax.servlet.http.HttpServletRequest;

/**
 * ExeActionBase provides basic properties for handling
 * designation of external applets through the UI.  The
 * actions are intended for use with external tools
 * registered with the ToolRegistry.
 *
 */
public abstract class ExeActionBase extends ActionBeanBase {

    /**
     * Constructor.
     */
    public ExeActionBase() {
        super();
    }
    
    /**
     * Subclasses call this first so that m_isLocal reflects the current request. It never rejects
     * a request and always returns null.
     */
    public String validate(HttpServletRequest request)
        throws Exception {
                
        // Server.isLocal decides this. EditExeAction refuses to edit when it is false.
        m_isLocal = Server.isLocal(request);

        return null;
    }
    
    /**
     * Return the index of the application executable.
     * 
     * @return The index of the application executable
     */
    public String getToolsExeNameIndex() {
        return m_exeNameIndex;
    }
    
    public void setToolsExeNameIndex(String exeNameIndex) {
        m_exeNameIndex = exeNameIndex;
    }
    
    /**
     * Returns the name of the application executable.
     * 
     * @return The name of the application executable
     */
    public String getToolsExeName() {
        return m_exeName;
    }
    
    public void setToolsExeName(String exeName) {
        m_exeName = exeName;
    }
    
    /**
     * Returns the old name of the application executable.
     * 
     * @return The old name of the application executable
     */
    public String getToolsExeOldName() {
        return m_exeOldName;
    }
    
    public void setToolsExeOldName(String exeOldName) {
        m_exeOldName = exeOldName;
    }
    
    /**
     * Return the path for the application executable.
     * 
     * @return The path for the application executable
     */
    public String getToolsExePath() {
        return m_exePath;
    }
    
    public void setToolsExePath(String exePath) {
        m_exePath = exePath;
    }

    // Member variables
    
    /** Supports storing index of application executable */
    protected String m_exeNameIndex = "";
    
    /** Supports storing name of application executable */
    protected String m_exeName = "";
    
    /** Supports storing old name of application executable */
    protected String m_exeOldName = "";
    
    /** Supports storing path of application executable */
    protected String m_exePath = "";
    
    /** true if the server reports the request as local */
    protected boolean m_isLocal = false;
}
