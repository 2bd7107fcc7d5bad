<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%
	// The e-mail contacts (displayresponseconfig.do). DisplayContactsBean puts into the request
	// contactInfo: the add link calling doAction('displayaddcontact.do') and the table of contacts,
	// whose rows call editContact(id), sendTestEmail(id) and deleteContact(id) (a contact an e-mail
	// action uses cannot be deleted). editcontact.do, test-email.do and deletecontact.do read the
	// contact's id as parameter_.
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<script type="text/javascript">
function doAction(action) { location.href = action; }
function editContact(id) { location.href = 'editcontact.do?parameter_=' + id; }
function sendTestEmail(id) { location.href = 'test-email.do?parameter_=' + id; }
function deleteContact(id) { location.href = 'deletecontact.do?parameter_=' + id; }
function colorRowText(event, color) { }
</script>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<%= request.getAttribute("contactInfo") %>
</body>
</html>
