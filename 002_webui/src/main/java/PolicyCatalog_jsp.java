/*
 * Renders the policy catalog page in three steps. It checks the login and applies at most one
 * rename, duplicate, delete or create action taken from the request parameters. It then walks
 * every managed product, that product's policy types and their policies, building the table rows
 * in a buffer, and finally writes the page shell, an inline script and that buffer. The inline
 * script sends every user action back to this same page through a hidden GET form, so the
 * userAction codes it submits must match the server-side switch. Open and closed sections are
 * remembered as a semicolon-separated list in the session attribute "catalogStates", and the
 * scroll position travels back through the scrollY parameter.
 */
import com.zenrivio.epo.common.policy.db.EPOProduct;
import com.zenrivio.epo.common.policy.db.PolicyObject;
import com.zenrivio.epo.common.policy.db.PolicySlot;
import com.zenrivio.epo.common.policy.db.PolicyType;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.webui.util.Resource;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * Page servlet on the Jasper HttpJspBase runtime. The container calls _jspService once per
 * request, and all per-request state lives in that method's locals, so concurrent requests share
 * no instance fields.
 */
public class PolicyCatalog_jsp extends HttpJspBase {

    public PolicyCatalog_jsp( ) {
    }

    private static Vector _jspx_includes;

    public List getIncludes() {
        return _jspx_includes;
    }

