/*
 * Serves a client-side script library for building, checking and refilling search-condition rows
 * in a form. It reads four string request attributes and prints them into the script: two flat
 * definition arrays, a master logic operator and the markup for a property select. The script
 * builds input widgets per condition display type, looks up types and operators by position in
 * those arrays, checks that fields are filled and splits stored values back into fields. A
 * message-tag handler pool is created in _jspInit, used twice per request for the delete icon's
 * alt and title text, and released in _jspDestroy.
 */
import com.zenrivio.epo.common.ui.tags.MessageTag;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.TagHandlerPool;

/**
 * The container calls _jspInit once, then _jspService for each request, then _jspDestroy; the pool
 * field depends on that order.
 */
public class conditionlib_jsp extends HttpJspBase {

  private static Vector _jspx_includes;

  /**
   * Holds MessageTag handlers for tags with key and bundleRef attributes; a handler is borrowed
   * with get and handed back with reuse.
   */
  private TagHandlerPool _jspx_tagPool_epo_message_key_bundleRef;

  public List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Tomcat 9's pool needs the servlet config (for its instance manager), so it is made here.
   */
  public void _jspInit() {
    // Created once per servlet instance, and both message helpers draw from it, so any request
    // served before this runs would fail on a null pool.
    _jspx_tagPool_epo_message_key_bundleRef = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  public void _jspDestroy() {
    // After release no later request may borrow from this pool.
    _jspx_tagPool_epo_message_key_bundleRef.release();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // These start as null so the catch and finally blocks can test how far setup got before a
    // failure.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // The charset is set before the page context hands out its writer, because a writer fixes
      // its encoding when it is created.
      response.setContentType("text/html;charset=ISO-8859-1");
      // No error page URL, a session is needed, an 8192-byte buffer and autoflush on; once the
      // buffer fills, output is sent and can no longer be cleared.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			null, true, 8192, true);

      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n");
      out.write("\r\n\r\n");
// Each attribute is cast to String, so a value of another type throws ClassCastException, which
// the catch block passes to handlePageException; a missing attribute is null and out.print writes
// the text null.
String masterLogicOp = (String)request.getAttribute("conditionMasterLogicOp");
// The attribute key must match the one the setting code uses exactly, character for character.
String valuesDef     = (String)request.getAttribute("conditionValuessDef");
String operatorsDef  = (String)request.getAttribute("conditionOperatorsDef");
String selectHtml    = (String)request.getAttribute("conditionSelectHTML"  );
      // valuesDef is printed raw after an assignment, so it must already be a script array
      // literal. Its layout is positional: the entry condition is followed by a property key, its
      // display type, its enum option count, then two slots per option. Example: condition, ip, 3,
      // 0 puts the key at index 1, type 3 at 2 and count 0 at 3.
      out.write("\r\n/////////////////////////////////////////////////////////////////////////////////////////////////////\r\n//\r\n// Holds utility methods for displaying conditions in UI, see search.jsp for usage examples\r\n// and control id/name labels to use.  Consumes condition definition information\r\n// from ActionUtil\r\n//\r\n/////////////////////////////////////////////////////////////////////////////////////////////////////\r\n\r\n// Condition Type description strings\r\nvar condValues     = ");
      out.print(valuesDef);
      // operatorsDef is also a raw array literal: the entry conditionType, a type code, an
      // operator count, then two slots per operator.
      out.write(";\r\nvar condOperators  = ");
      out.print(operatorsDef);
      // Field ids come from condParamID, so MAC fields of condition 2 are conditionParam2:0
      // through conditionParam2:5, each three wide, joined by colons.
      out.write(";\r\n\r\n// Display Types\r\nfunction buildString( condNum, paramNum, size )\r\n{\r\n    return buildText( condParamID( condNum, paramNum ), size, \"\", \"validateString(event);\", \"blankInvalidString(event);\" );\r\n}\r\n\r\nfunction buildMAC( condNum )\r\n{\r\n    // to add auto-advance use this line for all but the last buildText\r\n    //var s = buildText( condParamID( condNum, 0 ), 3, \"\", \"validateMAC(event);\", \"blankInvalidMAC(event);advanceMACInput( event, 2);\" );\r\n    var s = buildText( condParamID( condNum, 0 ), 3, \"\", \"validateMAC(event);\", \"blankInvalidMAC(event);\" );\r\n    s += addColon();\r\n    s += buildText( condParamID( condNum, 1 ), 3, \"\", \"validateMAC(event);\", \"blankInvalidMAC(event);\" );\r\n    s += addColon();\r\n    s += buildText( condParamID( condNum, 2 ), 3, \"\", \"validateMAC(event);\", \"blankInvalidMAC(event);\" );\r\n    s += addColon();\r\n    s += buildText( condParamID( condNum, 3 ), 3, \"\", \"validateMAC(event);\", \"blankInvalidMAC(event);\" );\r\n    s += addColon();\r\n    s += buildText( condParamID( condNum, 4 ), 3, \"\", \"validateMAC(event);\", \"blankInvalidMAC(event);\" );\r\n");
      // The unit select uses values 0 to 3 for seconds, minutes, hours and days;
      // setConditionParamStrings writes the same codes back when it refills a timestamp.
      out.write("    s += addColon();\r\n    s += buildText( condParamID( condNum, 5 ), 3, \"\", \"validateMAC(event);\", \"blankInvalidMAC(event);\" );\r\n    return s;\r\n}\r\n\r\nfunction buildTime( condNum, onChange, timeUnit )\r\n{\r\n    var s = buildText( condParamID( condNum, 0 ), 5, \"\", \"validatePosNum(event);\", \"blankInvalidPosNum(event);\" );\r\n    s += addSpacer();\r\n    s += buildSelectStart( condParamID( condNum, 1 ), onChange );\r\n    s += buildTimeOptions();\r\n    s += buildSelectEnd();\r\n    return s;\r\n}\r\n\r\nfunction buildTimeOptions()\r\n{\r\n    var s = buildOption( \"seconds\", 0 );\r\n    s += buildOption( \"minutes\",    1 );\r\n    s += buildOption( \"hours\",      2 );\r\n    s += buildOption( \"days\",       3 );\r\n    return s;\r\n}\r\n\r\nfunction buildIP( condNum )\r\n{\r\n    var s = buildText( condParamID( condNum, 0 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);advanceIPInput( event, 3 );\" );\r\n    s += addPeriod();\r\n    s += buildText( condParamID( condNum, 1 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);advanceIPInput( event, 3 );\" );\r\n");
      // An IP condition is a range: eight octet fields, ids 0 to 3 for the first address and 4 to
      // 7 for the second, split by a dash and a line break; every field but the last moves focus
      // onward on a period key.
      out.write("    s += addPeriod();\r\n    s += buildText( condParamID( condNum, 2 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);advanceIPInput( event, 3 );\" );\r\n    s += addPeriod();\r\n    s += buildText( condParamID( condNum, 3 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);advanceIPInput( event, 3 );\" );\r\n    s += \"&nbsp-\";\r\n    s += addNewLine();\r\n    s += buildText( condParamID( condNum, 4 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);advanceIPInput( event, 3 );\" );\r\n    s += addPeriod();\r\n    s += buildText( condParamID( condNum, 5 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);advanceIPInput( event, 3 );\" );\r\n    s += addPeriod();\r\n    s += buildText( condParamID( condNum, 6 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);advanceIPInput( event, 3 );\" );\r\n    s += addPeriod();\r\n    s += buildText( condParamID( condNum, 7 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);\" );\r\n    return s;\r\n}\r\n\r\nfunction condParamID( condNum, paramNum )\r\n{\r\n    return paramID( \"conditionParam\", condNum, paramNum );\r\n");
      // Example: paramID of conditionParam, 2 and 5 gives conditionParam2:5; nextCondParam depends
      // on this colon to find the field number.
      out.write("}\r\n\r\nfunction paramID( type, number, paramNum )\r\n{\r\n    return type + number + \":\" + paramNum;\r\n}\r\n\r\nfunction addPeriod()\r\n{\r\n    return \".\";\r\n}\r\n\r\nfunction addColon()\r\n{\r\n    return \":\";\r\n}\r\n\r\nfunction addNewLine()\r\n{\r\n    return \"");
      out.write("<br>\";\r\n}\r\n\r\nfunction addSpacer()\r\n{\r\n    return \"");
      // Key codes 190 and 110 are the main and keypad period keys; focus moves only if the field
      // already holds text, so a leading period does not skip a field. nextCondParam turns
      // conditionParam2:3 into conditionParam2:4 by parsing and incrementing the part after the
      // colon.
      out.write("<img height=1 width=3 alt=Spacer src='images/px_trans.gif' border=0 />\";\r\n}\r\n\r\nfunction advanceIPInput( e, maxLength )\r\n{\r\n    // Mozilla uses event.keyCode (like IE) for onKeyUp\r\n    var o      = getEventSource( e );\r\n    var length = o.value.length;\r\n\r\n    // check period pressed\r\n    if (((parseEvent(e) == 190) || (parseEvent(e) == 110 )) &&\r\n         (length > 0))\r\n    {\r\n        focusOn( nextCondParam( o.id ) );\r\n    }\r\n\r\n    // check at end of text box\r\n    /*if ( regAdvanceIP.test(o.value) ||\r\n         length > maxLength - 1)\r\n    {\r\n        focusOn( nextCondParam( o.id ) );\r\n    }*/\r\n}\r\nfunction advanceMACInput( e, maxLength )\r\n{\r\n    // Mozilla uses event.keyCode (like IE) for onKeyUp\r\n    var o      = getEventSource( e );\r\n    var length = o.value.length;\r\n\r\n    // check at end of text box\r\n    if (length > maxLength - 1)\r\n    {\r\n        focusOn( nextCondParam( o.id ) );\r\n    }\r\n}\r\n\r\nfunction nextCondParam( id )\r\n{\r\n    var s = id.substring( id.indexOf( \":\" ) + 1 );\r\n    var n = Number( s );\r\n    n++;\r\n");
      out.write("    return id.substring( 0, id.indexOf( \":\" ) + 1 ) + n.toString();\r\n}\r\n\r\n/////////////////////////////////////////////////////////////////////////////////////\r\n// Displaying condition comparisions and value fields\r\n/////////////////////////////////////////////////////////////////////////////////////\r\n\r\nfunction setConditionRadioButton()\r\n{\r\n    enableConditionRadioButtons( true );\r\n    var flag = true;\r\n    if ( \"");
      // masterLogicOp is printed inside quotes and compared with or; any other value, including
      // the text null from a missing attribute, checks radio1, and fewer than two conditions
      // disables both radios.
      out.print(masterLogicOp);
      out.write("\" == \"");
      out.print("or");
      out.write("\" )\r\n        flag = false;\r\n    document.theForm.radio1.checked = flag;\r\n    document.theForm.radio2.checked = !flag;\r\n    if ( conditionCount ");
      // Lookup trace: the key's index plus one gives the display type, plus two the enum option
      // count. getParamTypeIndexFromDisplayType finds the type code in condOperators, plus one is
      // the operator count, and setCompareCellHtml adds one more to reach the first operator pair.
      // An unknown key or type yields index 0, so the reads fall on slots 1 and 2 rather than
      // failing.
      out.write("< 2 )\r\n        enableConditionRadioButtons( false );\r\n}\r\n\r\nfunction buildConditionComparisonCell( propertyKey,\r\n                                       condNum,\r\n                                       cellCompare,\r\n                                       cellValue )\r\n{\r\n    var condIndex  = getParamIndexFromPropKey( propertyKey );  // gets condParam index\r\n    condIndex      += 1;\r\n    var condType   = condValues[condIndex];\r\n    condIndex      += 1;\r\n    var options    = condValues[condIndex];\r\n    var typeIndex  = getParamTypeIndexFromDisplayType( condType ); // gets condParmTypes index\r\n    typeIndex      += 1;\r\n    var numOptions = condOperators[typeIndex];\r\n\r\n    setCompareCellHtml( cellCompare, condNum, \"enableButtons()\", typeIndex, numOptions );\r\n\r\n    // now build Value cell...\r\n    var cv = \"\";\r\n    switch( condType  )\r\n    {\r\n        case \"0\" : // String\r\n            cv = buildString( condNum, 0, 0 );\r\n            break;\r\n        case \"1\" : // Timstamp\r\n            cv = buildTime( condNum, \"enableButtons()\", \"1\" );\r\n");
      out.write("            break;\r\n        case \"2\" : // Enum_Is\r\n        case \"5\" : // Enum_Contains\r\n        case \"6\" : // Enum_Is_Only\r\n            cv = buildSelectStart(  condParamID( condNum, 0 ), \"enableButtons()\" );\r\n            for ( var i =0; i ");
      // condIndex starts on the option count; each pass steps to the option's first slot, passes
      // the second slot to buildOption first, then steps past it. With count 2 at index 3, passes
      // read slots 4 and 5, then 6 and 7.
      out.write("< options; i++ )\r\n            {\r\n                condIndex += 1;\r\n                cv += buildOption( condValues[condIndex+1], condValues[condIndex] );\r\n                condIndex += 1;  // enums now have display value and key value\r\n            }\r\n            cv += buildSelectEnd();\r\n            break;\r\n        case \"3\" : // IP\r\n            cv = buildIP( condNum );\r\n            break;\r\n        case \"4\" : // MAC\r\n            cv = buildMAC( condNum );\r\n            break;\r\n        default:\r\n            cv = \"&nbsp;\";\r\n    }\r\n    cellValue.innerHTML = cv;\r\n}\r\n\r\nfunction getDisplayTypeFromPropKey( propertyKey )\r\n{\r\n    return condValues[ getParamIndexFromPropKey(propertyKey) + 1 ];\r\n}\r\nfunction getParamIndexFromPropKey( propertyKey )\r\n{\r\n    var condIndex = 0;\r\n    for ( var i = 1; i ");
      // The loop starts at 1 so each step can compare a marker at i-1 with a key at i; only the
      // first match counts.
      out.write("< condValues.length; i++ )\r\n    {\r\n        if ( condValues[i-1] == \"condition\" &&\r\n             condValues[i] == propertyKey )\r\n        {\r\n            condIndex = i;\r\n            break;\r\n        }\r\n    }\r\n    return condIndex;\r\n}\r\n\r\nfunction getParamTypeIndexFromDisplayType( conditionType )\r\n{\r\n    var typeIndex = 0;\r\n    for ( var i = 1; i ");
      out.write("< condOperators.length; i++ )\r\n    {\r\n        if ( condOperators[i-1] == \"conditionType\" &&\r\n             condOperators[i] == conditionType )\r\n        {\r\n            typeIndex = i;\r\n            break;\r\n        }\r\n    }\r\n    return typeIndex;\r\n}\r\n\r\nfunction getEventPropertyTypeFromPropName( propName )\r\n{\r\n    var i = getParamIndexFromPropKey( propName );\r\n    return condValues[ i + 1 ];\r\n}\r\n\r\nfunction setCompareCellHtml( cellCompare, condNum, onChange, typeIndex, numOptions )\r\n{\r\n    var cell  = buildOpSelectStart( condNum, onChange );\r\n    typeIndex += 1;\r\n    for ( var i = 0; i ");
      // The loop walks numOptions pairs, stepping two slots per operator. addCondition gives each
      // new row an id and name ending in the current conditionCount.
      out.write("< numOptions * 2; i=i+2 )\r\n    {\r\n        cell += buildOption( condOperators[typeIndex + i],\r\n                             condOperators[typeIndex + i + 1] );\r\n    }\r\n    cell += buildSelectEnd();\r\n    cellCompare.innerHTML = cell;\r\n}\r\n\r\nfunction addCondition()\r\n{\r\n    var table         = document.getElementById( \"conditionTable\" );\r\n    var newRow        = table.insertRow();\r\n    newRow.id         = \"conditionRow:\" + conditionCount;\r\n    newRow.name       = \"conditionRow:\" + conditionCount;\r\n    newRow.className  = \"TaskTableRow\";\r\n\r\n    var newCell       = newRow.insertCell();\r\n    newCell.className = \"TaskTableText\";\r\n    newCell.innerHTML = \"&nbsp;\" + \"");
      // selectHtml is printed inside a double-quoted script string, so it must hold no unescaped
      // double quote or line break; the lookup of conditionProp plus conditionCount below finds a
      // select only if this markup yields that id.
      out.print(selectHtml);
      // The next two cells start empty; redrawConditionParamsViaSelect fills them as row children
      // 1 and 2, so cell order must not change.
      out.write("\";\r\n\r\n    newCell              = newRow.insertCell();\r\n    newCell.className    = \"TaskTableText\";\r\n    newCell.innerHTML    = \"&nbsp;\";\r\n\r\n    newCell              = newRow.insertCell();\r\n    newCell.className    = \"TaskTableText\";\r\n    newCell.innerHTML    = \"&nbsp;\";\r\n\r\n    newCell              = newRow.insertCell();\r\n    newCell.className    = \"TaskTableTextCapRight\";\r\n    newCell.align        = \"center\";\r\n    newCell.valign       = \"middle\";\r\n    newCell.innerHTML    = \"");
      out.write("<img src='images/DeleteItem.gif' \\\r\n        alt='");
      // If the tag's end asks to skip the page, the service returns at once and the script stops
      // mid-string; the finally block still releases the page context.
      if (_jspx_meth_epo_message_0(pageContext))
        return;
      out.write("' \\\r\n        title='");
      // The title uses the same message key as the alt text, each from its own handler.
      if (_jspx_meth_epo_message_1(pageContext))
        return;
      // The new row's cells are filled before conditionCount is incremented, so ids built during
      // the redraw carry this row's number and the next row gets a fresh one.
      out.write("' \\\r\n        onclick='Javascript:deleteRow( event )' style='cursor:pointer'>\";\r\n\r\n    var sel = document.getElementById( \"conditionProp:\" + conditionCount );\r\n    redrawConditionParamsViaSelect( sel );\r\n\r\n    conditionCount ++;\r\n    enableButtons();\r\n}\r\nfunction redrawConditionParams( event )\r\n{\r\n    var sel = getEventSource( event );\r\n    redrawConditionParamsViaSelect( sel );\r\n}\r\nfunction redrawConditionParamsViaSelect( sel )\r\n{\r\n    var row = getParentRow( sel );\r\n    var id  = sel.id.substring( sel.id.indexOf(\":\") + 1);\r\n\r\n    var cellCompare = row.childNodes.item(1);\r\n    var cellValue   = row.childNodes.item(2);\r\n    buildConditionComparisonCell( sel.options[sel.selectedIndex].value,\r\n                                  id,\r\n                                  cellCompare,\r\n                                  cellValue );\r\n    enableButtons();\r\n}\r\nfunction enableConditionRadioButtons( flag )\r\n{\r\n    disableControl( document.theForm.radio1, !flag );\r\n    disableControl( document.theForm.radio2, !flag );\r\n}\r\nfunction disableOK()\r\n");
      out.write("{\r\n    disableControl( document.theForm.btnOK, true );\r\n}\r\nfunction enableButtonsCheckConditionsFilled()\r\n{\r\n    var t = document.getElementById( \"conditionTable\" );\r\n    var radio1      = document.getElementById( \"radio1\" );\r\n    var radio2      = document.getElementById( \"radio2\" );\r\n    var radiolabel1 = document.getElementById( \"radiolabel1\" );\r\n    var radiolabel2 = document.getElementById( \"radiolabel2\" );\r\n\tif( t.rows.length ");
      // A table with fewer than three rows disables both logic radios and their labels; otherwise
      // all four are enabled.
      out.write("< 3 )\r\n    {\r\n\t\tdisableControl( radio1, true );\r\n\t\tdisableControl( radiolabel1, true );\r\n\t\tdisableControl( radio2, true );\r\n\t\tdisableControl( radiolabel2, true );\r\n\t}\r\n    else\r\n    {\r\n\t\tdisableControl( radio1, false );\r\n\t\tdisableControl( radiolabel1, false );\r\n\t\tdisableControl( radio2, false );\r\n\t\tdisableControl( radiolabel2, false );\r\n\t}\r\n\r\n    // validate Display Type fields\r\n    var selects = document.getElementsByTagName( \"select\" );\r\n    for ( var i=0; i ");
      // Only selects whose id starts with conditionProp: are checked; the text after the colon is
      // the condition number used to find that row's value fields.
      out.write("< selects.length; i++ )\r\n    {\r\n        var name = selects[i].id;\r\n        if ( name != null &&\r\n             name.length > 0 &&\r\n             name.indexOf( \"conditionProp:\" ) == 0 )\r\n        {\r\n            var condNum  = name.substring( name.indexOf( \":\" ) + 1);\r\n            var propName = selects[i].value;\r\n            var displayType = getDisplayTypeFromPropKey( propName );\r\n            var o = null;\r\n\r\n            switch( Number( displayType ) )\r\n            {\r\n                case ");
      // Display-type codes are printed into numeric case labels and the switch compares them with
      // Number of the type; the first failing field returns false at once.
      out.print(3);
      out.write(" :\r\n                    for ( var j = 0; j ");
      // An IP condition needs all eight fields present and matching regValidateIP.
      out.write("< 8; j++ )\r\n                    {\r\n                        o = document.getElementById( condParamID( condNum, j ) );\r\n                        if ( o == null ||\r\n                             !regValidateIP.test( o.value ) )\r\n                        {\r\n                            return false;\r\n                        }\r\n                    }\r\n                    break;\r\n                case ");
      out.print(4);
      out.write(" :\r\n                    for ( var j = 0; j ");
      // A MAC condition needs all six fields present and matching regValidateMAC; a string
      // condition needs nothing.
      out.write("< 6; j++ )\r\n                    {\r\n                        o = document.getElementById( condParamID( condNum, j ) );\r\n                        if ( o == null ||\r\n                             !regValidateMAC.test( o.value ) )\r\n                        {\r\n                            return false;\r\n                        }\r\n                    }\r\n                    break;\r\n                case ");
      out.print(0);
      out.write(" :\r\n                    break;\r\n                case ");
      out.print(1);
      out.write(" :\r\n                case ");
      // Timestamp and enum types need only field 0 non-empty; type 6 falls to default and is not
      // checked.
      out.print(2);
      out.write(" :\r\n                case ");
      out.print(5);
      out.write(":\r\n                    o = document.getElementById( condParamID( condNum, 0 ) );\r\n                    if ( o == null ||\r\n                         o.value.length ");
      // condParamIndex is a shared cursor that each case advances by the number of fields it
      // fills, so a caller must set it before the first field of a condition. A timestamp in
      // milliseconds is cut to seconds and shown in the largest unit that divides it evenly:
      // 7200000 gives 7200 seconds, not a whole day, a whole hour count of 2, unit code 2. Zero
      // passes the day test and becomes 0 days.
      out.write("< 1 )\r\n                    {\r\n                        return false;\r\n                    }\r\n                    break;\r\n                default:\r\n            }\r\n        }\r\n    }\r\n    return true;\r\n}\r\n\r\n/////////////////////////////////////////////////////////////////////////////////////\r\n// Validating condition value fields\r\n/////////////////////////////////////////////////////////////////////////////////////\r\n\r\nfunction setConditionParamStrings( propType, param, condIndex )\r\n{\r\n    var o = document.getElementById( condParamID( condIndex, condParamIndex ) );\r\n    switch( propType  )\r\n    {\r\n        case \"0\" : // String\r\n            o.value = param;\r\n            condParamIndex ++;\r\n            break;\r\n        case \"1\" : // Timestamp\r\n            var n = new Number( param );\r\n            n = n / 1000;\r\n            var i = 0;\r\n            if ( n % 86400 == 0 )\r\n            {\r\n                n = n / 86400;\r\n                i = 3;\r\n            }\r\n            else if ( n % 3600 == 0 )\r\n            {\r\n                n = n / 3600;\r\n");
      out.write("                i = 2;\r\n            }\r\n            else if ( n % 60 == 0 )\r\n            {\r\n                n = n / 60;\r\n                i = 1;\r\n            }\r\n            o.value = n;\r\n            condParamIndex++;\r\n\r\n            o = document.getElementById( condParamID( condIndex, condParamIndex ) );\r\n            o.value = i;\r\n            condParamIndex++;\r\n            break;\r\n        case \"2\" : // Enum_Is\r\n        case \"5\" : // Enum_Contains\r\n            o.value = param;\r\n            condParamIndex ++;\r\n            break;\r\n        case \"3\" : // IP\r\n            var pos  = 0;\r\n            var last = 0;\r\n            for ( var i = 0; i ");
      out.write("< 4; i++ )\r\n            {\r\n                o = document.getElementById( condParamID( condIndex, condParamIndex ) );\r\n                pos = param.indexOf( \".\", last );\r\n                if ( pos != -1 )\r\n                    o.value = param.substring( last, pos );\r\n                else\r\n                    o.value = param.substring( last );\r\n                last = pos + 1;\r\n                condParamIndex++;\r\n            }\r\n            break;\r\n        case \"4\" : // MAC\r\n            for ( var i = 0; i ");
      // The MAC is read as twelve characters without separators, two per field across six fields;
      // for example, 001A2B3C4D5E fills 00, 1A, 2B, 3C, 4D and 5E. getSelectedIndex returns the
      // first option whose value matches, or 0 when none does.
      out.write("< 12; i=i+2 )\r\n            {\r\n                o = document.getElementById( condParamID( condIndex, condParamIndex ) );\r\n                o.value = param.substring( i, i+2 );\r\n                condParamIndex++;\r\n            }\r\n            break;\r\n        default:\r\n    }\r\n}\r\n\r\nfunction redrawConditionParams( event )\r\n{\r\n    var sel = getEventSource( event );\r\n    redrawConditionParamsViaSelect( sel );\r\n}\r\n\r\nfunction redrawConditionParamsViaSelect( sel )\r\n{\r\n    var row = getParentRow( sel );\r\n    var id  = sel.id.substring( sel.id.indexOf(\":\") + 1);\r\n\r\n    var cellCompare = row.childNodes.item(1);\r\n    var cellValue   = row.childNodes.item(2);\r\n    buildConditionComparisonCell( sel.options[sel.selectedIndex].value,\r\n                                  id,\r\n                                  cellCompare,\r\n                                  cellValue );\r\n    enableButtons();\r\n}\r\n\r\nfunction getSelectedIndex( sel, type )\r\n{\r\n    for ( var i = 0; i ");
      out.write("< sel.options.length; i ++ )\r\n    {\r\n         if ( sel.options[i].value == type )\r\n            return i;\r\n    }\r\n    return 0;\r\n}\r\n");
    } catch (Throwable t) {
      // out is reset to the page writer before the buffer is cleared.
      out = _jspx_out;
      // Clearing drops unsent script text so the error output does not follow a partial script;
      // text already sent by autoflush stays sent.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Runs on every path, including a skip-page return, so each page context taken from the
      // factory is given back.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  /**
   * Sets up a pooled handler as a top-level tag with the bundle and key, then runs start and end.
   * It returns true when the end asks to skip the rest of the page, which makes _jspService
   * return; the handler goes back to the pool only when it returns false.
   */
  private boolean _jspx_meth_epo_message_0(PageContext _jspx_page_context)
          throws Throwable {
    //  epo:message
    MessageTag _jspx_th_epo_message_0 = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
    _jspx_th_epo_message_0.setPageContext(_jspx_page_context);
    _jspx_th_epo_message_0.setParent(null);
    _jspx_th_epo_message_0.setbundleRef("resourceBundleParameter");
    _jspx_th_epo_message_0.setkey("addresponse_delete_condition");
    _jspx_th_epo_message_0.doStartTag();
    // SKIP_PAGE returns before reuse, so the handler is not handed back to the pool on that path.
    if (_jspx_th_epo_message_0.doEndTag() == Tag.SKIP_PAGE) {
      return true;
    }
    _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_0);
    return false;
  }

  /**
   * Same as the helper above, with the same key; the caller writes its output into the title
   * attribute.
   */
  private boolean _jspx_meth_epo_message_1(PageContext _jspx_page_context)
          throws Throwable {
    //  epo:message
    MessageTag _jspx_th_epo_message_1 = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
    _jspx_th_epo_message_1.setPageContext(_jspx_page_context);
    _jspx_th_epo_message_1.setParent(null);
    _jspx_th_epo_message_1.setbundleRef("resourceBundleParameter");
    _jspx_th_epo_message_1.setkey("addresponse_delete_condition");
    _jspx_th_epo_message_1.doStartTag();
    if (_jspx_th_epo_message_1.doEndTag() == Tag.SKIP_PAGE) {
      return true;
    }
    // Returning the handler lets the next borrow from this pool take it instead of creating a new
    // one.
    _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_1);
    return false;
  }
}
