<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.common.db.destination.Contact" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// A new or edited e-mail contact (createcontact.do, editcontact.do, redisplaycontact.do). The
	// contact is the session bean dbobean: editcontact.do puts the stored one there, createcontact.do
	// removes it, so a new one is made here; savecontact.do sets its name and emailAddress from the
	// form, checks them (redisplaycontact.do comes back here with what was typed) and stores it.
	// The test form sends testcontact.do the address in the form; its progress opens in a window
	// of its own.
	Object sessionBean = session.getAttribute("dbobean");
	Contact contact;
	if (sessionBean instanceof Contact) {
		contact = (Contact) sessionBean;
	} else {
		contact = new Contact();
		session.setAttribute("dbobean", contact);
	}
	String name = (contact.getName() == null) ? "" : contact.getName();
	String emailAddress = (contact.getEmailAddress() == null) ? "" : contact.getEmailAddress();
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
<script type="text/javascript">
function testContact()
{
    var address = document.contactForm.emailAddress.value;
    if (address.length == 0) {
        alert(document.getElementById("noemailaddress").innerHTML);
        return false;
    }
    document.testForm.emailAddress.value = address;
    window.open("", "testContactWindow", "width=600,height=400,resizable=yes,scrollbars=yes");
    return true;
}
</script>
</head>
<body>
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>
<%-- hidden texts of the address checks (the compiled browserlibi18n fragment) --%>
<jsp:include page="browserlibi18n.jsp"/>

<form name="contactForm" action="savecontact.do" method="post">
<table>
<tr>
	<td><label for="name"><epo:message bundleRef="resourceBundleParameter" key="genericdestination_name"/></label></td>
	<td><input type="text" id="name" name="name" size="40" maxlength="255" value="<%= StringEscapeUtils.escapeHtml(name) %>"></td>
</tr>
<tr>
	<td><label for="emailAddress"><epo:message bundleRef="resourceBundleParameter" key="Contactpropdisplay_EmailAddress"/></label></td>
	<td><input type="text" id="emailAddress" name="emailAddress" size="40" maxlength="254" value="<%= StringEscapeUtils.escapeHtml(emailAddress) %>"></td>
</tr>
<tr>
	<td></td>
	<td>
		<input type="submit" id="saveButton" value="<epo:message bundleRef="resourceBundleParameter" key="common_save"/>">
		<a id="cancelLink" href="displaycontacts.do"><epo:message bundleRef="resourceBundleParameter" key="common_cancel"/></a>
	</td>
</tr>
</table>
</form>

<form name="testForm" action="testcontact.do" method="post" target="testContactWindow" onsubmit="return testContact();">
<input type="hidden" name="emailAddress" value="<%= StringEscapeUtils.escapeHtml(emailAddress) %>">
<input type="submit" id="testButton" value="<epo:message bundleRef="resourceBundleParameter" key="common_test"/>">
</form>
</body>
</html>
