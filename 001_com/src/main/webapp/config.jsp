<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.notifications.db.AlertingConfig" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The alerting server settings (displayconfig.do): displayconfig.do keeps the AlertingConfig in
	// the session as configBean; updateconfig.do sets its properties from the parameters of the
	// form below (pageCount, autoRefreshActivated 1/0, autoRefreshPeriod in ms,
	// allowSiteToViewGlobal and allowSiteToEditTargets true/false, smtpServer, smtpFromAddr) and
	// saves it. The test form sends testemail.do recipient, smtpServer and smtpFromAddr (the values
	// in the settings form, saved or not); its progress opens in a window of its own.
	AlertingConfig configBean = (AlertingConfig) session.getAttribute("configBean");
	if (configBean == null)
		configBean = new AlertingConfig();
	boolean autoRefresh = configBean.getAutoRefreshActivated() == 1;
	boolean viewGlobal = Boolean.TRUE.equals(configBean.getAllowSiteToViewGlobal());
	boolean editTargets = Boolean.TRUE.equals(configBean.getAllowSiteToEditTargets());
	String smtpServer = configBean.getSmtpServer() == null ? "" : configBean.getSmtpServer();
	String smtpFromAddr = configBean.getSmtpFromAddr() == null ? "" : configBean.getSmtpFromAddr();
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
<script type="text/javascript">
function sendTestEmail()
{
    var test = document.testForm;
    test.smtpServer.value = document.configForm.smtpServer.value;
    test.smtpFromAddr.value = document.configForm.smtpFromAddr.value;
    window.open("", "testEmailWindow", "width=600,height=400,resizable=yes,scrollbars=yes");
    return true;
}
</script>
</head>
<body>
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>

<form name="configForm" action="updateconfig.do" method="post">
<table>
<tr>
	<td><label for="pageCount"><epo:message bundleRef="resourceBundleParameter" key="config_page_count"/></label></td>
	<td><input type="text" id="pageCount" name="pageCount" size="6" value="<%= configBean.getPageCount() %>"></td>
</tr>
<tr>
	<td><label for="autoRefreshActivated"><epo:message bundleRef="resourceBundleParameter" key="config_auto_refresh_activated"/></label></td>
	<td><select id="autoRefreshActivated" name="autoRefreshActivated">
		<option value="1"<%= autoRefresh ? " selected" : "" %>><epo:message bundleRef="resourceBundleParameter" key="common_yes"/></option>
		<option value="0"<%= autoRefresh ? "" : " selected" %>><epo:message bundleRef="resourceBundleParameter" key="common_no"/></option>
	</select></td>
</tr>
<tr>
	<td><label for="autoRefreshPeriod"><epo:message bundleRef="resourceBundleParameter" key="config_auto_refresh_period"/></label></td>
	<td><input type="text" id="autoRefreshPeriod" name="autoRefreshPeriod" size="10" value="<%= configBean.getAutoRefreshPeriod() %>"></td>
</tr>
<tr>
	<td><label for="allowSiteToViewGlobal"><epo:message bundleRef="resourceBundleParameter" key="config_allow_site_to_view_global"/></label></td>
	<td><select id="allowSiteToViewGlobal" name="allowSiteToViewGlobal">
		<option value="true"<%= viewGlobal ? " selected" : "" %>><epo:message bundleRef="resourceBundleParameter" key="common_yes"/></option>
		<option value="false"<%= viewGlobal ? "" : " selected" %>><epo:message bundleRef="resourceBundleParameter" key="common_no"/></option>
	</select></td>
</tr>
<tr>
	<td><label for="allowSiteToEditTargets"><epo:message bundleRef="resourceBundleParameter" key="config_allow_site_to_edit_targets"/></label></td>
	<td><select id="allowSiteToEditTargets" name="allowSiteToEditTargets">
		<option value="true"<%= editTargets ? " selected" : "" %>><epo:message bundleRef="resourceBundleParameter" key="common_yes"/></option>
		<option value="false"<%= editTargets ? "" : " selected" %>><epo:message bundleRef="resourceBundleParameter" key="common_no"/></option>
	</select></td>
</tr>
<tr>
	<td><label for="smtpServer"><epo:message bundleRef="resourceBundleParameter" key="config_smtp_server"/></label></td>
	<td><input type="text" id="smtpServer" name="smtpServer" size="40" value="<%= StringEscapeUtils.escapeHtml(smtpServer) %>"></td>
</tr>
<tr>
	<td><label for="smtpFromAddr"><epo:message bundleRef="resourceBundleParameter" key="config_smtp_from_addr"/></label></td>
	<td><input type="text" id="smtpFromAddr" name="smtpFromAddr" size="40" value="<%= StringEscapeUtils.escapeHtml(smtpFromAddr) %>"></td>
</tr>
<tr>
	<td></td>
	<td><input type="submit" id="saveButton" value="<epo:message bundleRef="resourceBundleParameter" key="config_save"/>"></td>
</tr>
</table>
</form>

<form name="testForm" action="testemail.do" method="post" target="testEmailWindow" onsubmit="return sendTestEmail();">
<input type="hidden" name="smtpServer" value="<%= StringEscapeUtils.escapeHtml(smtpServer) %>">
<input type="hidden" name="smtpFromAddr" value="<%= StringEscapeUtils.escapeHtml(smtpFromAddr) %>">
<table>
<tr>
	<td><label for="recipient"><epo:message bundleRef="resourceBundleParameter" key="config_test_recipient"/></label></td>
	<td><input type="text" id="recipient" name="recipient" size="40" value=""></td>
	<td><input type="submit" id="testEmailButton" value="<epo:message bundleRef="resourceBundleParameter" key="config_test_email"/>"></td>
</tr>
</table>
</form>
</body>
</html>
