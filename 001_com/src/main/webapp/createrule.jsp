<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.core.db.EpoBranchNode" %>
<%@ page import="com.zenrivio.epo.core.db.EpoUser" %>
<%@ page import="com.zenrivio.epo.core.db.base.DatabaseUtil" %>
<%@ page import="com.zenrivio.epo.core.servlet.util.UserUtil" %>
<%@ page import="com.zenrivio.epo.notifications.db.AlertFamily" %>
<%@ page import="com.zenrivio.epo.notifications.db.EventCategory" %>
<%@ page import="com.zenrivio.epo.notifications.server.Server" %>
<%@ page import="com.zenrivio.epo.notifications.ui.RuleWizardBean" %>
<%@ page import="com.zenrivio.epo.notifications.ui.UserRuleBean" %>
<%@ page import="com.zenrivio.epo.notifications.util.Resource" %>
<%@ page import="java.sql.Connection" %>
<%@ page import="java.util.Arrays" %>
<%@ page import="java.util.List" %>
<%@ page import="java.util.Vector" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%!
	// the threat name comparisons of a rule (AlertUserRule.ThreatExp, texts in AlertingDataBundle)
	static final String[] THREAT_EXPS = { "any", "is", "isnot", "contains", "doesnotcontain", "startswith", "endswith" };

	static String html(String text)
	{
		return StringEscapeUtils.escapeHtml(text == null ? "" : text);
	}

	static String checked(boolean on)
	{
		return on ? " checked" : "";
	}

	static String selected(boolean on)
	{
		return on ? " selected" : "";
	}
%>
<%
	// The rule wizard (createrule.do, editrule.do, validaterule.do, saverule.do after a failed
	// check, and the notification actions of step 4). The rule is the session bean userRuleBean
	// (UserRuleBean); its page number says which of the five steps is shown. Every step posts its
	// fields to validaterule.do, which sets them on the bean (their names are the bean's
	// properties) and checks the steps up to the one asked for with pageNumber; step 1 posts to
	// updaterulefromsiteid.do first, which takes the chosen directory node (branchNodeId) and its
	// path, then goes on to validaterule.do. Save posts to saverule.do with pageNumber 6, so every
	// step is checked before the rule is stored; Cancel (resetcreaterule.do) drops the bean.
	// Steps: 1 name, description, priority, status and where the rule applies; 2 product families
	// and event categories (productSelection and categorySelection: names joined by ':', made
	// from the checkboxes before the form is sent), machine types and the threat name condition;
	// 3 aggregation and throttling (times in milliseconds, entered as a number and a unit with the
	// time functions of the compiled inputlib fragment); 4 the notifications (the bean's table:
	// editTarget, deleteTarget and testTarget, the last opening testnottarget.do with SESSIONID and
	// notificationIndex); 5 a summary.
	UserRuleBean rule = (UserRuleBean) session.getAttribute("userRuleBean");
	String lang = UserUtil.getLanguageForUser(request);
	EpoUser user = UserUtil.getEpoUser(request);
	int pageNo = 1;
	if (rule != null) {
		pageNo = rule.getPageNumberAsInt();
		if (pageNo < 1)
			pageNo = 1;
		if (pageNo > UserRuleBean.LAST_PAGE_NUMBER)
			pageNo = UserRuleBean.LAST_PAGE_NUMBER;
	}
	String formAction = (pageNo == 1) ? "updaterulefromsiteid.do" : "validaterule.do";
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
<script type="text/javascript">
<%-- the time functions: loadTimeInMilli, saveTimeInMilli (the compiled inputlib fragment) --%>
<jsp:include page="inputlib.jsp"/>

