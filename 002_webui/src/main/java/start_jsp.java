/*
 * Renders a session-expired splash page as HTML in ISO-8859-1. It first resolves a resource bundle
 * for the server's default locale and stores it in page scope. It then writes a head with a
 * stylesheet link, a localized title and a large block of browser-side JavaScript helpers. The
 * helpers cover form submission, row checkboxes, control enabling, auto-refresh timers and input
 * checks. The body shows a logo and the localized session-expired text. Any throwable during
 * rendering clears unflushed output, goes to the page context's exception handling, and the page
 * context is always released.
 */
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.webui.server.Server;
import com.zenrivio.epo.webui.util.Resource;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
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

import org.apache.jasper.runtime.HttpJspBase;

/**
 * Extends the Jasper runtime base class, so the servlet container calls _jspService for each
 * request; the class holds no per-request state in fields.
 */
public class start_jsp extends HttpJspBase {

  /**
   * Static list of included page paths, shared by every instance and every request.
   */
  private static Vector _jspx_includes;

  static {
    // Sized for exactly one entry, the single included page path added below.
    _jspx_includes = new Vector(1);
    _jspx_includes.add("/browserlib.jsp");
  }

  public start_jsp() {
  }

  /**
   * Hands back the shared static Vector itself rather than a copy, so anything a caller adds or
   * removes is seen by every later caller.
   */
  public List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Writes the whole response in one pass: set the content type, obtain the page context and
   * writer, prepare the bundle, then emit head, script and body. Output stays in the 8192-byte
   * buffer until it fills or the page ends, which is what lets the catch block discard a
   * half-written page.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // Must run before the page context asks for its writer, because the writer's character set
      // is fixed from the content type at that moment; moving this call later would leave the
      // output in the container's default encoding.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments mean: no error page, a session is required (created if absent), an 8192-byte
      // buffer, and auto-flush on, so a full buffer is sent rather than raising an overflow error.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, // error page
      			true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Kept apart from out so the catch block still reaches the page's original writer for
      // clearBuffer.
      _jspx_out = out;

      // Consecutive write calls append to the same buffer, so these fragments, and the later ones
      // split just before each less-than sign, join into one continuous document.
      out.write("\r\n\r\n");
      out.write("\r\n\r\n");

  String strDate = "_MAJORVER_._MINORVER_._SUBMINVER_  Build:_BUILDNUM_";
  String strBuildStr = "";
  if ( strDate.length() > 45 )
  {
    strBuildStr = "";
  }

  // The error area stays hidden unless an error message exists.
  String errorClass = "hidden";
  String errorObj = (String) request.getAttribute("LoginActionDisplayErrorMsg");
  if( errorObj != null )
  {
  errorClass = "";
  }

  // find the Locale that server used to load the ClassBundle
  String serverLocale      = Server.getDefaultLocale();

  // Setup error messages for back end java code based on the locale of the client browser
  String language = null;
  // Prefers the bundle matching the server's default locale; when none comes back, the base
  // "ClassBundle" is loaded through the standard lookup with the JVM default locale. If that also
  // fails, MissingResourceException reaches the catch block and nothing rendered so far is kept.
  ResourceBundle classBundle = Resource.getClassBundle(serverLocale);
  if (classBundle == null) classBundle = java.util.ResourceBundle.getBundle("ClassBundle");
  // Stored at page scope, so only code running within this request's page context can read it
  // under the name "ClassBundle".
  pageContext.setAttribute("ClassBundle", classBundle);


      out.write("\r\n");
      out.write("<html>\r\n");
      out.write("<head>\r\n");
      out.write("<link rel=STYLESHEET type=\"text/css\" href=\"webui.css\">\r\n");
      out.write("<title>");
      // The title text comes from Resource.getString for the user's language and is printed into
      // the markup as returned.
      out.print(Resource.getString("sessionstate_epo_title_and_version", UserUtil.getLanguageForUser(request)));
      out.write("</title>\r\n");
      out.write("<script language=\"JavaScript\">\r\n");
      out.write("\r\n\r\n");

