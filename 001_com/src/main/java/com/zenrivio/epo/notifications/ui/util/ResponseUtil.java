package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.core.condition.Sexp;
import com.zenrivio.epo.core.condition.SexpBool;
import com.zenrivio.epo.core.condition.SexpIpInRange;
import com.zenrivio.epo.core.condition.SexpIpNotInRange;
import com.zenrivio.epo.core.condition.SexpList;
import com.zenrivio.epo.core.condition.SexpLong;
import com.zenrivio.epo.core.condition.SexpProp;
import com.zenrivio.epo.core.condition.SexpSerializer;
import com.zenrivio.epo.core.condition.SexpString;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.core.util.StringUtil;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Converts condition filters in both directions: from the request parameters posted by the
 * condition pages to sexp text that SexpSerializer can read, and from that text back to request
 * attributes.
 */
public class ResponseUtil {
   //
   // Methods
   //
   //==========================================================================
   
   // Given a request object, constructs a text representation of all the conditions
   // expressions that are stored in various parameters of the request. This 
   // representation can be passed into SexpSerializer to be read into an Sexp object.
   // If unable to read the parameters, throws various exceptions.
   public static final String getConditionStringFromRequest( HttpServletRequest req ) throws Exception {
      // Reset any session data
      resetData(req);

      // Used to look up property indexes and types; it is a separate instance from the event that
      // resetData stores in the session.
      AlertParameterizer param = new AlertParameterizer();

      // Add on the master logic operand that will act as the top-level sexp
      final String masterLogic = req.getParameter( SessionState.CONDITION_MASTER_LOGIC_OP );
      if( (masterLogic == null) || (masterLogic.length() < 1) )
         throw new InvalidParameterException( "ResponseUtil.readConditionsFromRequest - missing top condition logic operand." );
      checkOperatorToken( masterLogic );
      // Parenthesizing makes the operator the type of an empty list, e.g. "and" becomes "(and)",
      // and each condition is added to it as a child.
      final String masterLogicParam = "(" + masterLogic + ")";
      SexpList conditionSexps = (SexpList) SexpSerializer.read( masterLogicParam );

      // Find all the condition parameters (the parameter keys starting with "conditionType")
      // and add them to the final list of SExpressions that will represent the complete condition
      // filter.
      Sexp conditionSexp = null;
      final String conditionTypeStr = SessionState.CONDITION_TYPE;
      int sexpChildrenCount = 0;
      for( final Enumeration params = req.getParameterNames(); params.hasMoreElements(); ) {
         final String pStr = (String) params.nextElement();
         // Only keys that begin with the prefix, such as "conditionType:2", name a condition;
         // every other parameter is skipped.
         if( pStr.indexOf(conditionTypeStr) != 0 )
            continue;
         conditionSexp = buildConditionSexp( pStr, param, req );
         ++sexpChildrenCount;
         // Each condition is put in front, so the list holds them in the reverse of the order
         // getParameterNames yields them.
         conditionSexps.addFirstChild( conditionSexp );
      }
      
      // If we can, build a string representation of the SExps and return that
      // value to the caller.
      StringBuffer retVal = new StringBuffer();
      // With no condition parameters the result is an empty string rather than the bare operator
      // list.
      if( sexpChildrenCount > 0 )
         conditionSexps.write( retVal );

      return retVal.toString();
   }

   /**
    * Parses the filter text and stores its master operator and the bracketed parameter list as
    * request attributes.
    */
   public static final void setConditionStringInRequest( String filterText, HttpServletRequest req ) throws Exception {
   	assert( filterText != null );
      SexpList conditions = (SexpList) SexpSerializer.read( filterText );
      
   	req.setAttribute( SessionState.CONDITION_MASTER_LOGIC_OP, conditions.type() );
      StringBuffer paramString = new StringBuffer( 1024 );
      
      writeConditionParamStr( conditions, paramString );
      req.setAttribute( SessionState.SEARCH_FILTER_PARAMS, paramString.toString() );
   }
   //
   // Internal Methods
   //
   //==========================================================================
   
