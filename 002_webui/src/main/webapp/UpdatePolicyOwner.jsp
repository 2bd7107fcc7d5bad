<%@ page contentType="text/plain; charset=UTF-8" pageEncoding="UTF-8" %><%@ page import="com.zenrivio.epo.common.policy.db.PolicyObject" %><%@ page import="com.zenrivio.epo.core.EpoCore" %><%@ page import="com.zenrivio.epo.core.db.EpoUser" %><%@ page import="com.zenrivio.epo.core.db.base.DatabaseUtil" %><%@ page import="com.zenrivio.epo.core.servlet.util.UserUtil" %><%@ page import="java.sql.Connection" %><%
	// Called in the background by PolicyCatalog.jsp after AssignPolicyOwnershipDialog.jsp:
	// policyid's policy gets the owner userid (0: all global administrators). Only a global
	// administrator may change the owner, of a policy he may edit, as the catalog offers it. With
	// the parameter catalog (the dialog opened as a page) it goes back to PolicyCatalog.jsp.
	EpoUser user = UserUtil.isUserAuthenticated(request) ? UserUtil.getEpoUser(request) : null;
	if (user == null || !user.isGlobalAdmin()) {
		response.sendError(HttpServletResponse.SC_FORBIDDEN);
		return;
	}
	int policyID;
	int ownerID;
	try {
		policyID = Integer.parseInt(request.getParameter("policyid"));
		ownerID = Integer.parseInt(request.getParameter("userid"));
	} catch (NumberFormatException e) {
		response.sendError(HttpServletResponse.SC_BAD_REQUEST, "policyid and userid must be numbers");
		return;
	}
	Connection con = EpoCore.getEpoDb().getConnection();
	try {
		PolicyObject policy = PolicyObject.getById(con, policyID);
		if (!policy.isEditable(user) || (ownerID != 0 && EpoUser.getById(con, ownerID) == null)) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		policy.setOwnerID(ownerID);
		policy.update(con, (int) user.getAutoId());
		con.commit();
	} catch (ArrayIndexOutOfBoundsException e) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND, "No policy " + policyID);
		return;
	} finally {
		DatabaseUtil.close(con);
	}
	if (request.getParameter("catalog") != null) {
		response.sendRedirect("PolicyCatalog.jsp");
		return;
	}
	out.print("OK");
%>
