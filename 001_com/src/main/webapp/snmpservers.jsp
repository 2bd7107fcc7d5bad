<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%
	// The SNMP servers (displaysnmpservers.do). DisplaySnmpServersAction puts the table of servers
	// into the request as genericDestTable: a click on a name or address calls editItem(id), the
	// delete control deleteItem(id); a server that an SNMP trap notification uses has a disabled
	// control and no deleteItem. editsnmpserver.do and deletesnmpserver.do read the parameter id.
	String table = (String) request.getAttribute("genericDestTable");
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
<script type="text/javascript">
function colorRowText(e, color)
{
    var node = e.target ? e.target : e.srcElement;
    while (node != null && node.nodeName.toUpperCase() != "TR")
        node = node.parentNode;
    if (node != null)
        node.style.color = color;
}
function editItem(id)
{
    window.location.href = "editsnmpserver.do?id=" + id;
}
function deleteItem(id)
{
    if (confirm(document.getElementById("confirmDelete").innerHTML)) {
        document.deleteForm.id.value = id;
        document.deleteForm.submit();
    }
}
</script>
</head>
<body>
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>

<p><a id="addSnmpServer" href="createsnmpserver.do"><epo:message bundleRef="resourceBundleParameter" key="snmpservers_add_server"/></a></p>

<div id="snmpServerTable">
<%= (table == null) ? "" : table %>
</div>

<form name="deleteForm" action="deletesnmpserver.do" method="post">
<input type="hidden" name="id" value="">
</form>
<span id="confirmDelete" style="display:none"><epo:message bundleRef="resourceBundleParameter" key="snmpservers_confirm_delete"/></span>
</body>
</html>