// the wizard's step links: setPageNumber(n); doAction("validaterule.do")
function setPageNumber(n)
{
    var page = document.createElement("input");
    page.type = "hidden";
    page.name = "pageNumber";
    page.value = n;
    document.theForm.appendChild(page);
}
function doAction(action)
{
    var form = document.theForm;
    if (action == "validaterule.do")
        action = form.getAttribute("action");
    beforeSubmit();
    form.action = action;
    form.submit();
}
// joins the names of the checked boxes called choiceName into the field called fieldName
function joinChoices(choiceName, fieldName)
{
    var form = document.theForm;
    if (form[fieldName] == null)
        return;
    var boxes = document.getElementsByName(choiceName);
    var names = "";
    for (var i = 0; i < boxes.length; i++) {
        if (boxes[i].checked)
            names += (names.length > 0 ? ":" : "") + boxes[i].value;
    }
    form[fieldName].value = names;
}
function beforeSubmit()
{
    joinChoices("productChoice", "productSelection");
    joinChoices("categoryChoice", "categorySelection");
    if (document.getElementById("aggregationTime") != null) {
        saveTimeInMilli("aggregationTime", "aggregationTimeValue", "aggregationTimeUnit");
        saveTimeInMilli("throttleTime", "throttleTimeValue", "throttleTimeUnit");
    }
    return true;
}
function loadTimes()
{
    if (document.getElementById("aggregationTime") != null) {
        loadTimeInMilli("aggregationTime", "aggregationTimeValue", "aggregationTimeUnit", 0);
        loadTimeInMilli("throttleTime", "throttleTimeValue", "throttleTimeUnit", 0);
    }
}
// the notifications of step 4
function colorRowText(e, color)
{
    var node = e.target ? e.target : e.srcElement;
    while (node != null && node.nodeName.toUpperCase() != "TR")
        node = node.parentNode;
    if (node != null)
        node.style.color = color;
}
var TARGET_ACTIONS = { "smtp" : "email", "snmp" : "snmptrap", "exttool" : "exttool" };
function editTarget(id, type)
{
    window.location.href = "edit" + TARGET_ACTIONS[type] + ".do?notificationTargetId=" + id;
}
function deleteTarget(id, type)
{
    window.location.href = "delete" + TARGET_ACTIONS[type] + ".do?notificationTargetId=" + id;
}
function testTarget(index)
{
    document.testForm.notificationIndex.value = index;
    window.open("", "testTargetWindow", "width=600,height=400,resizable=yes,scrollbars=yes");
    document.testForm.submit();
}
</script>
</head>
<body onload="loadTimes();">
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>
<%
	if (rule == null) {
%>
<p><a id="newRule" href="createrule.do"><epo:message bundleRef="resourceBundleParameter" key="rulelist_new_rule"/></a></p>
</body>
</html>
<%
		return;
	}
%>
<%= RuleWizardBean.getHtml(true, pageNo, lang) %>

