package com.zenrivio.epo.compliance.action.concrete;

import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.compliance.action.ActionContext;
import com.zenrivio.epo.compliance.action.ActionEnvironment;
import com.zenrivio.epo.compliance.action.ActionImplBase;
import com.zenrivio.epo.compliance.action.ActionInvocationException;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.notification.MailClient;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;

/**
 * This class provides a concrete mechanism for generating email as an action
 * within our compliance system.
 *
 * The mail server and the sender address and name are taken from the
 * global configuration.
 */
public class EmailAction extends ActionImplBase
{
    // --- Constants ---------------------------------------------------------

    public static final String TYPE = "smtp";
    /**
     * The order matters: getPropertyName is 1-based, so property 1 is ContactID and property 3 is
     * Body.
     */
    public static final String[] PARAM_NAMES =
    {
        "ContactID",
        "Subject",
        "Body",
    };

    // --- Constructor -------------------------------------------------------

    public EmailAction()
    {
        // Subject and body start empty, so substitution does not receive null unless a setter
        // passes it.
        m_subject = "";
        m_body = "";
    }
    
    // --- Method: showInActionList ------------------------------------------

    /**
     * Overrides empty implementation.
     */
    public boolean showInActionList()
    {
        return true;
    }
    
    // --- Static method: countActionsWithContact ----------------------------

    public static final int countActionsWithContact( Connection con,
                                                     long contactId )
    {
        return Contact.countContactUses( con, contactId );
    }
    
    // --- Method: getType ---------------------------------------------------

    public String getType()
    {
        return TYPE;
    }
 
    // --- Method: getNumProperties ------------------------------------------

    public int getNumProperties()
    {
        return PARAM_NAMES.length;
    }
    
    // --- Method: getPropertyName -------------------------------------------

    public String getPropertyName( int iProperty )
    {
        // The index is 1-based. An index of 0 or above 3 throws ArrayIndexOutOfBoundsException.
        return PARAM_NAMES[iProperty - 1];
    }

    // --- Method: invoke ----------------------------------------------------

    public int invoke( ActionContext context, ActionStatus status )
        throws ActionInvocationException
    {
        // create new client
        MailClient mail = new MailClient();
        
        // resolve the recipient information
        Contact[] contacts =
            ActionEnvironment.instance().getContacts();
        // m_contactID is -1 until it is set. A contact is found only when one has that exact id.
        Contact contact =
            getContact( contacts, m_contactID );
        
        // validate recipient
        if ( contact == null ) {
            throw new ActionInvocationException(
                Resource.formatString(
                    "emailaction_template_invalid_id", 
                     m_contactID
            ) );
        }
        // The contact name is recorded before the configuration is read and before sending, so it
        // is kept even when sending fails.
        status.setActionDetail( contact.getName() );

        // grab the system-wide configuration information
        Configuration config =
            ActionEnvironment.instance().getConfiguration();

        // set up mail client
        mail.setRecipient(
            contact.getEmailAddress(),
            contact.getName() );
        mail.setMailServer(
            config.getEmailServer() );
        mail.setSender(
            config.getEmailAddress(),
            config.getEmailName() );
            
        // do parameter substitution
        StringUtil.Map keyValuePairs = context.getMap();
        // Placeholders in both subject and body are replaced from the context map.
        String subject =
            StringUtil.substitute( m_subject, keyValuePairs );
        String body =
            StringUtil.substitute( m_body, keyValuePairs );

        // set subject/body information
        mail.setSubject( subject );
        mail.setBody( body );
        
        // try to send mail
        try
        {
            mail.send();
        }
        catch( Exception e )
        {
            // The full stack trace becomes part of the failure message.
            StringWriter out = new StringWriter();
            e.printStackTrace( new PrintWriter( out ) );
            throw new ActionInvocationException(
                Resource.formatString(
                    "emailaction_template_notification_failed",
                     out.toString() ) );
        }
        
        return 0;
    }

    // --- Method: getContact ------------------------------------------------
    
    /**
     * This method does a very naive, linear search for the correct contact
     * out of the set of all contact information.
     */
    private Contact getContact( Contact[] contacts,
                                int contactId )
    {
        Contact result = null;

        // simply iterate through the contacts and find a match
        for ( int idx = 0; idx < contacts.length; idx++ ) {
            // The first contact with a matching id wins, and later duplicates are ignored. An
            // empty array yields null, and a null array throws NullPointerException.
            if ( contacts[idx].getId() == contactId ) {
                result = contacts[idx];
                break;
            }
        }
        
        return result;
    }
    
    // --- Method: getActionStatusBaseKey ------------------------------------
    
    public String getActionStatusBaseKey()
    {
        return "actionstatus_email";
    }
    
    // --- Method: toString --------------------------------------------------

    public String toString()
    {
        // Falls back to "<Send email>" when there is no environment or when the contact id
        // resolves to nothing.
        ActionEnvironment env = ActionEnvironment.instance();
        Contact contact  = null;
        
        // retrieve contact information from ActionEnvironment 
        // and resolve the selected contact ID
        if ( env != null )
        {
            contact = getContact(
                ActionEnvironment.instance().getContacts(),
                m_contactID );
        }
        
        // return pretty name for contact
        if ( contact != null ) {
            return Resource.formatString(
                "emailaction_template_send_email", 
                contact.getEmailAddress() );
        }
        else
        {
            return "<Send email>";
        }
    }
    
    // --- Accessors ---------------------------------------------------------

    public String getBody()
    {
        return m_body;
    }

    public void setBody(String body)
    {
        m_body = body;
    }

    public String getSubject()
    {
        return m_subject;
    }

    public void setSubject(String subject)
    {
        m_subject = subject;
    }

    public int getContactID()
    {
        return m_contactID;
    }

    public void setContactID(int contactId)
    {
        m_contactID = contactId;
    }
    
    public void setContactID( Integer contactId )
    {
        // A null Integer throws NullPointerException.
        m_contactID = contactId.intValue();
    }
    
    // --- Member variables --------------------------------------------------

    private int m_contactID = -1;
    /**
     * The constructor sets these same empty defaults again.
     */
    private String m_subject = "";
    private String m_body = "";
    
}
