/*
 * Sends an alert as mail through the configured SMTP server. The Recipients setting is a
 * ';'-separated list whose entries are either literal values or '@' followed by a contact ID.
 * parseRecipientList resolves those IDs against the server database, and makeRecipientsFromArray
 * joins lists back into display text. invoke resolves addresses, fills alert placeholders in
 * recipients, subject and body, copies subject and body into the notification log, and sends,
 * mapping each kind of failure to a numeric result. validate checks which settings the chosen
 * message type needs.
 */
package com.zenrivio.epo.notifications.ruleEngine.rules.actions;

import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.db.AlertingConfig;
import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.rules.MessageAdaptorMap;
import com.zenrivio.epo.notifications.ruleEngine.rules.UserNotificationRule;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetBase;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.util.Resource;
import com.zenrivio.epo.utility.MailClient;
import com.zenrivio.epo.utility.MailClientException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/** this class is the implementation of smtp action
	* It send messages with a mail client
	*/
	
public class SMTPAction extends NotificationTargetBase
{
    private static final Logger m_log = Logger.getLogger(SMTPAction.class);
    
    /**
     * Keys under which this action's settings are stored and read through getSetting and
     * setSetting.
     */
    static final String RECIPIENTS_TAG = "Recipients";
    static final String SUBJECT_TAG = "Subject";
    static final String BODY_TAG = "Body";
    static final String MESSAGE_TYPE_TAG = "MessageType";
    /**
     * Indexed by the MessageType setting: 0 email, 1 SMS, 2 pager. validate and
     * getUnLocalizedDetail depend on this order.
     */
    static final String[] MESSAGE_TYPES =
        { "smtpaction_email"
        , "smtpaction_sms"
        , "smtpaction_pager"
        };

    public static final int MAX_LEN_RECIPIENTS = 2048;
    /**
     * Entries are split on ';' alone. makeRecipientsFromArray adds a space after each separator,
     * and parseRecipientList trims it away again.
     */
    public static final String RECIPIENT_LIST_SEPARATOR = ";";
    
    public static final String TYPE = "smtp";
    
    public static final String[] SETTING_NAMES = 
        { RECIPIENTS_TAG
        , SUBJECT_TAG
        , BODY_TAG
        , MESSAGE_TYPE_TAG
        };

    public SMTPAction()
    {
        super(TYPE);
    }

    /** Parse a list of recipients from property.
      */
    private String[] parseRecipientList(String retrieve)
    {
      // Resolves the Recipients setting. For "@12;ops" it returns contact 12's property named by
      // retrieve, then "ops". It returns an empty array, never null, when the setting is null or
      // holds only blanks, when the server database is absent, or when getting a connection throws
      // SQLException.
      m_log.debug("Parsing the recipient list from the " + retrieve +" property.");
			
		String[] retval = null;
		
		Vector list = new Vector();

		Connection con = null;
		
		try
		{
			// Contacts are only looked up when the server database is available.
			if( com.zenrivio.epo.notifications.server.Server.getDb() != null )
			{
			m_log.debug( "Server was not null." );

			// One connection serves every contact lookup in the loop. It is closed in the finally
			// block even when an exception escapes.
			con = com.zenrivio.epo.notifications.server.Server.getDb().getConnection();

			// Get the settings associated with the object.
			String settings = (String)getSetting(RECIPIENTS_TAG);

			if( settings != null )
			{
				String[] recipients = settings.split( RECIPIENT_LIST_SEPARATOR );

				for( int i=0; i<recipients.length; i++ )
				{
					m_log.debug( "Checking: " + recipients[i] );

					// trim the white space.s from the entry.
					recipients[i] = recipients[i].trim();

					// Skip empty entries.
					if( recipients[i].length() == 0 )
						continue;

					// Check to make sure the first character is an '@' sign
					if( recipients[i].charAt(0) == '@' )
					{
						m_log.debug( "Contains an '@'" );

						// A non-numeric ID such as "@abc", or a lookup that throws, is logged and
						// that entry dropped. A contact that is not found is dropped without
						// logging an error, so the result can be shorter than the number of
						// entries.
						try
						{
							// Get the dbId from the rest of the string.
							int dbId = Integer.parseInt( recipients[i].substring(1) );

							m_log.debug( "Getting contact for ID: " + dbId );

							Contact c = Contact.getById( con, dbId );

							m_log.debug( "Contact is: " + c );

							// Make sure we found the contact.
							if( c != null ){
							m_log.debug( "Adding recipient: " + c.getProperty( retrieve ) );
							list.add( c.getProperty( retrieve ) );
							}
						} 
						catch( Exception e)
						{
							// Log and go on, so one bad entry does not drop the other addresses.
							m_log.error (Resource.getString( "smtpaction_failed_to_parse_recipients"), e );
						}
					}
					// Not a token-based string, just add it.
					else
					{
						// Only a leading '@' marks a contact ID. An entry like "ops@host" starts
						// with another character and is copied as written.
						list.add( recipients[i] );
					}
				}
			}
			else
		  	{
			m_log.debug( "No recipients were found, returning." );
		  	}
			}
			else
		  	{
			m_log.debug( "Server was null, skipping." );
		  	}
		}
		catch( SQLException e )
		{
		  m_log.debug("Failed to get the connection from the server DB..", e );
		}
		finally
		{
		  DatabaseUtil.close( con );
		}

		// convert the vector to an array to return.
		retval = (String[]) list.toArray( new String[0] );

      return retval;
    }

