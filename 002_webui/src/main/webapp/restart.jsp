<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.zenrivio.epo.core.servlet.util.UserUtil" %>
<%@ page import="com.zenrivio.epo.core.ui.LoginAction" %>
<%@ page import="com.zenrivio.epo.webui.util.Resource" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// What logout.do shows: the session no longer holds a user. The controller also comes here
	// for requests without a log-in, and login.do after a log-in that could not be processed,
	// with its message in the request attribute LoginActionDisplayErrorMsg.
	String language = UserUtil.getLanguageForUser(request);
	String errorMsg = (String) request.getAttribute(LoginAction.DISPLAY_ERROR_MESSAGE);
%>
<html>
<head>
<title><%= Resource.getString("sessionstate_epo_title_and_version", language) %></title>
</head>
<body>
<h2><%= Resource.getString("restart_logged_out", language) %></h2>
<% if (errorMsg != null) { %>
<p id="loginError" style="color:red;"><%= StringEscapeUtils.escapeHtml(errorMsg) %></p>
<% } %>
<p><a id="loginLink" href="login.jsp"><%= Resource.getString("restart_login_again", language) %></a></p>
</body>
</html>
