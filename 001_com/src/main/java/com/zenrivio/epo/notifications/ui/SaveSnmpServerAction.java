package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.BeanUtil;
import com.zenrivio.epo.notifications.db.destination.SnmpServer;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

public class SaveSnmpServerAction extends SaveDestinationActionBase {
   public SaveSnmpServerAction () {
      // This page is both the permission-check target and the page to return to.
      m_returnPage = "displaysnmpservers.do";
   }

   /**
    * The request is copied into the session bean before checking, so rejected input is still there
    * for "redisplaysnmpserver.do".
    */
   public String validate(HttpServletRequest request) throws Exception {
      if (!SessionUtil.canEdit(request, m_returnPage)) {
         return "actiontaken.jsp";
      }

      //Grab the new snmp server - at this point it has been initialized from the
      //UI, whether valid or not (no validation has happened yet...)
      SnmpServer newServer = (SnmpServer) 
         SessionUtil.getSessionAttribute(request, "dbobean");
      BeanUtil.initBean(request, newServer);
      
      // Checks run in order: name present, name at most 255 characters, address present, address
      // at most 255 characters. The first failure wins.
      if (!SessionUtil.isNonEmptyString(newServer.getName()))
      {
         String error = Resource.getString("savesnmpserver_need_server_name", m_lang);

         SessionUtil.setActionTakenPageAttr(request,
            Resource.getString("common_invalid_input_error", m_lang), error,
            "redisplaysnmpserver.do");

         return "actiontaken.jsp";
      }
      
      if (newServer.getName().length() > 255) {
         String error = Resource.getString("savesnmpserver_name_too_long", m_lang);

         SessionUtil.setActionTakenPageAttr(request,
            Resource.getString("common_invalid_input_error", m_lang), error,
            "redisplaysnmpserver.do");

         return "actiontaken.jsp";
      }

      if (!SessionUtil.isNonEmptyString(newServer.getAddress()))
      {
         String error = Resource.getString("savesnmpserver_need_address", m_lang);

         SessionUtil.setActionTakenPageAttr(request,
            Resource.getString("common_invalid_input_error", m_lang), error,
            "redisplaysnmpserver.do");

         return "actiontaken.jsp";
      }
      
      if (newServer.getAddress().length() > 255) {
         String error = Resource.getString("savesnmpserver_address_too_long", m_lang);

         SessionUtil.setActionTakenPageAttr(request,
            Resource.getString("common_invalid_input_error", m_lang), error,
            "redisplaysnmpserver.do");

         return "actiontaken.jsp";
      }
      
      //Now, verify that the name is unique
      Connection connection = null;
      try {
         connection = Server.getDb().getConnection();
         SnmpServer[] servers = SnmpServer.getAll(connection);
         
         for (int i = 0; i < servers.length; i++) {
            //No case sensitivity - to allow user to edit a server and change the
            //case of the name.
            if (newServer.getName().equalsIgnoreCase(servers[i].getName()) && 
                  newServer.getId() != servers[i].getId()) {
               String error = Resource.getString("savesnmpserver_name_not_unique", m_lang);
               
               SessionUtil.setActionTakenPageAttr(request,
                  Resource.getString("common_invalid_input_error", m_lang), error,
                  "redisplaysnmpserver.do");

               return "actiontaken.jsp";
            }
         }
      }
      finally {
         // The commit also runs on the early return inside the loop. If getConnection throws,
         // connection is still null here and there is nothing to commit.
         if (connection != null) {
            connection.commit();
         }
         DatabaseUtil.close(connection);
      }

      return null;
   }
}
