<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.core.ui.ErrorMsgBean" %>
<%@ page import="java.io.PrintWriter" %>
<%@ page import="java.io.StringWriter" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// Shown by the controller when an action throws: the request attribute errorBean
	// (core.ui.ErrorMsgBean) holds the exception.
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
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
</head>
<body>
<h2><epo:message bundleRef="resourceBundleParameter" key="common_server_error"/></h2>
<p id="errorMessage"><%= StringEscapeUtils.escapeHtml(message) %></p>
<% if (trace.length() > 0) { %>
<h3><epo:message bundleRef="resourceBundleParameter" key="error_details"/></h3>
<pre id="errorDetails"><%= StringEscapeUtils.escapeHtml(trace) %></pre>
<% } %>
<p>
<input type="button" id="standardBackBtn" value="<epo:message bundleRef="resourceBundleParameter" key="error_back"/>" onclick="history.back();">
<a id="summaryLink" href="displaysummary.do"><epo:message bundleRef="resourceBundleParameter" key="error_summary"/></a>
</p>
</body>
</html>