  language = null;
  // Resolved again here and held in language, which the auto-refresh label strings further down
  // reuse.
  language = UserUtil.getLanguageForUser(request);

  
      // Opens the script library. setupBrowsers picks "block" instead of "table-row" for
      // showRowFlag when the user agent reports MSIE. It disables the element with id
      // standardBackBtn only when it exists and history length is 0.
      out.write("\r\n/////////////////////////////////////////////////////////////////////////////////////////////////////\r\n//\r\n// Holds convenience functions for displaying/controlling UI behavior in a consistent manor.\r\n//\r\n/////////////////////////////////////////////////////////////////////////////////////////////////////\r\n\r\nvar isIE          = true;\r\nvar version       = 0;\r\nvar showRowFlag   = \"table-row\";  // for non-IE, IE=\"block\"\r\nvar timerID       = null;\r\n\r\n// navigation warning dialog flags\r\nvar leavingUnexpectedly = true;\r\nvar callingHelp         = false;\r\n\r\n\r\nfunction setupBrowsers()\r\n{\r\n    // Handle cross browser compatibility\r\n    isIE = navigator.appVersion.indexOf(\"MSIE\")>0;\r\n    version = navigator.appVersion.indexOf(\"MSIE\");\r\n    if (isIE)\r\n    {\r\n        showRowFlag = \"block\";\r\n    }\r\n\r\n    //If the back button exists and the history is 0, disable the back button.\r\n    var bb = document.getElementById(\"standardBackBtn\");\r\n    if(bb != null && window.history.length == 0)\r\n    {\r\n        bb.disabled=true;\r\n    }\r\n");
      // updateScrollY copies the body's vertical scroll offset into the form field named scrollY
      // on every scroll. A submitted form then carries where the user was; pages without that
      // field are skipped by the null check.
      out.write("}\r\n\r\nfunction updateScrollY()\r\n{\r\n    var o = document.theForm.");
      out.print("scrollY");
      out.write(";\r\n    if ( o != null )\r\n        o.value = document.body.scrollTop;\r\n}\r\nwindow.onscroll=updateScrollY;\r\n\r\n/**\r\n * Debug function to display some of the properties of an object\r\n */\r\nfunction alertObjectProps( label, object )\r\n{\r\n\talert(label + \":\\n\" +\r\n\t      \"id=\" + object.id + \"\\n\" +\r\n\t      \"name=\" + object.name + \"\\n\" +\r\n\t      \"type=\" + object.type + \"\\n\" +\r\n\t      \"className=\" + object.className + \"\\n\" +\r\n\t      \"tagName=\" + object.tagName + \"\\n\" +\r\n\t      \"childNodes.length=\" + object.childNodes.length + \"\\n\" +\r\n\t      \"\" );\r\n}\r\n\r\n/**\r\n * Utility function to get the source object of an event (IE \"srcElement\"/Mozilla \"target\")\r\n * in a browser-independent way\r\n */\r\nfunction getEventSource( e )\r\n{\r\n\tvar trigger='';\r\n\r\n\tif ( e.target ) {\r\n\t\ttrigger = e.target;\r\n\t} else if ( window.event.srcElement ) {\r\n\t\ttrigger = window.event.srcElement;\r\n\t}\r\n\r\n\tif ( trigger.nodeType && trigger.nodeType == 3 ) {\r\n\t\ttrigger = trigger.parentNode;\r\n\t}\r\n\r\n\treturn trigger;\r\n}\r\n\r\n/**\r\n * Sets post method to passed in parameter and calls form's Submit method.\r\n");
      // doAction swallows any error, so a page lacking a form named theForm silently does nothing.
      // doActionInNewWindow has no such guard and opens the fixed-size window named newWin before
      // retargeting the form at it.
      out.write(" * Uses standard name of \"theForm\" for the html form.\r\n */\r\nfunction doAction( action )\r\n{\r\n    try\r\n    {\r\n        document.theForm.action = action;\r\n        document.theForm.target = \"_self\";\r\n        document.theForm.submit();\r\n    }\r\n    catch (err)\r\n    {\r\n    }\r\n}\r\n\r\nfunction doActionInNewWindow( action )\r\n{\r\n    //TODO: include name!\r\n    //TODO: include geometry!\r\n    window.open( \"\", \"newWin\", \"width=320,height=200,toolbar=no,menubar=no\" );\r\n\r\n    document.theForm.action = action;\r\n    document.theForm.target = \"newWin\";\r\n    document.theForm.submit();\r\n}\r\n\r\nfunction getSelectedIndex( sel, type )\r\n{\r\n    for ( var i = 0; i ");
      // getSelectedIndex falls back to 0 when no option value matches, so a missing value selects
      // the first option. getParentRow returns undefined when no TR ancestor exists. stopEvent
      // uses returnValue when a keyCode is present or cancelBubble is false, otherwise
      // preventDefault.
      out.write("< sel.options.length; i ++ )\r\n    {\r\n         if ( sel.options[i].value == type )\r\n            return i;\r\n    }\r\n    return 0;\r\n}\r\n\r\nfunction getParentRow( row )\r\n{\r\n    while ( row.tagName != \"TR\" )\r\n\t{\r\n\t\tif ( row.parentNode )\r\n\t\t{\r\n    \t\trow = row.parentNode;\r\n    \t}\r\n        else\r\n        {\r\n            return;\r\n        }\r\n\t}\r\n    return row;\r\n}\r\n\r\nfunction deleteRow( event )\r\n{\r\n    var row = getEventSource(event);\r\n    row     = getParentRow( row );\r\n    row.removeNode( true );\r\n    enableButtons();\r\n}\r\n\r\nfunction focusOn( id )\r\n{\r\n    element = document.getElementById( id )\r\n    if ( element && !element.disabled )\r\n    {\r\n        element.focus();\r\n    }\r\n}\r\nfunction parseEvent( e )\r\n{\r\n    if (e.keyCode)\r\n    {\r\n        return e.keyCode;\r\n    } else\r\n    {\r\n        return e.which;\r\n    }\r\n}\r\nfunction stopEvent( e )\r\n{\r\n    if (e.keyCode || e.cancelBubble==false)  // 2nd check is for IE's onPaste which does not have a keyCode)\r\n    {\r\n        e.returnValue = false;\r\n    } else\r\n    {   // for Netscape\r\n        e.preventDefault();\r\n");
      // isNumber accepts only non-empty strings made of digits 0 to 9, so "" and "-3" give false
      // and "042" gives true. isNumberPositive then rejects values below 1, with the string
      // compared numerically.
      out.write("    }\r\n}\r\nfunction isNumber( test )\r\n{\r\n    var pattern = /[^0-9]/i;\r\n    if (( test ) && ( test.search(pattern) == -1 ))\r\n    {\r\n        return true;\r\n    }\r\n    return false;\r\n}\r\nfunction isNumberPositive( test )\r\n{\r\n    if (( !isNumber( test ) ) || ( test ");
      out.write("< 1 ) )\r\n    {\r\n        return false;\r\n    }\r\n    return true;\r\n}\r\nfunction isNumberInRange( test, low, high )\r\n{\r\n    if (( !isNumber( test ) ) || ( test ");
      // gotoPage maps a 1-based page number to the first item index: with count 20 and page 3 it
      // calls displayMore(41). Out-of-range input, e.g. 0 or max+1, alerts the localized text from
      // element numbetweenoneand and restores cur. disableText greys a disabled field with #dddddd
      // and clears the color on enable.
      out.write("< low ) || ( test > high ))\r\n    {\r\n        return false;\r\n    }\r\n    return true;\r\n}\r\nfunction gotoPage( elementId, count, max, cur )\r\n{\r\n    var element = document.getElementById( elementId );\r\n    var page = element.value;\r\n    if ( !isNumberInRange( page, 1, max ) )\r\n    {\r\n        alert( getInnerHTML( \"numbetweenoneand\" ) + \" \" + max );\r\n        element.value = cur;\r\n        element.select();\r\n        return;\r\n    }\r\n    displayMore( ( ( page - 1 ) * count ) + 1 );\r\n}\r\n\r\n/**\r\n * Disable or enable a text input control and change its background color appropriately\r\n */\r\nfunction disableTextByName( textName, disabledState )\r\n{\r\n    var o = document.getElementById( textName );\r\n    disableText( o, disabledState );\r\n}\r\n\r\nfunction disableText(textControl, disabledState)\r\n{\r\n    textControl.disabled = disabledState;\r\n    if ( disabledState ) {\r\n        textControl.style.backgroundColor = \"#dddddd\";\r\n    } else {\r\n        textControl.style.backgroundColor = \"\";\r\n    }\r\n}\r\n\r\n/**\r\n * Disable or enable a button and change its cursor appropriately\r\n");
      // disableControl skips hidden inputs entirely. Text, textarea, password and multi-select
      // inputs get the greyed background; buttons get a default or pointer cursor; every other
      // type only toggles disabled.
      out.write(" */\r\nfunction disableButtonByName( buttonName, disabledState )\r\n{\r\n    var o = document.getElementById( buttonName );\r\n    disableButton( o, disabledState );\r\n}\r\n\r\nfunction disableButton( buttonControl, disabledState)\r\n{\r\n    buttonControl.disabled = disabledState;\r\n    if ( disabledState ) {\r\n        buttonControl.style.cursor = \"default\";\r\n    } else {\r\n        buttonControl.style.cursor = \"pointer\";\r\n    }\r\n}\r\n\r\n/**\r\n * Disable or enable any control appropriately based on its type\r\n */\r\nfunction disableControlByName( controlName, disabledState )\r\n{\r\n    var o = document.getElementById( controlName );\r\n    disableControl( o, disabledState );\r\n}\r\n\r\nfunction disableControl( theControl, disabledState)\r\n{\r\n    if ( theControl.type != \"hidden\" )\r\n    {\r\n        if (    theControl.type == \"text\"\r\n             || theControl.type == \"textarea\"\r\n             || theControl.type == \"select-multiple\"\r\n             || theControl.type == \"password\" )\r\n        {\r\n            disableText( theControl, disabledState );\r\n        }\r\n");
      // disableAllControls walks input, button, select, label and textarea elements in that order.
      // It then re-enables standardBackBtn, so the back button stays usable even after disabling
      // everything.
      out.write("        else if ( theControl.type == \"button\" )\r\n        {\r\n            disableButton( theControl, disabledState );\r\n        }\r\n        else\r\n        {\r\n            theControl.disabled = disabledState;\r\n        }\r\n    }\r\n}\r\n\r\nfunction disableAllControls( disabledState )\r\n{\r\n    var types = new Array();\r\n    types[0] = \"input\";\r\n    types[1] = \"button\";\r\n    types[2] = \"select\";\r\n    types[3] = \"label\";\r\n    types[4] = \"textarea\";\r\n\r\n    for ( var i = 0; i ");
      out.write("< types.length; i++ )\r\n    {\r\n        var elements = document.getElementsByTagName( types[i] );\r\n        for ( var j = 0; j ");
      // colorRowText climbs parents to the nearest TR and returns without change if there is none.
      // clickCheckboxCell first stops the auto-refresh timer so a pending refresh cannot submit
      // mid-selection. It flips the checkbox when the click landed on the cell, then calls the
      // page's own enableButtons.
      out.write("< elements.length; j++ )\r\n        {\r\n            disableControl( elements[j], disabledState );\r\n        }\r\n    }\r\n\r\n    disableControlByName( \"standardBackBtn\", false );\r\n}\r\n\r\n/**\r\n * Creates a new option with the passed in values and adds it to SELECT\r\n */\r\nfunction addOptionToSelect( selName, optText, optValue, selected )\r\n{\r\n    var o      = document.createElement( \"OPTION\" );\r\n    o.text     = optText;\r\n    o.value    = optValue;\r\n    o.selected = selected;\r\n    document.getElementById( selName ).add( o );\r\n}\r\n\r\n/**\r\n * Set the text color for all the text in the row of the event source\r\n */\r\nfunction colorRowText( event, newColor )\r\n{\r\n\tvar row = getEventSource(event);\r\n\r\n\t// find the containing row, if any\r\n\twhile ( row.tagName != \"TR\" )\r\n\t{\r\n\t\tif ( row.parentNode )\r\n\t\t{\r\n    \t\trow = row.parentNode;\r\n    \t}\r\n    \telse\r\n    \t{\r\n    \t    return;\r\n        }\r\n\t}\r\n\r\n\tfor ( i=0; i ");
      // isFirstRowCheckbox requires an INPUT checkbox directly in a TD at cellIndex 0 of a TR. The
      // cell must not have class TaskTableHdCapLeft, which excludes header checkboxes from bulk
      // operations.
      out.write("< row.cells.length; i++ )\r\n\t{\r\n\t\trow.cells[i].style.color = newColor;\r\n\t}\r\n}\r\n\r\n/**\r\n * Handle click anywhere in checkbox cell (of a non-header row)\r\n * Calls page specific enableButtons(event) function\r\n */\r\nfunction clickCheckboxCell(event)\r\n{\r\n    stopTimer();\r\n    // treat click anywhere in first column as click on checkbox\r\n\tif ( getEventSource(event).type != \"checkbox\" )\r\n    {\r\n\t\tgetEventSource(event).firstChild.checked = !getEventSource(event).firstChild.checked;\r\n\t}\r\n    flagThisRow(event);\r\n    enableButtons(event);\r\n}\r\n\r\n/**\r\n * Determine if an item is a checkbox in the first column of a table row\r\n */\r\nfunction isFirstRowCheckbox( item )\r\n{\r\n        if (    (item.tagName == \"INPUT\")\r\n             && (item.type == \"checkbox\")\r\n             && (item.parentNode.tagName == \"TD\")\r\n             && (item.parentNode.parentNode.tagName == \"TR\")\r\n             && (item.parentNode.cellIndex == 0)\r\n             && (item.parentNode.className != \"TaskTableHdCapLeft\" ) )\r\n        {\r\n            return true;\r\n        }\r\n");
      // flagThisRow picks the cell as the event source's parent when the checkbox itself was
      // clicked, or the source itself when the cell was clicked. It then colors the row from that
      // cell's first child.
      out.write("        else\r\n        {\r\n            return false;\r\n        }\r\n}\r\n\r\n/**\r\n * Set the background color for all rows based on checkbox state.\r\n */\r\nfunction flagThisRow( event )\r\n{\r\n    var o = getEventSource(event).parentNode; // cell containing checkbox\r\n    // check and adjust o if clicked in cell, not checkbox\r\n    if ( getEventSource(event).type != \"checkbox\" )\r\n    {\r\n        o = getEventSource(event);\r\n\t}\r\n    setRowMarkedStatus( o.firstChild );\r\n}\r\n\r\n/**\r\n * Set the background color for all rows based on checkbox state, excluding table header.\r\n * Uses checkbox \"clicked\" event to automatically trigger page specific\r\n * enableButtons(event) function, which sets the page's button status.\r\n *\r\n * Called once and only once in every jsp's \"onload\"\r\n */\r\nfunction flagCheckedRows()\r\n{\r\n    var inputs = document.getElementsByTagName(\"input\");\r\n    for (var i=0; i ");
      out.write("< inputs.length; i++)\r\n    {\r\n        if ( isFirstRowCheckbox(inputs[i]) )\r\n        {\r\n            if (inputs[i].checked)\r\n            {\r\n                // uncheck box so click event will re-enable checkbox,\r\n                // and correctly set pages's button state\r\n                inputs[i].checked = false;\r\n                inputs[i].click();\r\n            }\r\n        }\r\n    }\r\n}\r\n\r\n/**\r\n * Set the checkbox of all rows to a given state\r\n */\r\nfunction setAllCheckboxes( newValue )\r\n{\r\n    var inputs = document.getElementsByTagName(\"input\");\r\n    for ( var i=0; i ");
      // setAllCheckboxes sets each differing box to the opposite of the target and clicks it. The
      // click flips it to newValue and runs its handler, so row color and buttons update per row.
      // setRowMarkedStatus marks a checked row #FFFFCC. checkBtn enables btn only for count above
      // 0.
      out.write("< inputs.length; i++ )\r\n    {\r\n        if ( isFirstRowCheckbox(inputs[i]) )\r\n        {\r\n            if ( inputs[i].checked != newValue )\r\n            {\r\n                inputs[i].checked = !newValue;\r\n                inputs[i].click();\r\n            }\r\n        }\r\n    }\r\n}\r\n\r\n/**\r\n * Set the background color for row based on checkbox state\r\n */\r\nfunction setRowMarkedStatus( chkBox )\r\n{\r\n    if (chkBox.checked )\r\n    {\r\n        chkBox.parentNode.parentNode.style.backgroundColor=\"#FFFFCC\";\r\n    }\r\n    else\r\n    {\r\n        chkBox.parentNode.parentNode.style.backgroundColor=\"\";\r\n    }\r\n}\r\n\r\n/**\r\n * Enables button if count > 0, else disables button\r\n */\r\nfunction checkBtn( count, btn )\r\n{\r\n    if ( count > 0 )\r\n    {\r\n        disableControl( btn, false );\r\n    }\r\n    else\r\n    {\r\n        disableControl( btn, true );\r\n    }\r\n}\r\n\r\n/**\r\n * Toggle the checkbox of all rows to the same state as masterCheckbox\r\n */\r\nfunction toggleAllCheckboxes( masterCheckbox )\r\n{\r\n    // treat click anywhere in first column as click on checkbox\r\n");
      // insertStringIntoTextArea replaces the current selection with str using selectionStart and
      // selectionEnd where available, otherwise a document.selection range. The IE branch only
      // inserts when the range lies inside the given text area.
      out.write("\tif ( getEventSource(event).type != \"checkbox\" )\r\n    {\r\n\t\tgetEventSource(event).firstChild.checked = !getEventSource(event).firstChild.checked;\r\n\t}\r\n    var o = document.getElementById( masterCheckbox );\r\n    setAllCheckboxes( o.checked );\r\n}\r\n\r\nfunction insertStringIntoTextArea( text, str )\r\n{\r\n    if ( typeof text.selectionStart != 'undefined' )\r\n    {\r\n        // Mozilla\r\n        var start = text.selectionStart;\r\n        var end = text.selectionEnd;\r\n        text.value = text.value.substring(0, start)\r\n            + str\r\n            + text.value.substring(end, text.value.length);\r\n    }\r\n    else if ( document.selection )\r\n    {\r\n        // IE\r\n        text.focus();\r\n        var range = document.selection.createRange();\r\n        if (range.parentElement() == text) {\r\n            range.text = str;\r\n            range.moveStart('character', -str.length);\r\n        }\r\n    }\r\n}\r\nfunction insertSelectStringIntoTextarea( text, sel )\r\n{\r\n    if ( !text || !sel )\r\n    {\r\n        return;\r\n    }\r\n\r\n    var tag = sel.options[sel.selectedIndex].value;\r\n");
      // insertSelectStringIntoTextarea returns early when either argument is missing. It inserts
      // the selected option's value the same two ways. setSelect clears every option first, so at
      // most the matching options end up selected.
      out.write("\r\n    if ( typeof text.selectionStart != 'undefined' )\r\n    {\r\n        // Mozilla\r\n        var start = text.selectionStart;\r\n        var end = text.selectionEnd;\r\n        text.value = text.value.substring(0, start)\r\n            + tag\r\n            + text.value.substring(end, text.value.length);\r\n    }\r\n    else if ( document.selection )\r\n    {\r\n        // IE\r\n        text.focus();\r\n        var range = document.selection.createRange();\r\n        if (range.parentElement() == text) {\r\n            range.text = tag;\r\n            range.moveStart('character', -tag.length);\r\n        }\r\n    }\r\n}\r\n\r\nfunction setSelect( selectName, selectedOptionValue )\r\n{\r\n    var sel = document.getElementById( selectName );\r\n    for ( var i = 0; i ");
      out.write("< sel.length; i ++ )\r\n    {\r\n        sel.options[i].selected = false;\r\n        if ( sel.options[i].value ==  selectedOptionValue )\r\n        {\r\n            sel.selectedIndex       = i;\r\n            sel.options[i].selected = true;\r\n        }\r\n    }\r\n}\r\n\r\nvar helpWin = null;\r\n\r\n/**\r\n * Pop up the online Help window showing a given ");
      out.write("<topic>.\r\n * Null or omitted ");
      out.write("<topic> shows the default page.\r\n * ");
      // showHelp calls window.external.DisplayHelp with the topic and ignores locale. getInnerHTML
      // and getValue read an element by id and fail when no element has that id.
      out.write("<locale> is 0409 for English, 0407 for German, etc.; it\r\n * is defined by the \"windows_locale\" string in JspBundle.properties.\r\n */\r\nfunction showHelp ( locale, topic )\r\n{\r\n    // Testing old chm help system - drh\r\n    window.external.DisplayHelp( topic );\r\n\r\n    //var helpUrl = \"/webhelp\" + locale + \"/wwhelp.htm?context=epo\";\r\n\r\n    //if ( topic )\r\n    //{\r\n    //    helpUrl = helpUrl + \"&topic=\" + topic;\r\n    //}\r\n\r\n    // the window name \"WWHFrame\" is set by WebWorks Help -- use it if it is\r\n    // already open, otherwise create it\r\n    //var helpwin = window.open( helpUrl, \"WWHFrame\", \"height=480,width=640,resizable\");\r\n\r\n    // bring it to the front\r\n    //helpwin.focus();\r\n}\r\n\r\n/**\r\n * Convenience method to return a tag's innerHTML test.\r\n * Used when displaying JavaScript error messages with localized text, since\r\n * jstl i18n functionality doesn't work inside JavaScript.\r\n */\r\nfunction getInnerHTML( tagName )\r\n{\r\n    return document.getElementById( tagName ).innerHTML;\r\n}\r\nfunction getValue( tagName )\r\n");
      // startTimer schedules one refreshList call after periodInMillis only when bOn is exactly
      // true; otherwise it just clears timerID without cancelling a timer already set.
      out.write("{\r\n    return document.getElementById( tagName ).value;\r\n}\r\n\r\nfunction startTimer( bOn, periodInMillis)\r\n{\r\n    if ( bOn == true )\r\n    {\r\n        timerID = setTimeout( \"refreshList()\", periodInMillis );\r\n        var o = document.getElementById( \"autoRefreshLabel\" );\r\n        if ( o != null )\r\n            o.innerHTML = \"");
      // The auto-refresh "on" label is localized here on the server and printed inside a
      // JavaScript string literal.
      out.print(Resource.getString("jsputil_auto_refresh_on", language));
      // refreshList cancels any pending timer and submits theForm directly. stopTimer cancels too
      // but also swaps the label to the paused text, and only when a timer id is set.
      out.write("\";\r\n    }\r\n    else\r\n    {\r\n        timerID = null;\r\n    }\r\n}\r\n\r\nfunction refreshList()\r\n{\r\n    // don't use stopTimer as it causes indicator to flash \"paused\"\r\n    if ( timerID != null )\r\n        clearTimeout(timerID);\r\n    document.theForm.submit();\r\n}\r\n\r\nfunction stopTimer()\r\n{\r\n    if ( timerID != null )\r\n    {\r\n        clearTimeout(timerID);\r\n        var o = document.getElementById( \"autoRefreshLabel\" );\r\n        if ( o != null )\r\n            o.innerHTML = \"");
      out.print(Resource.getString("jsputil_auto_refresh_paused", language));
      out.write("\";\r\n    }\r\n}\r\n\r\nfunction validateDomainAndUser(duStr)\r\n{\r\n    if(duStr.length ");
      out.write("< 1) return false;\r\n    var matchResult = duStr.match(/^[\\.a-zA-Z0-9_-]+\\\\[\\.a-zA-Z0-9_-]+$/);\r\n    return matchResult!=null;\r\n}\r\n\r\nfunction validateEmail( emailStr )\r\n{\r\n    if ( emailStr.length ");
      // validateEmail returns "" when valid, otherwise the localized text of the element whose id
      // names the failure. With checkTLD set to 0 the top-level-domain and host-name checks below
      // never run, so ops@server passes.
      out.write("< 1 )\r\n    {\r\n        return getInnerHTML( \"noemailaddress\" );\r\n    }\r\n\r\n    // Check ends in top-level code or country code\r\n    //NOTE: mdb -- took out domain check so alerting can occur on machines\r\n    //             without FQDN (e.g. just netbios name)\r\n    // var checkTLD=1;\r\n    var checkTLD=0;\r\n    var knownDomsPat=/^(com|net|org|edu|int|mil|gov|arpa|biz|aero|name|coop|info|pro|museum)$/;\r\n    var emailPat=/^(.+)@(.+)$/;\r\n\r\n    // special characters not allowed ( ) ");
      out.write("< > @ , ; : \\ \" . [ ] */\r\n    var specialChars=\"/\\\\(\\\\)>");
      // The user and domain parts are split at the last @, because the greedy first group in
      // emailPat takes as much as it can. Any character code above 127 in either part is rejected
      // before the pattern checks.
      out.write("<@,;:!#$%^&*+=\\\\\\\\\\\\\\\"\\\\.\\\\[\\\\]\";\r\n\r\n    var validChars=\"\\[^\\\\s\" + specialChars + \"\\]\";\r\n\r\n    var atom=validChars + '+';\r\n    var word=\"(\" + atom + \")\";\r\n\r\n    // The following pattern describes the structure of the user\r\n    var userPat=new RegExp(\"^\" + word + \"(\\\\.\" + word + \")*$\");\r\n    var domainPat=new RegExp(\"^\" + atom + \"(\\\\.\" + atom +\")*$\");\r\n\r\n    // Check @ and .'s\r\n    var matchArray=emailStr.match(emailPat);\r\n    if ( matchArray==null )\r\n    {\r\n        return getInnerHTML( \"bademailaddress\" );\r\n    }\r\n\r\n    // Check no special characters\r\n    var user=matchArray[1];\r\n    var domain=matchArray[2];\r\n    for ( i=0; i");
      out.write("<user.length; i++ )\r\n    {\r\n        if ( user.charCodeAt(i)>127 )\r\n        {\r\n            return getInnerHTML( \"emailnameinvalidchar\" );\r\n        }\r\n    }\r\n    for ( i=0; i");
      // The domain is split on dots and each label must match atomPat, so an empty label, as in
      // a@b..c, fails with emaildomaininvalid.
      out.write("<domain.length; i++ )\r\n    {\r\n        if ( domain.charCodeAt(i)>127 )\r\n        {\r\n            return getInnerHTML( \"emaildomaininvalidchar\" );\r\n        }\r\n    }\r\n\r\n    // See if \"user\" is valid\r\n    if ( user.match( userPat ) == null )\r\n    {\r\n        return getInnerHTML( \"emailnameinvalid\" );\r\n    }\r\n\r\n    // Check domain name\r\n    var atomPat=new RegExp(\"^\" + atom + \"$\");\r\n    var domArr=domain.split(\".\");\r\n    var len=domArr.length;\r\n    for ( i=0; i");
      out.write("<len; i++ )\r\n    {\r\n        if ( domArr[i].search(atomPat) == -1 )\r\n        {\r\n            return getInnerHTML( \"emaildomaininvalid\" );\r\n        }\r\n    }\r\n\r\n    if ( checkTLD && domArr[domArr.length-1].length != 2 &&\r\n        domArr[domArr.length-1].search(knownDomsPat) == -1 )\r\n    {\r\n        return getInnerHTML( \"emailbadtld\" );\r\n    }\r\n\r\n    // Make sure there's a host name preceding the domain.\r\n    if ( checkTLD && len ");
      out.write("< 2 )\r\n    {\r\n        return getInnerHTML( \"emailmissinghostname\" );\r\n    }\r\n\r\n    // If we've gotten this far, everything's valid!\r\n    return \"\";\r\n}\r\n\r\n");
      out.write("\r\n");
      // Closes the script element, so all helpers above are defined before the body is parsed.
      out.write("</script>\r\n");
      out.write("</head>\r\n");
      // The body is static apart from the session-expired text; none of the script helpers are
      // called from it.
      out.write("<body id=\"mainSplash\">\r\n    ");
      out.write("<!-- TITLE & LEGEND -->\r\n    ");
      out.write("<div id=\"headerSplashBar\">");
      out.write("</div>\r\n\r\n    ");
      out.write("<div id=\"headerSplash\">\r\n    ");
      out.write("<div>");
      out.write("<img src=\"images/logo_McAfeeSecurity_Lg.gif\" width=\"189\" height=\"53\" border=\"0\" class=\"logo\" />");
      out.write("</div>\r\n    ");
      out.write("</div>\r\n\r\n    ");
      out.write("<div id=\"mainTitle\" style=\"color:white;\">\r\n        ");
      out.write("<br>\r\n        ");
      // Localized with a fresh language lookup for this request and printed into the markup as
      // returned.
      out.print(Resource.getString("session_expired", UserUtil.getLanguageForUser(request)));
      out.write("\r\n    ");
      out.write("</div>\r\n");
      out.write("</body>\r\n");
      out.write("</html>");
    } catch (Throwable t) {
      // Buffer size 0 would mean unbuffered output with nothing to discard. Otherwise any
      // not-yet-flushed partial page is dropped so the error handling starts from an empty
      // response body.
      if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
        _jspx_out.clearBuffer();
      // A null pageContext means the failure happened before it existed, e.g. in
      // getDefaultFactory; then the throwable is not passed on here.
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Runs on success and failure alike, returning the page context to the factory whenever one
      // was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
  

}
