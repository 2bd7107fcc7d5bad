<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.notifications.db.destination.SnmpServer" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// A new or edited SNMP server (createsnmpserver.do, editsnmpserver.do,
	// redisplaysnmpserver.do). The server is the session bean dbobean: editsnmpserver.do puts the
	// stored one there, createsnmpserver.do removes it, so a new one is made here;
	// savesnmpserver.do sets its name and address from the form, checks them
	// (redisplaysnmpserver.do comes back here with what was typed) and stores it. The test form
	// sends testsnmpserver.do the address in the form: a test trap goes to its port 162, and the
	// progress opens in a window of its own.
	Object sessionBean = session.getAttribute("dbobean");
	SnmpServer server;
	if (sessionBean instanceof SnmpServer) {
		server = (SnmpServer) sessionBean;
	} else {
		server = new SnmpServer();
		session.setAttribute("dbobean", server);
	}
	String name = (server.getName() == null) ? "" : server.getName();
	String address = (server.getAddress() == null) ? "" : server.getAddress();
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
<script type="text/javascript">
function testServer()
{
    document.testForm.address.value = document.serverForm.address.value;
    window.open("", "testServerWindow", "width=600,height=400,resizable=yes,scrollbars=yes");
    return true;
}
</script>
</head>
<body>
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>

<form name="serverForm" action="savesnmpserver.do" method="post">
<table>
<tr>
	<td><label for="name"><epo:message bundleRef="resourceBundleParameter" key="genericdestination_name"/></label></td>
	<td><input type="text" id="name" name="name" size="40" maxlength="255" value="<%= StringEscapeUtils.escapeHtml(name) %>"></td>
</tr>
<tr>
	<td><label for="address"><epo:message bundleRef="resourceBundleParameter" key="createsnmpserver_address"/></label></td>
	<td><input type="text" id="address" name="address" size="40" maxlength="255" value="<%= StringEscapeUtils.escapeHtml(address) %>"></td>
</tr>
<tr>
	<td></td>
	<td>
		<input type="submit" id="saveButton" value="<epo:message bundleRef="resourceBundleParameter" key="common_save"/>">
		<a id="cancelLink" href="displaysnmpservers.do"><epo:message bundleRef="resourceBundleParameter" key="common_cancel"/></a>
	</td>
</tr>
</table>
</form>

<form name="testForm" action="testsnmpserver.do" method="post" target="testServerWindow" onsubmit="return testServer();">
<input type="hidden" name="address" value="<%= StringEscapeUtils.escapeHtml(address) %>">
<input type="submit" id="testButton" value="<epo:message bundleRef="resourceBundleParameter" key="common_test"/>">
</form>
</body>
</html>
