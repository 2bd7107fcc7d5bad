/*
 * Serves one HTML page that builds a navigation frame out of custom tags. The outer masthead's
 * body holds ten floating-page entries, then five tabs that together carry nine subtabs and two
 * more floating pages. Every label and the masthead title is looked up for the language found for
 * the requesting user, so one request renders in one language throughout. Tag handlers are
 * borrowed from five pools that _jspInit creates and _jspDestroy releases, so those two calls
 * bracket every _jspService call. Each handler goes through the same steps: page context, parent,
 * attributes, start, an optional body loop, end, then return to its pool.
 */
import com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag;
import com.zenrivio.epo.common.ui.tags.tabs.MastheadTag;
import com.zenrivio.epo.common.ui.tags.tabs.SubtabTag;
import com.zenrivio.epo.common.ui.tags.tabs.TabTag;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.servlet.util.UserUtil;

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
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.TagHandlerPool;

/**
 * HttpJspBase sends each request to _jspService and calls _jspInit and _jspDestroy at the start
 * and end of the servlet's life. The pool fields below are instance state, so every request served
 * by this one servlet instance draws from the same pools.
 */
public class tabs_jsp extends HttpJspBase {

    private static Vector _jspx_includes;

    /**
     * Hands back the static list itself, not a copy, so a caller that changes it changes what
     * every later caller sees.
     */
    public List getIncludes() {
        return _jspx_includes;
    }

    /**
     * One pool per tag type. get hands out a handler and reuse takes it back once that handler's
     * doEndTag has run.
     */
    private TagHandlerPool _jspx_tagPools_mastheadtag;
    private TagHandlerPool _jspx_tagPools_floatingpagetag;
    private TagHandlerPool _jspx_tagPools_tabtag;
    private TagHandlerPool _jspx_tagPools_subtabtag;
    /**
     * Only the configuration subtab that sets navfunc draws from this pool. Handlers from the
     * plain subtab pool therefore never have setnavfunc called on them here.
     */
    private TagHandlerPool _jspx_tagPools_subtabtag_navfunc;

