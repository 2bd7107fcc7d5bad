/*
 * Renders an HTML status page for the scheduler engine. For each job it shows the name, its job
 * data parameters, its triggers, and per-job Delete and Reload forms that post a taskid field to
 * schedulerdelete.do or schedulerreload.do. A Reload All form and the scheduler's metadata summary
 * are also shown. The head carries a block of browser helper JavaScript, whose auto-refresh labels
 * are localized with the requesting user's language. Job and trigger values pass through
 * escapeHtml before printing. Output goes through one JspWriter taken from the page context; on
 * any Throwable the buffered output is cleared and handed to the page context, and the finally
 * block releases the page context.
 */
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.webui.scheduler.SchedulerEngine;
import com.zenrivio.epo.webui.util.Resource;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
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

import org.apache.jasper.runtime.HttpJspBase;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Trigger;

/**
 * Each request is served by _jspService, which writes the whole page top to bottom in one pass;
 * escapeHtml is its only helper and keeps no state.
 */
public class schedulerdump_jsp extends HttpJspBase {


    /**
     * Static, so one list of included page paths is shared by every instance of this class; it is
     * filled once when the class loads.
     */
    private static Vector _jspx_includes;


  static {
    // Initial capacity 1 matches the single path added next.
    _jspx_includes = new Vector(1);
    _jspx_includes.add("/browserlib.jsp");
  }

  /**
   * Returns the shared static Vector itself, so a caller that changes the returned list changes it
   * for every instance.
   */
  public List getIncludes() {
    return _jspx_includes;
  }

