/*
 * Sends a test e-mail to the one address set through setEmailAddress, using the SMTP server and
 * sender address from the server configuration. validate rejects a missing or malformed address
 * and sends the user back to the contact page. sendTest builds a MailClient with the localized
 * subject and body, attaches the progress listeners so each step is written to the response, sends
 * the message, then detaches them.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.ui.util.EmailParamUtil;
import com.zenrivio.epo.notifications.db.AlertingConfig;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;
import com.zenrivio.epo.utility.MailClient;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Tests a contact's e-mail address (the request parameter emailAddress): sends it the test
 * message of testemail.do through the configured mail server.
 */
public class VerifyContactAction extends VerifyDestinationActionBase
{
    private static final Logger m_log = Logger.getLogger( VerifyContactAction.class );

    private String m_emailAddress = null;

    public void setEmailAddress( String emailAddress )
    {
        m_emailAddress = emailAddress;
    }

    public String getEmailAddress()
    {
        return m_emailAddress;
    }

    /**
     * The address must be there and valid, as savecontact.do checks it.
     */
    public String validate( HttpServletRequest req )
        throws Exception
    {
        // An empty or null address fails before the format check. Returning null lets the action
        // go on to execute.
        if( SessionUtil.isNonEmptyString( m_emailAddress )
            && EmailParamUtil.isValidEmail( m_emailAddress, m_lang ) ) {
            return null;
        }
        // On failure, the action-taken page shows the localized error and links back to
        // redisplaycontact.do.
        SessionUtil.setActionTakenPageAttr( req,
            Resource.getString( "testemailaction_validation_failed", m_lang ),
            Resource.getString( "savecontact_need_email", m_lang ),
            "redisplaycontact.do" );
        return "actiontaken.jsp";
    }

    protected void sendTest( HttpServletResponse res )
        throws Exception
    {
        AlertingConfig config = Server.getConfiguration();
        // MailClient takes a list of recipients; here the list holds only this one address.
        Vector recipients = new Vector();
        recipients.add( m_emailAddress );
        MailClient client = new MailClient( config.getSmtpServer(), recipients, config.getSmtpFromAddr(),
            Resource.getString( "testemailaction_subject", m_lang ),
            Resource.getString( "testemailaction_body", m_lang ) );
        setupProgressListeners( client, res );
        try {
            client.send();
        } catch( Exception e ) {
            // the failed step is already written to the page
            m_log.error( Resource.getString( "testemailaction_send_failed", m_lang ), e );
        }
        // Runs whether the send succeeded or failed, since the catch above absorbs send errors. An
        // exception thrown before the try skips it.
        removeProgressListeners( client );
    }
}