    /**
     * Tomcat 9's pools need the servlet config (for their instance manager), so they are made here.
     */
    public void _jspInit() {
        // Each call builds its own pool, so handlers of different tag types, and subtabs with and
        // without navfunc, are kept in separate pools.
        _jspx_tagPools_mastheadtag = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPools_floatingpagetag = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPools_tabtag = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPools_subtabtag = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPools_subtabtag_navfunc = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    /**
     * Releases all five pools, in the order _jspInit built them.
     */
    public void _jspDestroy() {
        _jspx_tagPools_mastheadtag.release();
        _jspx_tagPools_floatingpagetag.release();
        _jspx_tagPools_tabtag.release();
        _jspx_tagPools_subtabtag.release();
        _jspx_tagPools_subtabtag_navfunc.release();
    }

    /**
     * Writes the whole page for one request by driving the tag tree in document order. Any tag's
     * doEndTag returning SKIP_PAGE stops the output at that point.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try {
            // The default factory supplies the page context here and takes it back in the finally
            // block, so both steps must use this same factory reference.
            _jspxFactory = JspFactory.getDefaultFactory();
            // Set before the page context and its writer exist, because under the servlet rules a
            // charset given after the response writer is obtained no longer applies to the output.
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments ask for no error page URL, a session, an 8192-character output buffer
            // and auto-flush. Page text collects in that buffer until it fills, which matters for
            // the error handling below.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			null, true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

// Template whitespace written before any tag. It sits in the buffer, so a later error can still
// discard it.
out.write("\r\n");
out.write("\r\n");
out.write("\r\n\r\n");

    // Computed once and passed to every Resource.getString call and to the title lookup, so all
    // labels on the page share this one language.
    String tabLanguageCode = UserUtil.getLanguageForUser(request);

out.write("\r\n");
// The masthead is the outermost tag. Its parent is null, and every top-level floating page and
// every tab below names it as parent.
com.zenrivio.epo.common.ui.tags.tabs.MastheadTag _jspx_th_mastheadtag_0 = (com.zenrivio.epo.common.ui.tags.tabs.MastheadTag) _jspx_tagPools_mastheadtag.get(MastheadTag.class);
_jspx_th_mastheadtag_0.setPageContext(pageContext);
_jspx_th_mastheadtag_0.setParent(null);
_jspx_th_mastheadtag_0.settitle(Server.getServerTitle(tabLanguageCode));
_jspx_th_mastheadtag_0.setshowhelp(true);
_jspx_th_mastheadtag_0.sethelpfunc("displayHelp");
// The logout link is requested only when UserUtil reports the request as not embedded. The link
// text and its target are set on the next two lines.
_jspx_th_mastheadtag_0.setshowlogout(!UserUtil.isEmbedded(request));
_jspx_th_mastheadtag_0.setlogouttext(Resource.getString("tabs_logout", tabLanguageCode));
_jspx_th_mastheadtag_0.setlogouthref("logout.do");
_jspx_th_mastheadtag_0.setshowbackbutton(new Boolean(true));
_jspx_th_mastheadtag_0.setaddnlTitleAttName("pageAdditionalTitle");
// The masthead's start result decides whether anything inside it is written at all.
int _jspx_eval_mastheadtag_0 = _jspx_th_mastheadtag_0.doStartTag();
// The body runs only when doStartTag returns something other than SKIP_BODY. The do-while then
// repeats the whole body, all nested tags included, for as long as doAfterBody returns
// EVAL_BODY_AGAIN.
if (_jspx_eval_mastheadtag_0 != Tag.SKIP_BODY) {
	do {
out.write("\r\n    ");
// Floating pages take no body. The result of doStartTag is ignored and only doEndTag is checked.
com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag _jspx_th_floatingpagetag_0 = (com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag) _jspx_tagPools_floatingpagetag.get(FloatingPageTag.class);
_jspx_th_floatingpagetag_0.setPageContext(pageContext);
// Parent is the masthead handler that is still open, because this tag is written inside its body.
_jspx_th_floatingpagetag_0.setParent(_jspx_th_mastheadtag_0);
_jspx_th_floatingpagetag_0.settitle(Resource.getString("page_configure_table", tabLanguageCode));
_jspx_th_floatingpagetag_0.seturi("displayconfiguretable.do");
_jspx_th_floatingpagetag_0.seturi("configuretable.jsp");
_jspx_th_floatingpagetag_0.sethelpargs("RMD_DisplayConfigureTable.html");
_jspx_th_floatingpagetag_0.doStartTag();
// SKIP_PAGE from any doEndTag ends _jspService at once and leaves the rest of the page unwritten.
// The finally block still releases the page context.
if (_jspx_th_floatingpagetag_0.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
// Returned to the pool only after doEndTag, so the next get, such as the one for the following
// floating page, may hand out this same handler object.
_jspx_tagPools_floatingpagetag.reuse(_jspx_th_floatingpagetag_0);
out.write("\r\n    ");
// The same steps repeat for each floating page. Only the title key, the two uri values and the
// help file name differ.
com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag _jspx_th_floatingpagetag_1 = (com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag) _jspx_tagPools_floatingpagetag.get(FloatingPageTag.class);
_jspx_th_floatingpagetag_1.setPageContext(pageContext);
_jspx_th_floatingpagetag_1.setParent(_jspx_th_mastheadtag_0);
_jspx_th_floatingpagetag_1.settitle(Resource.getString("page_search", tabLanguageCode));
_jspx_th_floatingpagetag_1.seturi("displaysearch.do");
_jspx_th_floatingpagetag_1.seturi("search.jsp");
_jspx_th_floatingpagetag_1.sethelpargs("RMD_DisplaySearch.html");
_jspx_th_floatingpagetag_1.doStartTag();
if (_jspx_th_floatingpagetag_1.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_floatingpagetag.reuse(_jspx_th_floatingpagetag_1);
out.write("\r\n    ");
com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag _jspx_th_floatingpagetag_2 = (com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag) _jspx_tagPools_floatingpagetag.get(FloatingPageTag.class);
_jspx_th_floatingpagetag_2.setPageContext(pageContext);
_jspx_th_floatingpagetag_2.setParent(_jspx_th_mastheadtag_0);
_jspx_th_floatingpagetag_2.settitle(Resource.getString("page_view_machine_details", tabLanguageCode));
_jspx_th_floatingpagetag_2.seturi("displaymachinedetails.do");
_jspx_th_floatingpagetag_2.seturi("machinedetails.jsp");
_jspx_th_floatingpagetag_2.sethelpargs("RMD_DisplayMachineDetails.html");
_jspx_th_floatingpagetag_2.doStartTag();
if (_jspx_th_floatingpagetag_2.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_floatingpagetag.reuse(_jspx_th_floatingpagetag_2);
out.write("\r\n    ");
com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag _jspx_th_floatingpagetag_3 = (com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag) _jspx_tagPools_floatingpagetag.get(FloatingPageTag.class);
_jspx_th_floatingpagetag_3.setPageContext(pageContext);
_jspx_th_floatingpagetag_3.setParent(_jspx_th_mastheadtag_0);
_jspx_th_floatingpagetag_3.settitle(Resource.getString("page_sensor_deploy_wizard", tabLanguageCode));
_jspx_th_floatingpagetag_3.seturi("deploywizard.do");
_jspx_th_floatingpagetag_3.seturi("deploywizard.jsp");
_jspx_th_floatingpagetag_3.sethelpargs("RMD_DeploySensorsTopic.html");
_jspx_th_floatingpagetag_3.doStartTag();
if (_jspx_th_floatingpagetag_3.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_floatingpagetag.reuse(_jspx_th_floatingpagetag_3);
out.write("\r\n    ");
com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag _jspx_th_floatingpagetag_4 = (com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag) _jspx_tagPools_floatingpagetag.get(FloatingPageTag.class);
_jspx_th_floatingpagetag_4.setPageContext(pageContext);
_jspx_th_floatingpagetag_4.setParent(_jspx_th_mastheadtag_0);
_jspx_th_floatingpagetag_4.settitle(Resource.getString("page_view_subnet_details", tabLanguageCode));
_jspx_th_floatingpagetag_4.seturi("displaysubnetdetails.do");
_jspx_th_floatingpagetag_4.seturi("subnetdetails.jsp");
_jspx_th_floatingpagetag_4.sethelpargs("RMD_DisplaySubnetsAndSubnetDetailsTopic.html");
_jspx_th_floatingpagetag_4.doStartTag();
if (_jspx_th_floatingpagetag_4.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_floatingpagetag.reuse(_jspx_th_floatingpagetag_4);
out.write("\r\n    ");
com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag _jspx_th_floatingpagetag_5 = (com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag) _jspx_tagPools_floatingpagetag.get(FloatingPageTag.class);
_jspx_th_floatingpagetag_5.setPageContext(pageContext);
_jspx_th_floatingpagetag_5.setParent(_jspx_th_mastheadtag_0);
_jspx_th_floatingpagetag_5.settitle(Resource.getString("page_push_agent", tabLanguageCode));
_jspx_th_floatingpagetag_5.seturi("pushagent.do");
_jspx_th_floatingpagetag_5.seturi("agentpush.jsp");
_jspx_th_floatingpagetag_5.sethelpargs("RMD_PushAgent.html");
_jspx_th_floatingpagetag_5.doStartTag();
if (_jspx_th_floatingpagetag_5.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_floatingpagetag.reuse(_jspx_th_floatingpagetag_5);
out.write("\r\n    ");
com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag _jspx_th_floatingpagetag_6 = (com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag) _jspx_tagPools_floatingpagetag.get(FloatingPageTag.class);
_jspx_th_floatingpagetag_6.setPageContext(pageContext);
_jspx_th_floatingpagetag_6.setParent(_jspx_th_mastheadtag_0);
_jspx_th_floatingpagetag_6.settitle(Resource.getString("page_add_cmd", tabLanguageCode));
_jspx_th_floatingpagetag_6.seturi("displayaddcmdline.do");
_jspx_th_floatingpagetag_6.seturi("addcmdline.jsp");
_jspx_th_floatingpagetag_6.sethelpargs("RMD_AddEditCmdLine.html");
_jspx_th_floatingpagetag_6.doStartTag();
if (_jspx_th_floatingpagetag_6.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_floatingpagetag.reuse(_jspx_th_floatingpagetag_6);
out.write("\r\n    ");
com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag _jspx_th_floatingpagetag_7 = (com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag) _jspx_tagPools_floatingpagetag.get(FloatingPageTag.class);
_jspx_th_floatingpagetag_7.setPageContext(pageContext);
_jspx_th_floatingpagetag_7.setParent(_jspx_th_mastheadtag_0);
_jspx_th_floatingpagetag_7.settitle(Resource.getString("page_add_exe", tabLanguageCode));
_jspx_th_floatingpagetag_7.seturi("displayaddexe.do");
_jspx_th_floatingpagetag_7.seturi("addexe.jsp");
_jspx_th_floatingpagetag_7.sethelpargs("RMD_AddEditEXE.html");
_jspx_th_floatingpagetag_7.doStartTag();
if (_jspx_th_floatingpagetag_7.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_floatingpagetag.reuse(_jspx_th_floatingpagetag_7);
out.write("\r\n    ");
com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag _jspx_th_floatingpagetag_8 = (com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag) _jspx_tagPools_floatingpagetag.get(FloatingPageTag.class);
_jspx_th_floatingpagetag_8.setPageContext(pageContext);
_jspx_th_floatingpagetag_8.setParent(_jspx_th_mastheadtag_0);
_jspx_th_floatingpagetag_8.settitle(Resource.getString("page_view_action_details", tabLanguageCode));
_jspx_th_floatingpagetag_8.seturi("displayactiondetails.do");
_jspx_th_floatingpagetag_8.seturi("actiondetails.jsp");
_jspx_th_floatingpagetag_8.sethelpargs("RMD_ActionDetails.html");
_jspx_th_floatingpagetag_8.doStartTag();
if (_jspx_th_floatingpagetag_8.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_floatingpagetag.reuse(_jspx_th_floatingpagetag_8);
out.write("\r\n    ");
com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag _jspx_th_floatingpagetag_9 = (com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag) _jspx_tagPools_floatingpagetag.get(FloatingPageTag.class);
_jspx_th_floatingpagetag_9.setPageContext(pageContext);
_jspx_th_floatingpagetag_9.setParent(_jspx_th_mastheadtag_0);
_jspx_th_floatingpagetag_9.settitle(Resource.getString("page_view_event_details", tabLanguageCode));
_jspx_th_floatingpagetag_9.seturi("displayeventdetails.do");
_jspx_th_floatingpagetag_9.seturi("eventdetails.jsp");
_jspx_th_floatingpagetag_9.sethelpargs("RMD_DisplayEventDetails.html");
_jspx_th_floatingpagetag_9.doStartTag();
if (_jspx_th_floatingpagetag_9.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_floatingpagetag.reuse(_jspx_th_floatingpagetag_9);
out.write("\r\n\r\n    ");
// Tabs are also children of the masthead. Unlike floating pages, each tab has a body that holds
// its own subtabs, so its start result and doAfterBody control that body.
com.zenrivio.epo.common.ui.tags.tabs.TabTag _jspx_th_tabtag_0 = (com.zenrivio.epo.common.ui.tags.tabs.TabTag) _jspx_tagPools_tabtag.get(TabTag.class);
_jspx_th_tabtag_0.setPageContext(pageContext);
_jspx_th_tabtag_0.setParent(_jspx_th_mastheadtag_0);
_jspx_th_tabtag_0.setname(Resource.getString("tabs_machines", tabLanguageCode));
int _jspx_eval_tabtag_0 = _jspx_th_tabtag_0.doStartTag();
// Same body rule as the masthead. If this tab's doStartTag returns SKIP_BODY, none of its subtabs
// is created or written.
if (_jspx_eval_tabtag_0 != Tag.SKIP_BODY) {
	do {
out.write("\r\n        ");
// Subtabs come from the plain subtab pool and name the enclosing tab as parent, matching the
// nesting of the do-while blocks.
com.zenrivio.epo.common.ui.tags.tabs.SubtabTag _jspx_th_subtabtag_0 = (com.zenrivio.epo.common.ui.tags.tabs.SubtabTag) _jspx_tagPools_subtabtag.get(SubtabTag.class);
_jspx_th_subtabtag_0.setPageContext(pageContext);
_jspx_th_subtabtag_0.setParent(_jspx_th_tabtag_0);
_jspx_th_subtabtag_0.setname(Resource.getString("tabs_view_summary", tabLanguageCode));
// Each subtab gets both an action and a uri, plus a title and help file, all set before doStartTag
// so the tag has them when it starts.
_jspx_th_subtabtag_0.setAction("displaynag.do");
_jspx_th_subtabtag_0.seturi("nag.jsp");
_jspx_th_subtabtag_0.settitle(Resource.getString("page_view_summary", tabLanguageCode));
_jspx_th_subtabtag_0.sethelpargs("RMD_DisplayNag.html");
// Subtabs take no body, so, as with floating pages, only doEndTag's result is checked.
_jspx_th_subtabtag_0.doStartTag();
if (_jspx_th_subtabtag_0.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_subtabtag.reuse(_jspx_th_subtabtag_0);
out.write("\r\n\r\n        ");
com.zenrivio.epo.common.ui.tags.tabs.SubtabTag _jspx_th_subtabtag_1 = (com.zenrivio.epo.common.ui.tags.tabs.SubtabTag) _jspx_tagPools_subtabtag.get(SubtabTag.class);
_jspx_th_subtabtag_1.setPageContext(pageContext);
_jspx_th_subtabtag_1.setParent(_jspx_th_tabtag_0);
_jspx_th_subtabtag_1.setname(Resource.getString("tabs_view_machines", tabLanguageCode));
_jspx_th_subtabtag_1.setAction("displaymachines.do");
_jspx_th_subtabtag_1.seturi("machinelist.jsp");
_jspx_th_subtabtag_1.settitle(Resource.getString("page_view_machines", tabLanguageCode));
_jspx_th_subtabtag_1.sethelpargs("RMD_DisplayMachines.html");
_jspx_th_subtabtag_1.doStartTag();
if (_jspx_th_subtabtag_1.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_subtabtag.reuse(_jspx_th_subtabtag_1);
out.write("\r\n    ");
	} while (_jspx_th_tabtag_0.doAfterBody() == BodyTag.EVAL_BODY_AGAIN);
}
// A tab's doEndTag runs after its body loop finishes or is skipped. A SKIP_PAGE result from it
// stops the page just as it does for a child tag.
if (_jspx_th_tabtag_0.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
// The tab handler goes back only after its whole body, including the subtabs that named it as
// parent, has been written.
_jspx_tagPools_tabtag.reuse(_jspx_th_tabtag_0);
out.write("\r\n\r\n    ");
// Second tab, holding a single subtab. It uses the same get, parent and start sequence and is
// again parented to the masthead.
com.zenrivio.epo.common.ui.tags.tabs.TabTag _jspx_th_tabtag_1 = (com.zenrivio.epo.common.ui.tags.tabs.TabTag) _jspx_tagPools_tabtag.get(TabTag.class);
_jspx_th_tabtag_1.setPageContext(pageContext);
_jspx_th_tabtag_1.setParent(_jspx_th_mastheadtag_0);
_jspx_th_tabtag_1.setname(Resource.getString("tabs_subnets", tabLanguageCode));
int _jspx_eval_tabtag_1 = _jspx_th_tabtag_1.doStartTag();
if (_jspx_eval_tabtag_1 != Tag.SKIP_BODY) {
	do {
out.write("\r\n        ");
com.zenrivio.epo.common.ui.tags.tabs.SubtabTag _jspx_th_subtabtag_2 = (com.zenrivio.epo.common.ui.tags.tabs.SubtabTag) _jspx_tagPools_subtabtag.get(SubtabTag.class);
_jspx_th_subtabtag_2.setPageContext(pageContext);
_jspx_th_subtabtag_2.setParent(_jspx_th_tabtag_1);
_jspx_th_subtabtag_2.setname(Resource.getString("tabs_view_list", tabLanguageCode));
_jspx_th_subtabtag_2.setAction("displaysubnets.do");
_jspx_th_subtabtag_2.seturi("subnetlist.jsp");
_jspx_th_subtabtag_2.settitle(Resource.getString("page_view_list", tabLanguageCode));
_jspx_th_subtabtag_2.sethelpargs("RMD_DisplaySubnetsAndSubnetDetailsTopic.html");
_jspx_th_subtabtag_2.doStartTag();
if (_jspx_th_subtabtag_2.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_subtabtag.reuse(_jspx_th_subtabtag_2);
out.write("\r\n    ");
	} while (_jspx_th_tabtag_1.doAfterBody() == BodyTag.EVAL_BODY_AGAIN);
}
if (_jspx_th_tabtag_1.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_tabtag.reuse(_jspx_th_tabtag_1);
out.write("\r\n\r\n    ");
// Third tab, holding two subtabs. Each subtab uses the same label key for both its name and its
// title.
com.zenrivio.epo.common.ui.tags.tabs.TabTag _jspx_th_tabtag_2 = (com.zenrivio.epo.common.ui.tags.tabs.TabTag) _jspx_tagPools_tabtag.get(TabTag.class);
_jspx_th_tabtag_2.setPageContext(pageContext);
_jspx_th_tabtag_2.setParent(_jspx_th_mastheadtag_0);
_jspx_th_tabtag_2.setname(Resource.getString("tabs_events", tabLanguageCode));
int _jspx_eval_tabtag_2 = _jspx_th_tabtag_2.doStartTag();
if (_jspx_eval_tabtag_2 != Tag.SKIP_BODY) {
	do {
out.write("\r\n        ");
com.zenrivio.epo.common.ui.tags.tabs.SubtabTag _jspx_th_subtabtag_3 = (com.zenrivio.epo.common.ui.tags.tabs.SubtabTag) _jspx_tagPools_subtabtag.get(SubtabTag.class);
_jspx_th_subtabtag_3.setPageContext(pageContext);
_jspx_th_subtabtag_3.setParent(_jspx_th_tabtag_2);
_jspx_th_subtabtag_3.setname(Resource.getString("tabs_view_events", tabLanguageCode));
_jspx_th_subtabtag_3.setAction("displayevents.do");
_jspx_th_subtabtag_3.seturi("eventslist.jsp");
_jspx_th_subtabtag_3.settitle(Resource.getString("tabs_view_events", tabLanguageCode));
_jspx_th_subtabtag_3.sethelpargs("RMD_DisplayEvents.html");
_jspx_th_subtabtag_3.doStartTag();
if (_jspx_th_subtabtag_3.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_subtabtag.reuse(_jspx_th_subtabtag_3);
out.write("\r\n        ");
com.zenrivio.epo.common.ui.tags.tabs.SubtabTag _jspx_th_subtabtag_4 = (com.zenrivio.epo.common.ui.tags.tabs.SubtabTag) _jspx_tagPools_subtabtag.get(SubtabTag.class);
_jspx_th_subtabtag_4.setPageContext(pageContext);
_jspx_th_subtabtag_4.setParent(_jspx_th_tabtag_2);
_jspx_th_subtabtag_4.setname(Resource.getString("tabs_view_action_progress", tabLanguageCode));
_jspx_th_subtabtag_4.setAction("displayactionlist.do");
_jspx_th_subtabtag_4.seturi("actionlist.jsp");
_jspx_th_subtabtag_4.settitle(Resource.getString("tabs_view_action_progress", tabLanguageCode));
_jspx_th_subtabtag_4.sethelpargs("RMD_DisplayActionList.html");
_jspx_th_subtabtag_4.doStartTag();
if (_jspx_th_subtabtag_4.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_subtabtag.reuse(_jspx_th_subtabtag_4);
out.write("\r\n    ");
	} while (_jspx_th_tabtag_2.doAfterBody() == BodyTag.EVAL_BODY_AGAIN);
}
if (_jspx_th_tabtag_2.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_tabtag.reuse(_jspx_th_tabtag_2);
out.write("\r\n\r\n    ");
// Fourth tab, which holds one subtab followed by one floating page.
com.zenrivio.epo.common.ui.tags.tabs.TabTag _jspx_th_tabtag_3 = (com.zenrivio.epo.common.ui.tags.tabs.TabTag) _jspx_tagPools_tabtag.get(TabTag.class);
_jspx_th_tabtag_3.setPageContext(pageContext);
_jspx_th_tabtag_3.setParent(_jspx_th_mastheadtag_0);
_jspx_th_tabtag_3.setname(Resource.getString("tabs_responses", tabLanguageCode));
int _jspx_eval_tabtag_3 = _jspx_th_tabtag_3.doStartTag();
if (_jspx_eval_tabtag_3 != Tag.SKIP_BODY) {
	do {
out.write("\r\n        ");
com.zenrivio.epo.common.ui.tags.tabs.SubtabTag _jspx_th_subtabtag_5 = (com.zenrivio.epo.common.ui.tags.tabs.SubtabTag) _jspx_tagPools_subtabtag.get(SubtabTag.class);
_jspx_th_subtabtag_5.setPageContext(pageContext);
_jspx_th_subtabtag_5.setParent(_jspx_th_tabtag_3);
_jspx_th_subtabtag_5.setname(Resource.getString("tabs_define_auto_responses", tabLanguageCode));
_jspx_th_subtabtag_5.setAction("displayresponselist.do");
_jspx_th_subtabtag_5.seturi("responselist.jsp");
_jspx_th_subtabtag_5.settitle(Resource.getString("page_define_auto_responses", tabLanguageCode));
_jspx_th_subtabtag_5.sethelpargs("RMD_DisplayResponselist.html");
_jspx_th_subtabtag_5.doStartTag();
if (_jspx_th_subtabtag_5.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_subtabtag.reuse(_jspx_th_subtabtag_5);
out.write("\r\n        ");
// A floating page can also sit inside a tab body. Its handler still comes from the floating page
// pool, but its parent is this tab rather than the masthead.
com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag _jspx_th_floatingpagetag_10 = (com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag) _jspx_tagPools_floatingpagetag.get(FloatingPageTag.class);
_jspx_th_floatingpagetag_10.setPageContext(pageContext);
_jspx_th_floatingpagetag_10.setParent(_jspx_th_tabtag_3);
_jspx_th_floatingpagetag_10.settitle(Resource.getString("page_add_response", tabLanguageCode));
_jspx_th_floatingpagetag_10.seturi("displayaddresponse.do");
_jspx_th_floatingpagetag_10.seturi("addresponse.jsp");
_jspx_th_floatingpagetag_10.sethelpargs("RMD_DisplayAddResponse.html");
_jspx_th_floatingpagetag_10.doStartTag();
if (_jspx_th_floatingpagetag_10.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_floatingpagetag.reuse(_jspx_th_floatingpagetag_10);
out.write("\r\n    ");
	} while (_jspx_th_tabtag_3.doAfterBody() == BodyTag.EVAL_BODY_AGAIN);
}
if (_jspx_th_tabtag_3.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_tabtag.reuse(_jspx_th_tabtag_3);
out.write("\r\n\r\n    ");
// Fifth tab, which holds three subtabs and one floating page. Its first subtab is the only one
// that uses the navfunc pool.
com.zenrivio.epo.common.ui.tags.tabs.TabTag _jspx_th_tabtag_4 = (com.zenrivio.epo.common.ui.tags.tabs.TabTag) _jspx_tagPools_tabtag.get(TabTag.class);
_jspx_th_tabtag_4.setPageContext(pageContext);
_jspx_th_tabtag_4.setParent(_jspx_th_mastheadtag_0);
_jspx_th_tabtag_4.setname(Resource.getString("tabs_configuration", tabLanguageCode));
int _jspx_eval_tabtag_4 = _jspx_th_tabtag_4.doStartTag();
if (_jspx_eval_tabtag_4 != Tag.SKIP_BODY) {
	do {
out.write("\r\n        ");
// Taken from the navfunc pool because this handler also gets setnavfunc below. The other two
// subtabs in this tab use the plain pool.
com.zenrivio.epo.common.ui.tags.tabs.SubtabTag _jspx_th_subtabtag_6 = (com.zenrivio.epo.common.ui.tags.tabs.SubtabTag) _jspx_tagPools_subtabtag_navfunc.get(SubtabTag.class);
_jspx_th_subtabtag_6.setPageContext(pageContext);
_jspx_th_subtabtag_6.setParent(_jspx_th_tabtag_4);
_jspx_th_subtabtag_6.setname(Resource.getString("tabs_basic_configuration", tabLanguageCode));
_jspx_th_subtabtag_6.setAction("displayuiconfig.do");
_jspx_th_subtabtag_6.seturi("ui_config.jsp");
_jspx_th_subtabtag_6.settitle(Resource.getString("page_basic_configuration", tabLanguageCode));
_jspx_th_subtabtag_6.sethelpargs("RMD_DisplayUIConfig.html");
// The function name is passed to the tag as plain text.
_jspx_th_subtabtag_6.setnavfunc("exitPage");
_jspx_th_subtabtag_6.doStartTag();
if (_jspx_th_subtabtag_6.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
// Returned to the navfunc pool it came from, not to the plain subtab pool, so each pool only ever
// holds handlers used with its own set of attributes.
_jspx_tagPools_subtabtag_navfunc.reuse(_jspx_th_subtabtag_6);
out.write("\r\n        ");
com.zenrivio.epo.common.ui.tags.tabs.SubtabTag _jspx_th_subtabtag_7 = (com.zenrivio.epo.common.ui.tags.tabs.SubtabTag) _jspx_tagPools_subtabtag.get(SubtabTag.class);
_jspx_th_subtabtag_7.setPageContext(pageContext);
_jspx_th_subtabtag_7.setParent(_jspx_th_tabtag_4);
_jspx_th_subtabtag_7.setname(Resource.getString("tabs_email_contacts", tabLanguageCode));
_jspx_th_subtabtag_7.setAction("displayresponseconfig.do");
_jspx_th_subtabtag_7.seturi("contacts.jsp");
_jspx_th_subtabtag_7.settitle(Resource.getString("page_email_contacts", tabLanguageCode));
_jspx_th_subtabtag_7.sethelpargs("RMD_AddConfigResponseTopic.html");
_jspx_th_subtabtag_7.doStartTag();
if (_jspx_th_subtabtag_7.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_subtabtag.reuse(_jspx_th_subtabtag_7);
out.write("\r\n        ");
com.zenrivio.epo.common.ui.tags.tabs.SubtabTag _jspx_th_subtabtag_8 = (com.zenrivio.epo.common.ui.tags.tabs.SubtabTag) _jspx_tagPools_subtabtag.get(SubtabTag.class);
_jspx_th_subtabtag_8.setPageContext(pageContext);
_jspx_th_subtabtag_8.setParent(_jspx_th_tabtag_4);
_jspx_th_subtabtag_8.setname(Resource.getString("tabs_external_tools", tabLanguageCode));
_jspx_th_subtabtag_8.setAction("displaytools.do");
_jspx_th_subtabtag_8.seturi("tools.jsp");
_jspx_th_subtabtag_8.settitle(Resource.getString("page_external_tools", tabLanguageCode));
_jspx_th_subtabtag_8.sethelpargs("RMD_DisplayTools.html");
_jspx_th_subtabtag_8.doStartTag();
if (_jspx_th_subtabtag_8.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_subtabtag.reuse(_jspx_th_subtabtag_8);
out.write("\r\n        ");
// Same pattern as the floating page in the fourth tab, with its parent set to the fifth tab.
com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag _jspx_th_floatingpagetag_11 = (com.zenrivio.epo.common.ui.tags.tabs.FloatingPageTag) _jspx_tagPools_floatingpagetag.get(FloatingPageTag.class);
_jspx_th_floatingpagetag_11.setPageContext(pageContext);
_jspx_th_floatingpagetag_11.setParent(_jspx_th_tabtag_4);
_jspx_th_floatingpagetag_11.settitle(Resource.getString("page_add_contact", tabLanguageCode));
_jspx_th_floatingpagetag_11.seturi("displayaddcontact.do");
_jspx_th_floatingpagetag_11.seturi("addcontact.jsp");
_jspx_th_floatingpagetag_11.sethelpargs("RMD_AddConfigResponseTopic.html");
_jspx_th_floatingpagetag_11.doStartTag();
if (_jspx_th_floatingpagetag_11.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_floatingpagetag.reuse(_jspx_th_floatingpagetag_11);
out.write("\r\n    ");
	} while (_jspx_th_tabtag_4.doAfterBody() == BodyTag.EVAL_BODY_AGAIN);
}
if (_jspx_th_tabtag_4.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
_jspx_tagPools_tabtag.reuse(_jspx_th_tabtag_4);
// Closing template text of the masthead body. If doAfterBody asks for another pass, the floating
// pages and tabs above are written again.
out.write("\r\n\r\n");
	} while (_jspx_th_mastheadtag_0.doAfterBody() == BodyTag.EVAL_BODY_AGAIN);
}
// The masthead's doEndTag comes last, after every floating page and tab has been written inside
// its body.
if (_jspx_th_mastheadtag_0.doEndTag() == Tag.SKIP_PAGE) {
	return;
}
// On a normal run this is the final pool return. An early SKIP_PAGE return above leaves the
// current handler out of its pool.
_jspx_tagPools_mastheadtag.reuse(_jspx_th_mastheadtag_0);
        } catch (Throwable t) {
            // Goes back to the writer saved when the page context was created, before clearing it.
            out = _jspx_out;
            // Discards page text still held in the buffer so a partial page is not sent ahead of
            // the error output. Text already flushed by a full 8192-character buffer has already
            // reached the client.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            // The error is passed to the page context only when one was created. If getPageContext
            // itself failed, the method returns without it.
            if (pageContext != null) pageContext.handlePageException(t);
            return;
        } finally {
            // Runs on a normal end, on each SKIP_PAGE return and after errors, giving the page
            // context back to the factory that issued it.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
