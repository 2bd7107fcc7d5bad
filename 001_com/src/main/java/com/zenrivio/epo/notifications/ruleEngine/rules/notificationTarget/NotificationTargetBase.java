/*
 * Abstract base for notification targets: each target is a row of the notificationTarget table
 * (id, owning rule id, stored type, locale) plus a settings object that is loaded and saved beside
 * it. The static finders build targets through a NotificationTargetFactory keyed by the stored
 * type and load their settings. At run time evaluate() builds a copied context, adds event
 * descriptions, writes a NotificationLog row, calls the subclass's invoke(), records its status
 * and then fires the true or false rules. Rule-chaining and aggregation calls are forwarded to a
 * RuleLogic owned by each instance. Progress listeners are kept per thread name and are sent
 * localized step messages.
 */
package com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.LocaleName;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.db.AlertUserRule;
import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.db.TokenList;
import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.RuleInterface;
import com.zenrivio.epo.notifications.ruleEngine.RuleListenerInterface;
import com.zenrivio.epo.notifications.ruleEngine.rules.MessageAdaptorMap;
import com.zenrivio.epo.notifications.ruleEngine.rules.RuleLogic;
import com.zenrivio.epo.notifications.ruleEngine.rules.RuleLogicInterface;
import com.zenrivio.epo.notifications.ruleEngine.rules.UserNotificationRule;
import com.zenrivio.epo.notifications.ui.util.NotificationLogPropDisplay;
import com.zenrivio.epo.notifications.ui.util.PropDisplay;
import com.zenrivio.epo.notifications.util.Progress;
import com.zenrivio.epo.notifications.util.ProgressListener;
import com.zenrivio.epo.notifications.util.Resource;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This implements a base object for all Notification Targets.  It contains code that is
 * usable for all Notification Targets.
 */
