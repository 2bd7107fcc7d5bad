package com.zenrivio.epo.compliance.ui.util;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.compliance.action.concrete.ExternalToolAction;
import com.zenrivio.epo.compliance.db.HNSParameterizer;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.Parameterizer.ParamPropertyException;
import com.zenrivio.epo.compliance.db.Sensor;
import com.zenrivio.epo.compliance.db.action.ActionBase;
import com.zenrivio.epo.compliance.db.action.ActionFactory;
import com.zenrivio.epo.compliance.db.action.ActionFactoryException;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.util.StringUtil;

import java.text.Collator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class contains methods to produce the information needed
 * by Javascript code that builds the UI for condition and action lists.  The class
 * makes only one pass through the action and condition lists.  Keep this in mind when
 * making changes.
 *
 */
public class ActionUtil
{
    /**
     * Builds the actions and conditions JSON string for the parameterizers.
     */
    public static final void buildActions( String lang )
        throws ActionFactoryException, ParamPropertyException
    {
        buildActions( null, lang );
    }

    /**
     * Builds the actions and conditions JSON string for the parameterizers.
     */
    public static final void buildActions( String table, String lang )
        throws ActionFactoryException, ParamPropertyException
    {
        // The action list and m_actions are static and shared by all callers, and each build
        // replaces what the previous one produced; the condition list is the calling thread's.
        // m_allActions is not emptied here, so its old entries stay unless a new entry has the
        // same key.
        clear();
        m_actionList.append( "[" );
        m_conditionList.get().append( "[" );

        addInternalActions( lang );
        addExternalTools();
        addPreConfiguredActions( lang );
        addConditions( table, lang );

        // Every helper ends each appended item with a comma. Only the final one is stripped here,
        // so an empty list becomes "[]".
        removeLastComma( m_actionList );
        removeLastComma( m_conditionList.get() );

        m_actionList.append( "]" );
        m_conditionList.get().append( "]" );
    }

    /**
     * Special map class which returns a JavaScript array literal
     * containing the set of keys when toString() is called.
     */
    public static class ActionMap extends TreeMap
    {
        public String toString()
        {
            // Both methods read the static m_actions, not this map. So m_allActions.toString()
            // also lists the m_actions keys.
            return makeJSString( m_actions.keySet().iterator() );
        }

        public String valsToString()
        {
            return makeJSString( m_actions.values().iterator() );
        }

        private String makeJSString( Iterator iter )
        {
            boolean first = true;

            StringBuffer buf = new StringBuffer( 256 );

            buf.append( '[' );

            while( iter.hasNext() )
            {
                if( !first )
                {
                    buf.append( ',' );
                }
                else
                {
                    first = false;
                }

                // Each entry is wrapped in double quotes as given. For example, keys "A" and "B"
                // give ["A","B"].
                buf.append( '"' ).append( iter.next() ).append( '"' );
            }

            buf.append( ']' );

            return buf.toString();
        }
    }

    /**
     * Returns the map of actions shown in the action list, keyed by display name.
     */
    public static final ActionMap getActions()
    {
        return m_actions;
    }

    /** Returns the type string that identifies an action in the client lists. */
    private static String getTypeStringForActionMap( ActionBase value )
    {
        // Tools are identified by tool id, e.g. "Tool_5". Every other action uses its type and id,
        // e.g. type "X" with id 3 gives "X_3".
        if ( value instanceof ExternalToolAction )
            return "Tool_" + ( ( ExternalToolAction )value ).getToolIdAsString();
        else
            return value.getType() + "_" + Integer.toString( value.getId() );
    }

    /**
     * Returns the "displayName" for the action with the given type string
     * (as computed by getTypeStringForActionMap).
     */
    public static final String getDisplayName( String type )
    {
        Iterator iter = m_allActions.entrySet().iterator();

        while ( iter.hasNext() )
        {
            Map.Entry e = ( Map.Entry )iter.next();
            String s = getTypeStringForActionMap( ( ActionBase )e.getValue() );

            // The whole type string or the whole type part alone can be passed. The first match
            // in sorted key order wins, and "" is returned when nothing
            // matches.
            if ( s.equals( type ) || s.startsWith( type + "_" ) )
            {
                return ( String )e.getKey();
            }
        }

        return "";
    }

    /**
     * Returns a list of all the actions available for the server
     */
    public static final String getClientActionParamList()
    {
        return m_actionList.toString();
    }

    /**
     * Returns a list of all the conditions available for the server
     */
    public static final String getClientConditionParamList()
    {
        return m_conditionList.get().toString();
    }

