<%@ page contentType="text/plain; charset=UTF-8" pageEncoding="UTF-8" %><%@ page import="com.zenrivio.epo.core.servlet.util.UserUtil" %><%
	// Called in the background by PolicyAssignment.jsp (states) and PolicyCatalog.jsp
	// (catalogstates) when a twisty opens or closes: keeps the ';'-separated list of the open
	// features (products, product types) in the session attributes twistyStates and catalogStates,
	// which the pages read to show them open. The pages write the list into a script, so only
	// lists of text ids are kept.
	String idList = "[A-Za-z0-9_.\\-]*(;[A-Za-z0-9_.\\-]*)*";
	if (!UserUtil.isUserAuthenticated(request)) {
		response.sendError(HttpServletResponse.SC_FORBIDDEN);
		return;
	}
	String states = request.getParameter("states");
	String catalogStates = request.getParameter("catalogstates");
	if ((states != null && !states.matches(idList)) || (catalogStates != null && !catalogStates.matches(idList))) {
		response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		return;
	}
	if (states != null)
		session.setAttribute("twistyStates", states);
	if (catalogStates != null)
		session.setAttribute("catalogStates", catalogStates);
%>