    private String[] parseRecipientListValues(String retrieve)
    {
      m_log.debug("Parsing the recipient list from the " + retrieve +" property.");
			
		String[] retval = null;
		
		Vector list = new Vector();

		m_log.debug( "Server was not null." );

			// Get the settings associated with the object.
			String settings = (String)getSetting(RECIPIENTS_TAG);

			if( settings != null )
			{
				String[] recipients = settings.split( RECIPIENT_LIST_SEPARATOR );

				for( int i=0; i<recipients.length; i++ )
				{
					m_log.debug( "Checking: " + recipients[i] );

					list.add( recipients[i] );
				}
			}
			else
		  	{
			m_log.debug( "No recipients were found, returning." );
		  	}
			

		// convert the vector to an array to return.
		retval = (String[]) list.toArray( new String[0] );

      return retval;
    }

    /**
     * Joins entries with "; ", so {"a","b"} gives "a; b". An empty array yields null, which
     * validate treats as missing recipients, and a null array throws NullPointerException.
     */
    public static final String makeRecipientsFromArray( String[] recipients )
    {
	if( recipients.length == 0 )
	  return( null );
	
	boolean first = true;
	StringBuffer result = new StringBuffer();
	
      // For each recipient.
      for( int i=0; i<recipients.length; i++ )
      {
        // for the first, dont add a ';'
	  if( first )
          {
	     first = false;
	  }
	  // if not the first, add a ';'
	  else
	  {
	    result.append( RECIPIENT_LIST_SEPARATOR ).append( " " );
	  }
	
	  m_log.debug("Adding: " + recipients[i] + " to the list of recipients" );
          // Add the recipient to the result.
          result.append(recipients[i]);
	}
	
	return( result.toString() );
    }

