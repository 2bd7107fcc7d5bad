<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%
	// The welcome page of /Salt: on to the notification summary, which the controller replaces by
	// the log-in page (restart.jsp) until a user has logged in.
	response.sendRedirect("displaysummary.do");
%>