   // Given a single top-level condition Sexp's parameter key, returns the Sexp that
   // encapsulates all the information they user specified (via the request object) for
   // that top-level condition (which can be arbitrarily complex, depending on the type of
   // condition).
   private static final SexpList buildConditionSexp( String conditionKey, AlertParameterizer param, HttpServletRequest req ) throws Exception, InvalidParameterException {
      // Reads the event that resetData stored, so resetData must run first; otherwise this is
      // null.
      final AlertParameterizer event = getEvent( req );
      // Key "conditionType:2" gives "2", which selects "conditionProp:2" and the values
      // "conditionParam2:<index>".
      final String conditionNumStr = getNum( conditionKey );
      final String condParamCountStr = req.getParameter( conditionKey );
      final String condPropKey = SessionState.CONDITION_PROP + ":" + conditionNumStr;
      final String propName = req.getParameter( condPropKey );

      // The conditionType parameter's value is read as this condition's operator, so it is checked
      // to stay a single atom.
      checkOperatorToken( condParamCountStr );
      SexpList retVal = (SexpList) SexpSerializer.read( "(" + condParamCountStr + ")" );
      retVal.addChild( new SexpProp( propName ) );
      
      //
      // These values are NOT MEANT TO BE PARSED AS SEXPS. Strings are escaped
      // below so that sexp-special characters in them stay plain text.
      //
      
      Sexp cond = null;
      
      // This number may differ depending on what kind of object the property string ID
      // belongs. We look at the passed in Sexp and see what kind it is to decide
      // how many children nodes there will be.
      final int childrenCount = getAddlChildNodes( retVal );
      
      // Offset into this condition's numbered parameters. It advances by each value's parameter
      // count, so a two-value range of a four-part type reads indexes 0 to 3 and then 4 to 7.
      int paramIdx = 0;
      for( int x = 0; x < childrenCount; ++x ) {
         final int eventPropIdx = param.getParamPropertyIndex( propName );
         final int propType = param.getParamPropertyType( eventPropIdx );
         final String tmpValStr = combineParamStrings( req, propType, conditionNumStr, paramIdx );
         paramIdx += getParamCountFromEventPropType( propType );
         if( tmpValStr == null )
            throw new InvalidParameterException( "ResponseUtil.readAutoResponseFromRequest - missing condition:" + conditionNumStr + " parameter:" + x );

         Sexp val = null;
         // The numeric check uses the session event's type, while the parameter layout above uses
         // param's type. Long.parseLong throws NumberFormatException on non-numeric text.
         final int eventPropType = event.getParamPropertyType( event.getParamPropertyIndex( propName ) );
         // Property types 1 and 2 hold numeric values
         if( (eventPropType == 2) || (eventPropType == 1) )
            val = new SexpLong( Long.parseLong( tmpValStr ) );
         else {
            // Backslashes are doubled first; if this ran later it would also double the
            // backslashes added for quotes and parentheses. Example: a"(b becomes a\"\(b.
            String tmpNewVal = tmpValStr.replaceAll( "\\\\", "\\\\\\\\" );
            tmpNewVal = tmpNewVal.replaceAll( "\\\"", "\\\\\\\"" );
            tmpNewVal = tmpNewVal.replaceAll( "\\(", "\\\\\\(" );
            tmpNewVal = tmpNewVal.replaceAll( "\\)", "\\\\\\)" );
            val = new SexpString( tmpNewVal );
         }
         retVal.addChild( val );         
      }

      return retVal;
   }

