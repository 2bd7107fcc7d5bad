/*
 * Serves one fixed script of browser-side JavaScript helpers as text/html in ISO-8859-1: builders
 * for select, option and text input markup, keystroke and paste validators, on-key-up blanking and
 * correcting functions, time unit conversion between milliseconds and a value plus unit pair, and
 * a form change check. Almost all output is literal text written in order through the page writer.
 * The only request-time content is four time unit labels (seconds, minutes, hours, days), each
 * written by a pooled message tag helper into a JavaScript string literal. _jspInit must create
 * the shared tag pool before any request, the helpers borrow and return handlers from it, and
 * _jspDestroy releases it.
 */
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;

public class inputlib_jsp extends HttpJspBase {


  /**
   * Set to null by the static initializer and never reassigned here, so getIncludes always returns
   * null.
   */
  private static java.util.Vector _jspx_includes;

  public java.util.List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Pool of MessageTag handlers shared by all four label helpers; created in _jspInit and released
   * in _jspDestroy, so it is null before init runs.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_epo_message_key_bundleRef;

  public void _jspDestroy() {
    _jspx_tagPool_epo_message_key_bundleRef.release();
  }

  /**
   * Writes the script top to bottom; if any label tag asks to skip the page, the method returns
   * early and the rest of the script is never written.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // Set before the page context and its writer exist, so the charset applies to everything
      // written afterwards.
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments are no error page URL, a session required, an 8192-character buffer and
      // auto-flush on, so output larger than the buffer is flushed in pieces.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


      out.write("\r\n");
      // Script header and shared regular expressions: MAX_JAVA_INT is the largest Java int, and
      // regValidateMAC accepts exactly two hex digits while regFilterMAC only needs one hex digit
      // somewhere in the string.
      out.write("\r\n\r\n/////////////////////////////////////////////////////////////////////////////////////////////////////\r\n//\r\n// Holds user input convenience functions for filtering and validating user input\r\n//\r\n// onKeyPress - should use validateXxx functions, error stops incomming text\r\n//              from reaching html control\r\n// onPaste    - should use validateOnPasteXxx functions, error stops incomming\r\n//              text from reaching html controll\r\n// onKeyUp    - should use blankInvalidXxx functions, some errors can be\r\n//              corrected, e.g. consecutive spaces, rest cause html control's\r\n//              value to be blanked.\r\n//\r\n/////////////////////////////////////////////////////////////////////////////////////////////////////\r\n\r\nvar MAX_JAVA_INT         = 2147483647;\r\n\r\nvar regValidateIP        = new RegExp( \"^(([0-1]?[0-9]?[0-9])|([0-2]?[0-4]?[0-9])|([0-2]?[0-5]?[0-5]))$\", \"i\" );\r\nvar regAdvanceIP         = new RegExp( \"^(([3-9][0-9])|(2[6-9]))$\", \"i\" );\r\nvar regValidateMAC       = new RegExp( \"^([0-9a-fA-F][0-9a-fA-F])$\", \"i\");\r\n");
      // regValidateNonNegInt accepts decimal text from 0 to 2147483647 by bounding each digit
      // prefix, e.g. "2147483647" matches the last branch while "2147483648" fails all of them;
      // regValidatePosNum accepts 1 to 9999 with no leading zero, and regValidateNonNegNum accepts
      // zero to four digits, so an empty string passes.
      out.write("var regFilterMAC         = new RegExp( \"[0-9a-fA-F]\", \"i\");\r\nvar regIsEmptyString     = new RegExp( \"^(\\\\s*)$\", \"i\" );\r\nvar regHasConsecSpaces   = new RegExp( \"(\\\\s\\\\s+)\", \"g\");\r\nvar regIsValidString     = new RegExp( \"^(\\\\S.*)$\", \"i\" ); // non-empty with no leading spaces\r\nvar regValidateNonNegInt = new RegExp( \"^(([0-1]?[0-9]{1,9})|(20[0-9]{8})|(21[0-3][0-9]{7})|(214[0-6][0-9]{6})|\" +\r\n                                      \"(2147[0-3][0-9]{5})|(21474[0-7][0-9]{4})|(214748[0-2][0-9]{3})|\" +\r\n                                      \"(2147483[0-5][0-9]{2})|(21474836[0-3][0-9])|(214748364[0-7]))$\", \"i\");\r\n//var regValidatePosNum  = new RegExp( \"^([0-9]+)$\", \"i\");\r\nvar regValidatePosNum    = new RegExp( \"^([1-9][0-9]?[0-9]?[0-9]?)$\", \"i\");\r\nvar regValidateNonNegNum = new RegExp( \"^([0-9]?[0-9]?[0-9]?[0-9]?)$\", \"i\");\r\n\r\nvar regLeadingSpace      = new RegExp( \"^\\\\s\", \"i\" );\r\n\r\n/////////////////////////////////////////////////////////////////////////////////////////\r\n// HTML Input Control Creation Functions\r\n/////////////////////////////////////////////////////////////////////////////////////////\r\n");
      // buildOpSelectStart prefixes both id and name with conditionType: and the condition number,
      // while buildSelectStart uses the given value as is.
      out.write("function buildTitle( s )\r\n{\r\n    return s;\r\n}\r\nfunction buildOpSelectStart( condNum, onChange )\r\n{\r\n    return \"");
      out.write("<select id='conditionType:\" + condNum + \"' name='conditionType:\" +\r\n        condNum + \"'  onchange='\" + onChange + \"' class='Toolbar' value='0'>\";\r\n}\r\nfunction buildSelectStart( condNum, onChange )\r\n{\r\n    return \"");
      out.write("<select id='\" + condNum + \"' name='\" +\r\n        condNum + \"'  onchange='\" + onChange + \"'  class='Toolbar' value='0'>\";\r\n}\r\nfunction buildSelectEnd()\r\n{\r\n    return \"");
      out.write("</select>\";\r\n}\r\nfunction buildOption( display, value )\r\n{\r\n    return \"");
      out.write("<option value='\" + value + \"'>\" + display + \"");
      // buildText always appends enableButtons(); after any caller on-up handler, and the combined
      // text is used for both onKeyUp and onChange.
      out.write("</option>\";\r\n}\r\nfunction buildText( fullID, size )\r\n{\r\n    buildText( fullID, size, \"\", \"\", \"\" );\r\n}\r\nfunction buildText( fullID, size, onDown, onPress, onUp )\r\n{\r\n    var up = \"\";\r\n    if ( onUp != null && onUp.length > 0 )\r\n        up += onUp;\r\n    up += \"enableButtons();\";\r\n\r\n    var s = \"");
      // The size attribute is emitted only for a positive size, so zero or a negative size leaves
      // the browser default width.
      out.write("<input type='text' id='\" + fullID + \"' name='\" + fullID + \"' \";\r\n\r\n    if ( size > 0 )\r\n        s += \"size='\"+ size + \"' \";\r\n    s += \"value='' onKeyDown='\" + onDown + \"' onKeyPress='\" +\r\n        onPress + \"' onKeyUp='\" + up + \"' onChange='\" + up + \"' >");
      // Each validator forms the would-be value as the field's current text plus the typed
      // character or the clipboard text, tests it, and calls stopEvent on failure so the input
      // never reaches the control.
      out.write("</input>\";\r\n\r\n    return s;\r\n}\r\n\r\n\r\n/////////////////////////////////////////////////////////////////////////////////////////\r\n// Validation Functions - used with OnKeyPress & OnPaste\r\n/////////////////////////////////////////////////////////////////////////////////////////\r\nfunction validateIP( e )\r\n{\r\n    return validateIPImpl( e, String.fromCharCode( parseEvent(e) ) );\r\n}\r\nfunction validateIPOnPaste( e )\r\n{\r\n    validateIPImpl( e, window.clipboardData.getData(\"Text\") );\r\n}\r\nfunction validateIPImpl( e, paste )\r\n{\r\n    var bRtn     = false;\r\n    var s = getEventSource(e).value + paste;\r\n\r\n    /*if ( parseEvent(e) == 32 ) // spacebar\r\n    {\r\n        bRtn = true;\r\n    }\r\n    else */\r\n    if ( regValidateIP.test( s ) )\r\n    {\r\n        bRtn = true;\r\n    }\r\n\r\n    if ( !bRtn )\r\n        stopEvent(e);\r\n\r\n    return bRtn;\r\n}\r\n\r\nfunction validateMAC( e )\r\n{\r\n    return validateMACImpl( e, String.fromCharCode( parseEvent(e) ) );\r\n}\r\nfunction validateMACOnPaste( e )\r\n{\r\n    return validateMACImpl( e, window.clipboardData.getData(\"Text\") );\r\n");
      // validateMACImpl accepts one character only if it is hex and two only if both are hex, so
      // any third character is refused; e.g. "A" plus "f" gives "Af" and is kept.
      out.write("}\r\nfunction validateMACImpl( e, paste )\r\n{\r\n    var bRtn = false;\r\n    var s   = getEventSource(e).value + paste;\r\n\r\n    /*if ( parseEvent(e) == 32 ) // spacebar\r\n    {\r\n        bRtn = true;\r\n    }\r\n    else */\r\n    if ( s.length ");
      // validatePosNumImpl accepts a result only if it is 1 to 9999, e.g. current "999" plus "9"
      // passes but plus "99" fails on length.
      out.write("< 2 && regFilterMAC.test( s ) )\r\n    {\r\n        bRtn = true;\r\n    }\r\n    else if ( s.length == 2 && regValidateMAC.test( s ) )\r\n    {\r\n        bRtn = true;\r\n    }\r\n\r\n    if ( !bRtn )\r\n        stopEvent(e);\r\n\r\n    return bRtn;\r\n}\r\n\r\nfunction validatePosInt( e )\r\n{\r\n    return validatePosNumLE( e, MAX_JAVA_INT );\r\n}\r\nfunction validatePosIntOnPaste( e )\r\n{\r\n    return validatePosNumLEOnPaste( e, MAX_JAVA_INT );\r\n}\r\n\r\nfunction validatePosNum( e )\r\n{\r\n    return validatePosNumImpl( e, String.fromCharCode( parseEvent(e) ) );\r\n}\r\nfunction validatePosNumOnPaste( e )\r\n{\r\n    return validatePosNumImpl( e, window.clipboardData.getData(\"Text\") );\r\n}\r\nfunction validatePosNumImpl( e, paste )\r\n{\r\n    var bRtn = false;\r\n    var s    = getEventSource(e).value + paste;\r\n\r\n    if ( /* parseEvent(e) == 32 || */\r\n         regValidatePosNum.test( s ) )\r\n    {\r\n        bRtn = true;\r\n    }\r\n\r\n    if ( !bRtn )\r\n        stopEvent(e);\r\n    return bRtn;\r\n}\r\n\r\nfunction validateNonNegNum( e )\r\n{\r\n    return validateNonNegNumImpl( e, String.fromCharCode( parseEvent(e) ) );\r\n");
      // The LE variants add an upper bound: Number(s) < max + 1 equals s <= max for whole numbers,
      // e.g. current "12" plus "5" with max 100 gives 125, which is not below 101, so the key is
      // stopped.
      out.write("}\r\nfunction validateNonNegNumOnPaste( e )\r\n{\r\n    return validateNonNegNumImpl( e, window.clipboardData.getData(\"Text\") );\r\n}\r\nfunction validateNonNegNumImpl( e, paste )\r\n{\r\n    var bRtn = false;\r\n    var s    = getEventSource(e).value + paste;\r\n\r\n    if ( /* parseEvent(e) == 32 || */\r\n         regValidateNonNegNum.test( s ) )\r\n    {\r\n        bRtn = true;\r\n    }\r\n\r\n    if ( !bRtn )\r\n        stopEvent(e);\r\n    return bRtn;\r\n}\r\n\r\nfunction validatePosNumLE( e, max )\r\n{\r\n    return validatePosNumLEImpl( e, max, String.fromCharCode( parseEvent(e) ) );\r\n}\r\nfunction validatePosNumLEOnPaste( e, max )\r\n{\r\n    return validatePosNumLEImpl( e, max, window.clipboardData.getData(\"Text\") );\r\n}\r\nfunction validatePosNumLEImpl( e, max, paste )\r\n{\r\n    var bRtn = false;\r\n    var s    = getEventSource(e).value + paste;\r\n\r\n    if ( /* parseEvent(e) == 32 || */\r\n         ( regValidatePosNum.test( s ) &&\r\n         ( Number( s ) ");
      out.write("< max + 1 )        ) )\r\n    {\r\n        bRtn = true;\r\n    }\r\n\r\n    if ( !bRtn )\r\n        stopEvent(e);\r\n    return bRtn;\r\n}\r\n\r\nfunction validateNonNegNumLE( e, max )\r\n{\r\n    return validateNonNegNumLEImpl( e, max, String.fromCharCode( parseEvent(e) ) );\r\n}\r\nfunction validateNonNegNumLEOnPaste( e, max )\r\n{\r\n    return validateNonNegNumLEImpl( e, max, window.clipboardData.getData(\"Text\") );\r\n}\r\nfunction validateNonNegNumLEImpl( e, max, paste )\r\n{\r\n    var bRtn = false;\r\n    var s    = getEventSource(e).value + paste;\r\n\r\n    if ( /* parseEvent(e) == 32 || */\r\n         ( regValidateNonNegNum.test( s ) &&\r\n         ( Number( s ) ");
      // validateStringImpl needs a first character that is not whitespace and no run of two or
      // more whitespace characters. limitSizeImpl refuses input once the combined length would
      // exceed size, e.g. size 3 with "abc" already present refuses any key.
      out.write("< max + 1 )        ) )\r\n    {\r\n        bRtn = true;\r\n    }\r\n\r\n    if ( !bRtn )\r\n        stopEvent(e);\r\n    return bRtn;\r\n}\r\n\r\nfunction validateString( e )\r\n{\r\n    return validateStringImpl( e, String.fromCharCode( parseEvent(e) ) );\r\n}\r\nfunction validateStringOnPaste( e )\r\n{\r\n    return validateStringImpl( e, window.clipboardData.getData(\"Text\") );\r\n}\r\n// Note: this test does not catch incomming backspace key press causing\r\n//       two consecutive spaces!  We correct this in blankInvalidString.\r\nfunction validateStringImpl( e, paste )\r\n{\r\n    var bRtn = false;\r\n    var s    = getEventSource(e).value + paste;\r\n    if ( regIsValidString.test(s) &&\r\n         !regHasConsecSpaces.test(s) )\r\n        bRtn = true;\r\n\r\n    if ( !bRtn )\r\n        stopEvent(e);\r\n    return bRtn;\r\n}\r\n\r\nfunction limitSize( e, size )\r\n{\r\n    return limitSizeImpl( e, size, String.fromCharCode( parseEvent(e) ) );\r\n}\r\nfunction limitSizeOnPaste( e, size )\r\n{\r\n    return limitSizeImpl( e, size, window.clipboardData.getData(\"Text\") );\r\n}\r\nfunction limitSizeImpl( e, size, paste )\r\n");
      // limitValue compares the field text against max with JavaScript's loose greater-than, which
      // converts numeric text to a number. blankInvalidMAC clears a value longer than one
      // character unless it is exactly two hex digits, and a shorter one unless it holds a hex
      // digit; an empty field is set to empty again.
      out.write("{\r\n    var bRtn = true;\r\n    var o = getEventSource( e );\r\n    var s = o.value + paste;\r\n    if ( o != null &&\r\n         o.value != null &&\r\n         s.length  > size )\r\n    {\r\n        stopEvent( e );\r\n        bRtn = false;\r\n    }\r\n    return bRtn;\r\n}\r\n\r\nfunction limitValue( e, max )\r\n{\r\n    var bRtn = true;\r\n    var o = getEventSource( e );\r\n    if ( o != null &&\r\n         o.value > max )\r\n    {\r\n        stopEvent( e );\r\n        bRtn = false;\r\n    }\r\n    return bRtn;\r\n}\r\n\r\n////////////////////////////////////////////////////////////////////////////////\r\n// Blank Invalid Functions - used with OnKeyUp\r\n////////////////////////////////////////////////////////////////////////////////\r\n\r\nfunction blankInvalidMAC( e )\r\n{\r\n    var o = getEventSource(e);\r\n    var s = o.value;\r\n\r\n    if ( (s.length > 1 && !regValidateMAC.test(s) ) ||\r\n         (s.length ");
      // The reset variants write the caller's replacement value instead of clearing, and the blank
      // variants pass an empty string to them.
      out.write("< 2 && !regFilterMAC.test(s) ) )\r\n        o.value = \"\";\r\n}\r\nfunction blankInvalidIP( e )\r\n{\r\n    var o = getEventSource(e);\r\n    var s = o.value;\r\n\r\n    if ( !regValidateIP.test(s) )\r\n        o.value = \"\";\r\n}\r\n\r\nfunction blankInvalidInt( e )\r\n{\r\n    resetInvalidInt( e, \"\" );\r\n}\r\nfunction resetInvalidInt( e, v )\r\n{\r\n    var o = getEventSource(e);\r\n    var s = o.value;\r\n    if ( !regValidateNonNegInt.test(s) )\r\n        o.value = v;\r\n}\r\n\r\nfunction blankInvalidPosNum( e )\r\n{\r\n    resetInvalidPosNum( e, \"\" );\r\n}\r\nfunction resetInvalidPosNum( e, v )\r\n{\r\n    var o = getEventSource(e);\r\n    var s = o.value;\r\n    if ( !regValidatePosNum.test(s) )\r\n        o.value = v;\r\n}\r\n\r\nfunction blankInvalidNonNegNum( e )\r\n{\r\n    resetInvalidNonNegNum( e, \"\" );\r\n}\r\nfunction resetInvalidNonNegNum( e, v )\r\n{\r\n    var o = getEventSource(e);\r\n    var s = o.value;\r\n    if ( !regValidateNonNegNum.test(s) )\r\n        o.value = v;\r\n}\r\n\r\nfunction blankInvalidPosNumLE( e, max )\r\n{\r\n    var o = getEventSource(e);\r\n    var s = o.value;\r\n    if ( !regValidatePosNum.test(s) ||\r\n");
      // blankInvalidString merges whitespace runs into a single space before stripping one leading
      // whitespace character, so "  ab  c" becomes " ab c" and then "ab c"; merging first is what
      // lets removing one character clear the whole leading run.
      out.write("         ( Number( s ) > max ) )\r\n        o.value = \"\";\r\n}\r\n\r\n// Performs two data format corrections in addition to ususal validation\r\n//  - consecutive spaces are merged into a single space\r\n//  - leading spaces are removed instead of causing field to be blanked\r\nfunction blankInvalidString( e )\r\n{\r\n    var o = getEventSource(e);\r\n    var s = o.value;\r\n\r\n    if (regHasConsecSpaces.test(s))\r\n    {\r\n        o.value = s.replace( /\\s\\s+/g, \" \" );\r\n    }\r\n    if (regLeadingSpace.test(o.value))\r\n    {\r\n        o.value = o.value.replace( /^\\s/, \"\" );\r\n    }\r\n    if ( !regIsValidString.test(o.value) )\r\n        o.value = \"\";\r\n}\r\n\r\n////////////////////////////////////////////////////////////////////////////////\r\n// Time Functions\r\n////////////////////////////////////////////////////////////////////////////////\r\nfunction loadTimeInMilli( textMilli, textBox, select )\r\n{\r\n    loadTimeInMilli( textMilli, textBox, select, 0 );\r\n}\r\n\r\nfunction loadTimeInMilli( textMilli, textBox, select, minTimeUnit )\r\n{\r\n    var milli = document.getElementById( textMilli );\r\n");
      // loadTimeInMilli converts milliseconds to seconds, then picks the largest of day, hour or
      // minute that divides evenly (index 3, 2, 1, else 0 for seconds), e.g. 7200000 gives 7200
      // seconds and shows 2 with unit 2. For zero or negative input the text box is left
      // untouched, and the unit shown is never below minTimeUnit.
      out.write("    var time  = document.getElementById( textBox   );\r\n    var units = document.getElementById( select    );\r\n\r\n    var n = new Number( milli.value );\r\n    var i = 0;\r\n    if ( n > 0 )\r\n    {\r\n        n = n / 1000;\r\n        if ( n % 86400 == 0 )\r\n        {\r\n            n = n / 86400;\r\n            i = 3;\r\n        }\r\n        else if ( n % 3600 == 0 )\r\n        {\r\n            n = n / 3600;\r\n            i = 2;\r\n        }\r\n        else if ( n % 60 == 0 )\r\n        {\r\n            n = n / 60;\r\n            i = 1;\r\n        }\r\n        if ( n > 0 )\r\n            time.value  = n;\r\n    }\r\n    units.value = (minTimeUnit > i) ? minTimeUnit : i;\r\n}\r\n\r\nfunction saveTimeInMilli( textMilli, textBox, select )\r\n{\r\n    var milli = document.getElementById( textMilli );\r\n    var time  = document.getElementById( textBox   );\r\n    var units = document.getElementById( select    );\r\n\r\n    var n = new Number( time.value );\r\n    var i = units.value;\r\n    n = n * 1000;\r\n    if ( i > 0 ) n = n * 60;\r\n    if ( i > 1 ) n = n * 60;\r\n    if ( i > 2 ) n = n * 24;\r\n");
      // saveTimeInMilli reverses that by multiplying seconds by 60, 60 and 24 for each unit step
      // above 0, e.g. 2 at unit 2 gives 2 * 1000 * 60 * 60 = 7200000; the select's text value is
      // converted to a number by each greater-than comparison.
      out.write("    milli.value = n;\r\n}\r\n\r\nfunction addTimeUnitOptions( sel, maxUnitToShow )\r\n{\r\n    var o = document.getElementById( sel );\r\n    var sec = new Option( \"");
      // The localized seconds label is written inside the JavaScript string literal; option value
      // "0" matches the unit index used by the time functions.
      if (_jspx_meth_epo_message_0(pageContext))
        return;
      // Further options are nested so a unit appears only when every smaller unit does, up to
      // maxUnitToShow.
      out.write("\", \"0\", false, false );\r\n    o.add( sec );\r\n    if (maxUnitToShow >= 1)\r\n    {\r\n        var min = new Option( \"");
      // Minutes label for option value "1".
      if (_jspx_meth_epo_message_1(pageContext))
        return;
      out.write("\", \"1\", false, false );\r\n        o.add( min );\r\n        if (maxUnitToShow >=2)\r\n        {\r\n            var hours = new Option( \"");
      // Hours label for option value "2".
      if (_jspx_meth_epo_message_2(pageContext))
        return;
      out.write("\", \"2\", false, false );\r\n            o.add( hours );\r\n            if (maxUnitToShow >=3)\r\n            {\r\n                var days = new Option( \"");
      // Days label for option value "3".
      if (_jspx_meth_epo_message_3(pageContext))
        return;
      // isDirty compares each control's current state with its default (value for text, textarea
      // and file inputs, checked for checkboxes and radios, selected for every select option) and
      // returns true at the first difference, false if none.
      out.write("\", \"3\", false, false );\r\n                o.add( days );\r\n            }\r\n        }\r\n    }\r\n}\r\n\r\n\r\n////////////////////////////////////////////////////////////////////////////////\r\n// Determine if any values in a form have changed (use to activate Apply button)\r\n////////////////////////////////////////////////////////////////////////////////\r\nfunction isDirty( eForm )\r\n{\r\n    var iNumElems = eForm.elements.length;\r\n    for ( var i = 0; i ");
      out.write("< iNumElems; i++ )\r\n    {\r\n        var eElem = eForm.elements[i];\r\n        if ( \"text\" == eElem.type || \"TEXTAREA\" == eElem.tagName || \"file\" == eElem.type )\r\n        {\r\n            if ( eElem.value != eElem.defaultValue )\r\n            {\r\n                // alert( \"isDirty: text input '\" + eElem.id + \"' new value='\" + eElem.value + \"', old value='\" + eElem.defaultValue + \"'\" );\r\n                return true;\r\n            }\r\n        }\r\n        else if ( \"checkbox\" == eElem.type || \"radio\" == eElem.type )\r\n        {\r\n            if ( eElem.checked != eElem.defaultChecked )\r\n            {\r\n                // alert( \"isDirty: checkbox '\" + eElem.id + \"' new value='\" + eElem.checked + \"', old value='\" + eElem.defaultChecked + \"'\" );\r\n                return true;\r\n            }\r\n        }\r\n        else if ( \"SELECT\" == eElem.tagName )\r\n        {\r\n            var cOpts = eElem.options;\r\n            var iNumOpts = cOpts.length;\r\n            for ( var j = 0; j ");
      out.write("< iNumOpts; j++ )\r\n            {\r\n                var eOpt = cOpts[j];\r\n                if ( eOpt.selected != eOpt.defaultSelected )\r\n                {\r\n                    // alert( \"isDirty: select '\" + eElem.id + \"', option \" + j + \" new value='\" + eOpt.selected + \"', old value='\" + eOpt.defaultSelected + \"'\" );\r\n                    return true;\r\n                }\r\n            }\r\n        }\r\n    }\r\n    return false;\r\n}\r\n\r\n");
    } catch (Throwable t) {
      // Discards buffered script text that has not yet been sent, so partial output is not mixed
      // with the error handling response.
      if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
        _jspx_out.clearBuffer();

      if (pageContext != null) pageContext.handlePageException(t);
      } finally {
        // Runs on success, early return and error alike, so the page context always goes back to
        // the factory once one was obtained.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
    }

     /**
      * Borrows a handler from the shared pool, writes the label for key common_seconds from the
      * bundle named by resourceBundleParameter, and returns true only when the tag asks to skip
      * the rest of the page. The handler is returned to the pool only on the normal path.
      */
     private boolean _jspx_meth_epo_message_0(PageContext pageContext) throws JspException {
      com.zenrivio.epo.common.ui.tags.MessageTag _jspx_th_epo_message_0 = (com.zenrivio.epo.common.ui.tags.MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(com.zenrivio.epo.common.ui.tags.MessageTag.class);
      _jspx_th_epo_message_0.setPageContext(pageContext);
      _jspx_th_epo_message_0.setParent(null);
      _jspx_th_epo_message_0.setbundleRef("resourceBundleParameter");
      _jspx_th_epo_message_0.setkey("common_seconds");
      _jspx_th_epo_message_0.doStartTag();
      if (_jspx_th_epo_message_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_0);
      return false;
    }

     /**
      * Same pattern as the seconds helper, for key common_minutes.
      */
     private boolean _jspx_meth_epo_message_1(PageContext pageContext) throws JspException {
      com.zenrivio.epo.common.ui.tags.MessageTag _jspx_th_epo_message_1 = (com.zenrivio.epo.common.ui.tags.MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(com.zenrivio.epo.common.ui.tags.MessageTag.class);
      _jspx_th_epo_message_1.setPageContext(pageContext);
      _jspx_th_epo_message_1.setParent(null);
      _jspx_th_epo_message_1.setbundleRef("resourceBundleParameter");
      _jspx_th_epo_message_1.setkey("common_minutes");
      _jspx_th_epo_message_1.doStartTag();
      if (_jspx_th_epo_message_1.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_1);
      return false;
    }

     /**
      * Same pattern as the seconds helper, for key common_hours.
      */
     private boolean _jspx_meth_epo_message_2(PageContext pageContext) throws JspException {
      com.zenrivio.epo.common.ui.tags.MessageTag _jspx_th_epo_message_2 = (com.zenrivio.epo.common.ui.tags.MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(com.zenrivio.epo.common.ui.tags.MessageTag.class);
      _jspx_th_epo_message_2.setPageContext(pageContext);
      _jspx_th_epo_message_2.setParent(null);
      _jspx_th_epo_message_2.setbundleRef("resourceBundleParameter");
      _jspx_th_epo_message_2.setkey("common_hours");
      _jspx_th_epo_message_2.doStartTag();
      if (_jspx_th_epo_message_2.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_2);
      return false;
    }

     /**
      * Same pattern as the seconds helper, for key common_days.
      */
     private boolean _jspx_meth_epo_message_3(PageContext pageContext) throws JspException {
      com.zenrivio.epo.common.ui.tags.MessageTag _jspx_th_epo_message_3 = (com.zenrivio.epo.common.ui.tags.MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(com.zenrivio.epo.common.ui.tags.MessageTag.class);
      _jspx_th_epo_message_3.setPageContext(pageContext);
      _jspx_th_epo_message_3.setParent(null);
      _jspx_th_epo_message_3.setbundleRef("resourceBundleParameter");
      _jspx_th_epo_message_3.setkey("common_days");
      _jspx_th_epo_message_3.doStartTag();
      if (_jspx_th_epo_message_3.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_3);
      return false;
    }

  static {
    _jspx_includes = null;
  }
  /**
   * Tomcat 9's pool needs the servlet config (for its instance manager), so it is made here.
   */
  public void _jspInit() {
    // Must run before the first request, since every label helper and _jspDestroy dereference this
    // pool.
    _jspx_tagPool_epo_message_key_bundleRef = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }
}
