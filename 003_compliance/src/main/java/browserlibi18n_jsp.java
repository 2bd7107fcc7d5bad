/*
 * Renders a page of HTML label elements, each hidden with display:none and holding one localized
 * message produced by a MessageTag, with the element id naming the message. _jspService obtains a
 * page context and buffered writer, writes line breaks, then calls thirteen helper methods in
 * fixed order. Each helper writes an opening label, runs a pooled MessageTag with its own key and
 * the bundle reference "jspResourceBundleParam", hands the tag back to the pool and writes the
 * closing label. A helper returning true ends the page at once. The tag pool is the only
 * per-instance state; it is created in _jspInit and released in _jspDestroy, so it must exist
 * before any request is served.
 */
import com.zenrivio.epo.common.ui.tags.MessageTag;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.TagHandlerPool;

public class browserlibi18n_jsp extends HttpJspBase {

    /**
     * Static list shared by every instance of this class and returned by getIncludes.
     */
    private static Vector _jspx_includes;

    /**
     * Pool of MessageTag handlers used by all thirteen helpers; one pool fits them all because
     * each use sets the same two attributes, key and bundleRef. The field is null until _jspInit
     * runs.
     */
    private TagHandlerPool _jspx_tagPool_epo_message_key_bundleRef;

    /**
     * Returns the shared static list itself, not a copy, so every caller sees the same object.
     */
    public List getIncludes() {
        return _jspx_includes;
    }