<form name="theForm" action="<%= formAction %>" method="post" onsubmit="return beforeSubmit();">
<%
	if (pageNo == 1) {
		// where the rule applies: the directory, or one of the sites (a site account: its own)
		Vector nodes = new Vector();
		Connection epo = null;
		try {
			epo = Server.getEpoDb().getConnection();
			if (user.isSiteAccount() || user.isReviewer()) {
				nodes.add(EpoBranchNode.getNodeForUser(epo, user));
			} else {
				nodes.add(EpoBranchNode.getDirectoryRoot(epo));
				nodes.addAll(Arrays.asList(EpoBranchNode.getSiteList(epo)));
			}
		} finally {
			DatabaseUtil.close(epo);
		}
%>
<table>
<tr>
	<td><label for="ruleName"><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_RuleName"/></label></td>
	<td><input type="text" id="ruleName" name="ruleName" size="50" maxlength="128" value="<%= html(rule.getRuleName()) %>"></td>
</tr>
<tr>
	<td><label for="description"><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_Description"/></label></td>
	<td><textarea id="description" name="description" rows="4" cols="50"><%= html(rule.getDescription()) %></textarea></td>
</tr>
<tr>
	<td><label for="priority"><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_Priority"/></label></td>
	<td><select id="priority" name="priority">
<% for (int p = 0; p <= 2; p++) { %>
		<option value="<%= p %>"<%= selected(rule.getPriority() == p) %>><epo:message bundleRef="resourceBundleParameter" key='<%= "common_priority_" + p %>'/></option>
<% } %>
	</select></td>
</tr>
<tr>
	<td><label for="enabled"><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_Enabled"/></label></td>
	<td><select id="enabled" name="enabled">
		<option value="true"<%= selected(rule.getEnabled()) %>><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_enabled"/></option>
		<option value="false"<%= selected(!rule.getEnabled()) %>><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_disabled"/></option>
	</select></td>
</tr>
<tr>
	<td><label for="branchNodeId"><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_BranchNodePath"/></label></td>
	<td><select id="branchNodeId" name="branchNodeId">
<%
		for (int n = 0; n < nodes.size(); n++) {
			EpoBranchNode node = (EpoBranchNode) nodes.get(n);
			if (node == null)
				continue;
%>
		<option value="<%= node.getAutoId() %>"<%= selected(node.getAutoId() == rule.getBranchNodeId()) %>><%= html(node.getNodeName()) %></option>
<% } %>
	</select> <span id="branchNodePath"><%= html(rule.getBranchNodePath()) %></span></td>
</tr>
</table>
<%
	} else if (pageNo == 2) {
		AlertFamily[] families;
		EventCategory[] categories;
		Connection conn = null;
		try {
			conn = Server.getDb().getConnection();
			families = AlertFamily.getAll(conn);
			categories = EventCategory.getAll(conn);
		} finally {
			DatabaseUtil.close(conn);
		}
		List chosenFamilies = Arrays.asList(rule.getProductSelection().split(":"));
		List chosenCategories = Arrays.asList(rule.getCategorySelection().split(":"));
		boolean anyFamily = Boolean.TRUE.equals(rule.getAnyAlertFamily());
		boolean anyCategory = Boolean.TRUE.equals(rule.getAnyCategory());
		String threatExp = (rule.getThreatExp() == null) ? "any" : rule.getThreatExp();
%>
<input type="hidden" name="productSelection" value="<%= html(rule.getProductSelection()) %>">
<input type="hidden" name="categorySelection" value="<%= html(rule.getCategorySelection()) %>">
<table>
<tr valign="top">
	<td><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_AlertFamilies"/></td>
	<td>
		<input type="radio" id="anyAlertFamilyTrue" name="anyAlertFamily" value="true"<%= checked(anyFamily) %>>
		<label for="anyAlertFamilyTrue"><epo:message bundleRef="resourceBundleParameter" key="common_any_productfamily"/></label><br>
		<input type="radio" id="anyAlertFamilyFalse" name="anyAlertFamily" value="false"<%= checked(!anyFamily) %>>
		<label for="anyAlertFamilyFalse"><epo:message bundleRef="resourceBundleParameter" key="createrule_page2_these_families"/></label><br>
<% for (int i = 0; i < families.length; i++) { %>
		&nbsp;&nbsp;<input type="checkbox" id="product_<%= families[i].getId() %>" name="productChoice" value="<%= html(families[i].getName()) %>"<%= checked(chosenFamilies.contains(families[i].getName())) %>>
		<label for="product_<%= families[i].getId() %>"><%= html(Resource.getDataString(families[i].getName(), lang)) %></label><br>
<% } %>
	</td>
</tr>
<tr valign="top">
	<td><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_EventCategories"/></td>
	<td>
		<input type="radio" id="anyCategoryTrue" name="anyCategory" value="true"<%= checked(anyCategory) %>>
		<label for="anyCategoryTrue"><epo:message bundleRef="resourceBundleParameter" key="common_any_eventcategory"/></label><br>
		<input type="radio" id="anyCategoryFalse" name="anyCategory" value="false"<%= checked(!anyCategory) %>>
		<label for="anyCategoryFalse"><epo:message bundleRef="resourceBundleParameter" key="createrule_page2_these_categories"/></label><br>
<% for (int i = 0; i < categories.length; i++) { %>
		&nbsp;&nbsp;<input type="checkbox" id="category_<%= categories[i].getId() %>" name="categoryChoice" value="<%= html(categories[i].getName()) %>"<%= checked(chosenCategories.contains(categories[i].getName())) %>>
		<label for="category_<%= categories[i].getId() %>"><%= html(Resource.getDataString(categories[i].getName(), lang)) %></label><br>
<% } %>
	</td>
</tr>
<tr valign="top">
	<td><epo:message bundleRef="resourceBundleParameter" key="createrule_page2_machines"/></td>
	<td>
		<%-- an unchecked box sends only the hidden "false" after it --%>
		<input type="checkbox" id="workstationOS" name="workstationOS" value="true"<%= checked(Boolean.TRUE.equals(rule.getWorkstationOS())) %>><input type="hidden" name="workstationOS" value="false">
		<label for="workstationOS"><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_WorkstationOS"/></label><br>
		<input type="checkbox" id="serverOS" name="serverOS" value="true"<%= checked(Boolean.TRUE.equals(rule.getServerOS())) %>><input type="hidden" name="serverOS" value="false">
		<label for="serverOS"><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_ServerOS"/></label><br>
		<input type="checkbox" id="unknownOS" name="unknownOS" value="true"<%= checked(Boolean.TRUE.equals(rule.getUnknownOS())) %>><input type="hidden" name="unknownOS" value="false">
		<label for="unknownOS"><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_UnknownOS"/></label>
	</td>
</tr>
<tr>
	<td><label for="threatExp"><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_ThreatText"/></label></td>
	<td><select id="threatExp" name="threatExp">
<% for (int i = 0; i < THREAT_EXPS.length; i++) { %>
		<option value="<%= THREAT_EXPS[i] %>"<%= selected(THREAT_EXPS[i].equals(threatExp)) %>><%= html(Resource.getDataString(THREAT_EXPS[i], lang)) %></option>
<% } %>
	</select>
	<input type="text" id="threatText" name="threatText" size="30" maxlength="50" value="<%= html(rule.getThreatText()) %>"></td>
</tr>
</table>
<%
	} else if (pageNo == 3) {
		boolean aggregate = Boolean.TRUE.equals(rule.getAggregate());
%>
<table>
<tr>
	<td colspan="2">
		<input type="radio" id="aggregateFalse" name="aggregate" value="false"<%= checked(!aggregate) %>>
		<label for="aggregateFalse"><epo:message bundleRef="resourceBundleParameter" key="createrule_page3_every_event"/></label>
	</td>
</tr>
<tr>
	<td colspan="2">
		<input type="radio" id="aggregateTrue" name="aggregate" value="true"<%= checked(aggregate) %>>
		<label for="aggregateTrue"><epo:message bundleRef="resourceBundleParameter" key="createrule_page3_aggregate"/></label>
		<input type="hidden" id="aggregationTime" name="aggregationTime" value="<%= rule.getAggregationTime() == null ? "" : rule.getAggregationTime().toString() %>">
		<input type="text" id="aggregationTimeValue" size="5" value="">
		<select id="aggregationTimeUnit">
			<option value="0"><epo:message bundleRef="resourceBundleParameter" key="common_seconds"/></option>
			<option value="1"><epo:message bundleRef="resourceBundleParameter" key="common_minutes"/></option>
			<option value="2"><epo:message bundleRef="resourceBundleParameter" key="common_hours"/></option>
			<option value="3"><epo:message bundleRef="resourceBundleParameter" key="common_days"/></option>
		</select>
	</td>
</tr>
<tr>
	<td>&nbsp;&nbsp;&nbsp;</td>
	<td>
		<input type="checkbox" id="aggByComputer" name="aggByComputer" value="true"<%= checked(Boolean.TRUE.equals(rule.getAggByComputer())) %>><input type="hidden" name="aggByComputer" value="false">
		<label for="aggByComputer"><epo:message bundleRef="resourceBundleParameter" key="createrule_page3_computers_exceed"/></label>
		<input type="text" id="numAggComputers" name="numAggComputers" size="5" value="<%= rule.getNumAggComputers() == null ? "" : rule.getNumAggComputers().toString() %>">
	</td>
</tr>
<tr>
	<td></td>
	<td>
		<input type="checkbox" id="aggByEvents" name="aggByEvents" value="true"<%= checked(Boolean.TRUE.equals(rule.getAggByEvents())) %>><input type="hidden" name="aggByEvents" value="false">
		<label for="aggByEvents"><epo:message bundleRef="resourceBundleParameter" key="createrule_page3_events_exceed"/></label>
		<input type="text" id="numAggEvents" name="numAggEvents" size="5" value="<%= rule.getNumAggEvents() == null ? "" : rule.getNumAggEvents().toString() %>">
	</td>
</tr>
<tr>
	<td colspan="2">
		<input type="checkbox" id="throttle" name="throttle" value="true"<%= checked(rule.getThrottle()) %>><input type="hidden" name="throttle" value="false">
		<label for="throttle"><epo:message bundleRef="resourceBundleParameter" key="createrule_page3_throttle"/></label>
		<input type="hidden" id="throttleTime" name="throttleTime" value="<%= rule.getThrottleTime() == null ? "" : rule.getThrottleTime().toString() %>">
		<input type="text" id="throttleTimeValue" size="5" value="">
		<select id="throttleTimeUnit">
			<option value="0"><epo:message bundleRef="resourceBundleParameter" key="common_seconds"/></option>
			<option value="1"><epo:message bundleRef="resourceBundleParameter" key="common_minutes"/></option>
			<option value="2"><epo:message bundleRef="resourceBundleParameter" key="common_hours"/></option>
			<option value="3"><epo:message bundleRef="resourceBundleParameter" key="common_days"/></option>
		</select>
	</td>
</tr>
</table>
<%
	} else if (pageNo == 4) {
%>
<div id="notificationTable">
<%= rule.getNotificationTargetsTable(request) %>
</div>
<p><epo:message bundleRef="resourceBundleParameter" key="createrule_page4_add"/>&nbsp;<a id="addEmail" href="createemail.do"><epo:message bundleRef="resourceBundleParameter" key="createrule_add_email"/></a> |
<a id="addSnmpTrap" href="createsnmptrap.do"><epo:message bundleRef="resourceBundleParameter" key="createrule_add_snmp"/></a> |
<a id="addExtTool" href="createexttool.do"><epo:message bundleRef="resourceBundleParameter" key="createrule_add_exttool"/></a></p>
<%
	} else {
		String machines = "";
		if (Boolean.TRUE.equals(rule.getWorkstationOS()))
			machines += Resource.getString("AlertUserRulepropdisplay_WorkstationOS", lang);
		if (Boolean.TRUE.equals(rule.getServerOS()))
			machines += (machines.length() > 0 ? ", " : "") + Resource.getString("AlertUserRulepropdisplay_ServerOS", lang);
		if (Boolean.TRUE.equals(rule.getUnknownOS()))
			machines += (machines.length() > 0 ? ", " : "") + Resource.getString("AlertUserRulepropdisplay_UnknownOS", lang);
%>
<table id="ruleSummary" border="1" cellpadding="3" cellspacing="0">
<tr><th><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_RuleName"/></th><td id="summaryName"><%= html(rule.getRuleName()) %></td></tr>
<tr><th><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_Description"/></th><td><%= html(rule.getDescription()) %></td></tr>
<tr><th><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_Priority"/></th><td><epo:message bundleRef="resourceBundleParameter" key='<%= "common_priority_" + rule.getPriority() %>'/></td></tr>
<tr><th><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_Enabled"/></th><td><epo:message bundleRef="resourceBundleParameter" key='<%= rule.getEnabled() ? "AlertUserRulepropdisplay_enabled" : "AlertUserRulepropdisplay_disabled" %>'/></td></tr>
<tr><th><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_BranchNodePath"/></th><td><%= html(rule.getBranchNodePath()) %></td></tr>
<tr><th><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_AlertFamilies"/></th><td><%= html(rule.getProductSummary()) %></td></tr>
<tr><th><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_EventCategories"/></th><td><%= html(rule.getCategorySummary()) %></td></tr>
<tr><th><epo:message bundleRef="resourceBundleParameter" key="createrule_page2_machines"/></th><td><%= html(machines) %></td></tr>
<tr><th><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_ThreatText"/></th><td><%= html(rule.getThreatSummary()) %></td></tr>
<tr><th><epo:message bundleRef="resourceBundleParameter" key="createrule_page5_when"/></th><td><%= html(rule.getThresholdSummary()) %></td></tr>
<tr><th><epo:message bundleRef="resourceBundleParameter" key="AlertUserRulepropdisplay_NotificationTargets"/></th><td id="summaryNotifications"><%= html(rule.getNotificationSummary()) %></td></tr>
</table>
<%
	}
