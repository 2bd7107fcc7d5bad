<%--
	What logout.do shows (without showLoginPage=true), and so also what a request without a
	log-in and a failed log-in end on: the log-in page.
--%><%@ include file="start.jsp" %>
