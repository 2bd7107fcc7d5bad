/*
 * Servlet for a JSP page that writes a set of hidden HTML label elements, each holding the
 * localized text for one message key. _jspService opens a page context, writes each label's
 * opening tag, and asks _jspx_meth_epo_message to render the text through a pooled MessageTag
 * before closing the label. The pool is created in _jspInit and released in _jspDestroy, so it
 * lasts as long as the servlet instance and is shared by every request it serves.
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

public class browserlibi18n_jsp extends HttpJspBase {


    /**
     * Not assigned anywhere in this class, so getIncludes returns null.
     */
    private static Vector _jspx_includes;

    /**
     * MessageTag handlers (key, bundleRef) for the labels; made in _jspInit with the servlet config
     * that Tomcat 9's pool needs.
     */
    private TagHandlerPool _jspx_tagPool_epo_message_key_bundleRef;

    public List getIncludes() {
        return _jspx_includes;
    }

    public void _jspInit() {
        _jspx_tagPool_epo_message_key_bundleRef = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    public void _jspDestroy() {
        // Gives back the pooled handlers when the container takes the servlet out of service.
        _jspx_tagPool_epo_message_key_bundleRef.release();
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {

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
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments mean: no error page URL, the page joins an HTTP session (created if
            // missing), an 8192-character output buffer, and autoflush, so a full buffer is sent
            // rather than raising an error.
            pageContext = _jspxFactory.getPageContext(this, request, response,
     			null, true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

      out.write("\r\n");
      // Each label is hidden with display:none and uses the same string for id and name, one label
      // per message key, so the text is in the page but not shown.
      out.write("<label id=\"noemailaddress\" name=\"noemailaddress\" style=\"display:none\">\r\n           ");
      // A true result means the tag asked to stop the page. Returning here skips all remaining
      // labels, while the finally block still releases the page context.
      if (_jspx_meth_epo_message(pageContext, "browserlib_no_email_address"))
        return;
      out.write("</label>\r\n");
      out.write("<label id=\"bademailaddress\" name=\"bademailaddress\" style=\"display:none\">\r\n           ");
      if (_jspx_meth_epo_message(pageContext, "browserlib_bad_email_address"))
        return;
      out.write("</label>\r\n");
      out.write("<label id=\"emailnameinvalid\" name=\"emailnameinvalid\" style=\"display:none\">\r\n           ");
      if (_jspx_meth_epo_message(pageContext, "browserlib_email_name_invalid"))
        return;
      out.write("</label>\r\n");
      out.write("<label id=\"emailnameinvalidchar\" name=\"emailnameinvalidchar\" style=\"display:none\">\r\n           ");
      if (_jspx_meth_epo_message(pageContext, "browserlib_email_name_invalid_char"))
        return;
      out.write("</label>\r\n");
      out.write("<label id=\"emaildomaininvalid\" name=\"emaildomaininvalid\" style=\"display:none\">\r\n           ");
      if (_jspx_meth_epo_message(pageContext, "browserlib_email_domain_invalid"))
        return;
      out.write("</label>\r\n");
      out.write("<label id=\"emaildomaininvalidchar\" name=\"emaildomaininvalidchar\" style=\"display:none\">\r\n           ");
      if (_jspx_meth_epo_message(pageContext, "browserlib_email_domain_invalid_char"))
        return;
      out.write("</label>\r\n");
      out.write("<label id=\"emailbadtld\" name=\"emailbadtld\" style=\"display:none\">\r\n           ");
      if (_jspx_meth_epo_message(pageContext, "browserlib_email_bad_tld"))
        return;
      out.write("</label>\r\n");
      out.write("<label id=\"emailmissinghostname\" name=\"emailmissinghostname\" style=\"display:none\">\r\n           ");
      if (_jspx_meth_epo_message(pageContext, "browserlib_email_missing_hostname"))
        return;
      out.write("</label>\r\n");
      out.write("<label id=\"numbetweenoneand\" name=\"numbetweenoneand\" style=\"display:none\">\r\n           ");
      if (_jspx_meth_epo_message(pageContext, "browserlib_template_number_between"))
        return;
      out.write("</label>\r\n\r\n");
      out.write("<label id=\"timeunitseconds\" name=\"timeunitseconds\" style=\"display:none\">\r\n           ");
      if (_jspx_meth_epo_message(pageContext, "common_seconds"))
        return;
      out.write("</label>\r\n");
      out.write("<label id=\"timeunitminutes\" name=\"timeunitminutes\" style=\"display:none\">\r\n           ");
      if (_jspx_meth_epo_message(pageContext, "common_minutes"))
        return;
      out.write("</label>\r\n");
      out.write("<label id=\"timeunithours\" name=\"timeunithours\" style=\"display:none\">\r\n           ");
      if (_jspx_meth_epo_message(pageContext, "common_hours"))
        return;
      out.write("</label>\r\n");
      out.write("<label id=\"timeunitdays\" name=\"timeunitdays\" style=\"display:none\">\r\n           ");
      if (_jspx_meth_epo_message(pageContext, "common_days"))
        return;
      out.write("</label>\r\n\r\n\r\n\r\n\r\n");
        } catch (Throwable t) {
            // Any failure, including one raised by a tag, discards output still held in the
            // buffer, so a half-written page is not mixed with the error output. The throwable is
            // then passed to the page context's error handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
   			// Runs on success, on an early return and on failure, so the page context is released
   			// whenever the factory was obtained.
   			if ( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
   		}
    }

    /**
     * Writes the text of one key through the core's message tag (bundleRef
     * resourceBundleParameter, AlertingBundle); true when the tag asks to skip the page.
     */
    private boolean _jspx_meth_epo_message(PageContext pageContext, String key)
        throws Throwable {
        // Every attribute is set again below before doStartTag, so state left over from an earlier
        // use of a pooled handler does not carry into this call.
        MessageTag _jspx_th_epo_message = (MessageTag) _jspx_tagPool_epo_message_key_bundleRef.get(MessageTag.class);
        _jspx_th_epo_message.setPageContext(pageContext);
        // The tag has no enclosing tag. The JSP tag life cycle requires the page context, parent
        // and attributes to be set before doStartTag.
        _jspx_th_epo_message.setParent(null);
        _jspx_th_epo_message.setkey(key);
        _jspx_th_epo_message.setbundleRef("resourceBundleParameter");
        // Its return value is not checked, because the tag is used with no body and there is
        // nothing to evaluate.
        _jspx_th_epo_message.doStartTag();
        if (_jspx_th_epo_message.doEndTag() == Tag.SKIP_PAGE)
            return true;
        // The handler goes back to the pool only on the normal path, after the page has chosen to
        // carry on.
        _jspx_tagPool_epo_message_key_bundleRef.reuse(_jspx_th_epo_message);
        return false;
    }
}