    /**
     * Escapes the five characters that can end HTML text or a quoted attribute and copies every
     * other character unchanged, so "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;". A null input
     * returns null rather than an empty string.
     */
    private static String htmlEncode(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

/**
 * Handles one request in two phases. An inner try opens a connection, applies any requested action
 * and builds the catalog rows into buffer. Then the page shell and script are written with
 * whatever rows were built, whether or not that phase succeeded. The outer try hands any uncaught
 * Throwable to the page context and always releases it.
 */
public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
  
  JspFactory _jspxFactory = null;
  PageContext pageContext = null;
  HttpSession session = null;
  ServletContext application = null;
  ServletConfig config = null;
  JspWriter out = null;
  PolicyCatalog_jsp page = this;
  javax.servlet.jsp.JspWriter _jspx_out = null;
    
  try {
    _jspxFactory = JspFactory.getDefaultFactory();
    // The content type and charset are set before the page context creates its writer, so
    // everything written below is encoded as UTF-8.
    response.setContentType("text/html; charset=UTF-8");
    // Gets the page context with no error page, session participation on, an 8192-byte output
    // buffer and autoflush on; the session it supplies is the one later read for "catalogStates".
    pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
    application = pageContext.getServletContext();
    config = pageContext.getServletConfig();
    session = pageContext.getSession();
    out = pageContext.getOut();
    _jspx_out = out;

      out.write("\r\n");
      out.write("\r\n");

// Action codes that the inline script submits as userAction. They are printed into the script
// below and must equal the case labels of the switch that parses userAction: ACTION_DEL "3"
// reaches case 3 (Delete), and ACTION_NONE "0" only reloads the page.
final String ACTION_NONE         = "0";
final String ACTION_RENAME       = "1";
final String ACTION_DUP          = "2";
final String ACTION_DEL          = "3";
final String ACTION_CREATE       = "4";

    // The request encoding only takes effect if it is set before the first parameter is read,
    // which happens a few lines below. Without it, non-ASCII policy names submitted for rename or
    // create would decode with the container default.
    request.setCharacterEncoding("UTF-8");
    // Both headers tell the browser not to cache, so coming back to the page after an action shows
    // the current catalog rather than a stored copy.
    response.setHeader("Cache-Control","no-cache");
    response.setHeader("Pragma","no-cache");

	  // Opened inside the inner try and closed in its finally, so every exit releases it,
	  // including the early return for an unauthenticated user and any exception.
	  Connection con = null;
    // Receives the built rows only after the whole build finishes. If anything in the inner try
    // throws, it stays at its initial value, so a half-built table is never printed.
    String szHTML = "";
    String szNode = "";
    String szNodeName = "";
    String szLanguage = "";
    String szScrollY = "";

    StringBuffer buffer = new StringBuffer();

    // Semicolon-separated IDs of the expanded sections. It is read from the session and also
    // echoed into the script, so the client starts with the same list the server used.
    String szTwistyStates = "";
    String szCurrentNodeID = null;

    // Left empty for reviewers, so their toolbar shows only the help link.
    String szImportLink = "";
    // Script statement that fnOnLoad runs after the page loads; it is filled only when a listed
    // policy matches iPolicyObjectID.
    String szDialogFunction = "";

    // ID of the policy just produced by a duplicate or create action; rename, delete and no action
    // leave it at 0.
    int iPolicyObjectID = 0;

    // Parsed value of userAction; it stays 0 when the parameter is absent.
    int iScreenMode = 0;

    // Placeholder user that authentication replaces; unauthenticated requests return before it is
    // used.
    EpoUser user = new EpoUser();

    try {
    
      // Shared index for both loops that match section IDs against the saved twisty list.
      int j = 0;

    	con = EpoCore.getEpoDb().getConnection();

			// Only an authenticated request gets past this check. Others are redirected to
			// start.jsp and the method returns at once, which still runs the inner finally that
			// closes the connection and the outer finally that releases the page context.
			if(UserUtil.isUserAuthenticated(request))
			{
			    user = UserUtil.getEpoUser(request);
				szLanguage = UserUtil.getLanguageForUser(request);
			}
      else
      {
        response.sendRedirect("start.jsp");
        return;
      }

			if ( !user.isReviewer() )
			    szImportLink = "<a href=\"javascript:fnImportPolicy();\" id=\"linkID_Import\"><img src=\"images/policy_import.gif\" align=\"absmiddle\" border=\"0\" alt=\"" + Resource.getString("po_catalog_tooltip_import", szLanguage) + "\"> " + Resource.getString("po_catalog_button_import", szLanguage) + "</a>";

      // A non-numeric userAction makes valueOf throw NumberFormatException. The generic handler
      // below catches it and prints its message instead of the catalog rows.
      if( request.getParameter("userAction") != null )
           iScreenMode = Integer.valueOf(request.getParameter("userAction")).intValue();

      // scrollY is echoed into a script literal, so only numeric values are taken
      if( request.getParameter("scrollY") != null && request.getParameter("scrollY").matches("-?[0-9.]*") )
           szScrollY = request.getParameter("scrollY");

      // The cast requires the stored attribute to be a String; any other type throws
      // ClassCastException, which the generic handler catches.
      if (session.getAttribute("catalogStates") != null )
           szTwistyStates = (String)session.getAttribute("catalogStates");

      // Example: "P1;AV_0" splits into ["P1", "AV_0"]. P1 opens the product row whose product ID
      // is P1, and AV_0 opens the first policy-type subsection whose feature text ID is AV.
      String tSplit[] = szTwistyStates.split( ";" );

      // Reviewers are forced to mode 0 after parsing, so whatever userAction they send, nothing is
      // renamed, duplicated, deleted or created for them. This matches the page, which offers
      // those controls only to non-reviewers.
      if ( user.isReviewer() )
           iScreenMode=0;

      // Each action runs on the same connection and commits at once, before the catalog is
      // queried, so the rows rendered by this request already include the change.
      switch( iScreenMode )
      {
          case 0:     // None, do nothing
                      break;
          case 1:     // Rename
                      // A missing or non-numeric policyObjectID throws here and aborts the whole
                      // row build; the message is then printed by the handlers below.
                      int iPolicyObjID = Integer.valueOf(request.getParameter("policyObjectID")).intValue();
                      String szPolicyObjName = request.getParameter("policyObjectName");

                      PolicyObject po = PolicyObject.getById(con, iPolicyObjID);

                      po.setName(szPolicyObjName);
                      // Passes the user's auto ID narrowed to int, the same way as every other
                      // mutating call in this switch.
                      po.update(con, (int)user.getAutoId());

                      con.commit();

                      iScreenMode = 0;

                      break;

          case 2:     // Duplicate
                      iPolicyObjID = Integer.valueOf(request.getParameter("policyObjectID")).intValue();
                      szPolicyObjName = request.getParameter("policyObjectName");

                      // The source policy's own type performs the copy, so the duplicate always
                      // belongs to the same type as the original.
                      PolicyObject po2copy = PolicyObject.getById(con, iPolicyObjID);
                      PolicyType pt = PolicyType.getById(con, po2copy.getTypeID());

                      PolicyObject newPO = pt.copyPolicyObject(con, iPolicyObjID, szPolicyObjName, (int)user.getAutoId(), true);
                      // Keeping the new ID lets the render loop find the copy and open its view
                      // dialog automatically once the page has loaded.
                      iPolicyObjectID = newPO.getPolicyObjectID();

                      con.commit();

                      iScreenMode = 0;

                      break;

          case 3:     // Delete
                      // Delete reads only policyObjectID; any policyObjectName sent along is
                      // ignored.
                      iPolicyObjID = Integer.valueOf(request.getParameter("policyObjectID")).intValue();

                      PolicyObject.deleteFromDatabase(con, (int)user.getAutoId(), iPolicyObjID);

                      con.commit();

                      iScreenMode = 0;

                      break;

          case 4:     // Create
                      // In this case iPolicyObjID holds the policyTypeID parameter, not a policy
                      // ID. The type creates a new policy named policyObjectName, and its ID goes
                      // to iPolicyObjectID just as a duplicate's does.
                      iPolicyObjID = Integer.valueOf(request.getParameter("policyTypeID")).intValue();
                      szPolicyObjName = request.getParameter("policyObjectName");

                      PolicyType pt2copyTo = PolicyType.getById(con, iPolicyObjID);
                      newPO = pt2copyTo.createPolicyObject(con, szPolicyObjName, (int)user.getAutoId());
                      iPolicyObjectID = newPO.getPolicyObjectID();

                      con.commit();

                      break;

      }


      // Products are rendered in the order getAllManagedProducts returns them. Each one adds a
      // header row and a detail row, and the detail row holds one block per policy type.
      EPOProduct[] prodArray = EPOProduct.getAllManagedProducts(con);

      // Reused as a 0/1 flag. In the twisty loops, 1 means the section's ID appears in the saved
      // list, so the section is drawn open.
      int bReadOnly = 0;
      for (int i = 0; i < prodArray.length; i++)
      {
          String szCurrentTabCaption = "";
          String szProductCaption    = prodArray[i].getProductName() + " " + prodArray[i].getProductVersion();

          // Defaults to a hidden row, a closed twisty image and the "open" tooltip; the scan below
          // switches all three when the product ID is in the saved list.
          String bDisplayRow     = " display:none; ";
          String szImage         = "images/twisty_closed.gif";
          String szAlttext       = Resource.getString("po_assignment_tooltip_opentwisty", szLanguage);

          bDisplayRow = " display:none; ";
          szImage = "images/twisty_closed.gif";
          szAlttext = Resource.getString("po_assignment_tooltip_opentwisty", szLanguage);
          bReadOnly = 0;

          // Linear scan over the saved IDs for each product; with p products and s saved IDs this
          // costs p×s string comparisons.
          for (j = 0; j < tSplit.length; j++)
          {
              if ( tSplit[j].equals( prodArray[i].getProductID() ) )
                   bReadOnly = 1;
          }

          if ( bReadOnly == 1 )
          {
              bDisplayRow = "";
              szImage = "images/twisty_open.gif";
              szAlttext = Resource.getString("po_assignment_tooltip_closetwisty", szLanguage);
          }



          buffer.append("<tr id=listHeader class=TaskTableHd>");

          buffer.append("   <td class=TaskTableHdCapBoth>");
          // The image ID "img_"+productID and the detail row ID "row_"+productID below are the
          // pair fnShowProduct looks up, so both must be built from the same product ID.
          buffer.append("<img class=\"ToolButton\" onclick=\"fnShowProduct('" + prodArray[i].getProductID() + "');\" id=\"img_" + prodArray[i].getProductID() + "\" src=\"" + szImage + "\" alt=\"" + szAlttext + "\" style=\"cursor:hand;\">&nbsp;");
          buffer.append( szProductCaption + "</td>" );
          buffer.append("</tr>");

          // The product's policy types are fetched once. Their index n becomes part of each
          // subsection ID, so the saved twisty keys depend on the order this call returns.
          PolicyType[] pta = prodArray[i].getPolicyTypes(con);

          buffer.append("<tr class=TaskTableRow valign=\"top\" id=\"row_" + prodArray[i].getProductID() + "\" style=\"" + bDisplayRow + "\">\n");

          buffer.append("     <td class=\"TaskTableTextCapRightNoCursor NoBottomBorder\">\n\n");


          String szCategoryName  = "";
          String szHelpFileName  = "";

          for( int n = 0; n < pta.length; n++ )
          {
              // Example: feature text ID "AV" at index 2 gives "AV_2". That value is used for
              // subrow_AV_2, for subimg_AV_2 and as the key saved in the twisty list.
              String szID = pta[n].getFeatureTextID() + "_" + n;

              // The caption comes from reloading the type by its ID and asking for its display
              // name for this product in the user's locale.
              szCurrentTabCaption = PolicyType.getById(con, pta[n].getTypeID()).getDisplayName(con, prodArray[i].getProductID(), user.getLocaleId());





              // A type in the ".EPO_ENFORCE" category is not listed policy by policy. It becomes
              // one line summarising enforcement, plus an export-all link for the product when the
              // user is not a reviewer.
              if ( pta[n].getCategoryTextID().equals(".EPO_ENFORCE") )
              {


                  bReadOnly = 1;

                  PolicyObject[] poba = pta[n].getAvailablePolicies(con);

                  buffer.append("<table width=\"100%\"><tr>");


                  for (int r=0; r < poba.length; r++)
                  {
                      // Only the policy with this exact name is summarised; its assignment count h
                      // chooses the caption.
                      if ( poba[r].getName().equals("__EPO_ENFORCE_NO__") == true )
                      {


                           PolicySlot[] psa = poba[r].getPolicyAssignments(con);

                           int h = psa.length;

                           buffer.append("<td height=\"25\">");
                           buffer.append( Resource.getString("po_catalog_enforcement", szLanguage) + "&nbsp;" );

                           String szNumNodes = "";
                           String szCaption = "";

                           // The caption depends on the count: 0 gives po_catalog_enforce_all, 1
                           // gives po_catalog_enforce_one, and larger counts fill
                           // po_catalog_enforce_many with the number, so h = 4 substitutes "4".
                           if ( h == 0 )
                              szCaption = Resource.getString("po_catalog_enforce_all", szLanguage);
                           else
                               if ( h == 1 )
                                    szCaption = Resource.getString("po_catalog_enforce_one", szLanguage);
                               else
                               {

                                   Integer iti = new Integer( h );
                                   szNumNodes = iti.toString();

                                   szCaption = Resource.formatString("po_catalog_enforce_many", new String[] {szNumNodes});
                               }

                           // When there are assignments, the caption links to
                           // ShowPolicyAssignments.jsp for this policy's ID. With none there is
                           // nothing to list, so the caption is plain text.
                           if ( h > 0 )
                           {
                              buffer.append( "<a href=\"ShowPolicyAssignments.jsp?policyID=" + poba[r].getPolicyObjectID() + "\">" + szCaption + "</a>");
                           }
                           else
                           {
                                buffer.append( szCaption );
                           }

                           buffer.append("</td>");
                      }
                  }    // end for each enforcement polcy


                  if ( user.isReviewer() == false )
                  {
                       // The link passes the product ID to fnExportAll, which calls the host's
                       // ExportProductPolicies when it exists and shows an alert otherwise.
                       buffer.append("<td align=\"right\"><a href=\"javascript:fnExportAll('" + prodArray[i].getProductID() + "');\"><img class=\"ToolButton\" src=\"images/policies_export.gif\" border=\"0\" align=\"absmiddle\">&nbsp;" + Resource.getString("po_catalog_exportall", szLanguage) + "</a>\n");


                       buffer.append("</td>");
                  }

                  buffer.append("</tr></table>");





              }
              else
              {
                  // The same open/closed decision as for products, but matched against szID, so
                  // each policy-type subsection is remembered on its own.
                  bDisplayRow = " display:none; ";
                  szImage = "images/twisty_closed.gif";
                  szAlttext = Resource.getString("po_assignment_tooltip_opentwisty", szLanguage);
                  bReadOnly = 0;

                  for (j = 0; j < tSplit.length; j++)
                  {
                      if ( tSplit[j].equals( szID ) )
                           bReadOnly = 1;
                  }

                  if ( bReadOnly == 1 )
                  {
                       bDisplayRow = "";
                       szImage = "images/twisty_open.gif";
                       szAlttext = Resource.getString("po_assignment_tooltip_closetwisty", szLanguage);
                  }




                  buffer.append("<table width=\"100%\">\n");

                  buffer.append("  <tr>\n");
                  // The subimg_ image ID and the subrow_ row ID below are both built from szID;
                  // they are the pair fnShowSubRow toggles.
                  buffer.append("    <td><img class=\"ToolButton\" onclick=\"fnShowSubRow('" + szID + "');\" id=\"subimg_" + szID + "\" src=\"" + szImage + "\" style=\"cursor:hand;\" alt=\"" + szAlttext + "\"></td>");
                  buffer.append("    <td width=\"100%\">&nbsp;" + szCurrentTabCaption + "</td>\n");
                  buffer.append("  </tr>\n");


                  buffer.append("  <tr id=\"subrow_" + szID + "\" style=\"" + bDisplayRow + "\">\n");
                  buffer.append("    <td style=\"padding:10px;\" colspan=\"2\">\n");
                  buffer.append("        <table width=\"100%\">\n");

    		  buffer.append("				<thead>\n");
                  // There are seven header columns: name, owner, assignments, rename, duplicate,
                  // delete and export. Each policy row below must append its cells in this order,
                  // and the define-policy row spans all seven.
                  buffer.append("					<td class=\"PolicyListHeaderRow\">" + Resource.getString("po_catalog_column_policyname", szLanguage) + "</td>\n");
                  buffer.append("					<td class=\"PolicyListHeaderRow\" width=\"120\">" + Resource.getString("po_catalog_column_owner", szLanguage) + "</td>\n");
                  buffer.append("					<td class=\"PolicyListHeaderRow\" width=\"80\">" + Resource.getString("po_catalog_column_assignments", szLanguage) + "</td>\n");
                  buffer.append("					<td class=\"PolicyListHeaderRow\" width=\"50\">" + Resource.getString("po_catalog_column_rename", szLanguage) + "</td>\n");
                  buffer.append("					<td class=\"PolicyListHeaderRow\" width=\"50\">" + Resource.getString("po_catalog_column_duplicate", szLanguage) + "</td>\n");
                  buffer.append("					<td class=\"PolicyListHeaderRow\" width=\"50\">" + Resource.getString("po_catalog_column_delete", szLanguage) + "</td>\n");
                  buffer.append("					<td class=\"PolicyListHeaderRow\" width=\"50\">" + Resource.getString("po_catalog_column_export", szLanguage) + "</td>\n");
                  buffer.append("				</tr>\n");
                  buffer.append("				</thead>\n");

                  buffer.append("             <tbody>\n");

                  // Fetched once per type. Each policy then queries its own assignments, so a type
                  // with k policies makes k more lookups.
                  PolicyObject[] poa = pta[n].getAvailablePolicies(con);

                  int l = poa.length;

                  // Stays 1 until a policy is actually drawn; only a 0 here lets the define-policy
                  // link appear for non-reviewers.
                  int bAllHidden = 1;

                  for (int q=0; q < l; q++)
                  {


                  String szDialogTitle = "";

                  // Example: product P, version 1, caption Options and policy Default give "P 1 :
                  // Options - Default".
                  szDialogTitle = prodArray[i].getProductName() + " " + prodArray[i].getProductVersion() + " : " + szCurrentTabCaption + " - " + poa[q].getName();


                  // The title ends up inside single quotes in the fnViewPolicy call, so it is made
                  // into a safe script literal before it is inserted there.
                  szDialogTitle = StringUtil.safeJavascriptLiteral(szDialogTitle);


                  bReadOnly = 0;
                  // A policy is hidden only when it has assignments and every one of them reports
                  // getHidden() true; the first visible slot ends the scan. With three hidden
                  // slots the row is skipped; if the second slot is visible, the row is drawn.
                  boolean bHidden = true;

                  int f = 0;

                  PolicySlot[] psa = poa[q].getPolicyAssignments(con);
                  int h = psa.length;

                  if ( h != 0 )
                  {
                       bReadOnly = 0;

                       for (int x=0; x < h; x++)
                       {
                            if ( psa[x].getHidden() == false )
                            {
                                 bReadOnly = 0;    // one not 'hidden' => OK to display.
                                 bHidden = false;
                                 break;
                            }
                       }
                  }
                  else
                  {
                      bReadOnly = 0;    // no assignments => OK to display.
                      bHidden = false;
                  }

                  // Encoded once and reused in the name cell and in all four button IDs.
                  String szPolicyCaption = htmlEncode(poa[q].getName());

                  // Hidden policies are skipped entirely: no row, no buttons, and bAllHidden keeps
                  // its value.
                  if ( bHidden == true )
                  {
                      continue;
                  }

                  bAllHidden = 0;

                  buffer.append("<tr>");



                  // Without access, the name is plain text and all four action cells further down
                  // fall back to disabled images.
                  boolean bAccess = PolicyType.isAccessible(con, user, poa[q].getTypeID());
                  if ( bAccess == false )
                       buffer.append("<td>" + szPolicyCaption + "</td>");
                  else
                  {
                      // The call carries the escaped title, the product ID, the policy ID and
                      // !isEditable as the read-only flag, so a policy the user cannot edit opens
                      // read-only.
                      String strViewCall = "fnViewPolicy('" + szDialogTitle + "', '" + prodArray[i].getProductID() + "', "
                                           + poa[q].getPolicyObjectID() + ", " + !poa[q].isEditable(user) + ");";

                      // When this row is the policy just duplicated or created, the same call is
                      // stored and later run from fnOnLoad, which opens the new policy as soon as
                      // the page loads.
                      if ( poa[q].getPolicyObjectID() == iPolicyObjectID )
                           szDialogFunction = strViewCall;

                      // The whole call is HTML-encoded because it sits inside the href attribute;
                      // the browser decodes the entities before it runs the script.
                      buffer.append("<td><a href=\"javascript:" + htmlEncode(strViewCall) + "\">" + szPolicyCaption + "</a></td>");

                  }

                  buffer.append("<td>");

                  String szOwner = "";
                  // An owner ID above 0 shows the encoded owner name; 0 or below shows the
                  // localized global-administrators label.
                  if ( poa[q].getOwnerID() > 0 )
                       szOwner = htmlEncode(poa[q].getOwnerName());
                  else
                      szOwner = Resource.getString("po_catalog_globaladmins", szLanguage);

                   // Only a global admin can reassign an editable policy. The link's value
                   // attribute carries the current owner ID, which fnShowPolicyOwnershipDialog
                   // passes to the dialog as its first argument.
                   if ( user.isGlobalAdmin() && poa[q].isEditable(user) )
                       buffer.append("<a href=\"#\" value=\"" + poa[q].getOwnerID() + "\" onclick=\"fnShowPolicyOwnershipDialog(" + poa[q].getPolicyObjectID() + ", this);\">" + szOwner + "</a>");
                   else
                       buffer.append(szOwner);

                   buffer.append("</td>");



                   // The assignment cell depends on the count: 1 gives
                   // po_catalog_singleassignment, 2 or more fill po_catalog_multipleassignments
                   // with the count (h = 5 gives "5"), and 0 gives po_catalog_noassignments.
                   // Reviewers see the text without the link.
                   if ( h > 0 )
                   {
                        String szNumNodes = "";
                        String szCaption = "";

                        if ( h == 1 )
                             szCaption = Resource.getString("po_catalog_singleassignment", szLanguage);
                        else
                        {

                            Integer iti = new Integer( h );
                            szNumNodes = iti.toString();

                            szCaption = Resource.formatString("po_catalog_multipleassignments", new String[] {szNumNodes});
                        }

                        if ( user.isReviewer() == false )
                             buffer.append("<td><a href=\"ShowPolicyAssignments.jsp?policyID=" + poa[q].getPolicyObjectID() + "\">" + szCaption + "</a></td>");
                        else
                            buffer.append("<td>" + szCaption + "</td>");
                   }
                   else
                       buffer.append("<td>" + Resource.getString("po_catalog_noassignments", szLanguage) + "</td>");


                   // Button element IDs join the product ID, category text ID and encoded policy
                   // name, for example btnID_Ren_P_C_Default for the rename button.
                   String szRowButtonID = "btnID_Ren_" + prodArray[i].getProductID() + "_" + pta[n].getCategoryTextID() + "_" + szPolicyCaption;
                   String szDupButtonID = "btnID_Dup_" + prodArray[i].getProductID() + "_" + pta[n].getCategoryTextID() + "_" + szPolicyCaption;
                   String szDelButtonID = "btnID_Del_" + prodArray[i].getProductID() + "_" + pta[n].getCategoryTextID() + "_" + szPolicyCaption;
                   String szExpButtonID = "btnID_Exp_" + prodArray[i].getProductID() + "_" + pta[n].getCategoryTextID() + "_" + szPolicyCaption;

                   // Rename and delete need access, an editable policy and a non-reviewer.
                   // Duplicate and export drop the editability check, so a read-only policy can
                   // still be copied or exported.
                   if ( bAccess == true && poa[q].isEditable(user) && user.isReviewer() == false )
                        buffer.append("<td align=\"center\"><img class=\"ToolButton\" src=\"images/policy_rename.gif\" id=\"" + szRowButtonID + "\" onclick=\"fnRenamePolicy(" + poa[q].getPolicyObjectID() + ");\" alt=\"" + Resource.getString("po_catalog_tooltip_rename", szLanguage) + "\"></td>");
                   else
                       buffer.append("<td align=\"center\"><img src=\"images/policy_rename_disabled.gif\" id=\"" + szRowButtonID + "\" alt=\"" + Resource.getString("po_catalog_tooltip_rename_disabled", szLanguage) + "\"></td>");

                   if ( bAccess == true && user.isReviewer() == false )
                        buffer.append("<td align=\"center\"><img class=\"ToolButton\" src=\"images/policy_duplicate.gif\" id=\"" + szDupButtonID + "\" onclick=\"fnDuplicatePolicy(" + poa[q].getPolicyObjectID() + ");\" alt=\"" + Resource.getString("po_catalog_tooltip_duplicate", szLanguage) + "\"></td>");
                   else
                       buffer.append("<td align=\"center\"><img src=\"images/policy_duplicate_disabled.gif\" id=\"" + szDupButtonID + "\" alt=\"" + Resource.getString("po_catalog_tooltip_duplicate_disabled", szLanguage) + "\"></td>");

                   if ( bAccess == true && poa[q].isEditable(user) && user.isReviewer() == false )
                        buffer.append("<td align=\"center\"><img class=\"ToolButton\" src=\"images/policy_delete.gif\" id=\"" + szDelButtonID + "\" onclick=\"fnDeletePolicy(" + poa[q].getPolicyObjectID() + ");\" alt=\"" + Resource.getString("po_catalog_tooltip_delete", szLanguage) + "\"></td>");
                   else
                       buffer.append("<td align=\"center\"><img src=\"images/policy_delete_disabled.gif\" id=\"" + szDelButtonID + "\" alt=\"" + Resource.getString("po_catalog_tooltip_delete_disabled", szLanguage) + "\");\"></td>");

                   if ( bAccess == true && user.isReviewer() == false )
                        buffer.append("<td align=\"center\"><img class=\"ToolButton\" src=\"images/policy_export.gif\" id=\"" + szExpButtonID + "\" onclick=\"fnExportPolicy(" + poa[q].getPolicyObjectID() + ");\" alt=\"" + Resource.getString("po_catalog_tooltip_export", szLanguage) + "\"></td>");
                   else
                       buffer.append("<td align=\"center\"><img src=\"images/policy_export_disabled.gif\" id=\"" + szExpButtonID + "\" alt=\"" + Resource.getString("po_catalog_tooltip_export_disabled", szLanguage) + "\"></td>");


                   buffer.append("</tr>");

                  }   // for q

                  // If bAllHidden == 0, then create policy link should be here..

                  if ( bAllHidden == 0 && user.isReviewer() == false )
                       buffer.append("<tr><td colspan=\"7\" style=\"border-style:solid none none none; border-color:black; border-width:1px;\"><a href=\"javascript:fnShowCreatePolicyDialog(" + pta[n].getTypeID() + ");\">" + Resource.getString("po_catalog_definepolicy", szLanguage) + "</a></td></tr>\n");

                   // Closes, in order, the inner policy table, the subrow cell and row, and the
                   // type's outer table.
                   buffer.append("             </tbody>\n");
                   buffer.append("             </table>\n");
                   buffer.append("         </td>\n");
                   buffer.append("     </tr>\n");
                   buffer.append("     </table>\n");
               }


          }    // feature policy for product i
          // Closes the product's detail cell and row that were opened with the row_ element.
          buffer.append("     </td>\n");
          buffer.append("     </tr>\n");

          buffer.append("</td>");
          buffer.append("</tr>");

      }    // end for each product


      // Reached only when every product rendered without an exception.
      szHTML = buffer.toString();


		} catch (SQLException err) {
			// The error text is written ahead of the html tag, and the page then continues with an
			// empty catalog table. The message is encoded because it may contain markup
			// characters.
			out.write("SQL EXCEPTION: " + htmlEncode(err.getMessage()) + "<br>");
		} catch (Exception err) {
			out.write("EXCEPTION: " + htmlEncode(err.getMessage()) + "<br>");
		} finally {
	  		// Runs on success, on failure and on the early return for an unauthenticated user
	  		// alike.
	  		DatabaseUtil.close(con);
	  	}
      out.write("\r\n\r\n");
      out.write("<html>\r\n	");
      out.write("<head>\r\n        ");
      out.write("<link rel=STYLESHEET type=\"text/css\" href=\"style.css\">\r\n        ");
      out.write("<META http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n\r\n        ");
      out.write("<title>");
      // The language is taken from the request again rather than from szLanguage, which is still
      // empty when an exception happened before the user was loaded.
      out.print(Resource.getString("sessionstate_epo_title_and_version", UserUtil.getLanguageForUser(request)));
      out.write("</title>\r\n        ");
      out.write("<script language=\"javascript\" src=\"console.js\">");
      out.write("</script>\r\n        ");
      // In the script, TwistyStates maps section IDs to true when a section is open.
      // fnDeletePolicy asks for confirmation with a localized message before it submits
      // ACTION_DEL.
      out.write("<script language=\"JavaScript\">\r\n\r\n        var TwistyStates = new Array();\r\n        \r\n\r\n        function fnNotImplemented()\r\n        {\r\n            alert(\"Not implemented yet.\");\r\n        }\r\n\r\n\r\n        function fnShowHelp()\r\n        {\r\n            window.external.DisplayHelp(\"Policy_Catalog.html\");\r\n        }\r\n\r\n\r\n        function fnDeletePolicy(policyID)\r\n        {\r\n            var bOK = confirm(\"");
      out.print(Resource.getString("po_catalog_confirmdelete", szLanguage));
      out.write("\");\r\n\r\n            if(bOK)\r\n                fnSubmitFormValues(0, policyID, \"\", ");
      out.print(ACTION_DEL );
      // Rename and duplicate open CatalogUtilityDialog.jsp as a modal dialog, which returns the
      // new name in args[0]. An empty result means the user cancelled, and nothing is submitted.
      out.write(");\r\n        }\r\n\r\n\r\n        function fnRenamePolicy(policyID)\r\n        {\r\n            var szName = fnShowUtilityDialog(policyID, \"rename\");\r\n\r\n            if(szName != \"\")\r\n                fnSubmitFormValues(0, policyID, szName, ");
      out.print(ACTION_RENAME );
      out.write(");\r\n        }\r\n\r\n\r\n        function fnDuplicatePolicy(policyID)\r\n        {\r\n            var szName = fnShowUtilityDialog(policyID, \"duplicate\");\r\n\r\n            if(szName != \"\")\r\n                fnSubmitFormValues(0, policyID, szName, ");
      out.print(ACTION_DUP);
      // fnSubmitFormValues fills the hidden fields and submits the form to this page. In
      // fnShowCreatePolicyDialog, args[0] keeps -1 on cancel; otherwise args[2] true submits
      // ACTION_CREATE for the type, and false submits ACTION_DUP with args[0] as the source
      // policy.
      out.write(");\r\n        }\r\n\r\n\r\n        function fnSubmitFormValues(typeID, policyID, szName, szAction)\r\n        {\r\n            var elFrm = document.getElementById(\"TheForm\");\r\n\r\n            elFrm.policyTypeID.value = typeID;\r\n            elFrm.policyObjectID.value = policyID;\r\n            elFrm.policyObjectName.value = szName;\r\n            elFrm.userAction.value = szAction;\r\n\r\n            elFrm.submit();\r\n        }\r\n\r\n        function fnShowCreatePolicyDialog(dwTypeID)\r\n        {\r\n            var args = new Array(-1, \"\", false);\r\n\r\n            var szDialogDef = 'dialogWidth:560px;dialogHeight:215px;status:no;help:no';\r\n\r\n            window.showModalDialog(\"DuplicatePolicyObjectDialog.jsp?type=\" + dwTypeID, args, szDialogDef);\r\n\r\n            if(args[0] != -1)\r\n            {\r\n                var dwPolicyID = args[0];\r\n                var szPolicyName = args[1];\r\n\r\n                if(args[2] == true)\r\n                    fnSubmitFormValues(dwTypeID, dwPolicyID, szPolicyName, ");
      out.print(ACTION_CREATE);
      out.write(");\r\n                else\r\n                    fnSubmitFormValues(dwTypeID, dwPolicyID, szPolicyName, ");
      out.print(ACTION_DUP);
      // When the ownership dialog returns a new owner, the change is sent to
      // UpdatePolicyOwner.jsp, and the link's value and text are updated in place without
      // reloading the page.
      out.write(");\r\n            }\r\n        }\r\n\r\n\r\n        function fnShowUtilityDialog(policyID, action)\r\n        {\r\n            var args = new Array();\r\n            args[0] = \"\";\r\n\r\n            var szDialogDef = 'dialogWidth:550px;dialogHeight:190px;status:no;help:no';\r\n\r\n            window.showModalDialog(\"CatalogUtilityDialog.jsp?id=\" + policyID + \"&action=\" + action, args, szDialogDef);\r\n\r\n            return args[0];\r\n        }\r\n\r\n\r\n        function fnShowPolicyOwnershipDialog(dwPolicyID, elLink)\r\n        {\r\n            var args = new Array();\r\n\r\n            args[0] = elLink.value;\r\n            args[1] = elLink.innerText;\r\n\r\n            var szDialogDef = 'dialogWidth:550px;dialogHeight:190px;status:no;help:no';\r\n\r\n            window.showModalDialog(\"AssignPolicyOwnershipDialog.jsp?policyID=\" + dwPolicyID, args, szDialogDef);\r\n\r\n            if(args[0] != -1)\r\n            {\r\n                fnDoHTTPReq(\"/webui/UpdatePolicyOwner.jsp?policyid=\" + dwPolicyID + \"&userid=\" + args[0]);\r\n                elLink.value = args[0];\r\n                elLink.innerText = args[1];\r\n");
      // fnShowProduct flips the row, its image and its tooltip, records the new state in
      // TwistyStates and sends the whole list. Clicks are ignored while a request is pending.
      out.write("            }\r\n        }\r\n\r\n        function fnShowProduct(szProductID)\r\n        {\r\n            if(requestPending)\r\n                return;\r\n\r\n            var elRow = document.getElementById(\"row_\" + szProductID);\r\n            var elImg = document.getElementById(\"img_\" + szProductID);\r\n\r\n            if(elRow.style.display == \"\")\r\n            {\r\n                elRow.style.display = \"none\";\r\n                elImg.src = \"images/twisty_closed.gif\";\r\n                elImg.alt = \"");
      out.print(Resource.getString("po_assignment_tooltip_opentwisty", szLanguage));
      out.write("\";\r\n                TwistyStates[szProductID] = false;\r\n            }\r\n            else\r\n            {\r\n                elRow.style.display = \"\";\r\n                elImg.src = \"images/twisty_open.gif\";\r\n                elImg.alt = \"");
      out.print(Resource.getString("po_assignment_tooltip_closetwisty", szLanguage));
      out.write("\";\r\n                TwistyStates[szProductID] = true;\r\n            }\r\n\r\n            fnUpdateTwistyStates();\r\n        }\r\n\r\n\r\n        function fnShowSubRow(szRowKey)\r\n        {\r\n            if(requestPending)\r\n                return;\r\n\r\n            var elRow = document.getElementById(\"subrow_\" + szRowKey);\r\n            var elImg = document.getElementById(\"subimg_\" + szRowKey);\r\n\r\n            if(elRow.style.display == \"\")\r\n            {\r\n                elRow.style.display = \"none\";\r\n                elImg.src = \"images/twisty_closed.gif\";\r\n                elImg.alt = \"");
      out.print(Resource.getString("po_assignment_tooltip_opentwisty", szLanguage));
      out.write("\";\r\n                TwistyStates[szRowKey] = false;\r\n            }\r\n            else\r\n            {\r\n                elRow.style.display = \"\";\r\n                elImg.src = \"images/twisty_open.gif\";\r\n                elImg.alt = \"");
      out.print(Resource.getString("po_assignment_tooltip_closetwisty", szLanguage));
      // fnGetTiwstyStateList joins the open keys with ";", the same format the server splits.
      // fnDoHTTPReq opens each request synchronously (third argument false), so requestPending is
      // true only during the blocking send; processReqChange ignores the response.
      out.write("\";\r\n                TwistyStates[szRowKey] = true;\r\n            }\r\n\r\n            fnUpdateTwistyStates();\r\n        }\r\n\r\n        function fnGetTiwstyStateList()\r\n        {\r\n            var szStateList = \"\";\r\n            for (itm in TwistyStates)\r\n            {\r\n                if(TwistyStates[itm] == true)\r\n                {\r\n                    if (szStateList != \"\")\r\n                        szStateList += \";\";\r\n\r\n                    szStateList += itm;\r\n                }\r\n            }\r\n\r\n            return szStateList;\r\n        }\r\n\r\n        function fnUpdateTwistyStates()\r\n        {\r\n            fnDoHTTPReq(\"/webui/UpdateTwistyStates.jsp?catalogstates=\" + fnGetTiwstyStateList() );\r\n        }\r\n\r\n        function processReqChange()\r\n        {\r\n            // doesn't need to do anything right now..\r\n        }\r\n        var requestPending = false;\r\n        var req;\r\n        function fnDoHTTPReq(url)\r\n        {\r\n            requestPending = true;\r\n            // branch for native XMLHttpRequest object\r\n            if (window.XMLHttpRequest) {\r\n");
      out.write("                req = new XMLHttpRequest();\r\n                req.onreadystatechange = processReqChange;\r\n                req.open(\"GET\", url, false);\r\n                req.send(null);\r\n            // branch for IE/Windows ActiveX version\r\n            } else if (window.ActiveXObject) {\r\n                req = new ActiveXObject(\"Microsoft.XMLHTTP\");\r\n                if (req) {\r\n                    req.onreadystatechange = processReqChange;\r\n                    req.open(\"GET\", url, false);\r\n                    req.send();\r\n                }\r\n            }\r\n            requestPending = false;\r\n        }\r\n\r\n        function fnLoadInitialTwistyStates()\r\n        {\r\n            var szTemp = \"");
      // The saved list is echoed here so that TwistyStates starts with every section the server
      // drew open. The next toggle then sends the full list, not just the key that changed.
      out.print(szTwistyStates);
      out.write("\";\r\n            var szList = szTemp.split(\";\");\r\n\r\n            for(var i = 0; i ");
      // The export and import helpers call the host's methods when they exist and show an alert
      // otherwise. fnImportPolicy then submits ACTION_NONE, so the reloaded page lists any
      // imported policy.
      out.write("< szList.length; i++)\r\n            {\r\n                TwistyStates[szList[i]] = true;\r\n            }\r\n        }\r\n\r\n        function fnExportPolicy(dwPolicyID)\r\n        {\r\n            if (typeof(window.external.ExportPolicyObject) != \"undefined\")\r\n                window.external.ExportPolicyObject(dwPolicyID);\r\n            else\r\n                alert(\"Export policy : \" + dwPolicyID);\r\n        }\r\n\r\n        function fnExportAll(szProductID)\r\n        {\r\n            if (typeof(window.external.ExportProductPolicies) != \"undefined\")\r\n                window.external.ExportProductPolicies(szProductID);\r\n            else\r\n                alert(\"Export all policies : \" + szProductID);\r\n        }\r\n\r\n\r\n        function fnImportPolicy()\r\n        {\r\n            if (typeof(window.external.ImportPolicyObject) != \"undefined\")\r\n                window.external.ImportPolicyObject();\r\n            else\r\n                alert(\"Import policy..\");\r\n\r\n            fnSubmitFormValues(0, \"\", \"\", ");
      out.print(ACTION_NONE);
      // After opening the policy, fnViewPolicy submits ACTION_NONE, which reloads the catalog so
      // any edits made in the host show up.
      out.write(");\r\n        }\r\n\r\n\r\n        function fnViewPolicy(szDialogTitle, szProductID, dwPolicyID, bForceReadOnly)\r\n        {\r\n            var bReadOnly = false;\r\n            var szDisplayDialogTitle = szDialogTitle;\r\n            var dwPolicyObjectID = dwPolicyID;\r\n\r\n            if (bForceReadOnly)\r\n                bReadOnly = true;\r\n\r\n            szDialogTitle = szDialogTitle.replace(\"&rsquo;\", \"\\'\");\r\n\r\n            if (typeof(window.external.editEPOPolicy) != \"undefined\")\r\n                window.external.editEPOPolicy(szDisplayDialogTitle, szProductID, dwPolicyObjectID, bReadOnly);\r\n            else\r\n                alert(\"title: \" + szDisplayDialogTitle + \"\\nProdID: \" + szProductID + \"\\nPolicyID: \" + dwPolicyObjectID + \"\\nReadOnly: \" + bReadOnly);\r\n\r\n            fnSubmitFormValues(0, \"\", \"\", ");
      out.print(ACTION_NONE);
      out.write(");\r\n        }\r\n\r\n\r\n        function fnOnLoad()\r\n        {\r\n            fnLoadInitialTwistyStates();\r\n            fnSetOwnerValues();\r\n\r\n            var szScrollY = \"");
      // szScrollY is either empty or made only of digits, dots and a leading minus. fnOnLoad
      // scrolls back using parseInt in base 10, so "120.5" scrolls to 120.
      out.print(szScrollY);
      out.write("\";\r\n\r\n            if(szScrollY != \"\")\r\n            {\r\n                window.scrollTo( 0, parseInt(szScrollY, 10) );\r\n            }\r\n\r\n            ");
      // Printed as a statement; when szDialogFunction is empty, only the following semicolon
      // remains.
      out.print(szDialogFunction);
      out.write(";\r\n        }\r\n\r\n        function fnSetOwnerValues()\r\n        {\r\n            var selectList = document.getElementsByTagName(\"SELECT\");\r\n            for(var i = 0; i ");
      // fnUpdateScrollY copies scrollTop into the hidden scrollY field on every scroll, so the
      // next submit carries the position back to the server.
      out.write("< selectList.length; i++)\r\n            {\r\n                selectList[i].value = selectList[i].name;\r\n            }\r\n        }\r\n\r\n        function fnUpdateOwner(elSelect, dwPolicyID)\r\n        {\r\n            fnDoHTTPReq(\"/webui/UpdatePolicyOwner.jsp?policyid=\" + dwPolicyID + \"&userid=\" + elSelect.value);\r\n        }\r\n\r\n        function fnUpdateScrollY()\r\n        {\r\n            var elForm = document.getElementById(\"theForm\");\r\n            var o = elForm.scrollY;\r\n\r\n            if ( o != null )\r\n            {\r\n                o.value = document.body.scrollTop;\r\n            }\r\n        }\r\n\r\n        function fnShowViewlet()\r\n        {\r\n            var sArgs = \"width=950,height=670,toolbar=no,status=no,resizable=yes,scrollbars=yes\";\r\n\r\n            popup = window.open(\"/html/PolicyCatalog_viewlet_swf.html\", \"viewlet\", sArgs);\r\n        }\r\n\r\n        ");
      out.write("</script>\r\n    ");
      out.write("</head>\r\n\r\n\r\n");
      // onload restores the twisty states, the scroll position and any pending view dialog;
      // onscroll keeps the scroll field current.
      out.write("<body onload=\"fnOnLoad();\" onscroll=\"fnUpdateScrollY();\">\r\n    ");
      // Fixed banner markup follows; none of it depends on request data.
      out.write("<!-- START TOP BLACK BAR -->\r\n		");
      out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" id=\"black\">\r\n		");
      out.write("<tr>\r\n		");
      out.write("<td>\r\n			");
      out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" id=\"blackText\">\r\n			");
      out.write("<tr>\r\n			");
      out.write("<td width=\"11\" height=\"7\">");
      out.write("</td>\r\n			");
      out.write("</tr>\r\n\r\n			");
      out.write("<tr align=right>\r\n\r\n			");
      out.write("<td align=right width=\"100%\" height=\"7\">");
      out.write("<div align=right>\r\n			&nbsp;\r\n			");
      out.write("</div>");
      out.write("</td>\r\n			");
      out.write("</tr>\r\n			");
      out.write("<tr>\r\n			");
      out.write("<td height=\"7\">");
      out.write("</td>\r\n			");
      out.write("<td height=\"7\">");
      out.write("<img height=1 alt=Spacer src=\"px_trans.gif\" width=11 border=0>");
      out.write("</td>\r\n			");
      out.write("<td height=\"7\">");
      out.write("</td>\r\n			");
      out.write("<td height=\"7\">");
      out.write("</td>\r\n			");
      out.write("</tr>\r\n			");
      out.write("</table>\r\n		");
      out.write("</td>\r\n		");
      out.write("</tr>\r\n		");
      out.write("</table>\r\n    ");
      out.write("<!-- END TOP BLACK BAR -->\r\n	");
      out.write("<!-- START GRAY LINE -->\r\n		");
      out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" id=\"Table2\">\r\n		");
      out.write("<tr>\r\n			");
      out.write("<td>\r\n			");
      out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" id=\"grayLine\">\r\n			");
      out.write("<tr>\r\n			");
      out.write("<td>");
      out.write("</td>\r\n			");
      out.write("</tr>\r\n			");
      out.write("</table>\r\n		");
      out.write("</td>\r\n		");
      out.write("</tr>\r\n		");
      out.write("</table>\r\n	");
      out.write("<!-- END GRAY LINE -->\r\n	");
      out.write("<!-- START BLUE MASTHEAD -->\r\n		");
      out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" bgcolor=\"#336699\" width=\"100%\" id=\"Table3\">\r\n		");
      out.write("<tr>\r\n		");
      out.write("<td width=\"11\" bgcolor=\"#336699\" id=\"topRowSpacerLf\" class=\"\">");
      out.write("<img src=\"px_trans.gif\" alt=\"Spacer\" width=\"11\" height=\"1\" border=\"0\" />");
      out.write("</td>\r\n\r\n		");
      out.write("<td bgcolor=\"#336699\">\r\n		");
      out.write("<br>\r\n		");
      out.write("<!-- START TAB ROW 1 -->\r\n			");
      out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" id=\"Table4\">\r\n			");
      out.write("<tr>\r\n			");
      out.write("<td nowrap>");
      out.write("<span id=\"mcpage_PageTitle\" class=\"MainHeader1\">");
      // Localized page title shown inside the banner.
      out.print(Resource.getString("po_catalog_pagetitle", szLanguage));
      out.write("</span>");
      out.write("</td>\r\n			");
      out.write("<td align=\"right\">\r\n\r\n			");
      out.write("</td>\r\n			");
      out.write("</tr>\r\n			");
      out.write("</table>\r\n			");
      out.write("<br>\r\n			");
      out.write("<span id=\"mcpage_topRow\">\r\n			");
      out.write("</span>\r\n\r\n		");
      out.write("<!-- END TAB ROW 1 -->\r\n\r\n		");
      out.write("</td>\r\n\r\n		");
      out.write("<td bgcolor=\"#336699\" width=\"100%\" id=\"topRowSpacerRt\" class=\"\">");
      out.write("<img src=\"px_trans.gif\" width=\"7\" height=\"1\" border=\"0\" />");
      out.write("</td>\r\n\r\n		");
      out.write("<td width=\"1\" bgcolor=\"#999999\" class=\"bottomGrayRule\">");
      out.write("<img src=\"px_trans.gif\" width=\"1\" height=\"1\" border=\"0\" />");
      out.write("</td>\r\n\r\n		");
      out.write("<td width=\"170\" class=\"LogoMcAfee2\">");
      out.write("<img src=\"images/logo_McAfeeOnRed.gif\" alt=\"McAfee Security\" title=\"McAfee Security\" width=\"170\" height=\"30\" border=\"0\" />");
      out.write("</td>\r\n		");
      out.write("</tr>\r\n\r\n		");
      out.write("<tr>\r\n		");
      out.write("<td width=\"11\" bgcolor=\"#336699\" class=\"bottomBlckRule\">");
      out.write("<img src=\"px_trans.gif\" width=\"11\" height=\"1\" border=\"0\" />");
      out.write("</td>\r\n\r\n		");
      out.write("<td class=\"bottomBlckRule\" bgcolor=\"#336699\">\r\n\r\n		");
      out.write("<!-- START TAB ROW 2 -->\r\n			");
      out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" bgcolor=\"#336699\" id=\"Table5\">\r\n			");
      out.write("<tr>\r\n			");
      out.write("<td>");
      out.write("<img src=\"px_trans.gif\" width=\"1\" height=\"2\" border=\"0\" />");
      out.write("</td>\r\n			");
      out.write("</tr>\r\n			");
      out.write("</table>\r\n\r\n\r\n		");
      out.write("<!-- END TAB ROW 2 -->\r\n\r\n		");
      out.write("</td>\r\n\r\n		");
      out.write("<td bgcolor=\"#336699\" width=\"100%\" class=\"bottomBlckRule\">");
      out.write("<img src=\"px_trans.gif\" alt=\"Spacer\" width=\"7\" height=\"1\" border=\"0\" />");
      out.write("</td>\r\n\r\n		");
      out.write("<td width=\"1\" bgcolor=\"#999999\" class=\"bottomBlckRule\">");
      out.write("<img src=\"px_trans.gif\" alt=\"Spacer\" width=\"1\" height=\"1\" border=\"0\" />");
      out.write("</td>\r\n\r\n		");
      out.write("<td width=\"170\" class=\"LogoePolicy2\" bgcolor=\"#CC0033\">");
      out.write("<img src=\"images/logo_ePolicyOrchestrator.gif\" alt=\"ePolicy Orchestrator\" title=\"ePolicy Orchestrator\" width=\"170\" height=\"17\" border=\"0\" />");
      out.write("</td>\r\n		");
      out.write("</tr>\r\n		");
      out.write("</table>\r\n		");
      out.write("<!-- END BLUE MASTHEAD -->\r\n         ");
      out.write("<table cellpadding=\"20\" cellspacing=\"0\" width=\"100%\">\r\n            ");
      out.write("<tr>\r\n                ");
      out.write("<td>\r\n                    ");
      out.write("<div class=\"PolicyAssignmentInfoText\">\r\n                    ");
      // Localized help text; the more-help link opens the viewlet page in a separate window
      // through fnShowViewlet.
      out.print(Resource.getString("po_catalog_helptext_heading", szLanguage));
      out.write("\r\n                        ");
      out.write("<ul>\r\n                            ");
      out.write("<li>");
      out.print(Resource.getString("po_catalog_helptext1", szLanguage));
      out.write("</li>\r\n                            ");
      out.write("<li>");
      out.print(Resource.getString("po_catalog_helptext2", szLanguage));
      out.write("<br>");
      out.print(Resource.getString("po_catalog_helptext3", szLanguage));
      out.write("</li>\r\n                            ");
      out.write("<li>");
      out.print(Resource.getString("po_catalog_helptext4", szLanguage));
      out.write("</li>\r\n                            ");
      out.write("<li>");
      out.print(Resource.getString("po_catalog_helptext5", szLanguage));
      out.write("</li>\r\n                        ");
      out.write("</ul>\r\n                        ");
      out.write("<a href=\"javascript:fnShowViewlet();\">");
      out.print(Resource.getString("more_help", szLanguage));
      out.write("</a>\r\n                    ");
      out.write("</div>\r\n\r\n                    ");
      out.write("<img src=\"px_trans.gif\" alt=\"Spacer\" width=\"610\" height=\"3\" border=\"0\">\r\n\r\n                     ");
      // The toolbar holds the import link, which is empty for reviewers, and the help link, which
      // calls the host's DisplayHelp.
      out.write("<TABLE id=\"toolbar1\" cellSpacing=3 cellPadding=3 border=0 class=\"Toolbar\" width=\"100%\">\r\n                        ");
      out.write("<TR valign=center>");
      out.write("<TD>\r\n\r\n                            ");
      out.print( szImportLink);
      out.write("\r\n\r\n                            ");
      out.write("<img src=\"images/px_trans.gif\" height=1 width=9 border=0>\r\n\r\n                            ");
      out.write("<a href=\"javascript:fnShowHelp();\" id=\"linkID_Help\">");
      out.write("<img src=\"images/help.gif\" align=\"absmiddle\" border=\"0\" alt=\"");
      out.print(Resource.getString("po_assignment_tooltip_help", szLanguage));
      out.write("\"> ");
      out.print(Resource.getString("po_assignment_help", szLanguage));
      out.write("</a>\r\n\r\n                        ");
      out.write("</TD>");
      out.write("</TR>\r\n                    ");
      out.write("</TABLE>\r\n\r\n                    ");
      out.write("<img src=\"px_trans.gif\" alt=\"Spacer\" width=\"610\" height=\"3\" border=\"0\">\r\n\r\n    ");
      // The list table wraps the rows built into szHTML; each product contributes a header row and
      // a detail row.
      out.write("<table id=\"list\" cellspacing=0 cellpadding=0 border=0 class=\"\" width=\"100%\">\r\n\r\n                ");
      out.write("<!-- LOOP THROUGH PRODUCTS -->\r\n\r\n");
      out.print(szHTML);
      out.write("\r\n\r\n                ");
      out.write("<!-- DONE LOOP THROUGH PRODUCTS -->\r\n    ");
      out.write("</table>\r\n\r\n       ");
      out.write("</td>\r\n    ");
      out.write("</tr>\r\n");
      out.write("</table>\r\n\r\n    ");
      // The hidden field names match the parameters read at the top of the request. scrollY is
      // kept current while scrolling, and the script sets the other fields just before each
      // submit.
      out.write("<form name=\"theForm\" id=\"theForm\" action=\"PolicyCatalog.jsp\" method=\"get\">\r\n            ");
      out.write("<input type=\"hidden\" name=\"scrollY\"             value=\"\">\r\n            ");
      out.write("<input type=\"hidden\" name=\"userAction\"          value=\"\">\r\n\r\n            ");
      out.write("<input type=\"hidden\" name=\"policyTypeID\"        value=\"\">\r\n            ");
      out.write("<input type=\"hidden\" name=\"policyObjectID\"      value=\"\">\r\n            ");
      out.write("<input type=\"hidden\" name=\"policyObjectName\"    value=\"\">\r\n\r\n            ");
      out.write("<input type=\"hidden\" name=\"twistyStates\">\r\n        ");
      out.write("</form>\r\n");
      out.write("</body>\r\n");
      out.write("</html>");
  } catch( Throwable t ) {
      // On an uncaught Throwable, output that is buffered but not yet sent is discarded, so the
      // page exception handling does not mix with partial content.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Released whether or not the page completed, and only when the factory was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
