/*
 * Sends a test email to a stored contact chosen by the "parameter_" request value. validate
 * requires a positive integer id that matches an existing Contact and throws
 * InvalidParameterException otherwise. execute looks the contact up again, reads the mail server
 * and sender from the Configuration, builds a MailClient with a localized subject and body, and
 * sends it. Success and failure are both reported on actiontaken.jsp with a link back to
 * displayresponseconfig.do, and both methods close their connection in finally.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.notification.MailClient;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends an email message to the desired email account for testing purposes.
 */
public class VerifyEmailBean extends ActionBeanBase
{
   
   /*
    * (non-Javadoc)
    * 
    *  @see
    * com.zenrivio.epo.core.ui.ActionBeanBase#validate(javax.servlet.http.HttpServletRequest)
    */
   public String validate(HttpServletRequest req) throws Exception
   {
      // Bad input throws instead of returning a page, so null is the only value this method
      // returns.
      String forwardPage = null;
      String lang = UserUtil.getLanguageForUser(req);

      String contactIdStr = req.getParameter("parameter_");

      // Ids such as "0" or "-3" take the else branch and throw the invalid-id message; a positive
      // id with no matching row throws the bad-contact message from inside the try.
      if (SessionUtil.isIntegerGT(contactIdStr, 0))
      {
         Connection con = null;
         try
         {
            con = Server.getDb().getConnection();
            // The string has already passed the integer check, so parseLong succeeds here.
            Contact c = Contact.getById(con, Long.parseLong(contactIdStr));
            if (c != null)
               forwardPage = null;
            else
               throw new InvalidParameterException(Resource.getString(
                     "testemail_bad_contact_id", lang));
         }
         finally
         {
            DatabaseUtil.close(con);
         }
      }
      else
      {
         throw new InvalidParameterException(Resource.getString("testemail_invalid_contact_id",
               lang));
      }

      return forwardPage;
   }
   
   
   /*
    * (non-Javadoc)
    * 
    *  @see
    * com.zenrivio.epo.core.ui.ActionBeanBase#execute(javax.servlet.http.HttpServletRequest,
    * javax.servlet.http.HttpServletResponse)
    */
   public String execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
   {
      // 0. Send a notification to the given contact
      Connection con = null;

      String contactIdStr = req.getParameter("parameter_");

      String lang = UserUtil.getLanguageForUser(req);
      
      // Any exception in this block is caught below and turned into an error page, whether it
      // comes from the lookups, from building the MailClient or from send.
      try
      {
         con = Server.getDb().getConnection();
         Configuration config = Configuration.get(con);

         // The id is parsed again from the request because validate keeps no state between the two
         // calls.
         Contact contact = Contact.getById(con, Long.parseLong(contactIdStr));

         MailClient myEmail = new MailClient(config.getEmailServer(),
            contact.getEmailAddress(),
            contact.getName(),
            config.getEmailAddress(),
            config.getEmailName(),
            Resource.getString("testemail_test_header", lang),
            Resource.getString("testemail_test_body", lang));

         myEmail.send();
      }
      // Catch and bounce the exception
      catch(Exception e)
      {
         String body = Resource.getString("testemail_error_sending", lang);
         
         SessionUtil.setActionTakenPageAttr(req,
               Resource.getString("jsputil_action_taken_confirmation", lang),
               body,
               "displayresponseconfig.do");

         // This returns from inside the catch, but the finally block still closes the connection.
         return "actiontaken.jsp";
      }
      finally
      {
         DatabaseUtil.close(con);
         
      }

      // Put up a confirmation
      String body = Resource.getString("testemail_email_sent", lang);

      // This is reached only when send returns normally; it uses the same title and link as the
      // error page but a different message.
      SessionUtil.setActionTakenPageAttr(req,
            Resource.getString("jsputil_action_taken_confirmation", lang),
            body,
            "displayresponseconfig.do");

      return "actiontaken.jsp";
   }
}
