<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%
	// One notification of the log (displaynotificationdetails.do, DisplayNotificationDetails):
	// the action puts the property table (HTML) into the request as notificationDetailsTable,
	// the message and the command output as notificationDetailsTablePostProps, the heading as
	// propPageHeader and the links to the previous and next notification of the list as
	// propPagePrev and propPageNext (or ""). The rule's name links to the rule (editRule) when the
	// user may see it. closedetails.do?closeDetailsClicked=displaynotificationdetails.do goes back
	// to the list the notification was opened from.
	String header = (String) request.getAttribute("propPageHeader");
	String table = (String) request.getAttribute("notificationDetailsTable");
	String postTable = (String) request.getAttribute("notificationDetailsTablePostProps");
	String prev = (String) request.getAttribute("propPagePrev");
	String next = (String) request.getAttribute("propPageNext");
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
<script type="text/javascript">
function editRule(ruleId)
{
    document.location = "editrule.do?ruleId=" + ruleId;
}
</script>
</head>
<body>
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>

<h3 id="detailsHeader"><%= header == null ? "" : header %></h3>
<p id="neighbours"><span id="previousNotification"><%= prev == null ? "" : prev %></span>
<span id="nextNotification"><%= next == null ? "" : next %></span></p>
<%= table == null ? "" : table %>
<%= postTable == null ? "" : postTable %>
<form name="closeForm" action="closedetails.do" method="post">
<input type="hidden" name="closeDetailsClicked" value="displaynotificationdetails.do">
<input type="submit" id="closeButton" value="<epo:message bundleRef="resourceBundleParameter" key="common_close"/>">
</form>
</body>
</html>
