<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.zenrivio.epo.core.servlet.util.UserUtil" %>
<%@ page import="com.zenrivio.epo.core.ui.ErrorMsgBean" %>
<%@ page import="com.zenrivio.epo.webui.util.Resource" %>
<%@ page import="java.io.PrintWriter" %>
<%@ page import="java.io.StringWriter" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// Shown by the controller when an action throws: the request attribute errorBean holds the
	// exception.
	String language = UserUtil.getLanguageForUser(request);
	ErrorMsgBean errorBean = (ErrorMsgBean) request.getAttribute("errorBean");
	Throwable error = (errorBean == null) ? null : errorBean.getError();
	String message = "";
	String trace = "";
	if (error != null) {
		message = (error.getMessage() != null) ? error.getMessage() : error.toString();
		StringWriter sw = new StringWriter();
		error.printStackTrace(new PrintWriter(sw));
		trace = sw.toString();
	}
%>
<html>
<head>
<title><%= Resource.getString("sessionstate_epo_title_and_version", language) %></title>
</head>
<body>
<h2><%= Resource.getString("common_server_error", language) %></h2>
<p id="errorMessage"><%= StringEscapeUtils.escapeHtml(message) %></p>
<% if (trace.length() > 0) { %>
<h3><%= Resource.getString("error_details", language) %></h3>
<pre id="errorDetails"><%= StringEscapeUtils.escapeHtml(trace) %></pre>
<% } %>
<p><input type="button" id="standardBackBtn" value="<%= Resource.getString("error_back", language) %>" onclick="history.back();"></p>
</body>
</html>