  /**
   * Converts any value to text that can sit inside element content or a single- or double-quoted
   * attribute value. A null value becomes the four characters "null". The five characters < > & "
   * ' are replaced, and every other character, line breaks included, passes through unchanged. For
   * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
   */
  private static String escapeHtml(Object value) {
    // String.valueOf calls toString on a non-null value, so any object's text form can be escaped,
    // not just strings.
    String text = String.valueOf(value);
    // Capacity starts at the input length and the buffer grows as entities lengthen the text, e.g.
    // a single '<' becomes four characters.
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Each character is looked at once, and ampersands are replaced like any other, so text that
      // already holds an entity is escaped again: &lt; becomes &amp;lt;.
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        // The apostrophe gets a numeric reference, which keeps single-quoted attribute values
        // closed correctly.
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Handles every request to this page. All markup is written in document order, so the HTML
   * structure depends on the order of the write and print calls below.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // Every page object starts as null so the catch and finally blocks can tell how far setup got
    // before a failure.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      // The factory obtained here is the one used later to release the page context in the finally
      // block.
      _jspxFactory = JspFactory.getDefaultFactory();
      // Set before the writer is obtained, because a servlet response fixes its character encoding
      // when its writer is first created.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are: no error page URL, a session is required, an 8192-character output buffer,
      // and automatic flushing when that buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      // Because the page context was created with a session required, this joins the user's
      // session or creates one.
      session = pageContext.getSession();
      out = pageContext.getOut();
      // A second reference to the writer is kept so the catch block can clear the buffer even if
      // out is reassigned.
      _jspx_out = out;

      out.write("\r\n\r\n");
      out.write("\r\n\r\n");
      out.write("<html>\r\n");
      out.write("<head>\r\n");
      out.write("<link rel=STYLESHEET type=\"text/css\" href=\"webui.css\">\r\n");
      out.write("<title>");
      // The title text is looked up from the resource bundle in the language returned for this
      // request's user.
      out.print(Resource.getString( "sessionstate_epo_title_and_version", UserUtil.getLanguageForUser( request ) ));
      out.write("</title>\r\n");
      out.write("<script language=\"JavaScript\">\r\n");
      out.write("\r\n\r\n");
 // The user's language is fetched once here and reused for the two auto-refresh labels printed
 // inside the script below.
 String languageForUser = UserUtil.getLanguageForUser( request ); 
      // The script text is sent to the browser as is. setupBrowsers sets the IE flags and row
      // display value, and disables the standardBackBtn button when the window history is empty.
      out.write("\r\n/////////////////////////////////////////////////////////////////////////////////////////////////////\r\n//\r\n// Holds convenience functions for displaying/controlling UI behavior in a consistent manor.\r\n//\r\n/////////////////////////////////////////////////////////////////////////////////////////////////////\r\n\r\nvar isIE          = true;\r\nvar version       = 0;\r\nvar showRowFlag   = \"table-row\";  // for non-IE, IE=\"block\"\r\nvar timerID       = null;\r\n\r\n// navigation warning dialog flags\r\nvar leavingUnexpectedly = true;\r\nvar callingHelp         = false;\r\n\r\n\r\nfunction setupBrowsers()\r\n{\r\n    // Handle cross browser compatibility\r\n    isIE = navigator.appVersion.indexOf(\"MSIE\")>0;\r\n    version = navigator.appVersion.indexOf(\"MSIE\");\r\n    if (isIE)\r\n    {\r\n        showRowFlag = \"block\";\r\n    }\r\n\r\n    //If the back button exists and the history is 0, disable the back button.\r\n    var bb = document.getElementById(\"standardBackBtn\");\r\n    if(bb != null && window.history.length == 0)\r\n    {\r\n        bb.disabled=true;\r\n    }\r\n");
      out.write("}\r\n\r\nfunction updateScrollY()\r\n{\r\n    var o = document.theForm.");
      // The constant field name is printed into the script, so updateScrollY writes the page
      // scroll offset into theForm.scrollY when that field exists.
      out.print( "scrollY" );
      out.write(";\r\n    if ( o != null )\r\n        o.value = document.body.scrollTop;\r\n}\r\nwindow.onscroll=updateScrollY;\r\n\r\n/**\r\n * Debug function to display some of the properties of an object\r\n */\r\nfunction alertObjectProps( label, object )\r\n{\r\n\talert(label + \":\\n\" +\r\n\t      \"id=\" + object.id + \"\\n\" +\r\n\t      \"name=\" + object.name + \"\\n\" +\r\n\t      \"type=\" + object.type + \"\\n\" +\r\n\t      \"className=\" + object.className + \"\\n\" +\r\n\t      \"tagName=\" + object.tagName + \"\\n\" +\r\n\t      \"childNodes.length=\" + object.childNodes.length + \"\\n\" +\r\n\t      \"\" );\r\n}\r\n\r\n/**\r\n * Utility function to get the source object of an event (IE \"srcElement\"/Mozilla \"target\")\r\n * in a browser-independent way\r\n */\r\nfunction getEventSource( e )\r\n{\r\n\tvar trigger='';\r\n\r\n\tif ( e.target ) {\r\n\t\ttrigger = e.target;\r\n\t} else if ( window.event.srcElement ) {\r\n\t\ttrigger = window.event.srcElement;\r\n\t}\r\n\r\n\tif ( trigger.nodeType && trigger.nodeType == 3 ) {\r\n\t\ttrigger = trigger.parentNode;\r\n\t}\r\n\r\n\treturn trigger;\r\n}\r\n\r\n/**\r\n * Sets post method to passed in parameter and calls form's Submit method.\r\n");
      // The script is split across several write calls. The browser receives the same text as a
      // single string would produce, so edits to the script must keep each chunk boundary intact.
      out.write(" * Uses standard name of \"theForm\" for the html form.\r\n */\r\nfunction doAction( action )\r\n{\r\n    try\r\n    {\r\n        document.theForm.action = action;\r\n        document.theForm.target = \"_self\";\r\n        document.theForm.submit();\r\n    }\r\n    catch (err)\r\n    {\r\n    }\r\n}\r\n\r\nfunction doActionInNewWindow( action )\r\n{\r\n    //TODO: include name!\r\n    //TODO: include geometry!\r\n    window.open( \"\", \"newWin\", \"width=320,height=200,toolbar=no,menubar=no\" );\r\n\r\n    document.theForm.action = action;\r\n    document.theForm.target = \"newWin\";\r\n    document.theForm.submit();\r\n}\r\n\r\nfunction getSelectedIndex( sel, type )\r\n{\r\n    for ( var i = 0; i ");
      out.write("< sel.options.length; i ++ )\r\n    {\r\n         if ( sel.options[i].value == type )\r\n            return i;\r\n    }\r\n    return 0;\r\n}\r\n\r\nfunction getParentRow( row )\r\n{\r\n    while ( row.tagName != \"TR\" )\r\n\t{\r\n\t\tif ( row.parentNode )\r\n\t\t{\r\n    \t\trow = row.parentNode;\r\n    \t}\r\n        else\r\n        {\r\n            return;\r\n        }\r\n\t}\r\n    return row;\r\n}\r\n\r\nfunction deleteRow( event )\r\n{\r\n    var row = getEventSource(event);\r\n    row     = getParentRow( row );\r\n    row.removeNode( true );\r\n    enableButtons();\r\n}\r\n\r\nfunction focusOn( id )\r\n{\r\n    element = document.getElementById( id )\r\n    if ( element && !element.disabled )\r\n    {\r\n        element.focus();\r\n    }\r\n}\r\nfunction parseEvent( e )\r\n{\r\n    if (e.keyCode)\r\n    {\r\n        return e.keyCode;\r\n    } else\r\n    {\r\n        return e.which;\r\n    }\r\n}\r\nfunction stopEvent( e )\r\n{\r\n    if (e.keyCode || e.cancelBubble==false)  // 2nd check is for IE's onPaste which does not have a keyCode)\r\n    {\r\n        e.returnValue = false;\r\n    } else\r\n    {   // for Netscape\r\n        e.preventDefault();\r\n");
      // isNumber accepts only a non-empty string of digits 0-9. isNumberPositive and
      // isNumberInRange build on it, so "0" passes isNumber but fails isNumberPositive.
      out.write("    }\r\n}\r\nfunction isNumber( test )\r\n{\r\n    var pattern = /[^0-9]/i;\r\n    if (( test ) && ( test.search(pattern) == -1 ))\r\n    {\r\n        return true;\r\n    }\r\n    return false;\r\n}\r\nfunction isNumberPositive( test )\r\n{\r\n    if (( !isNumber( test ) ) || ( test ");
      out.write("< 1 ) )\r\n    {\r\n        return false;\r\n    }\r\n    return true;\r\n}\r\nfunction isNumberInRange( test, low, high )\r\n{\r\n    if (( !isNumber( test ) ) || ( test ");
      // gotoPage turns a page number into a first-row index: with count 20 and page 3 it calls
      // displayMore with (3 - 1) * 20 + 1 = 41.
      out.write("< low ) || ( test > high ))\r\n    {\r\n        return false;\r\n    }\r\n    return true;\r\n}\r\nfunction gotoPage( elementId, count, max, cur )\r\n{\r\n    var element = document.getElementById( elementId );\r\n    var page = element.value;\r\n    if ( !isNumberInRange( page, 1, max ) )\r\n    {\r\n        alert( getInnerHTML( \"numbetweenoneand\" ) + \" \" + max );\r\n        element.value = cur;\r\n        element.select();\r\n        return;\r\n    }\r\n    displayMore( ( ( page - 1 ) * count ) + 1 );\r\n}\r\n\r\n/**\r\n * Disable or enable a text input control and change its background color appropriately\r\n */\r\nfunction disableTextByName( textName, disabledState )\r\n{\r\n    var o = document.getElementById( textName );\r\n    disableText( o, disabledState );\r\n}\r\n\r\nfunction disableText(textControl, disabledState)\r\n{\r\n    textControl.disabled = disabledState;\r\n    if ( disabledState ) {\r\n        textControl.style.backgroundColor = \"#dddddd\";\r\n    } else {\r\n        textControl.style.backgroundColor = \"\";\r\n    }\r\n}\r\n\r\n/**\r\n * Disable or enable a button and change its cursor appropriately\r\n");
      out.write(" */\r\nfunction disableButtonByName( buttonName, disabledState )\r\n{\r\n    var o = document.getElementById( buttonName );\r\n    disableButton( o, disabledState );\r\n}\r\n\r\nfunction disableButton( buttonControl, disabledState)\r\n{\r\n    buttonControl.disabled = disabledState;\r\n    if ( disabledState ) {\r\n        buttonControl.style.cursor = \"default\";\r\n    } else {\r\n        buttonControl.style.cursor = \"pointer\";\r\n    }\r\n}\r\n\r\n/**\r\n * Disable or enable any control appropriately based on its type\r\n */\r\nfunction disableControlByName( controlName, disabledState )\r\n{\r\n    var o = document.getElementById( controlName );\r\n    disableControl( o, disabledState );\r\n}\r\n\r\nfunction disableControl( theControl, disabledState)\r\n{\r\n    if ( theControl.type != \"hidden\" )\r\n    {\r\n        if (    theControl.type == \"text\"\r\n             || theControl.type == \"textarea\"\r\n             || theControl.type == \"select-multiple\"\r\n             || theControl.type == \"password\" )\r\n        {\r\n            disableText( theControl, disabledState );\r\n        }\r\n");
      out.write("        else if ( theControl.type == \"button\" )\r\n        {\r\n            disableButton( theControl, disabledState );\r\n        }\r\n        else\r\n        {\r\n            theControl.disabled = disabledState;\r\n        }\r\n    }\r\n}\r\n\r\nfunction disableAllControls( disabledState )\r\n{\r\n    var types = new Array();\r\n    types[0] = \"input\";\r\n    types[1] = \"button\";\r\n    types[2] = \"select\";\r\n    types[3] = \"label\";\r\n    types[4] = \"textarea\";\r\n\r\n    for ( var i = 0; i ");
      out.write("< types.length; i++ )\r\n    {\r\n        var elements = document.getElementsByTagName( types[i] );\r\n        for ( var j = 0; j ");
      out.write("< elements.length; j++ )\r\n        {\r\n            disableControl( elements[j], disabledState );\r\n        }\r\n    }\r\n\r\n    disableControlByName( \"standardBackBtn\", false );\r\n}\r\n\r\n/**\r\n * Creates a new option with the passed in values and adds it to SELECT\r\n */\r\nfunction addOptionToSelect( selName, optText, optValue, selected )\r\n{\r\n    var o      = document.createElement( \"OPTION\" );\r\n    o.text     = optText;\r\n    o.value    = optValue;\r\n    o.selected = selected;\r\n    document.getElementById( selName ).add( o );\r\n}\r\n\r\n/**\r\n * Set the text color for all the text in the row of the event source\r\n */\r\nfunction colorRowText( event, newColor )\r\n{\r\n\tvar row = getEventSource(event);\r\n\r\n\t// find the containing row, if any\r\n\twhile ( row.tagName != \"TR\" )\r\n\t{\r\n\t\tif ( row.parentNode )\r\n\t\t{\r\n    \t\trow = row.parentNode;\r\n    \t}\r\n    \telse\r\n    \t{\r\n    \t    return;\r\n        }\r\n\t}\r\n\r\n\tfor ( i=0; i ");
      out.write("< row.cells.length; i++ )\r\n\t{\r\n\t\trow.cells[i].style.color = newColor;\r\n\t}\r\n}\r\n\r\n/**\r\n * Handle click anywhere in checkbox cell (of a non-header row)\r\n * Calls page specific enableButtons(event) function\r\n */\r\nfunction clickCheckboxCell(event)\r\n{\r\n    stopTimer();\r\n    // treat click anywhere in first column as click on checkbox\r\n\tif ( getEventSource(event).type != \"checkbox\" )\r\n    {\r\n\t\tgetEventSource(event).firstChild.checked = !getEventSource(event).firstChild.checked;\r\n\t}\r\n    flagThisRow(event);\r\n    enableButtons(event);\r\n}\r\n\r\n/**\r\n * Determine if an item is a checkbox in the first column of a table row\r\n */\r\nfunction isFirstRowCheckbox( item )\r\n{\r\n        if (    (item.tagName == \"INPUT\")\r\n             && (item.type == \"checkbox\")\r\n             && (item.parentNode.tagName == \"TD\")\r\n             && (item.parentNode.parentNode.tagName == \"TR\")\r\n             && (item.parentNode.cellIndex == 0)\r\n             && (item.parentNode.className != \"TaskTableHdCapLeft\" ) )\r\n        {\r\n            return true;\r\n        }\r\n");
      out.write("        else\r\n        {\r\n            return false;\r\n        }\r\n}\r\n\r\n/**\r\n * Set the background color for all rows based on checkbox state.\r\n */\r\nfunction flagThisRow( event )\r\n{\r\n    var o = getEventSource(event).parentNode; // cell containing checkbox\r\n    // check and adjust o if clicked in cell, not checkbox\r\n    if ( getEventSource(event).type != \"checkbox\" )\r\n    {\r\n        o = getEventSource(event);\r\n\t}\r\n    setRowMarkedStatus( o.firstChild );\r\n}\r\n\r\n/**\r\n * Set the background color for all rows based on checkbox state, excluding table header.\r\n * Uses checkbox \"clicked\" event to automatically trigger page specific\r\n * enableButtons(event) function, which sets the page's button status.\r\n *\r\n * Called once and only once in every jsp's \"onload\"\r\n */\r\nfunction flagCheckedRows()\r\n{\r\n    var inputs = document.getElementsByTagName(\"input\");\r\n    for (var i=0; i ");
      // flagCheckedRows unchecks each checked first-column checkbox and clicks it again. The click
      // fires the page's handlers so row colors and button states match the restored selection.
      out.write("< inputs.length; i++)\r\n    {\r\n        if ( isFirstRowCheckbox(inputs[i]) )\r\n        {\r\n            if (inputs[i].checked)\r\n            {\r\n                // uncheck box so click event will re-enable checkbox,\r\n                // and correctly set pages's button state\r\n                inputs[i].checked = false;\r\n                inputs[i].click();\r\n            }\r\n        }\r\n    }\r\n}\r\n\r\n/**\r\n * Set the checkbox of all rows to a given state\r\n */\r\nfunction setAllCheckboxes( newValue )\r\n{\r\n    var inputs = document.getElementsByTagName(\"input\");\r\n    for ( var i=0; i ");
      // setAllCheckboxes sets each differing box to the opposite of the target and then clicks it,
      // so the click toggles it to the target value and fires the same handlers as a user click.
      out.write("< inputs.length; i++ )\r\n    {\r\n        if ( isFirstRowCheckbox(inputs[i]) )\r\n        {\r\n            if ( inputs[i].checked != newValue )\r\n            {\r\n                inputs[i].checked = !newValue;\r\n                inputs[i].click();\r\n            }\r\n        }\r\n    }\r\n}\r\n\r\n/**\r\n * Set the background color for row based on checkbox state\r\n */\r\nfunction setRowMarkedStatus( chkBox )\r\n{\r\n    if (chkBox.checked )\r\n    {\r\n        chkBox.parentNode.parentNode.style.backgroundColor=\"#FFFFCC\";\r\n    }\r\n    else\r\n    {\r\n        chkBox.parentNode.parentNode.style.backgroundColor=\"\";\r\n    }\r\n}\r\n\r\n/**\r\n * Enables button if count > 0, else disables button\r\n */\r\nfunction checkBtn( count, btn )\r\n{\r\n    if ( count > 0 )\r\n    {\r\n        disableControl( btn, false );\r\n    }\r\n    else\r\n    {\r\n        disableControl( btn, true );\r\n    }\r\n}\r\n\r\n/**\r\n * Toggle the checkbox of all rows to the same state as masterCheckbox\r\n */\r\nfunction toggleAllCheckboxes( masterCheckbox )\r\n{\r\n    // treat click anywhere in first column as click on checkbox\r\n");
      out.write("\tif ( getEventSource(event).type != \"checkbox\" )\r\n    {\r\n\t\tgetEventSource(event).firstChild.checked = !getEventSource(event).firstChild.checked;\r\n\t}\r\n    var o = document.getElementById( masterCheckbox );\r\n    setAllCheckboxes( o.checked );\r\n}\r\n\r\nfunction insertStringIntoTextArea( text, str )\r\n{\r\n    if ( typeof text.selectionStart != 'undefined' )\r\n    {\r\n        // Mozilla\r\n        var start = text.selectionStart;\r\n        var end = text.selectionEnd;\r\n        text.value = text.value.substring(0, start)\r\n            + str\r\n            + text.value.substring(end, text.value.length);\r\n    }\r\n    else if ( document.selection )\r\n    {\r\n        // IE\r\n        text.focus();\r\n        var range = document.selection.createRange();\r\n        if (range.parentElement() == text) {\r\n            range.text = str;\r\n            range.moveStart('character', -str.length);\r\n        }\r\n    }\r\n}\r\nfunction insertSelectStringIntoTextarea( text, sel )\r\n{\r\n    if ( !text || !sel )\r\n    {\r\n        return;\r\n    }\r\n\r\n    var tag = sel.options[sel.selectedIndex].value;\r\n");
      out.write("\r\n    if ( typeof text.selectionStart != 'undefined' )\r\n    {\r\n        // Mozilla\r\n        var start = text.selectionStart;\r\n        var end = text.selectionEnd;\r\n        text.value = text.value.substring(0, start)\r\n            + tag\r\n            + text.value.substring(end, text.value.length);\r\n    }\r\n    else if ( document.selection )\r\n    {\r\n        // IE\r\n        text.focus();\r\n        var range = document.selection.createRange();\r\n        if (range.parentElement() == text) {\r\n            range.text = tag;\r\n            range.moveStart('character', -tag.length);\r\n        }\r\n    }\r\n}\r\n\r\nfunction setSelect( selectName, selectedOptionValue )\r\n{\r\n    var sel = document.getElementById( selectName );\r\n    for ( var i = 0; i ");
      out.write("< sel.length; i ++ )\r\n    {\r\n        sel.options[i].selected = false;\r\n        if ( sel.options[i].value ==  selectedOptionValue )\r\n        {\r\n            sel.selectedIndex       = i;\r\n            sel.options[i].selected = true;\r\n        }\r\n    }\r\n}\r\n\r\nvar helpWin = null;\r\n\r\n/**\r\n * Pop up the online Help window showing a given ");
      out.write("<topic>.\r\n * Null or omitted ");
      out.write("<topic> shows the default page.\r\n * ");
      out.write("<locale> is 0409 for English, 0407 for German, etc.; it\r\n * is defined by the \"windows_locale\" string in JspBundle.properties.\r\n */\r\nfunction showHelp ( locale, topic )\r\n{\r\n    // Testing old chm help system - abc\r\n    window.external.DisplayHelp( topic );\r\n\r\n    //var helpUrl = \"/webhelp\" + locale + \"/wwhelp.htm?context=epo\";\r\n\r\n    //if ( topic )\r\n    //{\r\n    //    helpUrl = helpUrl + \"&topic=\" + topic;\r\n    //}\r\n\r\n    // the window name \"WWHFrame\" is set by WebWorks Help -- use it if it is\r\n    // already open, otherwise create it\r\n    //var helpwin = window.open( helpUrl, \"WWHFrame\", \"height=480,width=640,resizable\");\r\n\r\n    // bring it to the front\r\n    //helpwin.focus();\r\n}\r\n\r\n/**\r\n * Convenience method to return a tag's innerHTML test.\r\n * Used when displaying JavaScript error messages with localized text, since\r\n * jstl i18n functionality doesn't work inside JavaScript.\r\n */\r\nfunction getInnerHTML( tagName )\r\n{\r\n    return document.getElementById( tagName ).innerHTML;\r\n}\r\nfunction getValue( tagName )\r\n");
      // When bOn is true, startTimer schedules refreshList after periodInMillis and sets the
      // autoRefreshLabel element to the localized "on" text printed next.
      out.write("{\r\n    return document.getElementById( tagName ).value;\r\n}\r\n\r\nfunction startTimer( bOn, periodInMillis)\r\n{\r\n    if ( bOn == true )\r\n    {\r\n        timerID = setTimeout( \"refreshList()\", periodInMillis );\r\n        var o = document.getElementById( \"autoRefreshLabel\" );\r\n        if ( o != null )\r\n            o.innerHTML = \"");
      // The localized text is printed inside a double-quoted JavaScript string literal that
      // becomes innerHTML of the label.
      out.print(Resource.getString( "jsputil_auto_refresh_on", languageForUser ));
      out.write("\";\r\n    }\r\n    else\r\n    {\r\n        timerID = null;\r\n    }\r\n}\r\n\r\nfunction refreshList()\r\n{\r\n    // don't use stopTimer as it causes indicator to flash \"paused\"\r\n    if ( timerID != null )\r\n        clearTimeout(timerID);\r\n    document.theForm.submit();\r\n}\r\n\r\nfunction stopTimer()\r\n{\r\n    if ( timerID != null )\r\n    {\r\n        clearTimeout(timerID);\r\n        var o = document.getElementById( \"autoRefreshLabel\" );\r\n        if ( o != null )\r\n            o.innerHTML = \"");
      // stopTimer shows this paused text only while a timer is pending, because it acts only when
      // timerID is not null.
      out.print(Resource.getString( "jsputil_auto_refresh_paused", languageForUser ));
      out.write("\";\r\n    }\r\n}\r\n\r\nfunction validateDomainAndUser(duStr)\r\n{\r\n    if(duStr.length ");
      out.write("< 1) return false;\r\n    var matchResult = duStr.match(/^[\\.a-zA-Z0-9_-]+\\\\[\\.a-zA-Z0-9_-]+$/);\r\n    return matchResult!=null;\r\n}\r\n\r\nfunction validateEmail( emailStr )\r\n{\r\n    if ( emailStr.length ");
      // validateEmail returns an empty string when the address passes, and otherwise returns the
      // localized message read from the element whose id names the failure. With checkTLD set to
      // 0, the top-level domain and host-name checks are skipped.
      out.write("< 1 )\r\n    {\r\n        return getInnerHTML( \"noemailaddress\" );\r\n    }\r\n\r\n    // Check ends in top-level code or country code\r\n    //NOTE: xyz -- took out domain check so alerting can occur on machines\r\n    //             without FQDN (e.g. just netbios name)\r\n    // var checkTLD=1;\r\n    var checkTLD=0;\r\n    var knownDomsPat=/^(com|net|org|edu|int|mil|gov|arpa|biz|aero|name|coop|info|pro|museum)$/;\r\n    var emailPat=/^(.+)@(.+)$/;\r\n\r\n    // special characters not allowed ( ) ");
      out.write("< > @ , ; : \\ \" . [ ] */\r\n    var specialChars=\"/\\\\(\\\\)>");
      // The special-character list is built as a string and embedded in a character class, so each
      // backslash in this Java literal is doubled once for Java and again for the JavaScript
      // string.
      out.write("<@,;:!#$%^&*+=\\\\\\\\\\\\\\\"\\\\.\\\\[\\\\]\";\r\n\r\n    var validChars=\"\\[^\\\\s\" + specialChars + \"\\]\";\r\n\r\n    var atom=validChars + '+';\r\n    var word=\"(\" + atom + \")\";\r\n\r\n    // The following pattern describes the structure of the user\r\n    var userPat=new RegExp(\"^\" + word + \"(\\\\.\" + word + \")*$\");\r\n    var domainPat=new RegExp(\"^\" + atom + \"(\\\\.\" + atom +\")*$\");\r\n\r\n    // Check @ and .'s\r\n    var matchArray=emailStr.match(emailPat);\r\n    if ( matchArray==null )\r\n    {\r\n        return getInnerHTML( \"bademailaddress\" );\r\n    }\r\n\r\n    // Check no special characters\r\n    var user=matchArray[1];\r\n    var domain=matchArray[2];\r\n    for ( i=0; i");
      out.write("<user.length; i++ )\r\n    {\r\n        if ( user.charCodeAt(i)>127 )\r\n        {\r\n            return getInnerHTML( \"emailnameinvalidchar\" );\r\n        }\r\n    }\r\n    for ( i=0; i");
      out.write("<domain.length; i++ )\r\n    {\r\n        if ( domain.charCodeAt(i)>127 )\r\n        {\r\n            return getInnerHTML( \"emaildomaininvalidchar\" );\r\n        }\r\n    }\r\n\r\n    // See if \"user\" is valid\r\n    if ( user.match( userPat ) == null )\r\n    {\r\n        return getInnerHTML( \"emailnameinvalid\" );\r\n    }\r\n\r\n    // Check domain name\r\n    var atomPat=new RegExp(\"^\" + atom + \"$\");\r\n    var domArr=domain.split(\".\");\r\n    var len=domArr.length;\r\n    for ( i=0; i");
      out.write("<len; i++ )\r\n    {\r\n        if ( domArr[i].search(atomPat) == -1 )\r\n        {\r\n            return getInnerHTML( \"emaildomaininvalid\" );\r\n        }\r\n    }\r\n\r\n    if ( checkTLD && domArr[domArr.length-1].length != 2 &&\r\n        domArr[domArr.length-1].search(knownDomsPat) == -1 )\r\n    {\r\n        return getInnerHTML( \"emailbadtld\" );\r\n    }\r\n\r\n    // Make sure there's a host name preceding the domain.\r\n    if ( checkTLD && len ");
      out.write("< 2 )\r\n    {\r\n        return getInnerHTML( \"emailmissinghostname\" );\r\n    }\r\n\r\n    // If we've gotten this far, everything's valid!\r\n    return \"\";\r\n}\r\n\r\n");
      out.write("\r\n");
      out.write("</script>\r\n");
      out.write("</head>\r\n");
      // At load timerID is still null, so the stopTimer call in onload changes nothing;
      // setupBrowsers runs first to set the browser flags.
      out.write("<body onload=\"setupBrowsers();stopTimer();\" id=\"mainSplash\">\r\n    ");
      out.write("<!-- TITLE & LEGEND -->\r\n    ");
      out.write("<div id=\"headerSplashBar\">");
      out.write("</div>\r\n\r\n    ");
      out.write("<div id=\"headerSplash\">\r\n    ");
      out.write("<div>");
      out.write("<img src=\"images/logo_McAfeeSecurity_Lg.gif\" width=\"189\" height=\"53\" border=\"0\" class=\"logo\" />");
      out.write("</div>\r\n    ");
      out.write("</div>\r\n\r\n    ");
      out.write("<div id=\"mainTitle\" align=\"left\">\r\n\r\n    ");
      // The Reload All form posts to the same action as the per-job Reload forms but carries no
      // taskid field.
      out.write("<form name=\"ReloadAll\" action=\"schedulerreload.do\" method=\"post\">\r\n    ");
      out.write("<input type=\"submit\" value=\"Reload All\">");
      out.write("</input>\r\n    ");
      out.write("</form>\r\n        ");
 // The job collection is taken once from the engine singleton, and every element is later cast to
 // a Quartz JobDetail. Any other element type raises ClassCastException, which reaches the catch
 // block.
 Collection scheduledTasks = SchedulerEngine.singleton().getScheduledTasks(); 
      out.write("\r\n        ");
      out.write("<table id=\"toolbar1\" cellSpacing=3 cellPadding=3 border=0 class=\"Toolbar\" width=\"100%\">\r\n        ");
      out.write("<tr>");
      // The colspan of 4 matches the four columns in the header row below: Name, Parameters,
      // Schedule and Action.
      out.write("<th colspan=4>Currently Scheduled Jobs");
      out.write("</th>");
      out.write("</tr>\r\n        ");
      out.write("<tr>");
      out.write("<th>Name");
      out.write("</th>");
      out.write("<th>Parameters");
      out.write("</th>");
      out.write("<th>Schedule");
      out.write("</th>");
      out.write("<th>Action");
      out.write("</th>");
      out.write("</tr>\r\n        ");
 // Writes one table row per job. An empty collection leaves the table with only its two header
 // rows.
 for ( Iterator i = scheduledTasks.iterator(); i.hasNext(); ) { 
 JobDetail detail = (JobDetail)i.next(); 
      out.write("\r\n        ");
      out.write("<tr>\r\n        ");
      out.write("<td valign=\"top\">");
      out.print(escapeHtml(detail.getName()));
      out.write("</td>\r\n        ");
      out.write("<td valign=\"top\">\r\n        ");
 // Walks the keys of the job's data map, casting each to String, and looks up the value for each
 // key.
 for ( Iterator paramIterator = detail.getJobDataMap().keySet().iterator(); paramIterator.hasNext(); ) { 
 String paramName = (String)paramIterator.next(); 
 Object paramValue = detail.getJobDataMap().get( paramName ); 
      out.write("\r\n                ");
      // Each parameter is written as name=value, with both the name and the value's text form
      // escaped.
      out.print(escapeHtml(paramName));
      out.write("=");
      out.print( escapeHtml(paramValue.toString()) );
      out.write("\r\n                ");
 // The comma and line break go only between entries, so keys a and b give a=1, then a line break,
 // then b=2, with nothing after the last entry.
 if ( paramIterator.hasNext() ) { 
      out.write("\r\n                        ,");
      out.write("<br>\r\n                        ");
 } 
 } 
      out.write("\r\n        ");
      out.write("</td>\r\n            ");
      out.write("<td valign=\"top\">\r\n            ");
 // The triggers for this job come from the engine for this JobDetail, so a job with no triggers
 // leaves the Schedule cell empty.
 for ( Iterator triggerIterator = SchedulerEngine.singleton().getTriggers( detail ).iterator(); triggerIterator.hasNext(); ) { 
 Trigger trigger = (Trigger)triggerIterator.next(); 
 // Cron triggers show the trigger's full name, its cron expression and its toString text on
 // separate lines. Any other trigger shows its full name, a colon and its toString text.
 if ( trigger instanceof CronTrigger ) { 
      out.write("\r\n                        ");
      // Quartz's full name joins the trigger's group and name, so triggers with the same name in
      // different groups stay distinct.
      out.print(escapeHtml(trigger.getFullName()));
      out.write("<br>\r\n                        ");
      out.print(escapeHtml(((CronTrigger)trigger).getCronExpression()));
      out.write("<br>");
      out.write("<code>");
      // The trigger's toString text is wrapped in a code element and escaped, because it can
      // contain markup characters.
      out.print(escapeHtml(trigger.toString()));
      out.write("</code>\r\n                        ");
 } else { 
      out.write("\r\n                        ");
      out.print( escapeHtml(trigger.getFullName()) );
      out.write(":\r\n                        ");
      out.write("<br>");
      out.write("<code>\r\n                        ");
      out.print( escapeHtml(trigger.toString()) );
      out.write("\r\n                        ");
      out.write("</code>\r\n                        ");
 } 
 // Trigger entries are separated by the same comma-and-break rule as the parameters, with nothing
 // after the last trigger.
 if ( triggerIterator.hasNext() ) { 
      out.write("\r\n                        ,");
      out.write("<br>\r\n                        ");
 } 
 } 
      out.write("\r\n            ");
      out.write("</td>\r\n            ");
      out.write("<td valign=\"top\">\r\n                ");
      // The form name embeds the escaped job name inside a double-quoted attribute, so each job
      // row's Delete form gets its own name.
      out.write("<form name=\"DeleteForm-");
      out.print(escapeHtml(detail.getName()));
      out.write("\" action=\"schedulerdelete.do\" method=\"post\">\r\n                ");
      out.write("<input type=\"hidden\" name=\"taskid\" value=\"");
      // The hidden taskid field carries the TASKID entry from the job data map, not the job name.
      // That value is what the delete action receives.
      out.print( escapeHtml(detail.getJobDataMap().get( "TASKID" )) );
      out.write("\">");
      out.write("</input>\r\n                ");
      out.write("<input type=\"submit\" value=\"Delete\">");
      out.write("</input>\r\n                ");
      out.write("</form>\r\n                ");
      out.write("<br>\r\n                ");
      // The Reload form mirrors the Delete form, with a name built from the job name and the same
      // TASKID value posted as taskid.
      out.write("<form name=\"ReloadForm-");
      out.print(escapeHtml(detail.getName()));
      out.write("\" action=\"schedulerreload.do\" method=\"post\">\r\n                ");
      out.write("<input type=\"hidden\" name=\"taskid\" value=\"");
      out.print( escapeHtml(detail.getJobDataMap().get( "TASKID" )) );
      out.write("\">");
      out.write("</input>\r\n                ");
      out.write("<input type=\"submit\" value=\"Reload\">");
      out.write("</input>\r\n                ");
      out.write("</form>\r\n            ");
      out.write("</td>\r\n        ");
      out.write("</tr>\r\n        ");
 } 
      out.write("\r\n\r\n        ");
      out.write("</table>\r\n        ");
      out.write("<div align=\"left\">\r\n\r\n        ");
      out.write("<b>SchedulerEngine Information");
      out.write("</b>\r\n        ");
      out.write("<pre>");
      out.write("<xmp>");
      // The scheduler metadata summary is placed inside pre and xmp so its line breaks and spacing
      // appear as written.
      out.print( SchedulerEngine.singleton().getScheduler().getMetaData().getSummary() );
      out.write("</xmp>");
      out.write("</pre>\r\n        ");
      out.write("</div>\r\n\r\n        ");
      out.write("</div>\r\n\r\n\r\n\r\n");
      out.write("</body>\r\n");
      out.write("</html>");
    } catch (Throwable t) {
      // The writer taken at start is restored so the buffer cleared below is the page's own output
      // buffer.
      out = _jspx_out;
      // The partly written page is discarded so error output does not follow half-rendered HTML. A
      // writer with no buffer has nothing to clear.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // The failure is passed to the page context only when one exists; if setup failed before the
      // page context was created, nothing is forwarded here.
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Runs after both success and failure, so the page context and its writer always go back to
      // the factory. The null check covers a failure before the factory was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
