/*
 * Holds a rule node's child rules in two ordered lists, "true" and "false". It passes start, stop,
 * timer ticks and rule updates down through them, and delegates evaluation to a containing rule.
 * It also runs a per-rule aggregation and throttling state machine in aggregateTrueEvent. Incoming
 * messages have their fields collected into aggregatedValues until a threshold is met. A copied
 * context holding those values is then delivered to the true rules, and onTime ticks close expired
 * periods. Static helpers build a rule tree from database rows or read and write one as XML beans.
 */
package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.core.util.BeanUtil;
import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.RuleInterface;
import com.zenrivio.epo.notifications.ruleEngine.RuleListenerInterface;
import com.zenrivio.epo.notifications.ruleEngine.messages.GenericMessageAdaptor;
import com.zenrivio.epo.notifications.util.Resource;
import com.zenrivio.epo.utility.LocalContext;
import com.zenrivio.epo.utility.hashtable.FormattedHashtable;
import com.zenrivio.epo.utility.hashtable.FormattedTimeHashtable;

import java.beans.ExceptionListener;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class RuleLogic implements RuleLogicInterface
{
	private static final Logger m_log = Logger
			.getLogger( RuleLogic.class );
    public static String COMPUTER_NAME_TAG = "ComputerName";
    public static String AGENT_GUID_TAG = "AgentGuid";
    public static String RULE_ID_TAG = "RuleId";

    /**
     * Set to true by start and to false by stop; updateRuleLogic copies it onto a replacement
     * rule.
     */
    transient boolean started;

    /**
     * Integer codes for the field "state", switched on in aggregateTrueEvent; IDLE is the value
     * after reset.
     */
    public class State
    {
        static final int IDLE = 0;
        static final int AGGREGATE = 1;
        static final int THROTTLE = 2;
    }

    /**
     * Children notified by doFalseRules and doTrueRules, in list order; each entry is used as a
     * RuleListenerInterface, and some loops cast entries to RuleInterface.
     */
    List falseRules;
    List trueRules;
    String ruleText;
    /**
     * Receives evaluation, update and toString calls; evaluateRule, updateMessage, doUpdate and
     * setContainingRule dereference it without a null check.
     */
    RuleLogicInterface containingRule = null;
    /**
     * Defaults to the instance's own string form at construction; setContainingRule replaces it
     * with the containing rule's string form.
     */
    String ruleID = "" + this;

    static final long ONE_MINUTE = 1000L * 60L;

    static final String COMPUTER_ID_TAG = AGENT_GUID_TAG;

    /**
     * Each pair is the key read from the message or context, then the aggregatedValues key it is
     * stored under; doAggregateEvent walks the pairs in order. The AgentGuid table built from the
     * last pair is what getAffectedComputers counts.
     */
    public static String aggregationTagList[][] = 
    	{
    		{"EventID", "EventID"},
    		{"EventIDs", "EventIDs"},
    		{
        		 "ReceivedProductFamilies", "ReceivedProductFamilies"
        	}
        	,
    		{
        		 "ReceivedEventCategories", "ReceivedEventCategories"
        	}
        	,
    		{
        		 "ReceivedThreatNames", "ReceivedThreatNames"
        	}
        	,
    		{
        		 "SourceComputers", "SourceComputers"
        	}
        	,
    		{
        		 "AffectedComputerIPs", "AffectedComputerIPs"
        	}
        	,
    		{
        		"AffectedComputerNames", "AffectedComputerNames"
        	}
        	,
    		{
        		"AffectedObjects", "AffectedObjects"
        	} 
        	,
    		{
                "AdditionalInformation", "AdditionalInformation"
            } 
        	,
    		// this one should be the last one!!
    		{
        		 AGENT_GUID_TAG, AGENT_GUID_TAG
        	}
  };
    
    /**
     * reset runs before the child lists exist; it only touches the aggregation fields, whose
     * initializers have already run.
     */
    public RuleLogic( RuleLogicInterface containingRule )
    {
        super();

        reset();

        falseRules = new LinkedList();
        trueRules = new LinkedList();

        this.containingRule = containingRule;
    }

    /**
     * Only children that are also RuleInterface are started; plain listeners have no lifecycle
     * here. False children are started before true ones.
     */
    public void start()
    {
        Iterator ruleIter = falseRules.iterator();
        RuleListenerInterface tempRule;

        while ( ruleIter.hasNext() )
        {
            tempRule = (RuleListenerInterface) ruleIter.next();
            if ( tempRule instanceof RuleInterface )
                ( (RuleInterface) tempRule ).start();
        }

        ruleIter = trueRules.iterator();

        while ( ruleIter.hasNext() )
        {
            tempRule = (RuleListenerInterface) ruleIter.next();
            if ( tempRule instanceof RuleInterface )
                ( (RuleInterface) tempRule ).start();
        }

        started = true;

    }

    /**
     * Mirrors start: false children first, then true ones, and only RuleInterface children are
     * stopped.
     */
    public void stop()
    {
        Iterator ruleIter = falseRules.iterator();
        RuleListenerInterface tempRule;

        while ( ruleIter.hasNext() )
        {
            tempRule = (RuleListenerInterface) ruleIter.next();
            if ( tempRule instanceof RuleInterface )
                ( (RuleInterface) tempRule ).stop();
        }

        ruleIter = trueRules.iterator();

        while ( ruleIter.hasNext() )
        {
            tempRule = (RuleListenerInterface) ruleIter.next();
            if ( tempRule instanceof RuleInterface )
                ( (RuleInterface) tempRule ).stop();
        }

        started = false;
    }

    public boolean isStarted()
    {
        return started;
    }

    /**
     * The decision belongs to the containing rule, so a RuleLogic whose container is itself gets
     * the constant false from evaluate below.
     */
    public boolean evaluateRule( MessageAdaptorInterface message, Hashtable context )
    {
		m_log.debug( "In RuleLogic evaulateRule" );
        return containingRule.evaluate( message, context );
    }

    public boolean onMessage( MessageAdaptorInterface message, Hashtable context )
    {
		m_log.debug( "In RuleLogic onMessage." );

        return evaluateRule( message, context );
    }

    /**
     * Every false child gets the message and context whatever the child returns, and the result is
     * always false.
     */
    public boolean doFalseRules( MessageAdaptorInterface message, Hashtable context )
    {
        Iterator falseIterator = falseRules.iterator();
        RuleListenerInterface falseRule;

        while ( falseIterator.hasNext() )
        {
            falseRule = (RuleListenerInterface) falseIterator.next();

            falseRule.onMessage( message, context );
        }

        return false;
    }

    /**
     * Every true child is called in list order and child results are ignored; the result is always
     * true. doDeliverAggregatedEvent uses this to hand the aggregated context on.
     */
    public boolean doTrueRules( MessageAdaptorInterface message, Hashtable context )
    {
		m_log.debug( "Calling true rules from RuleLogic." );

        Iterator trueIterator = trueRules.iterator();
        RuleListenerInterface trueRule;

        while ( trueIterator.hasNext() )
        {
            trueRule = (RuleListenerInterface) trueIterator.next();

            trueRule.onMessage( message, context );
        }

        return true;
    }

    public void updateContainingRule( RuleInterface updated )
    {
    	containingRule.updateRule(updated);
    }

    /**
     * Replaces the containing rule's state when the IDs match, then passes the update to every
     * true child and then every false child. Any exception is logged at debug level and not
     * rethrown, so children after a failing one are skipped.
     */
    public void updateMessage( RuleInterface updated )
    {
		m_log.debug( "In update message for " + this.getClass().getName() + " rule: " + containingRule.getRuleID() );
        try{

            m_log.debug("Compare rules " + updated.getRuleID() + " and " +
            		containingRule.getRuleID() );
            // IDs are compared with equals, so the update's getRuleID must not return null.
            if (updated.getRuleID().equals(containingRule.getRuleID()))
            {
            		m_log.debug( "Updating rule " + containingRule.getRuleID() );
                	updateContainingRule(updated);

            }
			for ( RuleInterface rule : (List<RuleInterface>) trueRules )
			{
            	rule.updateMessage(updated);
			}

			for ( RuleInterface rule : (List<RuleInterface>) falseRules )
			{
            	rule.updateMessage(updated);
			}

        }
        catch(Exception e)
        {
            m_log.debug("Exception in " + this.getClass().getName() + " " +
            		e);
        }
        m_log.debug("Leaving update message for " + this.getClass().getName() +
        		" rule: " + containingRule.getRuleID() );
    }

    /**
     * Gives the updated rule a chance to match this node's containing rule, then recurses into
     * every true child and every false child. All children are treated as RuleInterface.
     */
    public void doUpdate( RuleInterface updated )
    {
        // Check if this is this rule.. the update will handle that.
        updated.updateMessage(
        		containingRule);

        Iterator trueIterator = trueRules.iterator();

        while ( trueIterator.hasNext() )
        {	
    		m_log.debug( "Updating rule in RuleLogic." );
            
            ( (RuleInterface) trueIterator.next() ).doUpdate(updated);
        }
		for ( RuleInterface rule : (List<RuleInterface>) falseRules )
		{
        	rule.doUpdate(updated);
		}

    }

    /**
     * Removing before adding keeps one copy per equal rule; re-adding an existing rule moves it to
     * the end of the list. addTrueRule works the same way.
     */
    public void addFalseRule( RuleListenerInterface rule )
    {
        removeFalseRule( rule );
        falseRules.add( rule );
    }

    public void removeFalseRule( RuleListenerInterface rule )
    {
        falseRules.remove( rule );
    }

    public void addTrueRule( RuleListenerInterface rule )
    {
        removeTrueRule( rule );

		m_log.debug( "Adding a true rule." );

        trueRules.add( rule );
    }

    public void removeTrueRule( RuleListenerInterface rule )
    {
        trueRules.remove( rule );
    }

    /**
     * Counts nodes: one for this rule plus each child's own size. For example, two leaf children
     * of size 1 give 3.
     */
    public int size()
    {
        int size = 1;

		for ( RuleInterface rule : (List<RuleInterface>) falseRules )
			size += rule.size();
		for ( RuleInterface rule : (List<RuleInterface>) trueRules )
			size += rule.size();

        return size;
    }

    /**
     * Returns the live list, so changes made through it skip the duplicate removal done in
     * addTrueRule.
     */
    public List getTrueRules()
    {
        return trueRules;
    }

    public void setTrueRules( List trueRules )
    {
        this.trueRules = trueRules;
    }

    public List getFalseRules()
    {
        return falseRules;
    }

    public void setFalseRules( List falseRules )
    {
        this.falseRules = falseRules;
    }

    public String getRuleID()
    {
        return this.ruleID;
    }

    public Object getRuleIDAsObject()
    {
        return this.ruleID;
    }

    public void setRuleID( String ruleID )
    {
        this.ruleID = ruleID;
    }

    /**
     * Builds a fresh RuleBase from the enabled user rules read over the two connections. SQL,
     * class-loading and notification target errors propagate to the caller.
     */
    public static RuleInterface loadRules( java.sql.Connection DBConn, java.sql.Connection agentDBConn )
            throws java.sql.SQLException, ClassNotFoundException,
            com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException
    {
        RuleInterface result = new RuleBase();

        UserNotificationRule userRules[] = UserNotificationRule
            .getAllEnabledUserNotificationRules( DBConn, agentDBConn );

        // The well-formedness check is added before any user rule, so it is the first true child
        // to see each message.
        result.addTrueRule( new IsWellFormedMessage() );

		m_log.debug( "Adding " + userRules.length + " rules to the list." );

        for ( int i = 0; i < userRules.length; i++ )
        {
            m_log.debug( "Add rule " + i + ": " + userRules[i].getRuleName() );

            result.addTrueRule( userRules[i] );
        }

		m_log.debug( "Done adding rules." );

        return result;
    }

    /**
     * Reads one XML bean object from the stream and casts it. A decoded object that is not a
     * RuleInterface fails with ClassCastException.
     */
    public static RuleInterface loadRules( InputStream input, ExceptionListener listen )
    {
        return (RuleInterface) BeanUtil.readObject( input, listen );
    }

    /**
     * The loaded tree updates the running tree through doUpdate, and the running tree is returned
     * so callers keep the same object.
     */
    public static RuleInterface updateRules( RuleInterface current, RuleInterface updated )
    {
        updated.doUpdate( current );

        return current;
    }

    /**
     * Returns null after logging when the file is missing or cannot be read, so callers must check
     * for null.
     */
    public static RuleInterface loadRules( String fileName, ExceptionListener listen )
    {
        RuleInterface result = null;

        try
        {
            result = (RuleInterface) BeanUtil.readObject( fileName, listen );
        } catch ( FileNotFoundException e )
        {
            m_log.error( "", e );
        } catch ( IOException e )
        {
            m_log.error( "", e );
        }

        return result;
    }

    /**
     * XMLEncoder writes the tree as bean properties; closing the encoder also closes the given
     * stream.
     */
    public static void saveRules( OutputStream output, RuleInterface rules )
    {
        XMLEncoder e = new XMLEncoder( output );
        e.writeObject( rules );
        e.close();
    }

    /**
     * The file stream is closed again after the encoder has closed it. Open or write failures are
     * logged under the save-failed resource message and not rethrown.
     */
    public static void saveRules( String fileName, RuleInterface rules )
    {
        try
        {
            OutputStream output = new BufferedOutputStream( new FileOutputStream( fileName ) );

            saveRules( output, rules );

            output.close();
        } catch ( FileNotFoundException e )
        {
            m_log.error( Resource.getString( "rulelogic_save_failed" ), e );
        } catch ( IOException e )
        {
            m_log.error( Resource.getString( "rulelogic_save_failed" ), e );
        }
    }

    public String getRuleText()
    {
        return ruleText;
    }

    public void setRuleText( String ruleText )
    {
        this.ruleText = ruleText;
    }

    /**
     * it is a tricky rule that needs to propagate the onTime
     */
    public void onTime( double currentTime, Hashtable context )
    {
        // Closing an expired period first lets its aggregated delivery reach the children before
        // they process this tick themselves.
        checkThrottle( currentTime, context );

        Iterator trueIterator = trueRules.iterator();
        RuleListenerInterface trueRule;

        while ( trueIterator.hasNext() )
        {
            trueRule = (RuleListenerInterface) trueIterator.next();

            trueRule.onTime( currentTime, context );
        }

        // throttles need to call onTime too.
        Iterator falseIterator = falseRules.iterator();
        RuleListenerInterface falseRule;

        while ( falseIterator.hasNext() )
        {
            falseRule = (RuleListenerInterface) falseIterator.next();

            falseRule.onTime( currentTime, context );
        }
    }

    /**
     * Also renames this logic after the container's string form, which is the ID updateMessage and
     * doUpdate compare.
     */
    public void setContainingRule( RuleLogicInterface containingRule )
    {
        this.containingRule = containingRule;

        setRuleID( containingRule.toString() );
    }

    // throttle fields
    long timePeriod = ONE_MINUTE;
    /**
     * Delivery settings used by doEventThreshold: everyEvent sends once any event is counted.
     * aggregateByEvent waits for eventsExceed events, and aggregateByComputer waits for
     * computersExceed distinct agent GUIDs. throttlePeriod is the wait after a delivery when
     * throttleNotifications is on.
     */
    boolean everyEvent = true;
    boolean aggregateByComputer = false;
    long computersExceed = 0;
    boolean aggregateByEvent = false;
    long eventsExceed = 0;
    boolean throttleNotifications = false;
    long throttlePeriod = 0;

    // internal throttle fields
    long eventCount = 0;
    /**
     * Wall-clock millisecond deadline of the current aggregate or throttle period; 0 means no
     * period is running.
     */
    long periodEnds = 0;
    long lastSentAt = 0;
    Timestamp firstEventTime = null;
    int state = State.IDLE;
    /**
     * Maps an aggregation key to a Hashtable of collected values; delivery copies these tables
     * into the outgoing context.
     */
    Hashtable aggregatedValues = new Hashtable();

    /**
     * Synchronized like aggregateTrueEvent, so a settings change cannot interleave with a state
     * transition. It drops all collected data and returns to IDLE.
     */
    public synchronized void reset()
    {
        periodEnds = 0;
        lastSentAt = 0;
        firstEventTime = null;
        eventCount = 0;
        resetAggregation();
        state = State.IDLE;
    }

    /** is this the end of the period */
    private void checkThrottle( double currentTime, Hashtable context )
    {
        // Compares against the system clock rather than the currentTime argument; once a period
        // has expired, a null message drives the state machine to close it.
        if ( ( periodEnds > 0 ) && ( periodEnds <= System.currentTimeMillis() ) )
        {
            aggregateTrueEvent( null, context );
        }
    }

    /**
     * Stores the message's value as the key and the field name as its value; a null message, field
     * name, context or value adds nothing.
     */
    private void getMessageValue( MessageAdaptorInterface message, String fieldName, Hashtable context )
    {
        if ( ( message == null ) || ( fieldName == null ) || ( context == null ) )
            return;

        Object obj = message.getValue( fieldName );
        if ( obj != null )
            context.put( obj, fieldName );
    }

    /** start a fresh set of aggregated values */
    private void resetAggregation()
    {
        // Builds a new outer table and new inner tables instead of clearing them. Tables already
        // copied into a delivered context therefore keep their data, and four keys always exist
        // after a reset.
        aggregatedValues = new Hashtable();
        aggregatedValues.put( "FirstEventTime", new FormattedTimeHashtable());
        aggregatedValues.put( "TimeNotificationSent", new FormattedTimeHashtable());
        aggregatedValues.put( "ReceivedProductFamilies", new FormattedHashtable());
        aggregatedValues.put( "ReceivedEventCategories", new FormattedHashtable());
        
        
        eventCount = 0;
        firstEventTime = null;
    }

    private Hashtable getAggregatedValue( String fieldName )
    {
        return (Hashtable) aggregatedValues.get( fieldName );
    }

    // the value is both the key and the value
    // this will help avoid duplicate entries
    private void addFieldToAggregation( String fieldName, Object value )
    {
        // A rule setting that is not set (no threat name, no site name) adds nothing: a
        // Hashtable cannot hold null.
        if ( value == null )
            return;

        // Tables for keys that resetAggregation does not preset are created on first use. Because
        // the value is also its own key, adding "X" twice leaves one entry.
        Hashtable table = getAggregatedValue( fieldName );

        if ( table == null )
        {
            table = new FormattedHashtable();
            aggregatedValues.put( fieldName, table );
        }

        table.put( value /*key*/, value /*value*/ );
    }
    
    /**
     * 	Put the field into the hashtable that would be it's aggregated entry.
     * 	The messageKey is used to pull out the value of the field from the
     * 	message, and if there's something wrong with that, then get the value
     * 	from the Hashtable
     * @param message
     * @param messageKey
     * @param context
     * @param aggregationKey
     * @param guidKey
     */
    private void addFieldToAggregation( MessageAdaptorInterface message, String messageKey, Hashtable context, String aggregationKey, String guidKey )
    {
		if (m_log.isDebugEnabled()) m_log.debug( "************************\nAdding " + messageKey + " to aggregation." );
		
		if (m_log.isDebugEnabled()) m_log.debug( "Looking in the message." );
    	// The message is checked first and the context only when the message has no value, so a
    	// message value wins over a context value under the same key.
    	Object value = message.getValue( messageKey );
    	
    	if ( value == null )
    	{
    		if (m_log.isDebugEnabled()) m_log.debug( "Not found... looking in the context map."  );
    		value = context.get(messageKey);
    	}
    	
    	if ( value == null )
    	{
    		if (m_log.isDebugEnabled()) m_log.debug( "No data found... returning.");
    		return;
    	}

		if (m_log.isDebugEnabled()) m_log.debug( "Found the data."  
    	+ "  Getting the current agregation map for tag: "
    	+ aggregationKey + " and adding the new value." );
    	Hashtable table = getAggregatedValue( aggregationKey );

        if ( table == null )
        {
    		if (m_log.isDebugEnabled()) m_log.debug( "The current aggregation map doesn't exist" +
    		", creating a new map, and saving it for later." );
            table = new FormattedHashtable();
            aggregatedValues.put( aggregationKey, table );
        }

		if (m_log.isDebugEnabled()) m_log.debug( "Putting the new value: " + value
				+ " associated with the guid: " + guidKey );
        // Each distinct value keeps the GUID of the last event that carried it. For example,
        // EventID 5 from agent A and then from agent B leaves one entry, 5 mapped to B.
        table.put( value /*key*/, guidKey /*value*/ );
    }

    /**
     * Creates and stores an empty GUID table when none exists, so the count used for thresholds is
     * never null.
     */
    private Hashtable getAffectedComputers()
    {
        Hashtable result = (Hashtable) aggregatedValues.get( AGENT_GUID_TAG );

        if ( result == null )
        {
            result = new Hashtable();
            aggregatedValues.put( AGENT_GUID_TAG, result );
        }

        return result;
    }

    /** Each message should be checked to see if it is a part of toss it for
     * throttle processing
     */
    private boolean doEventFilter( MessageAdaptorInterface message, Hashtable context )
    {
        // Accepts any non-null message and ignores the context.
        boolean result = true;

        if ( message == null )
            result = false;

        return result;
    }

    /** if I should send the event, return true, else false */
    private boolean doEventThreshold()
    {
        // Examples: with everyEvent set, the first counted event is enough. With aggregateByEvent
        // and eventsExceed 5, the fifth event meets it. With aggregateByComputer and
        // computersExceed 3, three distinct GUIDs are needed, and computersExceed 0 is met even
        // with no computers.
        boolean result = false;

        // should I send this event
        result = ( everyEvent && ( eventCount > 0 ) ) || ( ( aggregateByEvent ) && ( eventCount >= eventsExceed ) )
                || ( ( aggregateByComputer ) && ( getAffectedComputers().size() >= computersExceed ) );

        return result;
    }

    /** event aggregate. nothing to do with time */
    private void doAggregateEvent( MessageAdaptorInterface message, Hashtable context )
    {
        // Counts the event and stamps the period start if none is stamped yet, before the fields
        // are collected.
        eventCount++;

        setFirstEventTime();

        String guid = (String) message.getValue( AGENT_GUID_TAG );
        
        if ( guid == null )
            guid = "NO GUID AVAILABLE";
            
        if ( ( message != null ) && ( guid != null ) )
        {
			// When the message carries no GUID, the placeholder is stored as the value for every
			// other tag. The AgentGuid tag itself then finds no value and adds nothing, so the
			// computer count does not grow.
			for (int index = 0; index < aggregationTagList.length; index ++ )
			{
				addFieldToAggregation( message, 
						aggregationTagList[index][0],
						context, 
						aggregationTagList[index][1],
						guid );
			}
        }
        
    }

    private void fillInAggregatedValues( Hashtable map )
    {

		m_log.debug( "Fill in aggregated values" );
		
		m_log.debug( "Fill in non-aggregated values" );
        // Counts are stored as single-entry tables, like every other aggregated value.
        addFieldToAggregation( "ReceivedNumComputers", new Long( getAffectedComputers().size() ) );
        addFieldToAggregation( "ReceivedNumEvents", new Long( eventCount ) );
        
        // A delivery with no prior event still gets a first-event time, stamped now.
        setFirstEventTime();

        //update various values
        if ( getContainingRule() instanceof UserNotificationRule )
        {
            
            // Keyed by the container's class string, so the context records which rule kind
            // produced it.
            map.put(getContainingRule().getClass().toString(), getContainingRule().toString());

            UserNotificationRule rule = (UserNotificationRule) getContainingRule();

            addFieldToAggregation( "BranchNodePath", rule.getBranchNodePath() );
            addFieldToAggregation( "SiteNodeName", rule.getSiteNodeName() );            
            // When the rule accepts any product family, a single fixed marker string is stored
            // instead of the configured names; categories below follow the same pattern.
            if(!rule.getAnyAlertFamily())
            {
                for(Object alertNameObj : rule.getAlertFamilyNames())
                {
                	addFieldToAggregation( "ConfiguredProductFamilies", alertNameObj );
                }
            } 
            else
            {
            	addFieldToAggregation( "ConfiguredProductFamilies",  "common_any_productfamily" );
            }
            
            if(!rule.getAnyCategory())
            {
                for(Object categoryNameObj : rule.getEventCategoryNames())
                {
                		addFieldToAggregation( "ConfiguredEventCategories",  categoryNameObj);
                }
            } 
            else
            {
            	addFieldToAggregation( "ConfiguredEventCategories", "common_any_eventcategory" );
            }
            
            addFieldToAggregation( "ConfiguredThreatName", rule.getConfiguredThreatName() );
            addFieldToAggregation( "NotificationRuleName", rule.getRuleName() );
            // The containing rule object itself travels in the context under its public tag for
            // the receiving rules.
            map.put( UserNotificationRule.RULE_OBJECT_TAG, getContainingRule() );
            
        }

        // add in the aggregated values
        map.putAll( aggregatedValues );
        
		m_log.debug( "Fill in done" );
    }

    /** make a copy of the context plus the aggregated field values
     * 
     * a new context is needed so we don't lose it when we put the beginning of
     * a new period.
     */
    private Hashtable createNewAggContext( Hashtable context )
    {
        Hashtable map = new LocalContext( context ); //context is copied

        // fill in aggregated values from local context variables
        fillInAggregatedValues( (LocalContext) map );

        // Must follow the fill-in: the map already holds the old tables, and this starts the next
        // period with new ones.
        resetAggregation();

        return map;
    }

    private void doDeliverAggregatedEvent( Hashtable map )
    {
        // send the message.
        GenericMessageAdaptor message = new GenericMessageAdaptor();

		m_log.debug( "Send Notification" );

        // The message adaptor is empty; the aggregated data reaches the true rules only through
        // the map.
        doTrueRules( message, map );
    }

    private void setFirstEventTime()
    {
        // set the start time of the period
        if ( firstEventTime == null )
        {
            // Only the first call in a period records a time; later calls keep it until
            // resetAggregation clears firstEventTime.
            firstEventTime = new Timestamp( System.currentTimeMillis() );
            addFieldToAggregation( "FirstEventTime", new Long( firstEventTime.getTime() ) );
        }
    }

    public boolean aggregateTrueEvent( MessageAdaptorInterface message, Hashtable context )
    {
        // cache the timer value.
        long curTime = System.currentTimeMillis();

        // A null message means a timer check; a non-null one is a new event. The lock covers only
        // the state transition, and delivery to the true rules runs after the lock is released.
        // The return value reports whether this call produced a delivery.
        int newState = State.IDLE;

        boolean deliveredEvent = false;

        Hashtable newAggContext = null;

        // newState starts as IDLE; each branch that stays in another state sets it explicitly
        // before the assignment to state.
        synchronized ( this )
        {
            switch ( state )
            {
            case State.IDLE:
				m_log.debug( "IDLE" );
                // possible out transitions are: none, deliver, or aggregate

                if ( message == null )
                {
                    // null messages have no effect on this state
                    periodEnds = 0;
                    // A timer tick while idle only clears any stale deadline.
                    break;
                }
                else
                {
					m_log.debug( "Rule state is: (IDLE)" );

                    if ( doEventFilter( message, context ) )
                    {
						m_log.debug( "Rule state is: (IDLE)" );

                        // The case has no break here on purpose, so the first accepted event is
                        // aggregated and checked in the AGGREGATE case below. For example, with
                        // everyEvent set, a first message at time t delivers at once and leaves
                        // periodEnds at t plus timePeriod.
                        newState = State.AGGREGATE;
						m_log.debug( "Next state is AGGREGATE" );

                        // set period to end
                        periodEnds = curTime + timePeriod;

                        setFirstEventTime();
                    }
                    else
                    {
                        periodEnds = 0;
                        break;
                    }
                }
                // the accepted event is handled right away as in AGGREGATE

            case State.AGGREGATE:
				m_log.debug( "AGGREGATE" );
                newState = State.AGGREGATE;

                if ( message == null )
                { // check for period end
                    // A period that ends without reaching the threshold discards its collected
                    // data and waits in IDLE for the next event.
                    if ( ( periodEnds > 0 ) && ( periodEnds <= curTime ) )
                    {
                        // end of period
                        resetAggregation();

                        periodEnds = 0;

                        // have to wait for an event
                        newState = State.IDLE;
						m_log.debug( "Next state is IDLE" );

                    }
                }
                else
                {
					m_log.debug( "Rule state is: (AGGREGATE)" );
                    // new event
                    if ( doEventFilter( message, context ) )
                    {
                        // aggregate the message
                        doAggregateEvent( message, context );
                    }

                    // The threshold is checked after every message, even one the filter rejected,
                    // so a threshold already met can deliver on that call.
                    if ( doEventThreshold() )
                    {
						m_log.debug( "Deliver possibly aggregated (AGGREGATE) event" );

                        // should I send this event
                        newAggContext = createNewAggContext( context );
                        deliveredEvent = true;

                        // With throttling on, later events are only collected until the throttle
                        // period ends. For example, a delivery at t with throttlePeriod 300000
                        // waits until t plus 300000.
                        if ( throttleNotifications )
                        {
                            newState = State.THROTTLE;
							m_log.debug( "Next state is THROTTLE" );
                            // set period to end
                            periodEnds = curTime + throttlePeriod;
                        }
                        else
                        {
                            // Without throttling, each delivery restarts the aggregate period from
                            // now.
                            newState = State.AGGREGATE;
							m_log.debug( "Next state is AGGREGATE" );
                            // set period to end
                            periodEnds = curTime + timePeriod;
                        }
                    }
                }
                break;

            case State.THROTTLE:
				m_log.debug( "THROTTLE" );
                // There are two possible out states from THROTTLE,  IDLE, if no events received in a full throttle period,
                // or may deliver event or still waiting during a throttle period

                newState = State.THROTTLE;
                if ( message == null )
                { // check for period end
                    if ( ( periodEnds > 0 ) && ( periodEnds <= curTime ) )
                    {
                        // At the end of a throttle period, anything collected meanwhile is
                        // delivered and a new throttle period starts. If nothing meets the
                        // threshold, the rule falls back to IDLE.
                        if ( doEventThreshold() )
                        {
							m_log.debug( "Deliver aggregated (Throttled) event" );
                            // I should send this event
                            newAggContext = createNewAggContext( context );
                            deliveredEvent = true;

                            // set period to end
                            periodEnds = curTime + throttlePeriod;
                        }
                        else
                        {
							m_log.debug( "Reset Aggregation" );
                            // end of period
                            resetAggregation();

                            periodEnds = 0;

                            // have to wait for an event
                            newState = State.IDLE;
							m_log.debug( "Next state is IDLE" );
                        }
                    }
                }
                else
                { // aggregate new event data
					m_log.debug( "Rule state is: (THROTTLE)" );

                    if ( doEventFilter( message, context ) )
                    {
                        // Starts a throttle period if none is running, so the collected events are
                        // looked at when it ends.
                        if ( periodEnds == 0 )
                        { // could have a start condition
                            // set period to end if it hasn't started
                            periodEnds = curTime + throttlePeriod;
                        }
                        // aggregate the message
                        doAggregateEvent( message, context );
                    }

                    // say, wait or possible deliver are the two out transitions.

                }
                break;
            }

            // Written once after the switch, so every branch leaves state consistent with
            // periodEnds before the lock is released.
            state = newState;

        }

        // now outside of the synchronized block
        if ( newAggContext != null )
            doDeliverAggregatedEvent( newAggContext );

        return deliveredEvent;

    }

    public long getComputersExceed()
    {
        return computersExceed;
    }

    public RuleLogicInterface getContainingRule()
    {
        return containingRule;
    }

    public long getEventCount()
    {
        return eventCount;
    }

    public long getEventsExceed()
    {
        return eventsExceed;
    }

    public boolean isEveryEvent()
    {
        return everyEvent;
    }

    public long getPeriodEnds()
    {
        return periodEnds;
    }

    public long getTimePeriod()
    {
        return timePeriod;
    }

    /**
     * Each setter resets collected data and state only when the value actually changes, so setting
     * the same value keeps a period in progress.
     */
    public void setComputersExceed( long computersExceed )
    {
        if ( this.computersExceed != computersExceed )
        {
            this.computersExceed = computersExceed;
            this.reset();
        }
    }

    public void setEventsExceed( long eventsExceed )
    {
        if ( this.eventsExceed != eventsExceed )
        {
            this.eventsExceed = eventsExceed;
            this.reset();
        }
    }

    public void setEveryEvent( boolean everyEvent )
    {
        if ( this.everyEvent != everyEvent )
        {
            this.everyEvent = everyEvent;
            this.reset();
        }
    }

    public void setTimePeriod( long timePeriod )
    {
        if ( this.timePeriod != timePeriod )
        {
            this.timePeriod = timePeriod;
            this.reset();
        }
    }

    /**
     * May create an empty GUID table as a side effect of reading the computer count.
     */
    public boolean hasAccumulatedData()
    {
        return ( eventCount > 0 ) || ( getAffectedComputers().size() > 0 );
    }

    public void setThrottle( boolean throttle )
    {
        if ( this.throttleNotifications != throttle )
        {
            this.throttleNotifications = throttle;
            this.reset();
        }
    }

    public void setThrottleTimePeriod( long throttlePeriod )
    {
        if ( this.throttlePeriod != throttlePeriod )
        {
            this.throttlePeriod = throttlePeriod;
            this.reset();
        }
    }

    /**
     * Used when this object is its own container, which makes evaluateRule and onMessage return
     * false.
     */
    public boolean evaluate( MessageAdaptorInterface message, Hashtable context )
    {
        return false;
    }

    public void setAggregateByComputers( boolean aggregateByComputer )
    {
        if ( this.aggregateByComputer != aggregateByComputer )
        {
            this.aggregateByComputer = aggregateByComputer;
            this.reset();
        }
    }

	public void setAggregateByEvents(boolean aggregateByEvent) {
        if ( this.aggregateByEvent != aggregateByEvent )
        {
            this.aggregateByEvent = aggregateByEvent;
            this.reset();
        }
	}
   
    /**
     * Requires the update to be a RuleLogic; the cast fails otherwise.
     */
    public void updateRule( RuleInterface updated )
    {
        updateRuleLogic( (RuleLogic) updated );
    }

    /**
     * Copies this rule's settings and runtime state onto the replacement, in that direction,
     * including the IDs and throttle configuration. A rule swapped in by updateMessage therefore
     * continues the current period.
     */
    public void updateRuleLogic( RuleLogic updated )
    {
    	m_log.debug(
    			"Updating this rule. " + updated.containingRule.getRuleID() );
        updated.started = this.started;
        updated.ruleText = this.ruleText;
        updated.ruleID = this.ruleID;

        // throttle fields
        updated.timePeriod = this.timePeriod;
        updated.everyEvent = this.everyEvent;
        updated.aggregateByComputer = this.aggregateByComputer;
        updated.computersExceed = this.computersExceed;
        updated.aggregateByEvent = this.aggregateByEvent;
        updated.eventsExceed = this.eventsExceed;
        updated.throttleNotifications = this.throttleNotifications;
        updated.throttlePeriod = this.throttlePeriod;

        // internal throttle fields
        updated.eventCount = this.eventCount;
        updated.firstEventTime = this.firstEventTime;
        // The table is shared by reference, so both objects see the same data until one of them
        // calls resetAggregation.
        updated.aggregatedValues = this.aggregatedValues;
        updated.periodEnds = this.periodEnds;
        updated.lastSentAt = this.lastSentAt;
        updated.state = this.state;

    	m_log.debug( "Updated rules. " );
    }

}