    /**
     * Returns a list of all the operators supported by the server.
     */
    public static final String getClientConditionOperatorList( String lang )
    {
        StringBuffer ret = new StringBuffer();

        String connector = "conditionType";
        // Each operator group is flat: "conditionType", the type code, the number of operators,
        // then a label and an operator code for each operator.
        int opLength = 2;
        ret.append( "[" );
        //integer
        ret.append( '"' + connector + "\",\"" + ( 4 ) + "\",\"" + opLength
             + "\",\"" + ( Resource.getString( "actionutil_is",
                                               lang ) + "\",\"eq\",\"" + Resource.getString( "actionutil_is_not", lang )
                           + "\",\"ne\"," ) );
        //ip address
        ret.append( '"' + connector + "\",\"" + ( 3 ) + "\",\"" + opLength
             + "\",\"" + ( Resource.getString( "actionutil_is_in_range",
                                               lang ) + "\",\"ipInRange\",\"" + Resource.getString( "actionutil_is_not_in_range", lang )
                           + "\",\"ipNotInRange\"," ) );
        //timeperiod
        ret.append( '"' + connector + "\",\"" + ( 1 ) + "\",\"" + opLength
             + "\",\"" + ( Resource.getString( "actionutil_is_newer_than",
                                               lang ) + "\",\"newerThan\",\"" + Resource.getString( "actionutil_is_older_than", lang )
                           + "\",\"olderThan\"," ) );
        //string
        ret.append( '"' + connector + "\",\"" + ( 0 ) + "\",\"" + ( 6 )
             + "\",\""
             + ( Resource.getString( "actionutil_contains",
                                     lang ) + "\",\"contains\",\"" + Resource.getString( "actionutil_does_not_contain", lang ) + "\",\"doesntContain\"," ) );
        // The string type declared 6 operators, so these two appends supply the last four of them.
        ret.append( '"'
             + ( Resource.getString( "actionutil_starts_with",
                                     lang ) + "\",\"startsWith\",\"" + Resource.getString( "actionutil_ends_with", lang ) + "\",\"endsWith\"," ) );
        ret.append( '"'
             + ( Resource.getString( "actionutil_is",
                                     lang ) + "\",\"eq\",\"" + Resource.getString( "actionutil_is_not", lang ) + "\",\"ne\"," ) );

        //enum
        ret.append( '"' + connector + "\",\"" + ( 2 ) + "\",\"" + opLength
             + "\",\"" +
             ( Resource.getString( "actionutil_is", lang )
             + "\",\"eq\",\""
             + Resource.getString( "actionutil_is_not", lang ) + "\",\"ne\"" ) );

        // The enum group is last and carries no trailing comma before the closing bracket.
        ret.append( " ]" );

        return ret.toString();
    }

    /**
     * Determines if the given action is a valid action for the server.
     */
    public static final boolean isValidAction( String actionName, int actionId )
    {
        // Checked in this order; a tool only needs its id to match, and the name is ignored.
        if ( isValidPreconfiguredAction( actionName, actionId )
            || isValidInternalAction( actionName )
            || isValidExternalToolAction( actionId )
        )
        {
            return true;
        }

        return false;
    }

    /**
     * Determines if the given action is a valid internal action for the server.
     */
    public static final boolean isValidInternalAction( String actionName )
    {
        ActionFactory factory = Server.getActionFactory();

        // A null actionName throws NullPointerException as soon as there is an entry to compare.
        for ( int i = 0; i < factory.getNumActions(); ++i )
            if ( actionName.compareTo( factory.getTypeName( i ) ) == 0 )
                return true;

        return false;
    }

    /**
     * Determines if the given action is a valid external tool action for the server.
     */
    public static final boolean isValidExternalToolAction( int actionId )
    {
        Tool[] tools = Server.getTools();

        for ( int i = 0; i < tools.length; ++i )
            if ( actionId == tools[ i ].getId() )
                return true;

        return false;
    }

    /**
     * Determines if the given action is a valid pre-configured action for the server.
     */
    public static final boolean isValidPreconfiguredAction( String actionName, int actionId )
    {
        ActionBase[] preconfiguredActions = Server.getPreConfiguredActions();

        for ( int i = 0; i < preconfiguredActions.length; ++i )
            if ( actionName.equals( preconfiguredActions[ i ].getType() )
                && actionId == preconfiguredActions[ i ].getId() )
            {
                return true;
            }

        return false;
    }

