/*
 * Builds JavaScript array literals, as text, for the notification condition UI: a per-thread list
 * of condition properties with their allowed values, a fixed table of operators for each property
 * type, and an HTML select of properties. Property names, types and value maps come from
 * AlertParameterizer, filtered by useInConditions and, when a table is given, by isTableProperty.
 * buildActions must run before getClientConditionParamList on the same thread, because the getter
 * only returns what that thread's last build left in its buffer.
 */
package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.db.Parameterizer.ParamPropertyException;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Used by Notification Actions Condition UI
 */
public class ActionUtil {
   /**
    * Each thread has its own buffer, holding the result of its most recent buildActions call, so
    * that requests building their lists at the same time don't mix them.
    */
   private static final ThreadLocal<StringBuffer> m_conditionList = new ThreadLocal<StringBuffer>() {
      protected StringBuffer initialValue() {
         return new StringBuffer();
      }
   };

   /**
    * Shared by every thread, unlike m_conditionList; buildActions empties it through clear().
    */
   private static final ActionMap m_actions = new ActionMap();

   /**
    * Passes null as the table, so no table filter applies, and forwards its second argument as the
    * locale.
    */
   public static final void buildActions( EpoUser user, String sourceType )
               throws ParamPropertyException, SQLException {
      buildActions( user, null, sourceType );
   }

   /**
    * Resets this thread's buffer, then wraps the appended entries in brackets. Every entry ends
    * with a comma, so the last comma is stripped before the closing bracket. With no usable
    * properties the result is "[]".
    */
   public static final void buildActions( EpoUser user, String table, String strLocale ) throws ParamPropertyException, SQLException {
      clear();
      m_conditionList.get().append( "[");
      addConditions(user, table, strLocale);
      removeLastComma( m_conditionList.get() );
      m_conditionList.get().append( "]" );
   }

   /**
    * Inner container for actions.  Primarily used as a clean
    * way to generate a sorted JavaScript array for actions.
    */
   public static class ActionMap extends TreeMap {
      public ActionMap() {/* default */}
      /**
       * Lists the keys of the shared m_actions map, in TreeMap order, as a JavaScript array of
       * double-quoted strings.
       */
      public String toString() {
         return makeJSString(m_actions.keySet().iterator());
      }
      public String valsToString() {
         return makeJSString(m_actions.values().iterator());
      }
      /**
       * Writes a comma before every element except the first: for elements a and b it yields
       * ["a","b"], and for none it yields [].
       */
      private String makeJSString(Iterator iter) {
         StringBuffer out = new StringBuffer(256);
         boolean first = true;
         out.append('[');
         while (iter.hasNext()) {
            if (!first) {
               out.append(',');
            } else {
               first = false;
            }
            out.append('"').append(iter.next()).append('"');
         }
         out.append(']');
         return out.toString();
      }
   }

   /**
    * Returns whatever this thread's last buildActions call left; on a thread that never called it,
    * this is an empty string.
    */
   public static final String getClientConditionParamList()
   {
      return( m_conditionList.get().toString() );
   }

   /**
    * Returns one flat JavaScript array of groups: the marker 'conditionType', a type number, an
    * operator count, then that many pairs of localized label and operator code. For type 4 this is
    * 'conditionType','4','2', then the "is" label with 'eq' and the "is not" label with 'ne'.
    * AlertParameterizer reports types 2, 5 and 6, so the client can find a property's operators by
    * its type.
    */
   public static final String getClientConditionOperatorList( String strLocale )
   {
       StringBuffer sb = new StringBuffer();

       sb.append("['").append("conditionType").append("','");
       sb.append(4).append("','2','");
       sb.append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is", strLocale ), false)).append("','eq','");
       sb.append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is_not", strLocale ), false)).append("','ne','");
       sb.append("conditionType").append( "','" ).append( 3 );
       sb.append("','2','").append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is_in_range", strLocale ), false));
       sb.append("','ipInRange','").append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is_not_in_range", strLocale ), false )); 
       sb.append("','ipNotInRange','");
       sb.append("conditionType").append( "','" ).append( 1 );
       sb.append("','2','").append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is_newer_than", strLocale ), false )).append("','newerThan','");
       sb.append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is_older_than", strLocale ), false)).append("','olderThan','");
       sb.append("conditionType").append( "','" ).append( 0 );
       // Type 0 is the only group with six operators, so its count is '6'.
       sb.append("','6','").append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_contains", strLocale ), false )).append("','contains','");
       sb.append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_does_not_contain", strLocale ), false )).append("','doesntContain','");
       sb.append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_starts_with", strLocale ), false )).append("','startsWith','");
       sb.append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_ends_with", strLocale ), false )).append("','endsWith','");
       sb.append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is", strLocale ), false ) ).append("','eq','");
       sb.append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is_not", strLocale ), false )).append("','ne','");
       sb.append("conditionType").append( "','" ).append( 2 );
       sb.append("','2','").append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is", strLocale ), false )).append("','eq','");
       sb.append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is_not", strLocale ), false )).append("','ne','");
       sb.append("conditionType").append( "','" ).append( 6 );
       sb.append("','1','").append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_is", strLocale ), false )).append("','eq','");
       sb.append("conditionType").append( "','" ).append( 5 );
       sb.append("','2','").append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_contains", strLocale ), false )).append("','contains','");
       sb.append(StringUtil.safeJavascriptLiteral( Resource.getString( "actionutil_does_not_contain", strLocale ), false )).append("','doesntContain' ]");   

       return sb.toString();
   }