    @Override
    public int invoke(MessageAdaptorInterface mai
                     ,Hashtable context
                     , NotificationLog nullable
                     , StringBuffer message)
    {
        int result = 0;

        // Recipients resolve to each contact's EmailAddress property. Contact entries need the
        // database, while literal entries pass through unchanged.
        String[] recipientList = parseRecipientList("EmailAddress");

        Vector actual = new Vector();

	  MessageAdaptorMap adaptor = new MessageAdaptorMap( mai, context );

	// Check to see if we have a UserNotificationRule and get the
	// information if we do.
	Object ruleObj = mai.getValue( UserNotificationRule.RULE_OBJECT_TAG );
	// The rule object is looked up in the adaptor first and in the context table second. Below it
	// is only used to set the mail priority.
	if( ruleObj == null )
	{
		ruleObj = context.get(UserNotificationRule.RULE_OBJECT_TAG);
	}

	// Check to see if the categories context has list of categories.
	String categories = adaptor.get("ConfiguredEventCategories");
	// A missing or empty category list, and likewise the family list, is replaced by the localized
	// word for "any". The replacement is written into the context table passed in, so the change
	// stays in the caller's table.
	if(categories == null || categories.equals("") )
	{
		context.put( "ConfiguredEventCategories", Resource.getString("AlertUserRulepropdisplay_any", getLanguage()) );
	}
	// Check to see if the families context has the list of families.
	String families = adaptor.get("ConfiguredProductFamilies");
	if(families == null || families.equals("") )
	{
		context.put( "ConfiguredProductFamilies", Resource.getString("AlertUserRulepropdisplay_any", getLanguage()) );
	}

      m_log.debug("Setting the recipients: " + recipientList);

		actual.addAll( Arrays.asList( recipientList ) );

	  MailClient smtp = new MailClient();

	  // add this object as a listener.
	  smtp.addProgressListener( this );
			
	  // Localized text that is put in place of placeholders that have no value.
	  String notAvailable = Resource.getString("propdisplay_not_available", getLanguage());

    // Sender and mail server come from the server-wide alerting configuration, not from this
    // action's settings.
    AlertingConfig ac = Server.getConfiguration();
	  m_log.debug( "Sending to server: " + ac.getSmtpServer() );	
	  m_log.debug( "From addr: " + ac.getSmtpFromAddr() );
	  
	  smtp.setSender(ac.getSmtpFromAddr());
	  smtp.setMailServer(ac.getSmtpServer());

	  // Placeholders are filled in each resolved recipient too, so an entry can carry an alert
	  // variable.
	  smtp.setRecipients( StringUtil.substitute( actual, adaptor, notAvailable) );
			
	  String subject = getSubject();
	  // Subject and body are each set, and copied into the notification log, only when their
	  // setting is present. validate lets a pager message lack a subject and an SMS lack a body.
	  if( subject != null )
	  {
		String cookedSubject = StringUtil.substitute( subject, adaptor, notAvailable );
		m_log.debug( "Setting mail subject: " + cookedSubject );
		if( cookedSubject != null )
		smtp.setSubject( cookedSubject );

		// Add the subject to the notification log
		setLogMessageSubject( nullable, cookedSubject );
	  }
			
	  // cook the body if it isn't null.
	  String body = getBody();
	  if( body != null )
	  {
		String cookedBody = StringUtil.substitute( body, adaptor, notAvailable);
		m_log.debug( "Setting the mail body: " + cookedBody );

		smtp.setBody( cookedBody );

		// Add the body to the notification log
		setLogMessageBody( nullable, cookedBody );
	  }

	  // Priority is sent only when the rule object is a UserNotificationRule. The instanceof test
	  // also rejects null.
	  if( ruleObj != null && ruleObj instanceof UserNotificationRule )
		smtp.setPriority( ""+((UserNotificationRule)ruleObj).getPriority() );
			
	  // Result codes are 0 sent, 1 mail client error, 2 connect failure, 3 unknown host and 4 any
	  // other I/O failure. ConnectException and UnknownHostException are IOException subclasses,
	  // so they must be caught before it or the code would not compile.
	  try 
	  { 
			m_log.debug( "Sending email." );
		smtp.send();
			m_log.debug( "Done sending email." );
	  }
	  catch( MailClientException e )
	  { 	
		// Each failure is logged in the default language and appended to message in the action's
		// language, so the caller gets readable text besides the code.
		String l4jMsg = Resource.formatString("smtpaction_send_failed", e.getMessage());
		String displayMsg = Resource.formatString("smtpaction_send_failed", e.getMessage(), getLanguage() );
		m_log.error( l4jMsg, e);
		message.append( displayMsg );

		result=1;
	  }
	  catch( ConnectException e )
	  {
		String l4jMsg = Resource.formatString("smtpaction_connect_failed", e.getMessage() );
		String displayMsg = Resource.formatString("smtpaction_connect_failed", e.getMessage(), getLanguage() );
		m_log.error( l4jMsg, e);
		message.append( displayMsg );

		result=2;
	  }
	  catch( UnknownHostException e )
	  {
		String l4jMsg = Resource.formatString("smtpaction_unknown_host", e.getMessage() );
		String displayMsg = Resource.formatString("smtpaction_unknown_host", e.getMessage(), getLanguage() );
		m_log.error( l4jMsg, e);
		message.append( displayMsg );

		result=3;
	  }
	  catch( IOException e )
	  {
		String l4jMsg = Resource.formatString("smtpaction_io_failed", e.getMessage() );
		String displayMsg = Resource.formatString("smtpaction_io_failed", e.getMessage(), getLanguage() );
		m_log.error( l4jMsg, e);
		message.append( displayMsg );

		result=4;
	  } 
			
      return result;
    }

