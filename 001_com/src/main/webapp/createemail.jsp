<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.common.db.destination.Contact" %>
<%@ page import="com.zenrivio.epo.core.db.base.DatabaseUtil" %>
<%@ page import="com.zenrivio.epo.core.servlet.util.UserUtil" %>
<%@ page import="com.zenrivio.epo.notifications.db.TokenList" %>
<%@ page import="com.zenrivio.epo.notifications.ruleEngine.rules.actions.SMTPAction" %>
<%@ page import="com.zenrivio.epo.notifications.server.Server" %>
<%@ page import="java.sql.Connection" %>
<%@ page import="java.util.Iterator" %>
<%@ page import="java.util.Map" %>
<%@ page import="java.util.TreeMap" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// An e-mail notification of the rule being made (createemail.do, editemail.do). editemail.do
	// puts the notification being edited into the session as emailTarget (an SMTPAction);
	// createemail.do removes it. saveemail.do makes an SMTPAction of the form's fields and puts it
	// into the rule (notificationTargetId -1: a new one): messageType (0 e-mail, 1 short message,
	// 2 pager), recipients (addresses and contacts as @<ContactId>, separated by ';'), subject and
	// body, in which {token} stands for a value of the notification. Then the wizard shows again.
	Object sessionTarget = session.getAttribute("emailTarget");
	SMTPAction email = (sessionTarget instanceof SMTPAction) ? (SMTPAction) sessionTarget : null;
	long targetId = (email == null) ? -1L : email.getNotificationTargetId();
	String messageType = (email == null || email.getMessageType() == null) ? "0" : email.getMessageType();
	String recipients = (email == null || email.getRecipientValues() == null) ? "" : email.getRecipientValues();
	String subject = (email == null || email.getSubject() == null) ? "" : email.getSubject();
	String body = (email == null || email.getBody() == null) ? "" : email.getBody();
	String lang = UserUtil.getLanguageForUser(request);

	Contact[] contacts = new Contact[0];
	Connection conn = null;
	try {
		conn = Server.getDb().getConnection();
		contacts = Contact.getAll(conn);
	} finally {
		DatabaseUtil.close(conn);
	}
	TreeMap tokens = TokenList.getTokenMap(null, lang);
	String[] typeKeys = { "smtpaction_email", "smtpaction_sms", "smtpaction_pager" };
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
<script type="text/javascript">
function addContact()
{
    var contacts = document.emailForm.contactChoice;
    if (contacts.selectedIndex < 0)
        return;
    var recipients = document.emailForm.recipients;
    if (recipients.value.length > 0)
        recipients.value += "; ";
    recipients.value += contacts.options[contacts.selectedIndex].value;
}
function checkRecipients()
{
    if (document.emailForm.recipients.value.replace(/[\s;]/g, "").length == 0) {
        alert(document.getElementById("noemailaddress").innerHTML);
        return false;
    }
    return true;
}
function insertToken(field)
{
    var tokens = document.emailForm.tokenChoice;
    field.value += tokens.options[tokens.selectedIndex].value;
}
</script>
</head>
<body>
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>
<%-- hidden texts of the address checks (the compiled browserlibi18n fragment) --%>
<jsp:include page="browserlibi18n.jsp"/>

<form name="emailForm" action="saveemail.do" method="post" onsubmit="return checkRecipients();">
<input type="hidden" name="notificationTargetId" value="<%= targetId %>">
<table>
<tr>
	<td><label for="messageType"><epo:message bundleRef="resourceBundleParameter" key="createemail_message_type"/></label></td>
	<td><select id="messageType" name="messageType">
<% for (int i = 0; i < typeKeys.length; i++) { %>
		<option value="<%= i %>"<%= messageType.equals(String.valueOf(i)) ? " selected" : "" %>><epo:message bundleRef="resourceBundleParameter" key="<%= typeKeys[i] %>"/></option>
<% } %>
	</select></td>
</tr>
<tr>
	<td><label for="recipients"><epo:message bundleRef="resourceBundleParameter" key="createrule_page4_recipients"/></label></td>
	<td><input type="text" id="recipients" name="recipients" size="60" maxlength="2048" value="<%= StringEscapeUtils.escapeHtml(recipients) %>"></td>
</tr>
<tr>
	<td><label for="contactChoice"><epo:message bundleRef="resourceBundleParameter" key="tabs_contacts"/></label></td>
	<td><select id="contactChoice" name="contactChoice">
<% for (int i = 0; i < contacts.length; i++) { %>
		<option value="@<%= contacts[i].getId() %>"><%= StringEscapeUtils.escapeHtml(contacts[i].getName() + " <" + contacts[i].getEmailAddress() + ">") %> (@<%= contacts[i].getId() %>)</option>
<% } %>
	</select>
	<input type="button" id="addContactButton" value="<epo:message bundleRef="resourceBundleParameter" key="createemail_add_contact"/>" onclick="addContact();"></td>
</tr>
<tr>
	<td><label for="subject"><epo:message bundleRef="resourceBundleParameter" key="notificationlogpropdisplay_MessageSubject"/></label></td>
	<td><input type="text" id="subject" name="subject" size="60" value="<%= StringEscapeUtils.escapeHtml(subject) %>"></td>
</tr>
<tr>
	<td><label for="body"><epo:message bundleRef="resourceBundleParameter" key="notificationlogpropdisplay_MessageBody"/></label></td>
	<td><textarea id="body" name="body" rows="8" cols="60"><%= StringEscapeUtils.escapeHtml(body) %></textarea></td>
</tr>
<tr>
	<td><label for="tokenChoice"><epo:message bundleRef="resourceBundleParameter" key="createcommand_token"/></label></td>
	<td><select id="tokenChoice" name="tokenChoice">
<%
	for (Iterator it = tokens.entrySet().iterator(); it.hasNext(); ) {
		Map.Entry token = (Map.Entry) it.next();
%>
		<option value="{<%= StringEscapeUtils.escapeHtml((String) token.getValue()) %>}"><%= StringEscapeUtils.escapeHtml((String) token.getKey()) %></option>
<% } %>
	</select>
	<input type="button" id="insertSubjectButton" value="<epo:message bundleRef="resourceBundleParameter" key="createemail_insert_subject"/>" onclick="insertToken(document.emailForm.subject);">
	<input type="button" id="insertBodyButton" value="<epo:message bundleRef="resourceBundleParameter" key="createemail_insert_body"/>" onclick="insertToken(document.emailForm.body);"></td>
</tr>
<tr>
	<td></td>
	<td>
		<input type="submit" id="saveButton" value="<epo:message bundleRef="resourceBundleParameter" key="common_save"/>">
		<a id="cancelLink" href="createrule.do"><epo:message bundleRef="resourceBundleParameter" key="common_cancel"/></a>
	</td>
</tr>
</table>
</form>
</body>
</html>
