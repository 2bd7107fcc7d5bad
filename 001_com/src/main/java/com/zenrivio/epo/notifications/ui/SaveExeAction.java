/*
 * Validates and saves a program registration (a name and an executable path) in the server's tool
 * registry, then caches the registry's name list in the session. validate works on inherited
 * fields. It returns "actiontaken.jsp" after setting an error page that links back to the command
 * list or the create page, or null when the input passes. execute trims the input and rejects a
 * name already taken. On a rename it moves the stored tool-instance rows to the new name, drops
 * the old registry entry and reloads the configuration before registering the new name and path.
 * saveRegisteredExes and getRegExeNameFromIndex share the "registeredExesCache" session attribute,
 * so an index means a position in the list as last cached.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.ToolRegistry;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.MissingParameterException;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Saves a new/updated program registration with the security center.
 * If an error occurs, send the user back to the associated page with an
 * error message.
 */
public class SaveExeAction extends ExeActionBase {
   /**
    * Checks run in a fixed order: edit rights, then local mode, then name presence, then name
    * length, then path presence, and the first failure decides the message.
    */
   public String validate(HttpServletRequest request) throws Exception {
      super.validate(request);
      
      if (!SessionUtil.canEdit(request, "displaycommands.do")) {
         return "actiontaken.jsp";
      }
      
      // Registrations can only be saved in local mode; otherwise the user is sent back to the
      // command list instead of the create page.
      if (!m_isLocal) {
         SessionUtil.setActionTakenPageAttr(request,
            Resource.getString("common_action_failed", m_lang),
            Resource.getString("saveexeaction_must_be_local", m_lang),
            "displaycommands.do");
               
         return "actiontaken.jsp";
      }
  
      if (!SessionUtil.isNonEmptyString(m_exeName)) {
         SessionUtil.setActionTakenPageAttr(request,
            Resource.getString("common_missing_input_error", m_lang),
            Resource.getString("saveexeaction_need_name", m_lang),
            "createexe.do");
               
         return "actiontaken.jsp";
      }
      
      // The length is measured before execute trims, so surrounding spaces count toward the
      // 255-character limit.
      if (m_exeName.length() > 255) {
         String errorMessage = Resource.formatString("addexe_name_too_long",
            new Integer(256), 
            m_lang);
         
         SessionUtil.setActionTakenPageAttr(request,
                 Resource.getString("common_missing_input_error", m_lang), 
                 errorMessage,
                 "createexe.do");
         return "actiontaken.jsp";
      }
      
      if (!SessionUtil.isNonEmptyString(m_exePath)) {
         SessionUtil.setActionTakenPageAttr(request,
            Resource.getString("common_missing_input_error", m_lang),
            Resource.getString("saveexeaction_need_path", m_lang),
            "createexe.do");
               
         return "actiontaken.jsp";
      }

      return null;
   }

   public String execute(HttpServletRequest request, HttpServletResponse response) 
            throws Exception {

      if (m_isLocal) {         
         // Trimming happens only here, after validate, so the registry and the duplicate check
         // both see the trimmed values.
         m_exeName = m_exeName.trim();
         m_exePath = m_exePath.trim();
         
         ToolRegistry toolReg = Server.getToolRegistry();
         
         //If the name and path match an existing entry, don't re-add it.
         //However, if the path differs, allow update.
         if (m_exeOldName == null || m_exeOldName.length() < 1 || 
                  m_exeOldName.compareTo(m_exeName) != 0) {
            // The comparison is case-sensitive, so renaming "Tool" to "tool" counts as a new name
            // and is rejected if "tool" is already saved. Keeping the same name with a new path
            // skips this check and just updates the path.
            if (toolReg.isExeNameSaved(m_exeName)) {
               SessionUtil.setActionTakenPageAttr(request,
                     Resource.getString("common_db_error", m_lang),
                     Resource.getString("saveexeaction_exe_name_exists", m_lang),
                     "createexe.do");
                  
               return "actiontaken.jsp";
            }
         }
         
         //If the old name is not blank, and differs from the new one, then
         //we need to change associations in the table.
         if (m_exeOldName != null && m_exeOldName.length() > 0 && 
                  m_exeOldName.compareTo(m_exeName) != 0) {
            Connection connection = null;
            try {
               connection = Server.getDb().getConnection();
               // Rows that refer to the old name are renamed to the new one and committed before
               // the old registry entry is removed, so associations are not left pointing at a
               // name that no longer exists.
               ToolRegistry.updateToolInstanceNames(connection, m_exeName, 
                        m_exeOldName);
               connection.commit();
               
               //Remove the entry associated with the old name               
               toolReg.removeExe(m_exeOldName, SaveExeAction.class.getClassLoader());
            }
            finally {
               // The connection is closed even if the update or commit throws, and in that case
               // the configuration reload below is skipped.
               DatabaseUtil.close(connection);
            }      
            Server.reloadConfiguration();
         }
         
         toolReg.setRegisteredTool(m_exeName, m_exePath, SaveExeAction.class.getClassLoader());
         // Refreshes the session cache so index lookups match the registry after this save or
         // rename.
         saveRegisteredExes(request);
      }

      return "displaycommands.do";
   }

   public static final String getRegExeNameFromIndex(HttpServletRequest request, int index) 
      throws MissingParameterException {     
            
      Vector registeredExesCache = (Vector)
         SessionUtil.getSessionAttribute(request, "registeredExesCache");
      
      String tool = null;
      // An index at or past the end of the cached list yields null; for example, with a cache of
      // [A, B], index 2 returns null.
      if (registeredExesCache.size() > index) {
         tool = (String) registeredExesCache.get(index);
      }

      return tool;
   }

   /**
    * Names are stored in the order the registry's iterator returns them, so positions 0, 1, 2 hold
    * the first, second and third names; that order is what getRegExeNameFromIndex relies on.
    */
   public static final Vector saveRegisteredExes(HttpServletRequest request) 
      throws MissingParameterException {
      
      Vector registeredExes = new Vector();
      ToolRegistry toolReg = Server.getToolRegistry();
      Iterator names = toolReg.getToolNames();
      int index = 0;
      
      while (names.hasNext()){
         registeredExes.add(index, names.next());
         index++;
      }
      
      SessionUtil.setSessionAttribute(request, 
               "registeredExesCache", registeredExes);
      
      return registeredExes;
   }
}
