package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.core.db.EpoBranchNode;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.db.MappingUtil;
import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.db.Parameterizer.ParamPropertyException;
import com.zenrivio.epo.notifications.db.Parameterizer.Parameterizer;
import com.zenrivio.epo.notifications.db.PriorityValues;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.ActionEnvironment;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Bridge between Rules framework and Alert system.
 */
public class AlertParameterizer implements Parameterizer {
   /**
    * This array runs parallel to PROPERTY_TYPES, so index i names the property whose type is
    * PROPERTY_TYPES[i]. Reordering one array requires reordering the other.
    */
   public static final String[] PROPERTY_NAMES = {
                                                           "SiteNodeName",
                                                           "ReceivedProductFamilies",
                                                           "ReceivedEventCategories",
                                                           NotificationLog.PROPERTY_NAMES[ 7 ],
                                                           "NotificationRuleName"
   };

   public static final int[] PROPERTY_TYPES = {
                                                        2,
                                                        5,
                                                        5,
                                                        2,
                                                        2
   };

   /**
    * This is 5, the upper bound used by validateIndex.
    */
   public static final int NUM_PROPERTIES = PROPERTY_NAMES.length;

   /** boolean isTableProperty(int)
    * Check to see if the parameter belongs to a particular view - it is
    * used when filtering out which properties to show.
    * @param i The parameter that is being checked; only its index range is
    *        validated.
    * @param table The table that is being queried against. It is not used
    *        beyond the assertion in this implementation.
    * @return boolean - Always true, since every property here goes against
    *         the same table.
    * @throws ParamPropertyException thrown if the index is out of range.
    */
   public boolean isTableProperty( int i, String table ) throws ParamPropertyException
   {
      // This check runs only when assertions are enabled. The table never affects the result.
      assert( table != null );
   
      validateIndex( i );
   
      return( true );
   }

   public boolean useInConditions(EpoUser user, int index) throws ParamPropertyException {
      validateIndex( index );
      try
      {
         // A property is offered in conditions only if it has at least one possible value. A
         // lookup that fails with SQLException hides the property instead of propagating.
         if( getPossibleEnumValues(user, index, null).size() <= 0 )
         {
            return false;
         }
      }
      catch ( SQLException e )
      {
         return false;
      }

      return true;
   }


    public boolean useInSubstitutions( int i ) throws ParamPropertyException
    {
        return false;
    }


    public int getNumParamProperties()
    {
        return( NUM_PROPERTIES );
    }


    public Object getParamProperty( int i ) throws ParamPropertyException
    {
        return( null );
    }

    public String getParamPropertyDisplayName( int i, String strLocale ) throws ParamPropertyException
    {
        validateIndex( i );

        try
        {
            // The resource key is the prefix followed by the property name, for example
            // "notificationlogpropdisplay_SiteNodeName". Any lookup failure is rethrown as
            // ParamPropertyException.
            return Resource.getString( "notificationlogpropdisplay_" + PROPERTY_NAMES[ i ], strLocale );
        }
        catch( Exception e )
        {
            throw new ParamPropertyException( "Error accessing property (" + i + ")", e );
        }
    }

    public Map getPossibleEnumValues( EpoUser user, int i, String strLocale ) throws ParamPropertyException, SQLException
    {
        validateIndex( i );

        // Dispatch is by property name, not index, so reordering PROPERTY_NAMES does not change
        // which map is returned.
        if( PROPERTY_NAMES[ i ].equals( "SiteNodeName" ) )
            return getSiteMap( user, strLocale );
        else if( PROPERTY_NAMES[ i ].equals( "ReceivedProductFamilies" ) )
            return getMapForDisplay( MappingUtil.getProductNames(), strLocale );
        else if( PROPERTY_NAMES[ i ].equals( "ReceivedEventCategories" ) )
            return getMapForDisplay( MappingUtil.getCategoryNames(), strLocale );
        else if( PROPERTY_NAMES[ i ].equals( NotificationLog.PROPERTY_NAMES[ 7 ] ) )
            return getPriorityValuesMap( strLocale );
        else if( PROPERTY_NAMES[ i ].equals( "NotificationRuleName" ) )
            return( MappingUtil.getRuleNames( user ) );
        else
            throw new ParamPropertyException( "getPossibleEnumValues called for non-enum value: " + i );
    }