   // The aim of this method is to read the different fields that make up the event
   // property information into a format the SExps expect. This depends on what kind
   // of event property we're dealing with (i.e. int, time, string). This method returns
   // a single string representation of all the information about the single condition given
   // that condition's key (i.e. which condition it is among all the conditions defines) and
   // which parameter we're looking at within that condition (syntactical clauses might have
   // multiple parameters).
   private static final String combineParamStrings( HttpServletRequest req, int paramType, String conditionNumStr, int paramCount ) throws InvalidParameterException {
      StringBuffer retVal = new StringBuffer();
      assert( (paramType > 0) && (paramType < 6) );

      // The number of parameters each type reads here must match getParamCountFromEventPropType,
      // or the next value's index in buildConditionSexp falls out of step.
      switch( paramType ) {
         case 0:
         case 2:
         case 5: {
            final String value = req.getParameter( condParamID( conditionNumStr, paramCount ) );
            if( value == null )
               return null;
            retVal.append( value );
            break;
         }
         case 3: {
            for( int x = 0; x < 4; ++x ) {
               retVal.append( req.getParameter( condParamID(conditionNumStr, paramCount + x) ) );
                  
               // Add a period between the parts, except after last part
               if(x < 3)
                  retVal.append( "." );
            }
            break;
         }            
         case 1: {
            // A value plus a time unit, converted to milliseconds
            long tmpParam = Long.parseLong( req.getParameter( condParamID(conditionNumStr, paramCount) ) );
            final int tu = Integer.parseInt( req.getParameter( condParamID(conditionNumStr, paramCount+1) ) );
            // The cases fall through on purpose. Unit 3 multiplies by 24, 60 and 60, unit 2 by 60
            // and 60, unit 1 by 60 and unit 0 by nothing, so the value is taken as days, hours,
            // minutes or seconds. Example: 2 with unit 3 gives 172800 seconds, written as
            // 172800000.
            switch( tu ) {
               case 0: break;
               // A compound assignment with a double converts the product back to long.
               case 3:  tmpParam *= 24.0;
               case 2:  tmpParam *= 60.0;
               case 1:  tmpParam *= 60.0; break;
               default: throw new InvalidParameterException( "ResponseUtil.combineParamStrings - bad time unit found." );
            }
            retVal.append( Long.toString( (long) (tmpParam * 1000.0) ) );
            break;
         }
         case 4: {
            // Six parameters are concatenated with no separator.
            for( int x = 0; x < 6; ++x )
               retVal.append( req.getParameter( condParamID(conditionNumStr, paramCount + x) ) );
            break;
         }
         default: break;
      }

      return retVal.toString();
   }

   // Appends the textual representation of the given condition's sexp to the string buffer (which
   // may be to help create a textual representation for a request object).
   // The idea is that the condition sexp will have already been read by the sexp serializer,
   // and we want a text representation of it that is the same as if we got the Autoresponse
   // from the request object itself.
   private static final void writeConditionParamStr( SexpList conditionPart, StringBuffer retVal ) throws Exception {
      // The output has the form ["op","prop","1","value",...]. Each condition contributes its
      // type, property name, value count and values, each quoted and followed by a comma.
      retVal.append("[");
      for( int sIdx = 0; sIdx < conditionPart.numChildren(); ++sIdx ) {
         final Sexp s = conditionPart.childAt( sIdx );
         // Boolean children carry no property or values, so they are left out.
         if( s instanceof SexpBool ) continue;
         
         // This may be a prop name, or it may be a binary operator like "=="
         appendRequestParam( retVal, s.type() );
         
         // The first child is the property type and the remainder of the children are the
         // values for that condition.
         final Sexp propSexp = s.childAt( 0 );
         // The first child of every condition must be a SexpProp; anything else throws
         // ClassCastException.
         appendRequestParam( retVal, ((SexpProp)propSexp).getPropName() );
         
         // Number of value children for this condition
         final int newC = getAddlChildNodes( (SexpList)s );
         appendRequestParam( retVal, Integer.toString( newC ) );
         
         // Loop through children
         for( int x = 1; x < s.numChildren(); ++x ) {
            appendRequestParam( retVal, getSexpValueAsString(s.childAt(x)) );
         }
      }
      // Every appended entry ends in a comma, so the last comma is the trailing one. With no
      // entries there is none, and the result is "[]".
      if( retVal.lastIndexOf(",") > -1 )
         retVal.replace( retVal.lastIndexOf(","), retVal.lastIndexOf(",")+1, "" );
      retVal.append("]");
   }