%>
<p>
<%-- the first button is the one Enter presses --%>
<% if (pageNo < UserRuleBean.LAST_PAGE_NUMBER) { %>
<button type="submit" id="nextButton" name="pageNumber" value="<%= pageNo + 1 %>"><epo:message bundleRef="resourceBundleParameter" key="createrule_next"/></button>
<% } %>
<% if (pageNo > 1) { %>
<button type="submit" id="backButton" name="pageNumber" value="<%= pageNo - 1 %>"><epo:message bundleRef="resourceBundleParameter" key="createrule_back"/></button>
<% } %>
<% if (pageNo == UserRuleBean.LAST_PAGE_NUMBER || rule.editMode()) { %>
<button type="submit" id="saveButton" name="pageNumber" value="<%= UserRuleBean.LAST_PAGE_NUMBER + 1 %>" formaction="saverule.do"><epo:message bundleRef="resourceBundleParameter" key="common_save"/></button>
<% } %>
<a id="cancelLink" href="resetcreaterule.do"><epo:message bundleRef="resourceBundleParameter" key="common_cancel"/></a>
</p>
</form>

<form name="testForm" action="testnottarget.do" method="post" target="testTargetWindow">
<input type="hidden" name="SESSIONID" value="<%= session.getId() %>">
<input type="hidden" name="notificationIndex" value="">
</form>
</body>
</html>