    /** int getParamPropertyIndex( String )
     * Converts parameter name to an index.
     * @param s The name of the parameter to convert to the "correct" index.
     * @return int - The index of the given parameter name in PROPERTY_NAMES.
     * @throws ParamPropertyException thrown if the given parameter name is not
     *         a valid parameter name.
     */
   public int getParamPropertyIndex( String s ) throws ParamPropertyException 
   {
      // Interning lets the loop compare by identity. The literal entries in PROPERTY_NAMES are
      // interned by the language.
      s = s.intern();
   
      for( int i = 0; i < PROPERTY_NAMES.length; ++i )
      {
         if( PROPERTY_NAMES[ i ] == s )
         {
            return( i );
         }
      }
   
      throw new ParamPropertyException( "Invalid property name: " + s );
   }


   public String getParamPropertyName(int i) throws ParamPropertyException 
   {
      validateIndex( i );
   
      return( PROPERTY_NAMES[ i ] );
   }



      /**
     * Gets the type of the parameter property by user privileges.
     * 
     * @param user
     *            - Logged in user object
     * @param i
     *            - parameter property index.
     * 
     * @return int - Property type; site accounts get type 6 for the site
     *         property.
     */
    public int getParamPropertyTypeByUser(EpoUser user, int i) {
        // No index validation happens here. Index 0 is the site property, which site accounts get
        // as type 6. The user must not be null.
        if (user.isSiteAccount() && (i == 0)) {
            return ( 6 );
        }
        else
        {
            return( PROPERTY_TYPES[ i ] );
        }
    }

   public int getParamPropertyType(int i) throws ParamPropertyException 
   {
      validateIndex( i );

      return( PROPERTY_TYPES[ i ] );
   }



   public StringUtil.Map getMap()
   {
      return null;
   }

   private final void validateIndex( int i ) throws ParamPropertyException
   {
      if( (i < 0) || (i >= NUM_PROPERTIES) )
      {
         throw new ParamPropertyException( "Invalid property index ("
                    + i + ")" );
      }
   }

    /**
     * In the result, the untranslated names from the source map's values are the keys and their
     * translations are the values. Equal source values collapse into one entry.
     */
    private final Map getMapForDisplay( Map m, String strLocale )
    {
        Map mapTranslated = new HashMap();
        
        String strTranslated = "";
        String strTmp = "";
        
        for( Iterator it = m.values().iterator(); it.hasNext(); )
        {
            strTmp = (String)it.next();
            strTranslated = Resource.getDataString( strTmp, strLocale );
            mapTranslated.put( strTmp, strTranslated );
        }
        
        return mapTranslated;
    }
   
   private final Map getSiteMap( EpoUser user, String strLocale ) throws SQLException
   {
      Boolean allowSiteToViewGlobal = ActionEnvironment.instance().getConfiguration().getAllowSiteToViewGlobal();
      // A missing setting is treated as not allowing global view.
      if( allowSiteToViewGlobal == null )
          allowSiteToViewGlobal = new Boolean(false);

      Map m = new HashMap();
      Connection conn = null;
      try
      {
          conn = Server.getEpoDb().getConnection();

          // The directory root is listed for non-site accounts, or for site accounts when global
          // view is allowed.
          if( allowSiteToViewGlobal.booleanValue() || !user.isSiteAccount() )
          {
              EpoBranchNode directoryRootNode = EpoBranchNode.getDirectoryRoot(conn);
              m.put( Long.toString(directoryRootNode.getId()), EpoBranchNodePropDisplay.localizeDirectory(directoryRootNode.getNodeName(), strLocale) );
          }
              
          // Non-site accounts see every site, while a site account sees only its own node. Keys
          // are node ids as decimal strings.
          if(!user.isSiteAccount())
          {
              EpoBranchNode[] sl = EpoBranchNode.getSiteList(conn);
              for (int i = 0; i < sl.length; ++i) 
              {
                  m.put( Long.toString(sl[i].getId()), sl[i].getNodeName() );
              }
          }
          else
          {
              EpoBranchNode ebn = EpoBranchNode.getNodeForUser(conn, user);
              m.put( Long.toString(ebn.getId()), ebn.getNodeName() );
          }
      }
      finally
      {
          // The connection is closed even when a lookup throws.
          DatabaseUtil.close (conn);
      }
      
      return( m );
   }

   private final Map getPriorityValuesMap( String strLocale )
   {
      Map m = new HashMap();

      for( int k = 0; k < PriorityValues.KEY_NAMES.length; ++k )
      {
          // This assumes the display-name array is at least as long as KEY_NAMES and in the same
          // order.
          m.put( PriorityValues.KEY_NAMES[ k ], PriorityValues.getDisplayNames(strLocale)[ k ] );
      }
      
      return( m );
   }
}