public abstract
    class NotificationTargetBase
    extends DatabaseObject
    implements RuleLogicInterface, Progress, ProgressListener
{
    private static final Logger m_log
        = Logger.getLogger( NotificationTargetBase.class );
    
    /**
     * JDBC column positions are 1-based and follow the table's column order; createNTByQuery reads
     * a row in this order, so the table layout and these values must stay in step.
     */
    public static final int COL_ID = 1;
    public static final int COL_RULE_ID = 2;
    public static final int COL_RULE_CLASS_NAME = 3;
    public static final int COL_LOCALE_NAME = 4;
    public static final int NUM_COLS = 4;
    /**
     * Properties below this number come from PROPERTY_NAMES; from this number up they are the
     * subclass's settings, so a target with 3 settings reports 7 properties.
     */
    public static final int NUM_PROPERTIES = 4;

    /**
     * Length limits passed to setParam for the stored type (written from getType()) and for the
     * locale code.
     */
    public static final int MAX_LEN_NAME = 25;
    public static final int MAX_LEN_LOCALE_NAME = 2;
    public static final String TABLE_NAME = "notificationTarget";
    
    /**
     * Index 0 is blank so that the 1-based column constants can index this array directly, e.g.
     * PROPERTY_NAMES[COL_ID] is "NotificationTargetId".
     */
    public static final String[] PROPERTY_NAMES = { "",
                                                    "NotificationTargetId",
                                                    "AlertUserRuleId",
                                                    "RuleClassName", 
                                                    "LocaleName" };

    /**
     * Maps a thread name to the Vector of ProgressListeners added on that thread; see
     * getListenersForThread.
     */
    private HashMap m_progressMap;

    public static final String SQL_GET_BY_RULE = "select * from " + TABLE_NAME + " where AlertUserRuleId=?";
    
    protected static final String UNIQUE_SQL = "select * from " + NotificationTargetBase.TABLE_NAME + 
      " where notificationTargetId=?";
    
    /**
     * Stays -1 from the constructor until a row id is set or loaded.
     */
    private long m_id;
    private long m_userRuleId;
    private String m_ruleClass;
    private String m_localeName;
    /**
     * Holds the setting values; loadSettings replaces it with the stored object, and saveSettings
     * copies values into it before writing.
     */
    private NotificationTargetSettings m_settings;
    private boolean m_synchronous;
    /**
     * Created in the constructor with this target as owner; every rule-chaining, lifecycle and
     * aggregation method below forwards to it.
     */
    private RuleLogic m_ruleInterface;
   
    // validation error message key
    protected String m_validateError;

    /**
     * @return A shortened string indicating the type of this notification.  This 
     * should look like MYPRODUCT_NameOfTarget.
     */
    public abstract String getType();

    /**
     * Returns the number of settings available for this target.
     * 
     * @return
     */
    public abstract int getNumSettings();

    /**
     * Returns the name of the setting at the given index.
     * 
     * @return
     */
    public abstract String getSettingName( int index );

    /**
     * Validates this target's settings.
     */
    public abstract void validate();
    
    /**
     * Runs the action.  Returns 0 for success, -1 for exception (note this should
     * only be returned when an exception has occurred that would affect the running 
     * of <b>all</b> targets (such as if the Message was null or the context map was invalid - 
     * this should be rare).
     *  
     * @param message
     * @param context
     * @return
     */
    public abstract int invoke( MessageAdaptorInterface message,
    		     Hashtable context,
                 NotificationLog log,
                 StringBuffer msgText );

    /**
     * This is intended for calculating properties to show in the GUI, so that
     * any database access can be done once.
     */
    public abstract void calculateProperties( Connection connection )
        throws SQLException;

    public String getTypeForDisplay( String locale )
    {
        // Subclasses override this; the default gives the localized "common_na" text.
        return Resource.getString( "common_na", locale );
    }

    public String getDetail( String locale )
    {
        // Localizes whatever key getUnLocalizedDetail returns, so a subclass that overrides only
        // that key gets both the display text and the key that evaluate stores in the log.
        return Resource.getString( this.getUnLocalizedDetail(), locale );
    }
    
    public String getUnLocalizedDetail()
    {
        return "common_na";
    }

    /**
     * This should be overridden if there is a 'recipients' field.  If there is not a recipients
     * field, getDetail() should be overridden also, to return a specific string depending on 
     * the action.
     * 
     * @return Some string indicating the addresses or destination of where this notification
     * will be sent.
     */
    public String getRecipients()
    {
        return null;
    }

    public void updateRule( RuleInterface updateRule )
    {
    	// The argument is cast to NotificationTargetBase, so any other RuleInterface raises
    	// ClassCastException; the other target's RuleLogic is passed on, not the target itself.
    	m_ruleInterface.updateRule( ( ( NotificationTargetBase )updateRule ).m_ruleInterface );
    }

    public void start()
    {
    	// This method and the listener-list methods below it forward to the RuleLogic unchanged;
    	// they keep no state here.
    	m_ruleInterface.start();
    }
    
    public void stop()
    {
    	m_ruleInterface.stop();
    }

    public boolean isStarted()
    {
    	return m_ruleInterface.isStarted();
    }

    public void addTrueRule( RuleListenerInterface ri )
    {
    	m_ruleInterface.addTrueRule( ri );
    }

    public void removeTrueRule( RuleListenerInterface ri )
    {
       m_ruleInterface.removeTrueRule( ri );
    }
    
    public List getTrueRules()
    {
        return m_ruleInterface.getTrueRules();
    }

    public void addFalseRule( RuleListenerInterface ri )
    {
       m_ruleInterface.addFalseRule( ri );
    }
    
    public void removeFalseRule( RuleListenerInterface ri )
    {
       m_ruleInterface.removeFalseRule( ri );
    }

    public List getFalseRules()
    {
       return m_ruleInterface.getFalseRules();
    }

    public int size()
    {
        return m_ruleInterface.size();
    }
    
    public void doUpdate( RuleInterface ri)
    {
       m_ruleInterface.doUpdate( ri );
    }

    public 
       String getRuleID() // implements RuleLogicInterface
    {
        // Class name followed by the target id, e.g. a class com.x.MailTarget with id 12 gives
        // "com.x.MailTarget12"; an unsaved target gives "com.x.MailTarget-1". hashCode is derived
        // from this string.
        return new StringBuffer().append( this.getClass().getName() ).append( this.getNotificationTargetId() ).toString();
    }

    public 
    Object getRuleIDAsObject() // implements RuleLogicInterface
    {
        return new Long( this.getNotificationTargetId() );
    }

    public void updateMessage( RuleInterface updateRule )
    {
        m_ruleInterface.updateMessage( updateRule );
    }

    public
        boolean onMessage( MessageAdaptorInterface message, 
        		             Hashtable context )
    {
        return m_ruleInterface.onMessage( message, context );
    }

    public
        void onTime( double now, 
        		         Hashtable context )
    {
        m_ruleInterface.onTime( now, context );
    }

    public 
       String getRuleText()
    {
        return m_ruleInterface.getRuleText();
    }

    public
       void setRuleText( String theNewRuleText )
    {
    	m_ruleInterface.setRuleText( theNewRuleText );
    }

    /**
     * @param con
     * @param userRuleId
     * @return
     * @throws SQLException
     * @throws NotificationTargetFactoryException
     */
    private static final 
        NotificationTargetBase[] createNTByRuleId( Connection con, 
        		                                    long userRuleId,
        		                                    NotificationTargetFactory factory ) 
        throws SQLException, 
               NotificationTargetFactoryException
    {
        // Binds the rule id to the single parameter of SQL_GET_BY_RULE.
        return createNTByQuery( con, SQL_GET_BY_RULE, userRuleId, factory );
    }

    /**
     * @param con
     * @param sql
     * @param paramValue
     * @return
     * @throws SQLException
     * @throws NotificationTargetFactoryException
     */
    private static final 
        NotificationTargetBase[] createNTByQuery(
            Connection con, 
            String sql, long paramValue, NotificationTargetFactory factory ) 
        throws SQLException, 
               NotificationTargetFactoryException
    {
        PreparedStatement ps = null;
        try 
        {
            // The statement is closed in the finally block, which by JDBC also closes the
            // ResultSet opened from it.
            ps = con.prepareStatement( sql );
            ps.setLong( 1, paramValue );
            ResultSet rs = ps.executeQuery();
            Vector notifications = new Vector();
            while( rs.next() )
            {
            	// The index advances once per read, so the four reads follow the column order id,
            	// rule id, type, locale.
            	int index = COL_ID;
                // The id is read as an int because setUniqueID takes an int.
                int id = rs.getInt( index++ );
                int ruleId = rs.getInt( index++ );
                String ruleClass = rs.getString( index++ );
                String locale = rs.getString( index++ );
                // The factory picks the subclass from the stored type, which prepareInsert writes
                // from getType(); the factory's exception propagates and ends the whole load.
                NotificationTargetBase n = factory.create( ruleClass );
                n.setUniqueID( id );
                n.setAlertUserRuleId( ruleId );
                n.setLocaleName( locale );
                // Settings are loaded before calculateProperties so that the subclass can use them
                // while it computes its display values on the same connection.
                n.loadSettings( con );
                n.calculateProperties( con );
                notifications.add( n );
            }
            // No matching rows gives an empty array, not null.
            return (NotificationTargetBase[])notifications.toArray( new NotificationTargetBase[ 0 ] );
        } 
        finally 
        {
            if( ps != null )
            {
                ps.close();
            }
        }
    }

    /**
     * @param con
     * @param userRuleId
     * @return
     * @throws SQLException
     * @throws NotificationTargetFactoryException
     */
    public static 
        NotificationTargetBase[] getByRuleId( Connection con, 
        		                                 long userRuleId,
        		                                 NotificationTargetFactory factory )
    throws SQLException,
           NotificationTargetFactoryException
    {
        // createNTByQuery has already loaded each target's settings; this loop loads them once
        // more and replaces the objects loaded there.
        NotificationTargetBase[] notifications = createNTByRuleId( con, userRuleId, factory );
        for( int i = 0; i < notifications.length; i++ )
        {
            notifications[ i ].loadSettings( con );
        }
        return notifications;
    }

    /**
     * @param con
     * @param n
     * @throws SQLException
     */
    public static 
        void deleteNotificationTarget( Connection con, NotificationTargetBase n )
        throws SQLException
    {
        deleteNotificationTargetById( con, n.getNotificationTargetId() );
    }

    /**
     * 
     * @param con
     * @param id
     * @throws SQLException
     */
    public static 
        void deleteNotificationTargetById( Connection con, long id )
        throws SQLException
    {
        // The settings rows are removed before the target row, so no settings remain that point to
        // an id whose row has gone. The id is a long concatenated into the SQL text, and both
        // statements go through the caller's connection.
        String sql = "delete from NotificationTargetSettings" + 
            " where " + PROPERTY_NAMES[ COL_ID ] + "=" + id;
        m_log.debug( "Executing SQL: " + sql );
        DatabaseUtil.executeUpdate(con, sql );
        sql = "delete from " + NotificationTargetBase.TABLE_NAME + 
            " where " + PROPERTY_NAMES[ COL_ID ] + "=" + id;
        m_log.debug( "Executing SQL: " + sql );
        DatabaseUtil.executeUpdate( con, sql );
    }

    
    /**
     * @param con
     * @param id
     * @return
     * @throws SQLException
     */
    public static NotificationTargetBase getById( Connection con, Class clazz, long id ) 
        throws SQLException
    {
    	PreparedStatement ps = null;
    	NotificationTargetBase retval = null;

        ps = con.prepareStatement( NotificationTargetBase.UNIQUE_SQL );
        ps.setLong( 1, id );
        // The matching rows are handed to DatabaseObject.getByQuery, which creates objects of the
        // given class.
        Vector v = DatabaseObject.getByQuery(con, ps, clazz, COL_ID, 1); 
        // No row gives null, and more than one row is an error; only a single match gets its
        // settings loaded.
        if( v.size() < 1 )
        {
            return null;
        }
        else if( v.size() > 1 )
        {
            throw new SQLException( "getById() returned >1 row!" );
        }

        retval = ( NotificationTargetBase )v.firstElement();
        retval.loadSettings( con );
        
        return retval;
    }

    /**
     * @see com.zenrivio.epo.core.db.base.DatabaseObject#getNumColumns()
     */
    public int getNumColumns()
    {
        return NUM_COLS;
    }

    public int getNumProperties()
    {
        // The total count includes the subclass's settings, e.g. 4 + 2 = 6 for a target with two
        // settings.
        return NUM_PROPERTIES + getNumSettings();
    }
    
    /**
     * @see com.zenrivio.epo.core.db.base.DatabaseObject#getPropertyName( int )
     */
    public String getPropertyName( int column )
    {
        // From NUM_PROPERTIES up, the column is turned into a setting index by subtracting it, so
        // column 4 names setting 0.
        if( column >= NUM_PROPERTIES )
        {
            return getSettingName( column - NUM_PROPERTIES );
        }
        else
        {
            return PROPERTY_NAMES[ column ];
        }
    }

    /**
     * @see com.zenrivio.epo.core.db.base.DatabaseObject#getProperty( int )
     */
    public Object getProperty( int column )
    	throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        if( column >= NUM_PROPERTIES )
        {
            // Here the column number itself is passed to the settings object, with nothing
            // subtracted.
            return m_settings.getProperty( column );
        }
        else
        {
            return super.getProperty( column );
        }
    }

    /**
     * @see com.zenrivio.epo.core.db.base.DatabaseObject#getProperty( java.lang.String )
     */
    public Object getProperty( String name )
    	throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        // Setting names are matched ignoring case and are checked before the superclass lookup, so
        // a setting shadows a base property of the same name.
        String[] settingNames = getSettingNames();
        for( int i = 0; i < settingNames.length; i++ )
        {
            if( settingNames[ i ].equalsIgnoreCase( name ) )
            {
                return m_settings.getProperty( name );
            }
        }
        return super.getProperty( name );
    }
    
    public abstract String[] getSettingNames();

    public String getInsertSql()
    {
      // Three placeholders, filled by prepareInsert; NotificationTargetId is not among the values
      // given.
      return "insert into " + TABLE_NAME + " values(?, ?, ?)";
    }

    public void prepareInsert(PreparedStatement prepStmt) throws SQLException
    {
      setParam( prepStmt, 1, m_userRuleId );
      // The RuleClassName column is written from getType(), not from m_ruleClass.
      setParam( prepStmt, 2, this.getType(), MAX_LEN_NAME );
      setParam( prepStmt, 3, getLocaleName(), MAX_LEN_LOCALE_NAME );
    }

    public String getUpdateSql() 
    {
      return "update " + TABLE_NAME + 
    		              " set AlertUserRuleId=?, RuleClassName=?, LocaleName=?" + 
    		              " where NotificationTargetId=?";
    }

    public void prepareUpdate(PreparedStatement prepStmt) throws SQLException
    {
      // Parameters 1 to 3 are the same as for an insert; the id fills the fourth, which is the
      // WHERE placeholder in getUpdateSql.
      prepareInsert(prepStmt);
      setParam( prepStmt, 4, m_id );
    }
    
    public void setUniqueID( int mID ) throws SQLException
    {
      m_id = ( long )mID; 
    }

    /**
     * Reads the four columns by their position constants into the fields; it does not load
     * settings.
     */
    public void setValues( ResultSet rs ) throws SQLException
    {
      m_id = rs.getLong( COL_ID );
      m_userRuleId = rs.getLong( COL_RULE_ID );
      m_ruleClass = rs.getString( COL_RULE_CLASS_NAME );
      m_localeName = rs.getString( COL_LOCALE_NAME );
    }

    public void add( Connection con, boolean generateId ) throws SQLException
    {
      // The target row is written before the settings, and saveSettings stamps the settings with
      // whatever m_id holds once the superclass call returns.
      super.add( con, generateId );
      saveSettings( con );
    }

    public void add( Connection con ) throws SQLException
    {
      super.add( con );
      saveSettings( con );
    }

    public void update( Connection con ) throws SQLException
    {
      super.update( con );
      saveSettings( con );
    }
    
    public NotificationTargetBase( String ruleClassName ) 
    {
    	// Defaults: no id (-1), no rule (-1), locale "en", not synchronous, no validation error.
    	this.m_progressMap = new HashMap();
    	this.m_id = -1;
    	this.m_userRuleId = -1;
    	this.m_ruleClass = "";
    	this.m_localeName = "en";
    	this.m_validateError = null;
    	this.m_synchronous = false;
    	
    	// RuleLogic gets a reference to this target while it is still being built.
    	m_ruleInterface = new RuleLogic( this );
    	
        this.m_ruleClass = ruleClassName;
        this.m_settings = new NotificationTargetSettings();
        // getSettingNames() is a subclass method called from this constructor, before any subclass
        // field initializers run, so it must not depend on the subclass's own instance fields.
        this.m_settings.setSettingNames( getSettingNames() );
    }
    
    /**
     * Normalizes a value to a Vector: null gives an empty Vector, a Hashtable gives its keys (in
     * hash order), any other Collection gives its elements, and anything else gives a one-element
     * Vector.
     */
    public Vector asVector( Object o )
    {
        Vector retval = new Vector();
        
        if( o == null )
        {
            return retval;
        }
        else if( o instanceof Hashtable )
        {
            retval.addAll( ( ( Hashtable)o ).keySet() );
        }
        else if( o instanceof Collection )
       {
            retval.addAll( ( Collection )o );
        }
        else
        {
            retval.add( o );
        }

        return retval;
    }
    
    private Hashtable prepareAggregatedValues( NotificationLog log, Hashtable context  )
    {
        // The given context is changed in place and returned; evaluate passes its copied context,
        // so the true and false rules later see these token values as well.
        Hashtable retval = context;
        m_log.debug( "Preparing aggregated values." );

        PropDisplay pd = new NotificationLogPropDisplay( getLocaleName() );
        pd.setDbo( ( DatabaseObject )log );
        // Each token's value is read from the log's matching column and formatted for this
        // target's locale.
        String[] tokens = TokenList.getTokenList( null );
        
        for( int i = 0; i < tokens.length; i++ )
        {
        	try 
        	{
        		String value = pd.getFullProperty( TokenList.getColumnForToken( tokens[ i ] ), false );
        		m_log.debug( "Replacing substitution value for " + tokens[ i ] + " with " + value );
        		retval.put( tokens[ i ], value );
        	} 
        	catch( Exception e ) 
        	{
        		m_log.debug( "Could not find value for property: " + 
        				         tokens[ i ] + " setting to blank." );
        		// A null value also ends up here, because Hashtable.put throws
        		// NullPointerException on null, so tokens without a value become empty strings.
        		retval.put( tokens[ i ], "" );
        	}
        }
        
        m_log.debug( "New context map is: " + retval );
        return retval;
    }
    
    private void addEventDescriptions( Hashtable context )
    	throws SQLException
    {
        // The locale name is mapped to the language ID used by EventFilterDesc; an unknown locale
        // gives null, which is put into the SQL as the text 'null'.
        String lang = ( String )LocaleName.getLanguages().get( getLocaleName() );
        m_log.debug( "Going to add descriptions for language ID: " + lang );
        // The keys of the "EventID" map are the event IDs; when it is missing an empty map is
        // used, so no query runs.
        Map eventIDs = ( Map )context.get( "EventID" );
        if( eventIDs == null )
        {
        	eventIDs = new Hashtable();
        }
        Vector descriptions = new Vector();
        
        Collection eventVals = eventIDs.keySet();
        Connection con = null;
        Statement st = null;
        ResultSet rs = null;
        try 
        {
        	con = ActionEnvironment.instance().getEPODbConnection();
	        st = con.createStatement();
	        for( Iterator iter = eventVals.iterator(); iter.hasNext(); )
	        {
	        	// Each key must parse as an int; a NumberFormatException stops the loop, and
	        	// evaluate catches it and logs a warning, so EventDescriptions is then never set.
	        	int id = Integer.parseInt( iter.next().toString() );
		        String sql = "select * from EventFilterDesc where EventID=" + id +
		        		         " AND [Language]='" + lang + "'";
		        m_log.debug( "Looking for event description with SQL=" + sql );
		        rs = st.executeQuery( sql );
		        // Only the first matching row is used, taking its second column; IDs without a
		        // description in this language are skipped.
		        if( rs.next() )
		        {
		        	descriptions.add( rs.getString( 2 ) );
		        }
	        }
        }
        finally
        {
            DatabaseUtil.close( st );
            // The ResultSets are not closed one by one; closing the Statement closes the last one,
            // and each new query closes the one before it.
            DatabaseUtil.close( con );
        }
        // Descriptions are joined with "; ", e.g. two found descriptions A and B give "A; B".
        String val = StringUtil.getStringFromCollection( descriptions, "; " );
        m_log.debug( "Putting the following descriptions in the context:" + val );
        context.put( "EventDescriptions", val );
    }
    
    /**
     * Logs the notification, invokes the target and runs the true or false rules
     * depending on the result.
     * 
     * @param message
     * @param context
     * @return
     */
    public boolean evaluate( MessageAdaptorInterface message, 
    		                    Hashtable context )
    {
    	// Works on a copy, so the caller's context gains neither the timestamp, the descriptions
    	// nor the token values.
    	Hashtable newContext = new Hashtable();
    	newContext.putAll( context );
        m_log.debug( "******************************* In evaluate for :" + this.getClass().getName() );
        newContext.put( "TimeNotificationSent", new Timestamp( System.currentTimeMillis() ) );

        try
   		{
   	        m_log.debug( "Adding the event descriptions." );
   	        // Failing to look up descriptions is logged as a warning and does not stop the
   	        // notification.
   	        addEventDescriptions( newContext );
   		}
   		catch( Exception ex )
   		{
   	        m_log.warn( "Failed to lookup the event descriptions from the database.", ex );
   		}

    	try 
        {
	    	m_log.debug( "Creating the NotificationLog entry." );
	        NotificationLog log = new NotificationLog();
	        // Log values are looked up through this map, which combines the message and the new
	        // context.
	        MessageAdaptorMap aggregateValues = new MessageAdaptorMap( message, newContext );
	        // If the context holds no rule object, parent is null, and the NullPointerException at
	        // setNotificationRuleId is caught below, so the rule-level log fields stay unset.
	        AlertUserRule parent = ( AlertUserRule )newContext.get( UserNotificationRule.RULE_OBJECT_TAG );
	        int result = -1;
	        StringBuffer msgText = new StringBuffer();

	        // A null message ends evaluation with false before any log row is written.
	        if( message == null )
	        {
	            m_log.error( "Message is NULL" );
	            return false;
	        }
	        else if( newContext == null )
	        {
	            m_log.error( "Context is NULL" );
	            return false;
	        }
	        
	        m_log.debug( "Context is " + newContext );

            try 
            {
                String propName;
                String[] props = NotificationLog.PROPERTY_NAMES;

                for( int i = 0; i < props.length; i++ )
                {
                    propName = props[ i ];
                    // Blank names are skipped. A property that cannot be set is only logged at
                    // debug level, so one bad value does not stop the others.
                    if( propName.length() > 0 )
                    {
                        try
                        {
                            Object o = aggregateValues.getAsObject( propName );
                            if( o != null )
                            {
                                m_log.debug( "Setting property: " + propName +
                        		                 " of type: " + o.getClass().getName() +
                        		                 " to value: " + o );
                                log.setProperty( propName, o );
                            }
                            else
                            {
                            	m_log.debug( "Parameter for " + propName + " is null." );
                            }
                        }
                        catch( Exception ex )
                        {
                            m_log.debug( "Unable to set property: " + propName + ": " + 
                            		         ex.getMessage() );
                        }
                    }
                }
                
                // These values are set after the copy loop, so they take precedence wherever they
                // cover the same log fields.
                log.setNotificationRuleId( parent.getId() );
                log.setSiteId( parent.getSiteId() );
                log.setNotificationType( getType() );
                log.setNotificationDetails( getUnLocalizedDetail() );
                log.setNotificationRecipients( getRecipients() );
                log.setPriority( parent.getPriority() );
                log.setThreatText( parent.getThreatText() );
                log.setThreatTextOperator( parent.getThreatExp() );
                log.setConfiguredEventCategories( parent.getEventCategoryNames() );
                log.setConfiguredProductFamilies( parent.getAlertFamilyNames() );
            } 
            catch( Exception e )
            {
                m_log.error( "", e );
            }

	        Connection con = null;
	    	try 
	    	{
	    	    // The log row is inserted with a generated id and committed on its own connection;
	    	    // on failure it is rolled back, but the target is still invoked.
	    	    con = ActionEnvironment.instance().getDbConnection();
                if( m_log.isDebugEnabled() )
                {
                     m_log.debug( "Adding Notification Log entry to database." );
                     m_log.debug( log.toString() );
                }
                log.add( con, true );
                con.commit();
	    	} 
	    	catch( Exception e ) 
	    	{
	    	    m_log.error( "Error adding Notification Log entry to database.", e );
	    		DatabaseUtil.rollback( con );
	    	} 
	    	finally
	    	{
	    		DatabaseUtil.close( con );
	    	}

	    	Hashtable contextWithFields = prepareAggregatedValues( log, newContext );

            m_log.debug( "------------------------------------------------- Invoking action." );
	        m_log.info( Resource.formatString( "notificationtargetbase_sending_notification",
	        		                               this.toString() ) );
	    	// By the contract of invoke: 0 is success, a positive value is a failure of this
	    	// target, and a negative value is a general error.
	    	result = invoke( message, contextWithFields, log, msgText );
	        // A positive result is logged as an error together with the output text, e.g. result 2
	        // with text "host down".
	        if( result > 0 )
	        {
	            m_log.error( Resource.getString( "notificationtargetbase_invoke_failed" ) + 
	            		         ":" + msgText );
	        }

	        // Zero or positive results are stored as the log status; a negative result leaves the
	        // stored log without a status.
	        if( result >= 0 )
        	{
	            m_log.debug( "Result was " + result + ", updating status." );
	        	updateStatus( log, result, msgText );
        	}
	        else
	        {
	            m_log.debug( "Result was -1, skipping status update." );
	        }

	        // execute true rules
            if( result == 0 )
            {
                doTrueRules( message, newContext );
            }
            else if(  result > 0 ) // execute false rules
            {
                doFalseRules( message, newContext );
            }

	        return( result == 0 );
        } 
        catch( Exception e )
        {
            m_log.error( "", e );
            return false;
        }
    }
    
    /**
     * Stores the result code as the log status and writes the log back on a separate connection,
     * committing it. A null log makes this a no-op.
     */
    public void updateStatus( NotificationLog log, 
    		                   int result, 
    		                   StringBuffer msgText )
    {
        if( log == null )
        {
            return;
        }
    	log.setStatus( result );
        m_log.debug( "Setting result to: " + result );
        m_log.debug( "Setting output to: " + msgText  );
        // Empty or null output leaves any action output already on the log untouched.
        if( msgText != null && msgText.length() != 0 )
    	{
            log.setActionOutput( msgText.toString() );
        }
        Connection con = null;
    	try 
    	{
            con = ActionEnvironment.instance().getDbConnection();
            m_log.debug( "Updating Notification Log entry to database." );
            log.update( con );
            con.commit();
    	} 
    	catch ( SQLException e ) 
    	{
    	    m_log.error( Resource.getString( "notificationlogupdate_failed" ), e );
    		DatabaseUtil.rollback( con );
    	} 
    	finally
    	{
    		DatabaseUtil.close( con );
    	}
    }

    /**
     * 
     * @param log
     * @param msg
     */
    protected void setLogMessageBody( NotificationLog log, String msg )
    {
    	log.setMessageBody( msg );
    }
    
    /**
     * 
     * @param log
     * @param msg
     */
    protected void setLogMessageSubject( NotificationLog log, String msg )
    {
    	log.setMessageSubject( msg );
    }
    
    public String toString()
    {
    	// A null locale is passed on to Resource for each localized part.
    	return toString( null );
    }

    public String toString( String locale )
    {
    	// The three format arguments are the display type, the localized detail and the
    	// recipients, with "" when there are none.
    	String retval = Resource.formatString( "notification_target_tostring",
                                               new Object[]
                                               {
    			                                     getTypeForDisplay( locale ),
                                                     getDetail( locale ),
                                                     getRecipients() == null ? "" : getRecipients()
                                               } );
        return retval;
    }
    
    public Object getSetting( int index )
    {
    	// Turns the index into a name and then reads it through getProperty, so setting names are
    	// tried first.
    	return getSetting( this.getSettingName( index ) );
    }

    public Object getSetting( String key )
    {
        Object retval = null;

        try
        {
            // Any lookup failure is logged at debug level and gives null, so null means either
            // that the value is missing or that reading it failed.
            retval = getProperty( key );
        }
        catch( Exception e )
        {
            m_log.debug( "", e );
        }
    	return retval;
    }
    
    public void setSetting( String propertyName, String value )
    {
        m_log.debug( "Setting " + propertyName + " to: " + value );
        // Writes straight into the settings object; it is saved only when add or update runs
        // saveSettings.
        m_settings.setProperty( propertyName, value );
    }

    public long getNotificationTargetId() 
    {
        return m_id;
    }

    public void setNotificationTargetId( long notificationTargetId ) 
    {
        this.m_id = notificationTargetId;
    }

    public long getAlertUserRuleId() 
    {
        return m_userRuleId;
    }

    public void setAlertUserRuleId( long alertUserRuleId ) 
    {
        this.m_userRuleId = alertUserRuleId;
    }

    public String getRuleClassName()
    {
        return m_ruleClass;
    }

    public void setRuleClassName( String ruleClassName ) 
    {
        this.m_ruleClass = ruleClassName;
    }

    public String getLocaleName() 
    {
        return m_localeName;
    }

    public void setLocaleName( String localeName ) 
    {
        this.m_localeName = localeName;
    }
    
    /**
     * Returns the message key set by validate(), or null when the target is valid.
     */
    public String getValidationErrorKey()
	{
		return m_validateError;
	}
   
    public boolean isValid()
    {
        return m_validateError == null;
    }

    protected void setNotificationTargetSettings( NotificationTargetSettings set )
    {
        m_settings = set;
    }
    
    private void loadSettings( Connection con ) throws SQLException
    {
        // Replaces the whole settings object with the one stored for this target.
        m_settings = NotificationTargetSettings.getSettingsForTarget( con, this );
    }

    private void saveSettings( Connection con ) throws SQLException
    {
        // With no settings object nothing is saved. Each value is read back through getProperty,
        // so values set with setSetting are kept.
        if( m_settings != null )
        {
            String[] names = getSettingNames();
            for( int i = 0; i < names.length; i++ )
            {
                String key = names[ i ];
                String value = null;
                try
                {
                    // A non-String value fails this cast; that failure, like any lookup failure,
                    // is rethrown as an SQLException carrying only the message.
                    value = ( String )getProperty( key );
                }
                catch( Exception e )
                {
                    throw new SQLException( e.getMessage() );
                }
                
                m_settings.setProperty( key, value );
            }
            // The settings are stamped with the current target id before they are written.
            m_settings.setNotificationTargetId( m_id );
            m_settings.update( con );
        }
    }
    
    public Vector getListenersForThread()
    {
      // Lists are keyed by thread name, so threads sharing a name share a list. A thread with no
      // list gets a new Vector that is not stored.
      Vector retval = ( Vector )m_progressMap.get( Thread.currentThread().getName() );
      if( retval == null )
      {
        retval = new Vector();
      }
      return retval;
    }

    public void addProgressListener( ProgressListener listener )
    {
      Vector currentListeners = getListenersForThread();
      currentListeners.add( listener );
      // Stores the list under the thread name, which is only needed the first time; after that the
      // same stored Vector is returned and changed in place.
      m_progressMap.put( Thread.currentThread().getName(), currentListeners );
    }

    public void removeProgressListener( ProgressListener listener )
    {
      // Removes from the stored list in place; when the thread has none, the call acts on a
      // temporary Vector and has no effect.
      getListenersForThread().remove( listener );
    }

    /**
     * This method can be used so that a listener displays a nice
     * string to the user.  It may block a listener if it takes a 
     * 'long' time to get text from Resource.getString().
     * 
     * @param percentDone
     */
    public void sendFormattedStep( Vector listeners, 
                                   int opNum, 
                                   int numOps, 
                                   int percentDone, 
                                   String stepKey, 
                                   Object[] args, 
                                   boolean start )
    {
      for( Iterator iter = listeners.iterator(); 
      	                iter.hasNext(); )
      {
        // Each listener gets the step text formatted in its own language, so listeners in
        // different languages see different strings.
        ProgressListener listener = ( ProgressListener )iter.next();
        sendStep( listener, 
        		      opNum, 
        		      numOps, 
        		      percentDone, 
        		      Resource.formatString( stepKey, args, listener.getLanguage() ), 
        		      start );
      }
    }

    /**
     * This can be used so that a listener does a
     * getString() for the user, in case the command takes 
     * a long time to return (which might hit the thread).
     * 
     * @param percentDone
     */
    public void sendSimpleStep( Vector listeners, 
                                int opNum, 
                                int numOps, 
                                int percentDone, 
                                String key, 
                                boolean start )
    {
      for( Iterator iter = listeners.iterator(); 
      		       iter.hasNext(); )
      {
        // The key is localized separately for each listener's language.
        ProgressListener listener = ( ProgressListener )iter.next();
        sendStep( listener, 
        		      opNum, 
        		      numOps, 
        		      percentDone, 
        		      Resource.getString( key, listener.getLanguage() ), 
        		      start );
      }
    }
    
    private void sendStep( ProgressListener l, 
                           int opNum, 
                           int numOps, 
                           int percentDone, 
                           String msg, 
                           boolean start )
    {
      // Start steps pass numOps and drop percentDone; end steps pass percentDone and drop numOps.
      if( start )
      {
        l.startStep( opNum, numOps, msg );
      }
      else
      {
        l.endStep( opNum, percentDone, msg );
      }
    }
    
    public void startStep(int opNum, int numOps, String stepLabel)
    {
      // As a ProgressListener itself, this relays steps to the listeners added on the current
      // thread, treating stepLabel as a resource key.
      sendSimpleStep( getListenersForThread(), 
    		              opNum, 
    		              numOps, 
    		              0, // percent done is not used when starting a step
    		              stepLabel, 
    		              true );
    }

    public void endStep(int opNum, int percentDone, String stepLabel)
    {
      // The 0 given for numOps is not used, because sendStep uses numOps only for start steps.
      sendSimpleStep( getListenersForThread(), 
    		              opNum, 
    		              0, 
    		              percentDone, 
    		              stepLabel, 
    		              false );
    }

    public String getLanguage()
    {
      String retval;
      Vector listeners = getListenersForThread();
      // The language of the first listener added on this thread; null when the thread has none.
      if( listeners.size() > 0 )
      {
        retval = ( ( ProgressListener )( listeners.firstElement() ) ).getLanguage();
      }
      else
      {
        retval = null;
      }
      return retval;
    }

    /**
     * This implements the interface RuleLogicInterface - it does Rules processing if false
     * the targets false rules will be invoked.
     * 
     * @param message
     * @param context
     * @return
     */
   	public boolean doFalseRules( MessageAdaptorInterface message, Hashtable context )
   	{
   		return m_ruleInterface.doFalseRules( message, context );
   	}

    /**
     * This implements the interface RuleLogicInterface - it does Rules processing if true
     * the targets true rules will be invoked.
     * 
     * @param message
     * @param context
     * @return
     */
   	public boolean doTrueRules( MessageAdaptorInterface message, Hashtable context )
   	{
   		return m_ruleInterface.doTrueRules( message, context ); 
   	}

   	// aggregation methods 
   	

   	/**
   	 * This is for RuleLogicInterface
   	 */
   	public boolean aggregateTrueEvent( MessageAdaptorInterface message, Hashtable context )
   	{
   		// This and the setters below only forward aggregation and throttling options to the
   		// RuleLogic; nothing is kept in this class.
   		return m_ruleInterface.aggregateTrueEvent( message, context );
   	}

   	/**
   	 * This is for RuleLogicInterface
   	 */
   	public boolean hasAccumulatedData()
   	{
   		return m_ruleInterface.hasAccumulatedData();
   	}

   	/**
   	 * This is for RuleLogicInterface
   	 */
	public void setComputersExceed( long computers )
	{
		m_ruleInterface.setComputersExceed( computers );
	}

	public void setEventsExceed( long events )
	{
		m_ruleInterface.setEventsExceed( events );
	}

	public void setEveryEvent( boolean everyEvent )
	{
		m_ruleInterface.setEveryEvent( everyEvent );
	}

	public void setThrottle( boolean throttle )
	{
		m_ruleInterface.setThrottle( throttle );
	}

	public void setThrottleTimePeriod( long period )
	{
		m_ruleInterface.setThrottleTimePeriod( period );
	}

	public void setTimePeriod( long period )
	{
		m_ruleInterface.setTimePeriod( period );
	}

	public void setAggregateByComputers( boolean aggregateByComputers )
	{
		m_ruleInterface.setAggregateByComputers( aggregateByComputers );
	}

	public void setAggregateByEvents( boolean aggregateByEvents )
	{
		m_ruleInterface.setAggregateByEvents( aggregateByEvents );
	}
	
	public boolean getIsSynchronous()
	{
		// This flag is only stored and returned here; no code in this class branches on it.
		return this.m_synchronous;
	}

	public void setIsSynchronous( boolean theNewValue )
	{
		this.m_synchronous = theNewValue;
	}
	
    public int hashCode() 
    {
        // Because the hash comes from the class name and id, it changes when the id changes, e.g.
        // from the "-1" suffix to "12" after a load or setNotificationTargetId, so a target should
        // not be in a hash-based collection across that change.
        return this.getRuleID().hashCode();
    }
}