    /**
     * Tomcat 9's pool needs the servlet config (for its instance manager), so it is made here.
     */
    public void _jspInit() {
        // Assigned once here and read by every helper; a request reaching _jspService before this
        // would throw a NullPointerException inside the try block, which then goes to
        // handlePageException.
        _jspx_tagPool_epo_message_key_bundleRef = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    public void _jspDestroy() {
        // After this the pool must not be used again; if _jspInit never ran the field is still
        // null and this call throws.
        _jspx_tagPool_epo_message_key_bundleRef.release();
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        // These start as null outside the try so the catch and finally blocks can tell which setup
        // steps finished before a failure.
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        JspWriter out = null;


        try {
            _jspxFactory = JspFactory.getDefaultFactory();
            // The content type is set before the page context is built, so the writer it supplies
            // encodes with ISO-8859-1; message characters outside that set cannot be written as
            // themselves.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments in order: no error page URL, a session is needed, an 8192-character
            // buffer, and auto-flush on, so output is sent in chunks once the buffer fills.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        null, true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            // Every write in this class, including those the helpers make through
            // pageContext.getOut(), goes to this one writer.
            out = pageContext.getOut();





            // The literal line breaks between calls are only page whitespace, but they are part of
            // the response bytes.
            out.write("\r\n");
            out.write("\r\n\r\n");
            // Each helper returns true only when its tag's doEndTag asks to skip the rest of the
            // page; returning here drops all later labels, while the finally block still releases
            // the page context.
            if (_jspx_meth_epo_message_0(pageContext))
                return;
            out.write("\r\n");
            if (_jspx_meth_epo_message_1(pageContext))
                return;
            out.write("\r\n");
            if (_jspx_meth_epo_message_2(pageContext))
                return;
            out.write("\r\n");
            if (_jspx_meth_epo_message_3(pageContext))
                return;
            out.write("\r\n");
            if (_jspx_meth_epo_message_4(pageContext))
                return;
            out.write("\r\n");
            if (_jspx_meth_epo_message_5(pageContext))
                return;
            out.write("\r\n");
            if (_jspx_meth_epo_message_6(pageContext))
                return;
            out.write("\r\n");
            if (_jspx_meth_epo_message_7(pageContext))
                return;
            out.write("\r\n");
            if (_jspx_meth_epo_message_8(pageContext))
                return;
            out.write("\r\n\r\n");
            // Helpers 9 to 12 emit the time-unit labels in the order seconds, minutes, hours,
            // days, after the eight validation messages.
            if (_jspx_meth_epo_message_9(pageContext))
                return;
            out.write("\r\n");
            if (_jspx_meth_epo_message_10(pageContext))
                return;
            out.write("\r\n");
            if (_jspx_meth_epo_message_11(pageContext))
                return;
            out.write("\r\n");
            if (_jspx_meth_epo_message_12(pageContext))
                return;
            out.write("\r\n\r\n\r\n\r\n\r\n");
        } catch (Throwable t) {
            // On any failure, output still in the buffer is discarded so error handling does not
            // follow a half-written page; text already flushed by auto-flush stays sent.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            // When the failure came before pageContext existed, for example inside getPageContext,
            // the Throwable goes no further than this catch block.
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Runs on every path, including the early returns for SKIP_PAGE, returning the page
            // context to the factory that made it.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }

    /**
     * Writes the label with id and name noemailaddress around the text for key
     * browserlib_no_email_address; returns false when the page should go on, true when the tag
     * asks to skip it.
     */
    private boolean _jspx_meth_epo_message_0(PageContext pageContext)
        throws Throwable {
        pageContext.getOut().write("<label id=\"noemailaddress\" name=\"noemailaddress\" style=\"display:none\">\r\n           ");
        // The pool hands out an idle handler or makes a new one of the given class.
        MessageTag _jspx_th_epo_message_0 = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
        _jspx_th_epo_message_0.setPageContext(pageContext);
        // Null parent because the tag sits at page top level, not nested inside another tag.
        _jspx_th_epo_message_0.setParent(null);
        _jspx_th_epo_message_0.setkey("browserlib_no_email_address");
        _jspx_th_epo_message_0.setbundleRef("jspResourceBundleParam");
        // The return value of doStartTag is not read, so whatever body handling it asks for has no
        // effect here.
        _jspx_th_epo_message_0.doStartTag();
        // On SKIP_PAGE this returns before the handler goes back to the pool and before the
        // closing label is written, so the output ends inside an open label.
        if (_jspx_th_epo_message_0.doEndTag() == Tag.SKIP_PAGE)
            return true;
        // The handler goes back only after doEndTag; the next helper may receive this same object,
        // and because each helper sets both key and bundleRef again, no value left from this use
        // carries over.
        _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_0);
        // Written after the tag's output, so the message text sits between the opening and closing
        // label.
        pageContext.getOut().write("</label>");
        return false;
    }

    /**
     * Same steps as helper 0, pairing id bademailaddress with key browserlib_bad_email_address.
     */
    private boolean _jspx_meth_epo_message_1(PageContext pageContext)
        throws Throwable {
        pageContext.getOut().write("<label id=\"bademailaddress\" name=\"bademailaddress\" style=\"display:none\">\r\n           ");
        MessageTag _jspx_th_epo_message_1 = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
        _jspx_th_epo_message_1.setPageContext(pageContext);
        _jspx_th_epo_message_1.setParent(null);
        _jspx_th_epo_message_1.setkey("browserlib_bad_email_address");
        _jspx_th_epo_message_1.setbundleRef("jspResourceBundleParam");
        _jspx_th_epo_message_1.doStartTag();
        if (_jspx_th_epo_message_1.doEndTag() == Tag.SKIP_PAGE)
            return true;
        _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_1);
        pageContext.getOut().write("</label>");
        return false;
    }

    /**
     * Pairs id emailnameinvalid with key browserlib_email_name_invalid.
     */
    private boolean _jspx_meth_epo_message_2(PageContext pageContext)
        throws Throwable {
        pageContext.getOut().write("<label id=\"emailnameinvalid\" name=\"emailnameinvalid\" style=\"display:none\">\r\n           ");
        MessageTag _jspx_th_epo_message_2 = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
        _jspx_th_epo_message_2.setPageContext(pageContext);
        _jspx_th_epo_message_2.setParent(null);
        _jspx_th_epo_message_2.setkey("browserlib_email_name_invalid");
        _jspx_th_epo_message_2.setbundleRef("jspResourceBundleParam");
        _jspx_th_epo_message_2.doStartTag();
        if (_jspx_th_epo_message_2.doEndTag() == Tag.SKIP_PAGE)
            return true;
        _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_2);
        pageContext.getOut().write("</label>");
        return false;
    }

