/*
 * Writes an HTML fragment with client script and form controls for the first step of a deployment
 * wizard. The fragment offers manual or automatic deployment, a count per subnet, an ordered list
 * of criteria moved between two select boxes, and a hostname filter. _jspInit creates a pool of
 * MessageTag handlers, and _jspDestroy releases it. Between those calls, each _jspService request
 * finds or creates a DeployWizardStateBean in the session, fills initial values from it, and
 * writes every localized text through a pooled tag. In the browser, setupPage builds both lists
 * from the hidden deploymentCriteria string, enable_buttons keeps the controls consistent, and
 * validatePage writes the order back through savePrefs.
 */
import com.zenrivio.epo.common.ui.tags.MessageTag;
import com.zenrivio.epo.compliance.ui.deploywizard.DeployWizardStateBean;

import java.beans.Beans;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.TagHandlerPool;

/**
 * Servlet built on the Jasper HttpJspBase. The container calls _jspInit once, then _jspService per
 * request, then _jspDestroy once. All instance state is the tag pool, which is shared by
 * concurrent requests.
 */
public class deploywizardstep1_jsp
  extends HttpJspBase {

  
/**
 * Static list that getIncludes returns. One object is shared by every instance of this class.
 */
static private Vector _jspx_includes;

/**
 * Returns the shared static list itself, so callers see the same object from every instance.
 */
public List getIncludes() {
  return _jspx_includes;
}



        /**
         * Pool of MessageTag handlers shared across requests. It is usable only between _jspInit,
         * which creates it, and _jspDestroy, which releases it. Each tag use below takes a handler
         * with get and hands it back with reuse.
         */
        private TagHandlerPool _jspx_tagPool_messageTag;

        /**
         * Tomcat 9's pool needs the servlet config (for its instance manager), so it is made here.
         */
        public void _jspInit() {
          _jspx_tagPool_messageTag = TagHandlerPool.getTagHandlerPool(getServletConfig());
        }

        /**
         * Frees the pooled handlers. After this, _jspService can no longer get handlers from the
         * pool.
         */
        public void _jspDestroy() {
          _jspx_tagPool_messageTag.release();
        }

        /**
         * Writes the whole step in one pass: script first, then the intro text, the radio buttons,
         * the number field, the two criteria lists with their buttons, the hostname controls and
         * the hidden fields. The same bean instance supplies every initial value. Any throwable is
         * routed to the page context's exception handling, and the page context is released in
         * every case.
         */
        public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

            JspFactory _jspxFactory = null;
            PageContext pageContext = null;
            HttpSession session = null;
            JspWriter out = null;
            JspWriter _jspx_out = null;


            try {
                // The default factory supplies the page context here and takes it back in the
                // finally block.
                _jspxFactory = JspFactory.getDefaultFactory();
                // The content type and charset must be set before getPageContext obtains the
                // writer; otherwise the ISO-8859-1 charset would not apply to the output.
                response.setContentType("text/html;charset=ISO-8859-1");
                // Arguments are: no error page URL, a session is needed, an 8192-character buffer,
                // and autoflush on. Because a session is needed, the context carries a session
                // object, which the bean lookup below locks and uses.
                pageContext = _jspxFactory.getPageContext(this, request, response,
                            null, true, 8192, true);
                pageContext.getServletContext();
                pageContext.getServletConfig();
                // With needsSession true, the page context has a session, so the synchronized
                // block below can lock on it.
                session = pageContext.getSession();
                out = pageContext.getOut();
                _jspx_out = out;
                out.write("\r\n");
                out.write("\r\n");
 
                // Look up or create the session-scoped wizard bean
                DeployWizardStateBean deployWizBean = null;
                // Locking the session makes the check-then-create atomic. Two concurrent requests
                // from one session therefore share a single bean instead of each storing its own
                // and one overwriting the other.
                synchronized (session) {
                    deployWizBean =
                        (DeployWizardStateBean) pageContext.getAttribute(
                                "deployWizBean",
                                PageContext.SESSION_SCOPE);
                    // A bean is only created when none is in session scope; later requests reuse
                    // the stored instance and the values it holds.
                    if (deployWizBean == null) {
                        try
                        {
                            // Beans.instantiate loads the named class through this servlet's own
                            // class loader and creates it from the name string.
                            deployWizBean =
                                (DeployWizardStateBean) Beans.instantiate(
                                        this.getClass().getClassLoader(),
                                        "com.zenrivio.epo.compliance.ui.deploywizard.DeployWizardStateBean");
                        }
                        catch (ClassNotFoundException exc)
                        {
                            // This throw sits in a catch clause, so the sibling catch for
                            // Exception does not see it. It travels to the outer catch for
                            // Throwable and then to handlePageException.
                            throw new InstantiationException(exc.getMessage());
                        }
                        catch (Exception exc)
                        {
                            // Every other creation failure is wrapped with the class name in the
                            // message. It reaches the same outer handler.
                            throw new ServletException("Cannot create bean of class com.zenrivio.epo.compliance.ui.deploywizard.DeployWizardStateBean", exc);
                        }
                        // The bean is stored before the lock is released, so the next request from
                        // the same session finds it.
                        pageContext.setAttribute("deployWizBean", deployWizBean,PageContext.SESSION_SCOPE);
                    }
                }
            out.write("\r\n\r\n");
            // Client script. enable_buttons recomputes the state of every control from scratch on
            // each event: Next and Finish start enabled and are disabled whenever the
            // sensors-per-subnet field is empty.
            out.write("<script language=\"JavaScript\">\r\nfunction onLoad()\r\n{\r\n    setupBrowsers();\r\n    stopTimer();\r\n    setupPage();\r\n    enable_buttons();\r\n}\r\n\r\nfunction enable_buttons()\r\n{\r\n    var btnLeft    = document.getElementById( \"btnLeft\" );\r\n    var btnRight   = document.getElementById( \"btnRight\" );\r\n    var btnUp      = document.getElementById( \"btnUp\" );\r\n    var btnDown    = document.getElementById( \"btnDown\" );\r\n    var numSensors = document.getElementById( \"NumberSensorsPerSubnet\" );\r\n    var selected   = document.getElementById( \"selectedCriteria\" );\r\n    var available  = document.getElementById( \"availableCriteria\" );\r\n    var hostOp     = document.getElementById( \"HostnameOperation\" );\r\n    var hostName   = document.getElementById( \"HostnameValue\" );\r\n\r\n\r\n    disableNextAndFinishButtons( false );\r\n\r\n    if ( numSensors.value.length ");
            // In manual mode, every criteria, hostname and count control is disabled, and no
            // further checks run. In automatic mode, an empty selected list also disables Next and
            // Finish.
            out.write("< 1 )\r\n    {\r\n        disableNextAndFinishButtons( true );\r\n    }\r\n\r\n\tif ( document.getElementById( \"autoDeployManual\" ).checked )\r\n    {\r\n\t    disableControl( available,  true );\r\n\t    disableControl( selected,   true );\r\n\t    disableControl( btnLeft,    true );\r\n\t    disableControl( btnRight,   true );\r\n\t    disableControl( btnUp,      true );\r\n\t    disableControl( btnDown,    true );\r\n        disableControl( hostLabel,  true );\r\n\t    disableControl( hostName,   true );\r\n\t    disableControl( hostOp,     true );\r\n        disableControl( numSensors, true );\r\n\t}\r\n\telse\r\n\t{\r\n        disableControl( numSensors, false );\r\n        \r\n        if ( selected.length == 0 )\r\n        {\r\n            disableNextAndFinishButtons( true );\r\n        }\r\n\r\n\t    disableControl( available, false );\r\n\t    disableControl( selected, false );\r\n\r\n        disableControl( btnLeft, true );\r\n        for ( var i=0; i ");
            // btnLeft moves options from the available list into the selected list. It is enabled
            // only if at least one available option is highlighted.
            out.write("< available.length; i++ )\r\n        {\r\n            if ( available.options[i].selected )\r\n            {\r\n                disableControl( btnLeft, false );\r\n            }\r\n        }\r\n\r\n        disableControl( btnRight, true );\r\n        for ( var i=0; i ");
            // btnRight moves options back out of the selected list. It is enabled only if at least
            // one selected option is highlighted.
            out.write("< selected.length; i++ )\r\n        {\r\n            if ( selected.options[i].selected )\r\n            {\r\n                disableControl( btnRight, false );\r\n            }\r\n        }\r\n\r\n        disableControl( btnUp, true );\r\n        for ( var i=1; i ");
            // The up loop starts at index 1, so highlighting only the first option leaves btnUp
            // disabled. The down loop stops one before the end, so the last option cannot enable
            // btnDown. Example with three options and only index 0 highlighted: up stays off and
            // down turns on.
            out.write("< selected.length; i++ )\r\n        {\r\n            if ( selected.options[i].selected )\r\n            {\r\n                disableControl( btnUp, false );\r\n            }\r\n        }\r\n\r\n        disableControl( btnDown, true );\r\n        for ( var i=0; i ");
            out.write("< selected.length-1; i++ )\r\n        {\r\n            if ( selected.options[i].selected )\r\n            {\r\n                disableControl( btnDown, false );\r\n            }\r\n        }\r\n\r\n        // I'm going to disable up/down if more than one is selected\r\n        // because handling it for multi-select is too hard\r\n        var numSelected = 0;\r\n        for ( var i=0; i ");
            // Counting highlighted options turns both move buttons off as soon as a second one is
            // found. moveUpOrDown therefore only ever sees one highlighted option with a valid
            // neighbour.
            out.write("< selected.length; i++ )\r\n        {\r\n            if ( selected.options[i].selected )\r\n            {\r\n                numSelected++;\r\n                if ( numSelected > 1 ) {\r\n                    disableControl( btnUp, true );\r\n                    disableControl( btnDown, true );\r\n                }\r\n            }\r\n        }\r\n\r\n        // take care not to disable hostName temporarily, this is\r\n        // called every time the user types in it\r\n        disableControl( hostLabel, true );\r\n        hostNameDisabled = true;\r\n        disableControl( hostOp, true );\r\n        for ( var i=0; i ");
            // Hostname controls are enabled only when the selected list contains the option whose
            // value is 2. addOption labels that option with the jsputil_hostname key.
            out.write("< selected.length; i++ )\r\n        {\r\n            if ( selected.options[i].value == \"");
            out.print(2);
            out.write("\" )\r\n            {\r\n                disableControl( hostLabel, false );\r\n                hostNameDisabled = false;\r\n                disableControl( hostOp, false );\r\n\r\n                if ( hostName.value.length ");
            // While hostname is a chosen criterion, an empty hostname value also disables Next and
            // Finish. move_left and move_right only choose the direction for moveFirstToSecond.
            out.write("< 1 )\r\n                {\r\n                    disableNextAndFinishButtons( true );\r\n                }\r\n            }\r\n        }\r\n        disableControl( hostName, hostNameDisabled );\r\n\t}\r\n}\r\nfunction move_left()\r\n{\r\n    var selected   = document.getElementById( \"selectedCriteria\" );\r\n    var available  = document.getElementById( \"availableCriteria\" );\r\n    moveFirstToSecond( available, selected );\r\n}\r\n\r\nfunction move_right()\r\n{\r\n    var selected   = document.getElementById( \"selectedCriteria\" );\r\n    var available  = document.getElementById( \"availableCriteria\" );\r\n    moveFirstToSecond( selected, available );\r\n}\r\nfunction moveFirstToSecond( a, b )\r\n{\r\n    for ( i=0; i ");
            // moveFirstToSecond first appends copies of the highlighted options of a to the end of
            // b in their current order. It then deletes them from a, walking backwards so each
            // removal does not shift indices still to be visited. Example: a holds x, y, z with y
            // and z highlighted; b gains y, z, then the loop removes z at index 2 and y at index
            // 1. The copies are created unselected.
            out.write("< a.length; i++ )\r\n    {\r\n        if ( a.options[i].selected )\r\n        {\r\n            b.options[b.options.length] =\r\n                new Option(a.options[i].text,\r\n                           a.options[i].value,\r\n                           a.options[i].defaultSelected,\r\n                           false);\r\n        }\r\n    }\r\n    for ( i=a.length-1; i >= 0; i-- )\r\n    {\r\n        if ( a.options[i].selected )\r\n        {\r\n            a.options[i] = null;\r\n        }\r\n    }\r\n    enable_buttons();\r\n}\r\nfunction move_up()\r\n{\r\n    moveUpOrDown( true );\r\n}\r\nfunction move_down()\r\n{\r\n    moveUpOrDown( false );\r\n}\r\nfunction moveUpOrDown( moveUp )\r\n{\r\n    var selected  = document.getElementById( \"selectedCriteria\" );\r\n    var temp      = new Object();\r\n    var target    = 0;\r\n    for ( i=0; i ");
            // moveUpOrDown swaps the text, value, defaultSelected and selected flags of the first
            // highlighted option with its neighbour above or below. The target index is not
            // range-checked here; enable_buttons keeps the buttons off for the first or last
            // position and for multiple highlights.
            out.write("< selected.length; i++ )\r\n    {\r\n        if ( selected.options[i].selected )\r\n        {\r\n            if ( moveUp == true )\r\n                target = i-1;\r\n            else\r\n                target = i+1;\r\n            temp.text = selected.options[i].text;\r\n            temp.value = selected.options[i].value;\r\n            temp.defaultSelected = selected.options[i].defaultSelected;\r\n            temp.selected = selected.options[i].selected;\r\n\r\n            selected.options[i].text = selected.options[target].text;\r\n            selected.options[i].value = selected.options[target].value;\r\n            selected.options[i].defaultSelected = selected.options[target].defaultSelected;\r\n            selected.options[i].selected = selected.options[target].selected;\r\n\r\n            selected.options[target].text = temp.text;\r\n            selected.options[target].value = temp.value;\r\n            selected.options[target].defaultSelected = temp.defaultSelected;\r\n            selected.options[target].selected = temp.selected;\r\n\r\n            // Fix for problem in IE via JSP with selected value being moved to next position causing\r\n");
            // Setting i to the list length ends the loop after exactly one swap. validatePage then
            // checks the sensor count: Number of an empty field is 0, which fails the test.
            out.write("            // every position after the selected one to also compute to selected.\r\n            i = selected.length;\r\n        }\r\n    }\r\n    enable_buttons();\r\n}\r\n\r\nfunction validatePage()\r\n{\r\n    var n = Number( document.theForm.NumberSensorsPerSubnet.value );\r\n    if ( n ");
            out.write("< 1 )\r\n    {\r\n        alert( \"");
            // Each MessageTag use follows one pattern: get a handler from the pool, bind it to
            // this page context with no parent, set the bundle reference and key, run start and
            // end, then return it to the pool. Here the tag's output lands inside the alert string
            // literal.
            MessageTag _jspx_th_messageTag_0 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_0.setPageContext(pageContext);
            _jspx_th_messageTag_0.setParent(null);
            _jspx_th_messageTag_0.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_0.setkey("sensordeploypref_bad_sensor_num");
            int _jspx_eval_messageTag_0 = _jspx_th_messageTag_0.doStartTag();
            // If doEndTag asks to skip the rest of the page, the method returns at once. The
            // handler is not handed back to the pool, no further output is written, and the
            // finally block still releases the page context.
            if (_jspx_th_messageTag_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            // The handler goes back to the pool only after a normal end, ready for the next tag
            // use in this or another request.
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_0);
            // savePrefs clears the hidden deploymentCriteria field, then concatenates the values
            // of every option in the selected list in display order, highlighted or not. Example:
            // a list showing values 3 then 0 stores "30".
            out.write("\" );\r\n        return false;\r\n    }\r\n    savePrefs();\r\n    return true;\r\n}\r\n\r\nfunction savePrefs()\r\n{\r\n    document.theForm.");
             out.print("deploymentCriteria");
            out.write(".value = \"\";\r\n    for ( var i = 0; i ");
            out.write("< document.theForm.selectedCriteria.length; i ++ )\r\n    {\r\n        document.theForm.");
             out.print("deploymentCriteria");
            // setupPage first selects the hostname operation by position from the bean value
            // printed straight into the script. The operation select lists values 0 to 5 in order,
            // so index and value coincide.
            out.write(".value +=\r\n            document.theForm.selectedCriteria.options[i].value;\r\n    }\r\n}\r\n\r\nfunction setupPage()\r\n{\r\n    document.theForm.HostnameOperation.selectedIndex = ");
             out.print(deployWizBean.getHostnameOperation());
            out.write(";\r\n\r\n    if ( \"");
             // The bean's deployment flag is compared as a string. Only the exact text false
             // checks the manual radio; any other text, including null printed by escapeHtml,
             // checks the automatic one.
             out.print(escapeHtml(String.valueOf(deployWizBean.getDeploymentAuto())));
            out.write("\" == \"");
             out.print("false");
            out.write("\" )\r\n        document.theForm.autoDeployManual.checked = true;\r\n    else\r\n        document.theForm.autoDeployAuto.checked = true;\r\n\r\n    // Build selected criterea options\r\n    var sel = document.theForm.");
             out.print("deploymentCriteria");
            // Each character of the hidden criteria string is one criterion, so criteria are
            // single digits and the string order is the list order.
            out.write(".value;\r\n    for ( var i = 0; i ");
            out.write("< sel.length; i ++ )\r\n    {\r\n        addOption( document.theForm.selectedCriteria, sel.charAt( i ) );\r\n    }\r\n\r\n    // Build available criterea options\r\n    for ( var i = 0; i ");
            // The available list receives every digit from 0 to 4 not already in the selected
            // string. indexOf turns the number into its digit text before searching. Example: a
            // stored "203" gives a selected list of 2, 0, 3 and an available list of 1, 4.
            out.write("<= ");
             out.print(4);
            out.write("; i ++ )\r\n    {\r\n        if ( sel.indexOf( i ) ");
            // addOption maps a digit string to a localized label through the switch below and
            // appends a new option carrying that digit as its value. Text outside "0" to "4" falls
            // to the default case and still appends an option with empty text and value.
            out.write("< 0 )\r\n        {\r\n            addOption( document.theForm.availableCriteria, String( i ) );\r\n        }\r\n    }\r\n}\r\nfunction addOption( sel, index )\r\n{\r\n    var optText  = \"\";\r\n    var optValue = \"\";\r\n    switch ( index )\r\n    {\r\n        case \"");
             out.print(0);
            out.write("\" :\r\n            optText  = \"");
            MessageTag _jspx_th_messageTag_1 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_1.setPageContext(pageContext);
            _jspx_th_messageTag_1.setParent(null);
            _jspx_th_messageTag_1.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_1.setkey("sensordeploypref_server_os");
            int _jspx_eval_messageTag_1 = _jspx_th_messageTag_1.doStartTag();
            if (_jspx_th_messageTag_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_1);
            out.write("\";\r\n            optValue = \"");
             out.print(0);
            out.write("\";\r\n            break;\r\n        case \"");
             out.print(1);
            out.write("\" :\r\n            optText  = \"");
            MessageTag _jspx_th_messageTag_2 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_2.setPageContext(pageContext);
            _jspx_th_messageTag_2.setParent(null);
            _jspx_th_messageTag_2.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_2.setkey("sensordeploypref_most_memory");
            int _jspx_eval_messageTag_2 = _jspx_th_messageTag_2.doStartTag();
            if (_jspx_th_messageTag_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_2);
            out.write("\";\r\n            optValue = \"");
             out.print(1);
            out.write("\";\r\n            break;\r\n        case \"");
             out.print(2);
            out.write("\" :\r\n            optText  = \"");
            MessageTag _jspx_th_messageTag_3 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_3.setPageContext(pageContext);
            _jspx_th_messageTag_3.setParent(null);
            _jspx_th_messageTag_3.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_3.setkey("jsputil_hostname");
            int _jspx_eval_messageTag_3 = _jspx_th_messageTag_3.doStartTag();
            if (_jspx_th_messageTag_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_3);
            out.write("\";\r\n            optValue = \"");
             out.print(2);
            out.write("\";\r\n            break;\r\n        case \"");
             out.print(3);
            out.write("\" :\r\n            optText  = \"");
            MessageTag _jspx_th_messageTag_4 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_4.setPageContext(pageContext);
            _jspx_th_messageTag_4.setParent(null);
            _jspx_th_messageTag_4.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_4.setkey("sensordeploypref_last_comm");
            int _jspx_eval_messageTag_4 = _jspx_th_messageTag_4.doStartTag();
            if (_jspx_th_messageTag_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_4);
            out.write("\";\r\n            optValue = \"");
             out.print(3);
            out.write("\";\r\n            break;\r\n        case \"");
             out.print(4);
            out.write("\" :\r\n            optText  = \"");
            MessageTag _jspx_th_messageTag_5 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_5.setPageContext(pageContext);
            _jspx_th_messageTag_5.setParent(null);
            _jspx_th_messageTag_5.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_5.setkey("sensordeploypref_fastest_cpu");
            int _jspx_eval_messageTag_5 = _jspx_th_messageTag_5.doStartTag();
            if (_jspx_th_messageTag_5.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_5);
            out.write("\";\r\n            optValue = ");
             out.print(4);
            out.write(";\r\n            break;\r\n        default:\r\n    }\r\n    var o = document.createElement( \"option\" );\r\n    o.text = optText;\r\n    o.value= optValue;\r\n    sel.add( o );\r\n}\r\n");
            out.write("</script>\r\n");
            // The intro text is the first visible content. It is written after the closing script
            // tag, outside any element of this fragment.
            MessageTag _jspx_th_messageTag_6 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_6.setPageContext(pageContext);
            _jspx_th_messageTag_6.setParent(null);
            _jspx_th_messageTag_6.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_6.setkey("sensordeploypref_intro");
            int _jspx_eval_messageTag_6 = _jspx_th_messageTag_6.doStartTag();
            if (_jspx_th_messageTag_6.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_6);
            out.write("<p>\r\n\r\n");
            out.write("<!-- AUTO OR MANUAL SELECTION -->\r\n");
            out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n    ");
            out.write("<tr valign=middle>\r\n        ");
            out.write("<td>");
            // Both radio buttons share the name deploymentAuto and submit "false" for manual or
            // "true" for automatic. The markup pre-checks the automatic one, but setupPage resets
            // both from the bean on load. Clicking either runs enable_buttons.
            out.write("<input name=\"");
             out.print("deploymentAuto");
            out.write("\"\r\n            id=\"autoDeployManual\"\r\n            type=radio value=\"");
             out.print("false");
            out.write("\"\r\n            onclick=\"enable_buttons()\">");
            out.write("</td>\r\n        ");
            out.write("<td>");
            out.write("<label class=\"clsLabel\" for=\"autoDeployManual\">");
            MessageTag _jspx_th_messageTag_7 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_7.setPageContext(pageContext);
            _jspx_th_messageTag_7.setParent(null);
            _jspx_th_messageTag_7.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_7.setkey("sensor_deploypref_select_manually");
            int _jspx_eval_messageTag_7 = _jspx_th_messageTag_7.doStartTag();
            if (_jspx_th_messageTag_7.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_7);
            out.write("</label>");
            out.write("</td>\r\n    ");
            out.write("</tr>\r\n    ");
            out.write("<tr valign=middle>\r\n        ");
            out.write("<td>");
            out.write("<input name=\"");
             out.print("deploymentAuto");
            out.write("\"\r\n            id=\"autoDeployAuto\"\r\n            checked type=radio value=\"");
             out.print("true");
            out.write("\"\r\n            onclick=\"enable_buttons()\">");
            out.write("</td>\r\n        ");
            out.write("<td>");
            out.write("<label class=\"clsLabel\" for=\"autoDeployAuto\">");
            MessageTag _jspx_th_messageTag_8 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_8.setPageContext(pageContext);
            _jspx_th_messageTag_8.setParent(null);
            _jspx_th_messageTag_8.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_8.setkey("sensor_deploypref_select_auto");
            int _jspx_eval_messageTag_8 = _jspx_th_messageTag_8.doStartTag();
            if (_jspx_th_messageTag_8.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_8);
            out.write("</label>");
            out.write("</td>\r\n    ");
            out.write("</tr>\r\n");
            out.write("<!-- NUMBER OF SENSORS PER SUBNET -->\r\n    ");
            out.write("<tr style=\"padding-left:5px\">\r\n        ");
            out.write("<td>&nbsp;");
            out.write("</td>\r\n        ");
            out.write("<td>\r\n            ");
            out.write("<img height=1 alt=Spacer src=\"images/px_trans.gif\" width=3 border=0>");
            out.write("<br>\r\n            ");
            out.write("<span class=\"clsLabel\">\r\n                ");
            MessageTag _jspx_th_messageTag_9 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_9.setPageContext(pageContext);
            _jspx_th_messageTag_9.setParent(null);
            _jspx_th_messageTag_9.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_9.setkey("sensor_deploypref_num_sensors_per_subnet");
            int _jspx_eval_messageTag_9 = _jspx_th_messageTag_9.doStartTag();
            if (_jspx_th_messageTag_9.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_9);
            out.write("\r\n                ");
            out.write("<img height=3 src=\"images/px_trans.gif\" width=1 border=0 />\r\n                ");
            // The count field reruns enable_buttons on change and on every key-up, so Next and
            // Finish follow the field while the user types. The bean value is escaped because it
            // sits inside a double-quoted attribute.
            out.write("<input style=\"FONT: 11px Verdana, Geneva, Arial, Helvetica, sans-serif;\" size=6\r\n                    id=\"NumberSensorsPerSubnet\" name=\"NumberSensorsPerSubnet\"\r\n                    LANGUAGE=javascript onchange=\"enable_buttons()\"\r\n                    onKeyPress=\"validatePosInt(event);\"\r\n                    onKeyUp=\"blankInvalidPosNum(event);enable_buttons();\"\r\n                    value=\"");
             out.print(escapeHtml(String.valueOf(deployWizBean.getNumberSensorsPerSubnet())));
            out.write("\">\r\n            ");
            out.write("</span>\r\n            ");
            out.write("<br>\r\n            ");
            out.write("<img height=3 src=\"images/px_trans.gif\" width=1 border=0 />");
            out.write("<br>\r\n            ");
            out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n            ");
            out.write("<tr>\r\n                ");
            out.write("<td>\r\n                    ");
            // Up and down reorder the selected list through moveUpOrDown. Whether they are
            // clickable is decided by enable_buttons.
            out.write("<button id=btnUp class=clsBtn LANGUAGE=javascript\r\n                        onclick=\"move_up()\">");
            MessageTag _jspx_th_messageTag_10 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_10.setPageContext(pageContext);
            _jspx_th_messageTag_10.setParent(null);
            _jspx_th_messageTag_10.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_10.setkey("common_up");
            int _jspx_eval_messageTag_10 = _jspx_th_messageTag_10.doStartTag();
            if (_jspx_th_messageTag_10.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_10);
            out.write("</button>");
            out.write("<br>\r\n                    ");
            out.write("<img height=3 src=\"images/px_trans.gif\" width=1 border=0>");
            out.write("<br>\r\n                    ");
            out.write("<button id=btnDown class=clsBtn LANGUAGE=javascript\r\n                        onclick=\"move_down()\">");
            MessageTag _jspx_th_messageTag_11 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_11.setPageContext(pageContext);
            _jspx_th_messageTag_11.setParent(null);
            _jspx_th_messageTag_11.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_11.setkey("common_down");
            int _jspx_eval_messageTag_11 = _jspx_th_messageTag_11.doStartTag();
            if (_jspx_th_messageTag_11.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_11);
            out.write("</button>\r\n                ");
            out.write("</td>\r\n                ");
            out.write("<td>\r\n                    ");
            out.write("<img height=1 src=\"images/px_trans.gif\" width=6 border=0>\r\n                ");
            out.write("</td>\r\n                ");
            out.write("<!-- SELECTED CRITERIA select -->\r\n                ");
            out.write("<td>\r\n                    ");
            out.write("<span class=\"clsLabel\">");
            MessageTag _jspx_th_messageTag_12 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_12.setPageContext(pageContext);
            _jspx_th_messageTag_12.setParent(null);
            _jspx_th_messageTag_12.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_12.setkey("sensor_deploypref_selected_criteria");
            int _jspx_eval_messageTag_12 = _jspx_th_messageTag_12.doStartTag();
            if (_jspx_th_messageTag_12.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_12);
            out.write("</span>");
            out.write("<br>\r\n                    ");
            out.write("<img height=3 src=\"images/px_trans.gif\" width=1 border=0>");
            out.write("<br>\r\n                    ");
            // The selected list is written empty and filled by setupPage on load. It has a name,
            // so its control takes part in form submission. The available list further on has no
            // name and is never submitted.
            out.write("<select class=\"clsSelect\" multiple id=\"selectedCriteria\" name=\"selectedCriteria\"\r\n                        size=6 style=\"width:250px\" onchange=\"enable_buttons()\">\r\n\r\n                    ");
            out.write("</select>\r\n                ");
            out.write("</td>\r\n                ");
            out.write("<td>\r\n                    ");
            out.write("<img height=1 src=\"images/px_trans.gif\" width=6 border=0>\r\n                ");
            out.write("</td>\r\n                ");
            out.write("<td>\r\n                    ");
            // The buttons sit between the selected list on the left and the available list on the
            // right. The left-pointing one moves options from available into selected, and the
            // right-pointing one moves them back.
            out.write("<button id=btnLeft class=clsBtn LANGUAGE=javascript\r\n                        onclick=\"move_left()\">&lt;");
            out.write("</button>\r\n                    ");
            out.write("<img height=3 src=\"images/px_trans.gif\" width=1 border=0>");
            out.write("<br>\r\n                    ");
            out.write("<button id=btnRight class=clsBtn LANGUAGE=javascript\r\n                        onclick=\"move_right()\">&gt;");
            out.write("</button>");
            out.write("<br>\r\n                ");
            out.write("</td>\r\n                ");
            out.write("<td>\r\n                    ");
            out.write("<img height=1 src=\"images/px_trans.gif\" width=6 border=0>\r\n                ");
            out.write("</td>\r\n                ");
            out.write("<!-- AVAILABLE CRITERIA select -->\r\n                ");
            out.write("<td>\r\n                    ");
            out.write("<span class=\"clsLabel\">");
            MessageTag _jspx_th_messageTag_13 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_13.setPageContext(pageContext);
            _jspx_th_messageTag_13.setParent(null);
            _jspx_th_messageTag_13.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_13.setkey("sensor_deploypref_available_criteria");
            int _jspx_eval_messageTag_13 = _jspx_th_messageTag_13.doStartTag();
            if (_jspx_th_messageTag_13.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_13);
            out.write("</span>");
            out.write("<br>\r\n                    ");
            out.write("<img height=3 src=\"images/px_trans.gif\" width=1 border=0>");
            out.write("<br>\r\n                    ");
            out.write("<select class=\"clsSelect\" multiple id=\"availableCriteria\" size=6 style=\"width:250px\"\r\n                        onchange=\"enable_buttons()\">\r\n\r\n                    ");
            out.write("</select>\r\n                ");
            out.write("</td>\r\n            ");
            out.write("</tr>\r\n            ");
            out.write("</table>");
            out.write("<br>\r\n\r\n            ");
            out.write("<!-- HOSTNAME OPERATION select -->\r\n            ");
            // The hostLabel span wraps the label, the colon text, the operation select and the
            // value input. enable_buttons toggles it by this id together with the controls inside
            // it.
            out.write("<span class=\"clsLabel\" id=hostLabel>");
            MessageTag _jspx_th_messageTag_14 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_14.setPageContext(pageContext);
            _jspx_th_messageTag_14.setParent(null);
            _jspx_th_messageTag_14.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_14.setkey("jsputil_hostname");
            int _jspx_eval_messageTag_14 = _jspx_th_messageTag_14.doStartTag();
            if (_jspx_th_messageTag_14.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_14);
            // The colon comes from its own message key and is written directly after the hostname
            // label, with no text between them.
            MessageTag _jspx_th_messageTag_15 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_15.setPageContext(pageContext);
            _jspx_th_messageTag_15.setParent(null);
            _jspx_th_messageTag_15.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_15.setkey("common_colon");
            int _jspx_eval_messageTag_15 = _jspx_th_messageTag_15.doStartTag();
            if (_jspx_th_messageTag_15.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_15);
            out.write("\r\n            ");
            out.write("<img height=1 src=\"images/px_trans.gif\" width=3 border=0>\r\n            ");
            // The operation options carry values 0 to 5 in the same order as their positions,
            // labelled by the contains, contains-not, is, is-not, starts-with and ends-with
            // message keys. setupPage selects among them by index.
            out.write("<select class=\"clsLabel\" id=\"HostnameOperation\"\r\n                name=\"HostnameOperation\" >\r\n                ");
            out.write("<option value=\"");
             out.print(0);
            out.write("\">\r\n                    ");
            MessageTag _jspx_th_messageTag_16 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_16.setPageContext(pageContext);
            _jspx_th_messageTag_16.setParent(null);
            _jspx_th_messageTag_16.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_16.setkey("sensor_deploypref_contains");
            int _jspx_eval_messageTag_16 = _jspx_th_messageTag_16.doStartTag();
            if (_jspx_th_messageTag_16.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_16);
            out.write("</option>\r\n                ");
            out.write("<option value=\"");
             out.print(1);
            out.write("\">\r\n                    ");
            MessageTag _jspx_th_messageTag_17 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_17.setPageContext(pageContext);
            _jspx_th_messageTag_17.setParent(null);
            _jspx_th_messageTag_17.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_17.setkey("sensor_deploypref_contains_not");
            int _jspx_eval_messageTag_17 = _jspx_th_messageTag_17.doStartTag();
            if (_jspx_th_messageTag_17.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_17);
            out.write("</option>\r\n                ");
            out.write("<option value=\"");
             out.print(2);
            out.write("\">\r\n                    ");
            MessageTag _jspx_th_messageTag_18 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_18.setPageContext(pageContext);
            _jspx_th_messageTag_18.setParent(null);
            _jspx_th_messageTag_18.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_18.setkey("sensor_deploypref_is");
            int _jspx_eval_messageTag_18 = _jspx_th_messageTag_18.doStartTag();
            if (_jspx_th_messageTag_18.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_18);
            out.write("</option>\r\n                ");
            out.write("<option value=\"");
             out.print(3);
            out.write("\">\r\n                    ");
            MessageTag _jspx_th_messageTag_19 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_19.setPageContext(pageContext);
            _jspx_th_messageTag_19.setParent(null);
            _jspx_th_messageTag_19.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_19.setkey("sensor_deploypref_is_not");
            int _jspx_eval_messageTag_19 = _jspx_th_messageTag_19.doStartTag();
            if (_jspx_th_messageTag_19.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_19);
            out.write("</option>\r\n                ");
            out.write("<option value=\"");
             out.print(4);
            out.write("\">\r\n                    ");
            MessageTag _jspx_th_messageTag_20 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_20.setPageContext(pageContext);
            _jspx_th_messageTag_20.setParent(null);
            _jspx_th_messageTag_20.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_20.setkey("sensor_deploypref_starts_with");
            int _jspx_eval_messageTag_20 = _jspx_th_messageTag_20.doStartTag();
            if (_jspx_th_messageTag_20.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_20);
            out.write("</option>\r\n                ");
            out.write("<option value=\"");
             out.print(5);
            out.write("\">\r\n                    ");
            MessageTag _jspx_th_messageTag_21 = (MessageTag) _jspx_tagPool_messageTag.get(MessageTag.class);
            _jspx_th_messageTag_21.setPageContext(pageContext);
            _jspx_th_messageTag_21.setParent(null);
            _jspx_th_messageTag_21.setbundleRef("jspResourceBundleParam");
            _jspx_th_messageTag_21.setkey("sensor_deploypref_ends_with");
            int _jspx_eval_messageTag_21 = _jspx_th_messageTag_21.doStartTag();
            if (_jspx_th_messageTag_21.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;
            _jspx_tagPool_messageTag.reuse(_jspx_th_messageTag_21);
            out.write("</option>\r\n            ");
            out.write("</select>\r\n            ");
            out.write("<img height=1 src=\"images/px_trans.gif\" width=3 border=0>\r\n            ");
            // The hostname value reruns enable_buttons on every key-up, so an emptied field
            // disables Next and Finish at once while hostname is a chosen criterion. escapeHtml
            // writes a null bean value as the text null.
            out.write("<input style=\"FONT: 11px Verdana, Geneva, Arial, Helvetica, sans-serif;\" size=18\r\n                id=\"HostnameValue\"\r\n                name=\"HostnameValue\"\r\n                LANGUAGE=javascript onchange=\"enable_buttons()\"\r\n                onkeyup=\"enable_buttons()\"\r\n                value=\"");
             out.print(escapeHtml(deployWizBean.getHostnameValue()));
            out.write("\" >");
            out.write("</span>\r\n        ");
            out.write("</td>\r\n    ");
            out.write("</tr>\r\n");
            out.write("</table>\r\n\r\n");
            out.write("<!-- HIDDEN INPUT FIELDS -->\r\n");
            // The hidden deploymentCriteria field carries the criteria order string. setupPage
            // reads it on load, and savePrefs rewrites it from the selected list during
            // validatePage.
            out.write("<input type=\"hidden\" name=\"");
             out.print("deploymentCriteria");
            out.write("\"\r\n    id=\"");
             out.print("deploymentCriteria");
            out.write("\"\r\n    value=\"");
             out.print(escapeHtml(String.valueOf(deployWizBean.getDeploymentCriteria())));
            out.write("\" >");
            out.write("</input>\r\n\r\n");
            out.write("<!-- Used for manual deployment -->\r\n");
            // Both index fields are written with the fixed values 0 and 1, whatever the bean
            // holds.
            out.write("<input type=\"hidden\" name=\"SensorDeploySubnetDetailsIndex\"\r\n    id=\"SensorDeploySubnetDetailsIndex\"\r\n    value=\"0\" >");
            out.write("</input>\r\n");
            out.write("<input type=\"hidden\" name=\"SensorDeployHostIndex\"\r\n    id=\"SensorDeployHostIndex\"\r\n    value=\"1\" >");
            out.write("</input>\r\n");
        }
        catch (Throwable t) {
          // With a non-zero buffer, output not yet flushed is discarded, so an error response is
          // not appended to a half-written page. Content that autoflush has already sent at 8192
          // characters cannot be taken back.
          if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
          // The throwable goes to the page context's exception handling. Getting there requires
          // that getPageContext succeeded.
          if (pageContext != null) pageContext.handlePageException(t);
        } finally {
          // Runs on every exit, including the early returns after a skipped page, and gives the
          // page context back to the factory it came from.
          if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }

    // Escapes a value for output inside a double-quoted HTML attribute
    private static String escapeHtml(Object value) {
      // String.valueOf turns any object into text, so a null argument becomes the four characters
      // null rather than failing.
      String text = String.valueOf(value);
      // Sized to the input length. Each replaced character grows the text, and StringBuffer
      // expands as needed.
      StringBuffer escaped = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        // Each of the five characters that could end or alter a double-quoted attribute, or start
        // markup, is replaced by its entity; all other characters are copied unchanged. Example:
        // a"b<c becomes a&quot;b&lt;c, and an apostrophe becomes &#39;.
        switch (c) {
          case '&': escaped.append("&amp;"); break;
          case '<': escaped.append("&lt;"); break;
          case '>': escaped.append("&gt;"); break;
          case '"': escaped.append("&quot;"); break;
          case '\'': escaped.append("&#39;"); break;
          default: escaped.append(c);
        }
      }
      return escaped.toString();
    }

}