    public String getBody()
    {
        return (String)getSetting(BODY_TAG);
    }
    
    /**
     * Resolves contact IDs to their Name property for display, so it needs the database.
     * getRecipientValues gives the same list unresolved.
     */
    public String getRecipients()
    {
	// convert the recipients to a string.
        return( makeRecipientsFromArray(parseRecipientList("Name")) );
    }
    
    public String getRecipientValues()
    {
	// convert the recipients to a string.
        return( makeRecipientsFromArray(parseRecipientListValues("Name")) );
    }
    
    public String getSubject()
    {
        return (String)getSetting(SUBJECT_TAG);
    }
    
    public String getMessageType(){
        return (String)getSetting(MESSAGE_TYPE_TAG);
    }
    
    public void setBody(String body)
    {
        setSetting(BODY_TAG, body);
    }
    
    public void setRecipients(String recipients)
    {
      setSetting(RECIPIENTS_TAG, recipients);
    }
    
    public void setSubject(String subject)
    {
        setSetting(SUBJECT_TAG, subject);
    }
    
    public void setMessageType(String messageType)
    {
        setSetting(MESSAGE_TYPE_TAG, messageType);
    }

    @Override
    public String getType()
    {
       return TYPE;
    }

    @Override
    public String getTypeForDisplay( String language )
    { 
        return Resource.
            getString("common_email",language); 
    }

    @Override
    public int getNumSettings()
    {
        return SETTING_NAMES.length;
    }

    @Override
    public String getSettingName(int index)
    {
        return SETTING_NAMES[index];
    }

    @Override
    public String[] getSettingNames()
    {
        return SETTING_NAMES;
    }

    @Override
    public String getUnLocalizedDetail()
    {
        // MessageType is stored as an index string, so "1" gives "smtpaction_sms". A null or
        // non-numeric value throws NumberFormatException, and an index outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        return MESSAGE_TYPES[Integer.parseInt(getMessageType())];
    }

    @Override
    public void validate()
    {
        // Checks stop at the first failure. Type 2 needs no subject and type 1 needs no body,
        // while every other type, including 0, needs both. Recipients are checked through
        // getRecipients, which resolves contacts. An unavailable database, or entries that all
        // fail to resolve, therefore also report missing recipients.
        m_validateError = null;
        
        if (getMessageType() == null)
		  {
            m_validateError = "smtpaction_missing_message_type";
		  }
        else if (Integer.parseInt(getMessageType())!=2 && getSubject() == null)
        {
            m_validateError = "smtpaction_missing_subject";
        }
        else if (Integer.parseInt(getMessageType())!=1 && getBody() == null)
        {
            m_validateError = "smtpaction_missing_body";
        }
        else if( getRecipients() == null )
        {
            // Fail if no recipients.
            m_validateError = "smtpaction_missing_recipients";
        }
    }

    /**
     * Nothing is precomputed here; settings are read and contacts looked up when invoke runs.
     */
    @Override
    public void calculateProperties(Connection con) {}
}
