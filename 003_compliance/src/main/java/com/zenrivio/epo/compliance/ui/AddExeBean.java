/*
 * Registers or renames an executable in the server's tool registry, allowed only for requests that
 * Server.isLocal accepts. validate checks locality, a non-empty name of at most 255 characters and
 * a non-empty path. execute repeats the locality check and rejects a name that is already
 * registered. When exeOldName differs it renames the stored tool instances, then registers the
 * name with its path and refreshes the session cache of names. That cache, written by
 * saveRegisteredExes in registry order, is what getRegExeNameFromIndex reads by position.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.db.ToolRegistry;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.MissingParameterException;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Bean that determines if we have verified a select to add an
 * executable program.  If so, then we will add the program to the list
 * of registered programs.
 */
public class AddExeBean extends ActionBeanBase {

    public String validate(HttpServletRequest request) throws Exception {
        String lang = UserUtil.getLanguageForUser(request);

        // Check to see if we are currently running on the server
        // machine.
        if (!Server.isLocal(request)) {
            // A non-local request fails before any field is checked, and it is sent back to the
            // tools list rather than to the add form.
            String longMessage = Resource.getString("addexe_must_be_local", lang);
            SessionUtil.setActionTakenPageAttr(
                request,
                Resource.getString("jsputil_action_failed", lang),
                longMessage,
                "displaytools.do"
            );
            return "actiontaken.jsp";
        }

        String name = request.getParameter("exeName");
        if (!SessionUtil.isNonEmptyString(name)) {
            String longMessage = Resource.getString("addexe_need_name", lang);
            SessionUtil.setActionTakenPageAttr(
                request,
                Resource.getString("jsputil_user_input_required", lang),
                longMessage,
                "displayaddexe.do"
            );
            return "actiontaken.jsp";
        }

        // Test to make sure the exe name is no more than 255 chars
        if (name.length() > 255) {
            String longMessage = Resource.formatString("addexe_name_too_long", 256, lang);
            SessionUtil.setActionTakenPageAttr(
                request,
                Resource.getString("jsputil_user_input_required", lang),
                longMessage,
                "displayaddexe.do"
            );
            return "actiontaken.jsp";
        }

        // Check to see if we have zero length path.
        String exePath = request.getParameter("exePath");
        if (!SessionUtil.isNonEmptyString(exePath)) {
            String longMessage = Resource.getString("addexe_need_path", lang);
            SessionUtil.setActionTakenPageAttr(
                request,
                Resource.getString("jsputil_user_input_required", lang),
                longMessage,
                "displayaddexe.do"
            );
            return "actiontaken.jsp";
        }

        return null;
    }
    
    public String execute(HttpServletRequest request, HttpServletResponse response) 
        throws Exception {
        String lang = UserUtil.getLanguageForUser(request);

        // Verify that we're running on the server machine.
        if (Server.isLocal(request)) {

            // Grab the exe name and path
            String name = request.getParameter("exeName").trim();
            String path = request.getParameter("exePath").trim();

            // Check to see if we're trying to change the name
            // of an exe that's already in the list.
            String oldName = request.getParameter("exeOldName");

            // Check to see if the exe already exists.
            ToolRegistry toolRegistry = Server.getToolRegistry();

            // The duplicate test runs for a new executable or a rename, but not when exeOldName
            // equals name, since an edit that keeps its name would match itself. Example: renaming
            // a.exe to b.exe fails if b.exe is already registered, while changing only a.exe's
            // path skips the test.
            if (oldName == null || oldName.length() < 1 || oldName.compareTo(name) != 0) {
                if (toolRegistry.isExeNameSaved(name)) {
                    String longMessage = Resource.getString("addexe_exe_name_exists", lang);
                    SessionUtil.setActionTakenPageAttr(
                        request,
                        Resource.getString("jsputil_action_failed", lang),
                        longMessage,
                        "displayaddexe.do"
                    );
                    return "actiontaken.jsp";
                }
            }
    
            // If we're editing an existing name, then update
            // the database to correspond to the new name of the
            // executable and reload the server configuration.
            if (oldName != null && oldName.length() > 0 && oldName.compareTo(name) != 0) {
                Connection conn = null;
                try {
                    conn = Server.getDb().getConnection();
                    ToolRegistry.updateToolInstanceNames(conn, name, oldName);
                    conn.commit();
                    toolRegistry.removeExe(oldName, AddExeBean.class.getClassLoader());
                } finally {
                    DatabaseUtil.close(conn);
                }
                Server.reloadConfiguration();
            }

            // Push the exe name and path into the tool registry.
            toolRegistry.setRegisteredTool(name, path, AddExeBean.class.getClassLoader());
            saveRegisteredExes(request);
        }

        return "displaytools.do";
    }
    
    /**
	 * Static utility function that retrieves the name of the executable at
	 * the given index into our cache of executable names. If there are no
	 * items at the index specified then this function returns null back to
	 * the caller.
	 * @param request The servlet request which we obtain the cache from
	 * @param index The 0-based index of the string that we're after.
	 * @return The string at the index, or null if we can't retrieve it.
	 */
	public static final String getRegExeNameFromIndex(HttpServletRequest request, int index)
	throws MissingParameterException {
		// The cache is the list last stored by saveRegisteredExes, so its positions match the
		// registry only as it stood at that save.
		Vector cache = (Vector)SessionUtil.getSessionAttribute(request, "registeredExesCache");

		// If we're out of bounds, return null to the caller.
		String ret = null;
		// An index at or past the end gives null: with three cached names, index 3 returns null.
		if (cache.size() > index)
			ret = (String)cache.get(index);

		return ret;
	}

	/**
	 * Called whenever we need to save the list of registered exes to the
	 * session. The list of names that we keep consist of all the names in
	 * the tool registry, in the order given by the getToolNames method,
	 * so that an index into the list matches an index into the tool registry.
	 * @param request The request whose session receives the list.
	 * @return Returns a vector of all the saved names of executables.
	 */
	public static final Vector saveRegisteredExes(HttpServletRequest request)
	throws MissingParameterException {
		// Copy the names from our tool registry into something less
		// stateful than a map iterator.
		Vector namesVector = new Vector();
		// Because i starts at 0 and rises by one on each pass, add(i++, ...) always appends, so
		// vector positions follow the iterator exactly.
		Iterator names = Server.getToolRegistry().getToolNames();
		int i = 0;
		while (names.hasNext())
			namesVector.add(i++, names.next());

		// This replaces any earlier cache in the session, so later index lookups see the current
		// registry.
		SessionUtil.setSessionAttribute(request, "registeredExesCache", namesVector);
		return namesVector;
	}
}
