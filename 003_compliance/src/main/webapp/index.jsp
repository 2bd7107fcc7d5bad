<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%
	// The welcome page of /compliance: on to the summary, which the controller replaces by the
	// log-in page (restart.jsp, through logout.do) until a user has logged in.
	response.sendRedirect("displaynag.do");
%>
