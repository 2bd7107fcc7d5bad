<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// Adding (displayaddcontact.do) or changing (editcontact.do) an e-mail contact. When changing,
	// EditContactBean puts into the request contactName, contactAddress and contactID.
	// addcontact.do reads parameter_ (the name), parameter1_ (the e-mail address) and parameter2_
	// (the id of the contact changed; empty for a new one).
	String name = (String) request.getAttribute("contactName");
	String address = (String) request.getAttribute("contactAddress");
	String id = (String) request.getAttribute("contactID");
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="addcontact.do" method="post">
<input type="hidden" name="parameter2_" value="<%= StringEscapeUtils.escapeHtml(id == null ? "" : id) %>">
<table>
<tr>
	<td><label for="contactName"><epo:message bundleRef="jspResourceBundleParam" key="jsputil_name"/></label></td>
	<td><input type="text" id="contactName" name="parameter_" size="40" maxlength="255" value="<%= StringEscapeUtils.escapeHtml(name == null ? "" : name) %>"></td>
</tr>
<tr>
	<td><label for="contactAddress"><epo:message bundleRef="jspResourceBundleParam" key="jsputil_email"/></label></td>
	<td><input type="text" id="contactAddress" name="parameter1_" size="40" maxlength="254" value="<%= StringEscapeUtils.escapeHtml(address == null ? "" : address) %>"></td>
</tr>
</table>
<p>
<input type="submit" id="saveContact" value="<epo:message bundleRef="jspResourceBundleParam" key="jsputil_save"/>">
<input type="button" id="cancelButton" value="<epo:message bundleRef="jspResourceBundleParam" key="common_cancel"/>" onclick="location.href='displayresponseconfig.do'">
</p>
</form>
</body>
</html>