   /**
    * The id and name contain \" + conditionCount + \". When this markup sits inside a
    * double-quoted JavaScript string, those pieces join the client's conditionCount variable into
    * the id and name.
    */
   public static final String getConditionSelectHtml(EpoUser user, String table, String strLocale ) throws ParamPropertyException
   {
      StringBuffer sb = new StringBuffer(1024);
      sb.append( "<select class='Toolbar' id='conditionProp:\" + conditionCount + " )
      .append( "\"' name='conditionProp:\" + conditionCount + \"' " )
      .append( "onchange='redrawConditionParams( event )' >" );

      AlertParameterizer apz = new AlertParameterizer();
      // Lists the same properties as addConditions: those that have condition values and, when a
      // table is given, belong to it.
      for( int i = 0; i < apz.getNumParamProperties(); ++i )
      {
         if( apz.useInConditions(user, i) && (table == null ||
                   apz.isTableProperty(i, table)) )
         {
            sb.append ("<option value='" ).append( apz.getParamPropertyName( i ) ).append( "'>" );
            sb.append( apz.getParamPropertyDisplayName( i, strLocale ) ).append( "</option>" );
         }
      }
         
      sb.append( "</select>" );
      
      return sb.toString();
   }

   /**
    * For each property that passes useInConditions and the table filter, appends 'condition', its
    * name and its type, then either a value count followed by key/label pairs or '0'. For example,
    * a type 2 property with two values adds
    * 'condition','SiteNodeName','2','2','k1','v1',\n'k2','v2',\n.
    */
   private static final void addConditions(EpoUser user, String table, String strLocale) throws ParamPropertyException, SQLException
   {
      AlertParameterizer apz = new AlertParameterizer();

      for ( int i = 0; i < apz.getNumParamProperties(); i++ )
      {
         if( apz.useInConditions(user, i) )
         {
             if( (table == null) || apz.isTableProperty( i, table ) )
             {
                 m_conditionList.get().append( "'" ).append( "condition" )
                 .append( "','" ).append ( apz.getParamPropertyName(i) )
                 .append( "','" ).append( apz.getParamPropertyTypeByUser(user, i) ).append( "'," );
       
                 // Types 6, 5 and 2 carry a value list; a site account gets type 6 for property 0
                 // instead of that property's usual type.
                 if( (apz.getParamPropertyTypeByUser(user, i) == 6)  ||
                         (apz.getParamPropertyTypeByUser(user, i) == 5) ||
                         (apz.getParamPropertyTypeByUser(user, i) == 2 ) )
                 {
                     Map m = apz.getPossibleEnumValues( user, i, strLocale );
               
                     if( m.size() > 0 )
                     {
                         //List of possible enumerated values
                         String[] keys = StringUtil.getArrayOfKeys( m );
                         String[] vals = StringUtil.getArrayOfValues( m );
               
                         //Up to the client to use this list
                         m_conditionList.get().append( "'" ).append( keys.length ).append( "'," );
                 
                         // Pairs keys[k] with vals[k] by index. Each value is HTML-escaped and
                         // then made fit for a JavaScript literal, and each pair ends with a comma
                         // and a newline.
                         for( int k = 0; k < keys.length; ++k )
                         {
                             m_conditionList.get().append( "'" ).append( StringUtil.safeJavascriptLiteral(
                                       StringUtil.safeHtml( keys[ k ] ) ) ).append("','" )
                                       .append( StringUtil.safeJavascriptLiteral( StringUtil.safeHtml( vals[ k ] ) ) )
                                       .append( "',\n" );
                         }
                     }
                 }
                   else
                   {
                         //No possible values in this case
                         m_conditionList.get().append( "'0'," );
                   }
             }
         }
      }
   }

   /**
    * The buffer lives as long as its thread, so without this delete a second build on the same
    * thread would append to the first.
    */
   private static final void clear()
   {
      m_actions.clear();
      m_conditionList.get().delete( 0, m_conditionList.get().length() );
   }

   /**
    * Removes only the last comma in the whole buffer, wherever it is: "['a','0'," becomes
    * "['a','0'". A buffer holding just "[" has no comma and is left unchanged.
    */
   private static final void removeLastComma( StringBuffer sbOriginal )
   {
      if(sbOriginal.indexOf(",") > -1)
      sbOriginal.replace( sbOriginal.lastIndexOf(","), sbOriginal.lastIndexOf(",") + 1, "");
   }
}
