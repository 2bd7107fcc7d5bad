<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.core.ui.ErrorMsgBean" %>
<%@ page import="java.io.PrintWriter" %>
<%@ page import="java.io.StringWriter" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// Shown by the controller when an action throws: the request attribute errorBean holds the
	// exception.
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
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
</head>
<body>
<h2><epo:message bundleRef="jspResourceBundleParam" key="jsputil_action_taken_server_error"/></h2>
<p id="errorMessage"><%= StringEscapeUtils.escapeHtml(message) %></p>
<% if (trace.length() > 0) { %>
<h3><epo:message bundleRef="jspResourceBundleParam" key="error_details"/></h3>
<pre id="errorDetails"><%= StringEscapeUtils.escapeHtml(trace) %></pre>
<% } %>
<p><input type="button" id="standardBackBtn" value="<epo:message bundleRef="jspResourceBundleParam" key="error_back"/>" onclick="history.back();"></p>
</body>
</html>
