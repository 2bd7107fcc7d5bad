<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%
	// The e-mail contacts (displaycontacts.do). DisplayContactsAction puts the table of contacts
	// into the request as genericDestTable: a click on a name or address calls editItem(id), the
	// delete control deleteItem(id); a contact that a notification uses has a disabled control
	// and no deleteItem. editcontact.do and deletecontact.do read the parameter id.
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
    window.location.href = "editcontact.do?id=" + id;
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

<p><a id="addContact" href="createcontact.do"><epo:message bundleRef="resourceBundleParameter" key="contacts_add_contact"/></a></p>

<div id="contactTable">
<%= (table == null) ? "" : table %>
</div>

<form name="deleteForm" action="deletecontact.do" method="post">
<input type="hidden" name="id" value="">
</form>
<span id="confirmDelete" style="display:none"><epo:message bundleRef="resourceBundleParameter" key="contacts_confirm_delete"/></span>
</body>
</html>