    /**
     * Pairs id emailnameinvalidchar with key browserlib_email_name_invalid_char.
     */
    private boolean _jspx_meth_epo_message_3(PageContext pageContext)
        throws Throwable {
        pageContext.getOut().write("<label id=\"emailnameinvalidchar\" name=\"emailnameinvalidchar\" style=\"display:none\">\r\n           ");
        MessageTag _jspx_th_epo_message_3 = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
        _jspx_th_epo_message_3.setPageContext(pageContext);
        _jspx_th_epo_message_3.setParent(null);
        _jspx_th_epo_message_3.setkey("browserlib_email_name_invalid_char");
        _jspx_th_epo_message_3.setbundleRef("jspResourceBundleParam");
        _jspx_th_epo_message_3.doStartTag();
        if (_jspx_th_epo_message_3.doEndTag() == Tag.SKIP_PAGE)
            return true;
        _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_3);
        pageContext.getOut().write("</label>");
        return false;
    }

    /**
     * Pairs id emaildomaininvalid with key browserlib_email_domain_invalid.
     */
    private boolean _jspx_meth_epo_message_4(PageContext pageContext)
        throws Throwable {
        pageContext.getOut().write("<label id=\"emaildomaininvalid\" name=\"emaildomaininvalid\" style=\"display:none\">\r\n           ");
        MessageTag _jspx_th_epo_message_4 = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
        _jspx_th_epo_message_4.setPageContext(pageContext);
        _jspx_th_epo_message_4.setParent(null);
        _jspx_th_epo_message_4.setkey("browserlib_email_domain_invalid");
        _jspx_th_epo_message_4.setbundleRef("jspResourceBundleParam");
        _jspx_th_epo_message_4.doStartTag();
        if (_jspx_th_epo_message_4.doEndTag() == Tag.SKIP_PAGE)
            return true;
        _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_4);
        pageContext.getOut().write("</label>");
        return false;
    }

    /**
     * Pairs id emaildomaininvalidchar with key browserlib_email_domain_invalid_char.
     */
    private boolean _jspx_meth_epo_message_5(PageContext pageContext)
        throws Throwable {
        pageContext.getOut().write("<label id=\"emaildomaininvalidchar\" name=\"emaildomaininvalidchar\" style=\"display:none\">\r\n           ");
        MessageTag _jspx_th_epo_message_5 = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
        _jspx_th_epo_message_5.setPageContext(pageContext);
        _jspx_th_epo_message_5.setParent(null);
        _jspx_th_epo_message_5.setkey("browserlib_email_domain_invalid_char");
        _jspx_th_epo_message_5.setbundleRef("jspResourceBundleParam");
        _jspx_th_epo_message_5.doStartTag();
        if (_jspx_th_epo_message_5.doEndTag() == Tag.SKIP_PAGE)
            return true;
        _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_5);
        pageContext.getOut().write("</label>");
        return false;
    }

    /**
     * Pairs id emailbadtld with key browserlib_email_bad_tld.
     */
    private boolean _jspx_meth_epo_message_6(PageContext pageContext)
        throws Throwable {
        pageContext.getOut().write("<label id=\"emailbadtld\" name=\"emailbadtld\" style=\"display:none\">\r\n           ");
        MessageTag _jspx_th_epo_message_6 = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
        _jspx_th_epo_message_6.setPageContext(pageContext);
        _jspx_th_epo_message_6.setParent(null);
        _jspx_th_epo_message_6.setkey("browserlib_email_bad_tld");
        _jspx_th_epo_message_6.setbundleRef("jspResourceBundleParam");
        _jspx_th_epo_message_6.doStartTag();
        if (_jspx_th_epo_message_6.doEndTag() == Tag.SKIP_PAGE)
            return true;
        _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_6);
        pageContext.getOut().write("</label>");
        return false;
    }

    /**
     * Pairs id emailmissinghostname with key browserlib_email_missing_hostname.
     */
    private boolean _jspx_meth_epo_message_7(PageContext pageContext)
        throws Throwable {
        pageContext.getOut().write("<label id=\"emailmissinghostname\" name=\"emailmissinghostname\" style=\"display:none\">\r\n           ");
        MessageTag _jspx_th_epo_message_7 = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
        _jspx_th_epo_message_7.setPageContext(pageContext);
        _jspx_th_epo_message_7.setParent(null);
        _jspx_th_epo_message_7.setkey("browserlib_email_missing_hostname");
        _jspx_th_epo_message_7.setbundleRef("jspResourceBundleParam");
        _jspx_th_epo_message_7.doStartTag();
        if (_jspx_th_epo_message_7.doEndTag() == Tag.SKIP_PAGE)
            return true;
        _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_7);
        pageContext.getOut().write("</label>");
        return false;
    }

    /**
     * Pairs id numbetweenoneand with key browserlib_template_number_between; here the id and key
     * are worded differently, so searching by one will not find the other.
     */
    private boolean _jspx_meth_epo_message_8(PageContext pageContext)
        throws Throwable {
        pageContext.getOut().write("<label id=\"numbetweenoneand\" name=\"numbetweenoneand\" style=\"display:none\">\r\n           ");
        MessageTag _jspx_th_epo_message_8 = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
        _jspx_th_epo_message_8.setPageContext(pageContext);
        _jspx_th_epo_message_8.setParent(null);
        _jspx_th_epo_message_8.setkey("browserlib_template_number_between");
        _jspx_th_epo_message_8.setbundleRef("jspResourceBundleParam");
        _jspx_th_epo_message_8.doStartTag();
        if (_jspx_th_epo_message_8.doEndTag() == Tag.SKIP_PAGE)
            return true;
        _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_8);
        pageContext.getOut().write("</label>");
        return false;
    }

    /**
     * Pairs id timeunitseconds with key common_seconds, the first label written after the extra
     * blank line.
     */
    private boolean _jspx_meth_epo_message_9(PageContext pageContext)
        throws Throwable {
        pageContext.getOut().write("<label id=\"timeunitseconds\" name=\"timeunitseconds\" style=\"display:none\">\r\n           ");
        MessageTag _jspx_th_epo_message_9 = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
        _jspx_th_epo_message_9.setPageContext(pageContext);
        _jspx_th_epo_message_9.setParent(null);
        _jspx_th_epo_message_9.setkey("common_seconds");
        _jspx_th_epo_message_9.setbundleRef("jspResourceBundleParam");
        _jspx_th_epo_message_9.doStartTag();
        if (_jspx_th_epo_message_9.doEndTag() == Tag.SKIP_PAGE)
            return true;
        _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_9);
        pageContext.getOut().write("</label>");
        return false;
    }

    /**
     * Pairs id timeunitminutes with key common_minutes.
     */
    private boolean _jspx_meth_epo_message_10(PageContext pageContext)
        throws Throwable {
        pageContext.getOut().write("<label id=\"timeunitminutes\" name=\"timeunitminutes\" style=\"display:none\">\r\n           ");
        MessageTag _jspx_th_epo_message_10 = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
        _jspx_th_epo_message_10.setPageContext(pageContext);
        _jspx_th_epo_message_10.setParent(null);
        _jspx_th_epo_message_10.setkey("common_minutes");
        _jspx_th_epo_message_10.setbundleRef("jspResourceBundleParam");
        _jspx_th_epo_message_10.doStartTag();
        if (_jspx_th_epo_message_10.doEndTag() == Tag.SKIP_PAGE)
            return true;
        _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_10);
        pageContext.getOut().write("</label>");
        return false;
    }

    /**
     * Pairs id timeunithours with key common_hours.
     */
    private boolean _jspx_meth_epo_message_11(PageContext pageContext)
        throws Throwable {
        pageContext.getOut().write("<label id=\"timeunithours\" name=\"timeunithours\" style=\"display:none\">\r\n           ");
        MessageTag _jspx_th_epo_message_11 = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
        _jspx_th_epo_message_11.setPageContext(pageContext);
        _jspx_th_epo_message_11.setParent(null);
        _jspx_th_epo_message_11.setkey("common_hours");
        _jspx_th_epo_message_11.setbundleRef("jspResourceBundleParam");
        _jspx_th_epo_message_11.doStartTag();
        if (_jspx_th_epo_message_11.doEndTag() == Tag.SKIP_PAGE)
            return true;
        _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_11);
        pageContext.getOut().write("</label>");
        return false;
    }

    /**
     * Pairs id timeunitdays with key common_days; it is the last helper, and after it returns
     * false _jspService writes only trailing line breaks.
     */
    private boolean _jspx_meth_epo_message_12(PageContext pageContext)
        throws Throwable {
        pageContext.getOut().write("<label id=\"timeunitdays\" name=\"timeunitdays\" style=\"display:none\">\r\n           ");
        MessageTag _jspx_th_epo_message_12 = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
        _jspx_th_epo_message_12.setPageContext(pageContext);
        _jspx_th_epo_message_12.setParent(null);
        _jspx_th_epo_message_12.setkey("common_days");
        _jspx_th_epo_message_12.setbundleRef("jspResourceBundleParam");
        _jspx_th_epo_message_12.doStartTag();
        if (_jspx_th_epo_message_12.doEndTag() == Tag.SKIP_PAGE)
            return true;
        _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message_12);
        pageContext.getOut().write("</label>");
        return false;
    }
}