    /**
     * Determines if the given string is a host identifer.
     */
    public static final boolean isHostIdentifier( String str, String lang )
    {
        // indexOf(...) == 0 is a starts-with test against each of the four localized prefixes.
        if ( str.indexOf( Resource.getString( "jsputil_machine_rogue", lang ) ) == 0
            || str.indexOf( Resource.getString( "jsputil_machine_exception", lang ) ) == 0
            || str.indexOf( Resource.getString( "jsputil_machine_inactive", lang ) ) == 0
            || str.indexOf( Resource.getString( "jsputil_machine_managed", lang ) ) == 0
        )
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the HTML string required to set up a Action Type drop down in HTML.
     */
    public static final String getActionSelectHtml( String lang )
    {
        StringBuffer actionHtml = new StringBuffer( 1024 );
        // The id and name contain `:" + actionCount + "`, so this markup must sit inside a
        // double-quoted JavaScript string that appends the row count at run time.
        actionHtml
            .append( "<select class='Toolbar' id='" ).append( "actionType" ).append( ":\" + actionCount + \"" ).append(
                "' name='" ).append( "actionType" ).append( ":\" + actionCount + \"" ).append( "' " ).append(
                "onchange='redrawActionParams( event )' >" );

        // m_actions sorts keys by String code point. Copying them into a Collator-ordered map
        // lists them in the order of the given language.
        TreeMap sortedActions = new TreeMap( Collator.getInstance( new Locale( lang ) ) );

        for ( Object key : m_actions.keySet() )
        {
            sortedActions.put( key, m_actions.get( key ) );
        }

        for ( Object key : sortedActions.keySet() )
        {
            String value = getTypeStringForActionMap( ( ActionBase )m_actions.get( key ) );
            actionHtml.append( "<option value='" ).append( value ).append( "'>" ).append( StringUtil.safeHtml( key.toString() ) ).append( "</option>" );
        }

        actionHtml.append( "</select>" );

        return actionHtml.toString();
    }

    /**
     * Returns the HTML string required to build a drop down of all conditions
     * from every table.
     */
    public static final String getConditionSelectHtml( String lang )
        throws ParamPropertyException
    {
        return getConditionSelectHtml( null, lang );
    }

    /**
     * Returns the HTML string required to build a drop down of all conditions for
     * the given table.
     */
    public static final String getConditionSelectHtml( String tableName, String lang )
        throws ParamPropertyException
    {
        StringBuffer actionHtml = new StringBuffer( 1024 );
        // Built the same way as the action drop-down, with conditionCount appended at run time in
        // the browser.
        actionHtml
            .append( "<select class='Toolbar' id='" ).append( "conditionProp" ).append( ":\" + conditionCount + \"" ).append(
                "' name='" ).append( "conditionProp" ).append( ":\" + conditionCount + \"" ).append( "' " ).append(
                "onchange='redrawConditionParams( event )' >" );

        // Only the property metadata of this parameterizer is read.
        HNSParameterizer params = new HNSParameterizer( new Host(), new Network(), new Sensor() );

        for ( int i = 0; i < params.getNumParamProperties(); ++i )
        {
            if ( params.useInConditions( i ) )
            {
                // A null table name lists conditions from every table.
                if ( tableName == null
                    || params.isTableProperty( i, tableName ) )
                {
                    actionHtml.append( "<option value='" ).append( params.getParamPropertyName( i ) ).append( "'>" ).append(
                        params.getParamPropertyDisplayName( i, lang ) ).append( "</option>" );
                }
            }
        }

        actionHtml.append( "</select>" );

        return actionHtml.toString();
    }

    /**
     * Helper method for buildActions().
     */
    private static final void addInternalActions( String lang )
        throws ActionFactoryException
    {
        ActionBase[] actions = Server.getActionFactory().createAll();

        for ( int i = 0; i < actions.length; ++i )
        {
            if ( actions[ i ].showInActionList() )
            {
                // The entry has the form "action", type, property count, then one name per
                // property.
                m_actionList.append( '"' + "action" + "\",\"" + ( actions[ i ].getType() ) + "\",\""
                    + ( actions[ i ].getNumProperties() ) + "\"," );

                // Property names are read with 1-based indexes, from 1 to getNumProperties()
                // inclusive.
                for ( int j = 1; j <= actions[ i ].getNumProperties(); ++j )
                {
                    m_actionList.append( '"' + ( actions[ i ].getPropertyName( j ) + "\"," ) );
                }

                m_actions.put( Resource.getString( "action" + actions[ i ].getType(), lang ), actions[ i ] );
            }

            // Every created action goes into m_allActions, but only those with showInActionList()
            // reach m_actions and the client list.
            m_allActions.put( Resource.getString( "action" + actions[ i ].getType(), lang ), actions[ i ] );
        }
    }

    /**
     * Helper method for buildActions().
     */
    private static final void addExternalTools()
    {
        Tool[] tools = Server.getTools();

        for ( int i = 0; i < tools.length; ++i )
        {
            // Tool entries carry the tool id in place of a type and declare 0 properties.
            m_actionList.append( '"' + "action" + "\",\"" ).append( tools[ i ].getId() ).append( "\",\"0\"," );

            ExternalToolAction etAction = new ExternalToolAction();
            etAction.setToolId( tools[ i ].getId() );

            // Keys are TreeMap keys, so a tool whose escaped display name equals an earlier key
            // replaces that entry.
            m_actions.put( StringUtil.safeJavascriptLiteral( tools[ i ].getDisplayName() ), etAction );
            m_allActions.put( StringUtil.safeJavascriptLiteral( tools[ i ].getDisplayName() ), etAction );
        }
    }

    /**
     * Helper method for buildActions().
     */
    private static final void addPreConfiguredActions( String lang )
    {
        ActionBase[] preConfiguredActions = Server.getPreConfiguredActions();

        if ( preConfiguredActions != null )
        {
            for ( int i = 0; i < preConfiguredActions.length; ++i )
            {
                m_actionList.append( '"' + "action" + "\",\"" ).append( preConfiguredActions[ i ].getId() ).append( "\",\"0\"," );

                String name;

                try {
                    name = preConfiguredActions[ i ].getPropertyAsString(
                            preConfiguredActions[ i ].getPropertyIndex( "Name" ) );
                } catch ( Exception e ) {
                    name = Resource.getString( "actionutil_unnamed_action", lang );
                }

                m_actions.put(
                    StringUtil.safeJavascriptLiteral(
                        Resource.getString( "action" + preConfiguredActions[ i ].getType(), lang ) + "-" + name
                    ),
                    preConfiguredActions[ i ]
                );

                // Keyed by the type label alone, so several preconfigured actions of one type
                // leave only the last one here. It also replaces an internal action stored under
                // the same label.
                m_allActions.put(
                    StringUtil.safeJavascriptLiteral(
                        Resource.getString( "action" + preConfiguredActions[ i ].getType(), lang )
                    ),
                    preConfiguredActions[ i ]
                );
            }
        }
    }

    /**
     * Helper method for buildActions().
     */
    private static final void addConditions( String tableName, String lang )
        throws ParamPropertyException
    {
        HNSParameterizer params = new HNSParameterizer( new Host(), new Network(), new Sensor() );

        for ( int i = 0; i < params.getNumParamProperties(); ++i )
        {
            if ( params.useInConditions( i ) )
            {
                if ( tableName == null
                    || params.isTableProperty( i, tableName ) )
                {
                    m_conditionList.get().append( '"' + "condition" + "\",\"" + ( params.getParamPropertyName( i ) ) + "\",\"" + ( params
                        .getParamPropertyType( i ) ) + "\"," );

                    // Enumerated properties list their possible values.
                    if ( params.getParamPropertyType( i ) == 2 )
                    {
                        String[] values = params.getPossibleEnumValues( i, lang );
                        m_conditionList.get().append( '"' + "" + values.length + "" + "\"," );

                        for ( int vIDX = 0; vIDX < values.length; ++vIDX )
                        {
                            m_conditionList.get().append( '"' + values[ vIDX ] + "\"," );
                        }
                    }
                    else
                    {
                        m_conditionList.get().append( '"' + "" + ( 0 ) + "\"," );
                    }
                }
            }
        }
    }

    /**
     * Helper method for buildActions().
     */
    private static final void clear()
    {
        m_actions.clear();
        m_actionList.delete( 0, m_actionList.length() );
        m_conditionList.get().delete( 0, m_conditionList.get().length() );
    }

    /**
     * Helper method for buildActions().
     */
    private static final void removeLastComma( StringBuffer list )
    {
        if ( list.indexOf( "," ) > -1 )
        {
            // Only the last comma in the buffer is removed; a buffer with no comma is left as it
            // is.
            list.replace( list.lastIndexOf( "," ), list.lastIndexOf( "," ) + 1, "" );
        }
    }

    private static StringBuffer m_actionList = new StringBuffer();
    /**
     * Each thread has its own condition list, so that requests building their lists at the same
     * time each read their own.
     */
    private static final ThreadLocal<StringBuffer> m_conditionList = new ThreadLocal<StringBuffer>()
    {
        protected StringBuffer initialValue()
        {
            return new StringBuffer();
        }
    };

    private static final ActionMap m_actions = new ActionMap();
    private static final ActionMap m_allActions = new ActionMap();

}