   //
   // Helpers
   //
   //==========================================================================
   
   // An operator name is read as a single sexp atom, so it may not contain
   // list delimiters, quotes, escapes or whitespace.
   private static void checkOperatorToken( String op ) throws InvalidParameterException {
      // A null operator passes here and is left to the caller.
      if( op == null )
         return;
      for( int i = 0; i < op.length(); ++i ) {
         final char c = op.charAt( i );
         if( (c == '(') || (c == ')') || (c == '"') || (c == '\\') || Character.isWhitespace( c ) )
            throw new InvalidParameterException( "ResponseUtil.checkOperatorToken - invalid condition operand." );
      }
   }

   /**
    * This is the number of value children a condition carries: two for IP range and not-in-range
    * conditions, and one for all others.
    */
   private static final int getAddlChildNodes( SexpList sexp ) {
      int retVal = 1;
      if( (sexp instanceof SexpIpInRange) || (sexp instanceof SexpIpNotInRange) )
         retVal = 2;
      return retVal;
   }

   // Extracts the condition number that follows the ':' in the given key string.
   private static final String getNum( String key ) {
      // Without a ':', indexOf returns -1 and the whole key is returned.
      return key.substring( key.indexOf(":")+1 );
   }
   
   /**
    * Puts a fresh event in the session on every parse, so getEvent never sees one left over from
    * an earlier request.
    */
   private static final void resetData( HttpServletRequest req ) {
      AlertParameterizer event = new AlertParameterizer();
      req.getSession().setAttribute( SessionState.SESSION_RESPONSE_EVENT, event );
   }
   
   private static AlertParameterizer getEvent( HttpServletRequest req ) {
      return (AlertParameterizer) req.getSession().getAttribute( SessionState.SESSION_RESPONSE_EVENT );
   }

   // Given a request object parameter ID for a condition within an autoresponse rule,
   // formats that ID and returns it as a string.
   private static final String condParamID( String conditionNumStr, int paramCount ) {
      // There is no separator between the prefix and the number, e.g. condition "2" with index 3
      // gives "conditionParam2:3".
      return SessionState.CONDITION_PARAM + conditionNumStr + ":" + paramCount;
   }

   // Given an event type, returns a number that indicates how many request parameters
   // are going to be read (and perhaps appended together if there is more than one) to
   // encapsulate all the information for a single condition. This is used to decide how
   // many parameter keys later on when parsing through the individual condition clauses
   // (each condition may be composed of multiple clauses).
   private static final int getParamCountFromEventPropType( int eventPropType ) throws Exception {
      assert( (eventPropType > 0) && (eventPropType < 6) );
      
      int retVal = 1;
      // This must stay in step with combineParamStrings: type 3 reads four parameters, type 4
      // reads six, and every other type reads one. Unknown types throw here.
      switch( eventPropType ) {
         case 3: retVal = 4; break;
         case 4: retVal = 6; break;
         case 0:
         case 2:
         case 5:
         case 1: retVal = 1; break;
         default: throw new Exception( "ResponseUtil.getPropTypeStringCount - unknown ParamPropertyTypes range encountered." );
      }
      
      return retVal;
   }
   
   /**
    * Only long and string children can be written back; any other value type throws.
    */
   private static final String getSexpValueAsString( Sexp s ) throws Exception {
      String retVal = null;
      if( s.type().compareTo( "long" ) == 0 )
         retVal = Long.toString( ((SexpLong)s).getValue() );
      else if( s.type().compareTo( "string" ) == 0 )
         retVal = ((SexpString)s).getValue();
      else
         throw new Exception( "ResponseUtil.getSexpValueAsString - encountered non-String or non-Long Sexp." );
      return retVal;
   }

   private final static void appendRequestParam( StringBuffer buf, String value ) {
      // Each value is escaped with safeJavascriptLiteral before being quoted, so quotes inside it
      // cannot end the entry.
      buf.append( "\"" + StringUtil.safeJavascriptLiteral( value ) + "\"," );
   }
}
