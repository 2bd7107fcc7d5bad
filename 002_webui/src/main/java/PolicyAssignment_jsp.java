/*
 * Serves one request for the policy-assignment page of a single directory node, chosen by the
 * nodeID and nodeType parameters. It sends unauthenticated users to the start page. Otherwise it
 * applies the numbered userAction to the node's policy slots inside one database connection,
 * committing each change, then loads every managed product's effective slots into RowData records.
 * A second pass walks those records in order and builds the grouped product, feature and
 * policy-type tables into one buffer. That buffer is written into the page together with a client
 * script and a hidden form. Every script action sets userAction on that form and resubmits to the
 * same page, so the action numbers in the switch and in the script must stay in step.
 */
import com.zenrivio.epo.common.policy.db.EPODirNode;
import com.zenrivio.epo.common.policy.db.EPOProduct;
import com.zenrivio.epo.common.policy.db.PolicyObject;
import com.zenrivio.epo.common.policy.db.PolicySlot;
import com.zenrivio.epo.common.policy.db.PolicyType;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.webui.ui.util.SessionState;
import com.zenrivio.epo.webui.util.Resource;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.log4j.Logger;

/**
 * Page servlet whose work all happens in _jspService; every value it renders is a local rebuilt on
 * each request from parameters, the session and the database, so no request state is kept in
 * instance fields.
 */
public class PolicyAssignment_jsp extends HttpJspBase {

    /**
     * Returns the shared static list held in _jspx_includes; nothing in this class assigns that
     * field.
     */
    public List getIncludes() {
        return _jspx_includes;
    }

    /**
     * Runs in three phases. First it reads parameters and applies the requested action using one
     * connection. Then it turns the collected rows into table HTML. Last it writes the head,
     * script, body and hidden form. Any Throwable that escapes, including a NumberFormatException
     * from a bad numeric parameter, reaches the outer catch, which clears buffered output and
     * hands the error to the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory factory = null;
        PageContext pageContext = null;
        PolicyAssignment_jsp thisObject = this;
        HttpSession session = null;
        JspWriter out = null;
        JspWriter _jspx_out =  null;

        try {
            //
            // initialize references to servlet
            //
            factory = JspFactory.getDefaultFactory();
            // The content type is set before the page context creates its writer, so the writer
            // encodes in UTF-8 to match the meta tag written below.
            response.setContentType("text/html; charset=UTF-8");
            // Requests a session and an 8192-character buffer with autoflush. The buffer is what
            // lets the final catch discard partial output when an error occurs before the first
            // flush, and it also allows the headers below to be set after text has already been
            // written.
            pageContext = factory.getPageContext(thisObject, request, response, null, true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            // Keeps the original writer so the outer catch can restore it before clearing the
            // buffer.
            _jspx_out = out;


            out.write("\r\n");
            out.write("\r\n");

    // The encoding must be set before the first getParameter call, because the container ignores
    // it once parameters have been parsed; every parameter read below comes after this line.
    request.setCharacterEncoding("UTF-8");
    // These no-cache headers make each resubmit of the form fetch fresh assignment state instead
    // of a cached copy. They take effect because the response is still buffered and uncommitted at
    // this point.
    response.setHeader("Cache-Control", "no-cache");
    response.setHeader("Pragma","no-cache");

            out.write("\r\n");
            out.write("<html>\r\n\t");
            out.write("<head>\r\n        ");
            out.write("<META http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n\t\t");
            out.write("<object id=\"MMCCtrl\"  width=0 height=0 classid=\"CLSID:545AE700-50BF-11D1-9FE9-00600832DB4A\" VIEWASTEXT>");
            out.write("</object>\r\n\r\n        ");
            out.write("<link rel=STYLESHEET type=\"text/css\" href=\"style.css\">\r\n\r\n        ");
            out.write("<title>");
            // The window title text comes from the resource bundle in the language resolved for
            // this request.
            out.print( Resource.getString("sessionstate_epo_title_and_version", UserUtil.getLanguageForUser(request)) );
            out.write("</title>\r\n        \r\n        ");
            // The logger named after the page is used only by the two catch blocks that follow the
            // database work.
            org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger("PolicyAssignment.jsp");       
	//
	// Parameters
	//
	Integer nodeID      = Integer.valueOf(-1); // ID of the current dirNode
	Integer nodeType    = Integer.valueOf(-1); // Type of the current dirNode
	Integer userAction  = Integer.valueOf(0);  // Operation requested by user
	// True when some row should render as an editable row. Actions 1, 4, 5, 6 and 8 set it, and
	// the loading loop compares it with each row's product and slot.
	boolean editActive  = false;               // set when rows are in the "Edit" state.
	String  twistyStates= "";                  // list of open twisty.
	String  productID   = "";                  // used on edit.
	Integer slotID      = Integer.valueOf(0);  // used on edit
	Integer policyTypeID= Integer.valueOf(0);  // used by edit
	boolean bNewPolicy  = false;
	Integer policyObjectID = Integer.valueOf(0); // used by edit
	Integer inheritPolicyObjectID = Integer.valueOf(0); // used by edit
	// These three values are captured from the row being edited during rendering and printed as
	// g_iInitialPolicyId, g_bInitialLockState and g_bInitialInheritState. The script's
	// fnSettingsChanged compares the live controls with them to decide whether Apply is enabled
	// and whether Cancel should ask before discarding changes.
	int initialPolicyObjectID = 0;         // used by edit
	boolean initialInheritState = false;   // used by edit
	boolean initialLockState = false;      // used by edit
	// Only action 4 sets this. The script then enables Apply even when nothing has changed, and
	// makes Cancel submit action 7 with the current slotID, which removes the slot that was just
	// created.
	boolean bNewPolicySlot = false;        // used by edit
	// Holds one script statement that is appended to the end of fnOnLoad. It is filled only when
	// an edit row is rendered right after a policy was created (bNewPolicy), so the editor opens
	// on that new policy as soon as the page loads.
	String szInitializeInitialEdit = "";   // script run on load to open a new policy
	String scrollY = "";
    boolean bShowAll = false;
    String szError = "";
    String szTitle = "";
    String szShowAllChecked = "";
    // Mirrors bShowAll into the hidden showAll field, so the filter choice travels with every
    // later submit.
    String szShowAllValue = "0";
	String  szProductID = "";
    String szNodeName = "";
    String szLanguage = "";
    String szCopyPastePolicyAssignments = "";
    String szGeneralPolicySettings = "";
    String szGeneralPolicySettingsTooltip = "";
    String szGeneralPolicySettingsDesc = "";
    String szPolicyViewerPolicySettings = "";
    String szPolicyViewerPolicySettingsTooltip = "";
    String szPolicyViewerLocalSettings = "";
    String szPolicyViewerLocalSettingsTooltip = "";
    String szFWPolicySettings = "";
    String szFWPolicySettingsTooltip = "";
    String szFWLocalSettings = "";
    String szFWLocalSettingsTooltip = "";
    String szIPSRulesDesc = "";
    String szIPSGeneralSettings = "";
    String szIPSGeneralSettingsTooltip = "";
    String szIPSEventReportSettings = "";
    String szIPSEventReportSettingsTooltip = "";
    String szIPSPolicySettings = "";
    String szIPSPolicySettingsTooltip = "";
    String szIPSLocalSettings = "";
    String szIPSLocalSettingsTooltip = "";
    // Background colour shared by an enforce row and the Apply row that follows it.
    String bgcolor1 = "#ccffcc";
    // Collects the whole product list as HTML. It is printed inside the list table further down,
    // after the script has been written.
    StringBuffer groupHtml = new StringBuffer();
	// Holds the RowData records in the order products and slots come back. Rendering relies on
	// rows of the same product and feature being consecutive, because it only opens and closes
	// tables when those values change.
	Vector vSlots = new Vector();
    // Integer.valueOf on a non-numeric value throws here, before the database try, so the error
    // goes to the outer catch and handlePageException instead of the on-page error text.
    if(request.getParameter("nodeID") != null)
        nodeID = Integer.valueOf( request.getParameter("nodeID") );
	if(request.getParameter("nodeType") != null)
		nodeType = Integer.valueOf( request.getParameter("nodeType") );
	if(request.getParameter("userAction") != null)
		userAction = Integer.valueOf( request.getParameter("userAction") );
	// Open twisties come from the session attribute. The twistyStates form field the script
	// submits is not what this line reads.
	if(session.getAttribute("twistyStates") != null)
		twistyStates = (String) session.getAttribute("twistyStates");
	// For example, "FEAT_A;FEAT_B" splits into two entries. An empty string yields a single empty
	// entry, which matches no feature unless a feature ID is empty.
	String[] twistyList = twistyStates.split(";");
	// the scroll position is written into the page, so only numbers are taken
	if(request.getParameter("scrollY") != null && request.getParameter("scrollY").matches("\\d+(\\.\\d+)?"))
		scrollY = request.getParameter("scrollY");
    // A showAll parameter takes priority and is stored in the session for later requests. Without
    // it, the stored session value is used. In both cases only the string "1" counts as true, so
    // showAll=0 turns the filter back off and stores that choice.
    if(request.getParameter("showAll") != null)
    {
        bShowAll = request.getParameter("showAll").equals("1");
        session.setAttribute("showAll",request.getParameter("showAll"));
    }
    else
    {
        if(session.getAttribute("showAll") != null)
            bShowAll = session.getAttribute("showAll").equals("1");
    }
	// The leading space in " CHECKED" is needed because the text is printed straight after the
	// checkbox's id attribute.
	if(bShowAll)
    {
		szShowAllChecked = " CHECKED";
        szShowAllValue = "1";
    }
    EpoUser user = new EpoUser();
	int localeID = 0;
	int autoID = 0;
	// The return inside the outer try still runs the final finally block, so the page context is
	// released after the redirect. No database connection has been opened yet.
	if ( !UserUtil.isUserAuthenticated(request) ) {
		response.sendRedirect("start.jsp");
		return;
	} else {
        user = UserUtil.getEpoUser(request);
		szLanguage = UserUtil.getLanguageForUser(request);
		localeID = user.getLocaleId();
		// The user's auto ID, narrowed to int, is passed as the acting user to every slot change
		// in the switch.
		autoID = (int)user.getAutoId();
	}
	// An empty node used only to call getById, whose returned node replaces it.
	EPODirNode epoNode = new EPODirNode();
    Connection db = null;

    // one row of the assignment list
    class RowData {
        public String szProductID = "";
        public String szProductName = "";
        public String szProductVersion = "";
        public String szInheritedFromNodeName;
        public String szCreatedAtNodeName;
        public String szCategoryName = "";
        public String m_szPolicyObjectName;
        public String m_szFeatureID;
        public String m_szFeatureName;
        public int m_iNodeID;
        public int m_iNodeType;
        public int m_iSlotID;
        public int m_iPolicyTypeID;
        public int m_iPolicyObjectID;
        public int m_iInheritPolicyObjectID;
        public int iBrokenInheritanceCount;
        public boolean m_bInherit;
        public boolean m_bSingleton;
        public boolean m_bForceInherit;
        /**
         * Set together with availablePolicies, and only for the row whose product and slot match
         * the edit request. activePolicySlots is filled in addition only when that row is not a
         * singleton.
         */
        public boolean m_bEditModeActive = false;
        public PolicyObject[] availablePolicies = null;
        public PolicySlot[] activePolicySlots = null;
        /**
         * Stays false for singleton slots, because the creator node is looked up only for
         * non-singleton rows.
         */
        public boolean m_bSlotCreatedAtThisNode = false;
        public boolean m_bAssignedAtThisNode;
        public boolean m_bIsAccessible;
        /**
         * Set when the category display name is the literal ".EPO_ENFORCE". That name is then
         * swapped for a localized label, and the row gets the tinted background and filtered
         * policy names.
         */
        public boolean bIsEnforceRow = false;
        public boolean bShowContents = false;
    }

    // A single connection serves both the requested action and the loading of rows. Each modifying
    // case commits on its own. Any exception stops loading at that point: rows already added to
    // vSlots are still rendered, and the message is appended to szError.
    try {
        {
            db = EpoCore.getEpoDb().getConnection();
            epoNode = epoNode.getById(db, nodeID, nodeType);
            szNodeName = epoNode.getName();
            // The node name is placed into the localized title pattern, which is printed in the
            // masthead.
            szTitle = Resource.formatString("po_assignment_pagetitle", new String[] { szNodeName } );
            
            //verify that we're allowed to make changes if the userAction
            //says we are making changes
            if (user.isReviewer())
            {
                // Forcing 0 sends reviewers to the view-only case whatever action was submitted.
                // The 0 is also what gets printed into g_iUserAction and lastUserAction.
                userAction = 0;
            }
        
            // The case numbers match what the script submits: 1 from fnEditRow, 2 from fnSaveEdit,
            // 3 from fnResetInheritance, 4 from fnCreateSlot and fnConfirmCreateProfile, 5 and 8
            // from the create-policy dialog, and 7 from fnDeleteInstance and fnCancelEdit. There
            // is no default case, so an unknown number renders as a plain view but stays in
            // userAction.
            switch( userAction.intValue() )
            {
                case 0: // Do nothing, just show the page
                {
                    break;
                }
    
                case 1: // edit
                {
                    editActive = true;
                    productID = request.getParameter("productID");
                    // If slotID is missing, Integer.valueOf(null) throws NumberFormatException.
                    // The catch for Exception records it and no rows are loaded.
                    slotID = Integer.valueOf(request.getParameter("slotID"));
                    // don't actually make any changes yet, we'll keep editing until we hit 'apply'
                    break;
                }
    
                case 2:
                {
                    // Applies the edit. With inherit=1 the node's own assignment is removed so the
                    // slot falls back to the inherited policy. Otherwise the chosen policy is
                    // written with the lock flag. The inherit and forceInherit fields are filled
                    // by fnSaveEdit; if either is missing, calling equals on null throws and the
                    // error is shown.
                    int iSlotID = Integer.valueOf( request.getParameter("slotID") );
                    int iPolicyObjectID = Integer.valueOf( request.getParameter("policyObjectID") );
                    
                    if( request.getParameter("inherit").equals("1") )
                    {
                        // The slot is loaded for this node so that its current policy ID can be
                        // passed to the removal.
                        PolicySlot slot = PolicySlot.getById( db, nodeID, nodeType, iSlotID );
                        
                        slot.removePolicyAssignment( db, autoID, nodeID, nodeType,
                                                     slot.getPolicyObjectID(), iSlotID);
                        db.commit();
                    }
                    else
                    {
                        PolicySlot.updatePolicyAssignment( db, autoID, nodeID, nodeType,
                                                           iPolicyObjectID, iSlotID,
                                                           request.getParameter("forceInherit").equals("1") );
                        db.commit();
                    }
                    
                    // Returning to 0 makes the re-rendered page leave edit mode, because nothing
                    // in this case sets editActive.
                    userAction = 0;
                    break;
                }
                case 3: // Reset inheritance
                {
                    // Finds the slots beneath this node whose inheritance of resetSlotID is broken
                    // and removes each assignment at its own node. A single commit follows, and
                    // only when at least one assignment was removed.
                    int iSlotID = Integer.valueOf( request.getParameter("resetSlotID") );
                    
                    epoNode = epoNode.getById(db, nodeID, nodeType);
                    
                    PolicySlot [] brokenInheritancePolicySlots = epoNode.getBrokenInheritancePolicySlots( db, iSlotID );
                                        
                    if( brokenInheritancePolicySlots.length > 0 )
                    {
                        for( int i = 0; i < brokenInheritancePolicySlots.length; i++ )
                        {
                            // remove the assignment at the node on which the broken policy resides
                            brokenInheritancePolicySlots[i].removePolicyAssignment(   db, autoID,
                                                                        brokenInheritancePolicySlots[i].getNodeID(),
                                                                        brokenInheritancePolicySlots[i].getNodeType(),
                                                                        brokenInheritancePolicySlots[i].getPolicyObjectID(),
                                                                        brokenInheritancePolicySlots[i].getSlotID() );
                        }
                        
                        db.commit();
                    }
                    
                    // Restores the action number that the previous render printed into
                    // lastUserAction, which fnResetInheritance leaves unchanged in that field.
                    userAction = Integer.valueOf( request.getParameter("lastUserAction") );
                    break;
                }
    
    
                case 4: // add slot creation.
                {
                    // Creates a new slot of the given type for productID, assigns policy 0 (shown
                    // as no policy) at this node without a lock, and commits. It then switches to
                    // edit mode on the new slot. Indexing [0] throws if the type has no available
                    // policies; that error is caught below and no slot is created.
                    policyTypeID = Integer.valueOf( request.getParameter("policyTypeID") );
                    editActive = true;
                    productID = request.getParameter("productID");
    
                    PolicyType type = PolicyType.getById(db, policyTypeID);
    
                    PolicyObject newPolicy = type.getAvailablePolicies(db)[0] ;
                    int iDefaultPolicyObjectID = newPolicy.getPolicyObjectID();
                    
                    boolean forceInherit = request.getParameter("forceInherit").equals("1");
    
                    // The new slot's ID goes into slotID, so the loading loop finds that row and
                    // puts it into edit mode, and the hidden slotID and deleteSlotID fields carry
                    // it to the next request.
                    PolicySlot newSlot = PolicySlot.addPolicySlot( db, autoID, productID, policyTypeID);
                    slotID = newSlot.getSlotID();
                    PolicySlot.updatePolicyAssignment(db, autoID, nodeID, nodeType,
                                                     0, 
                                                    slotID, false);
                    db.commit();
                    
                    bNewPolicySlot = true;
                    // Printed as g_iUserAction, so the script treats this render as an edit.
                    userAction = Integer.valueOf(1);
                    
                    // force it into edit mode at the newly created row.
                    break;
                }
                
                case 5: // Create New Policy from default
                {
                    // Creates a policy of the given type from its default, under the name entered
                    // in the dialog and owned by the current user. The commit comes before
                    // rendering so the new policy already appears in the row's available-policy
                    // list, where policyObjectID marks it SELECTED.
                    int iPolicyTypeID = Integer.valueOf( request.getParameter("policyTypeID") );
                    String newPolicyName = request.getParameter("policyObjectName");
    
                    PolicyType type = PolicyType.getById( db, iPolicyTypeID );
    
                    PolicyObject newPolicy = type.createPolicyObject( db, newPolicyName, (int)user.getAutoId() );
                    
                    db.commit();
                    
                    // Used later to select the new option and as the policy ID in the onload
                    // fnViewPolicy call.
                    policyObjectID = newPolicy.getPolicyObjectID();
                    
                    // switch to edit mode with the new policy selected
                    bNewPolicy = true;
                    editActive = true;
                    productID = request.getParameter("productID");
                    slotID = Integer.valueOf(request.getParameter("slotID"));
                    userAction = Integer.valueOf(1);
                    break;
                }
    
                case 6: // while in edit mode, the user changed the drop-down
                {
                    // Keeps edit mode on for productID and reads policyTypeID, but does not read
                    // slotID. fnOnLoad skips its initial inherit handling when g_iUserAction is 6.
                    editActive = true;
                    productID = request.getParameter("productID");
                    policyTypeID = Integer.valueOf( request.getParameter("policyTypeID") );
                    break;
                }
                case 7: // Delete
                {
                    // Deletes the slot named by deleteSlotID. fnDeleteInstance fills it from a
                    // row, and fnCancelEdit fills it with the slot just created by action 4.
                    PolicySlot.deleteFromDatabase( db, autoID, Integer.valueOf( request.getParameter("deleteSlotID") ) );
                    db.commit();
                    
                    // Turn edit mode off..
                    userAction = Integer.valueOf(0);
                    break;
                }
    
                case 8: // Create New Policy from Copy
                {
                    // Copies the source policy chosen in the dialog under the new name. The
                    // follow-up is the same as in case 5: the copy is committed and then selected
                    // in the row that was being edited.
                    int iSourcePolicyObjectID = Integer.valueOf( request.getParameter("policyObjectID") );
                    int iPolicyTypeID = Integer.valueOf( request.getParameter("policyTypeID") );
                    String newPolicyName = request.getParameter("policyObjectName");
                    
                    PolicyType type = PolicyType.getById( db, iPolicyTypeID );
                                        
                    PolicyObject newPolicy = type.copyPolicyObject( db, iSourcePolicyObjectID, newPolicyName, (int)user.getAutoId(), true );
                    
                    db.commit();
                    
                    policyObjectID = newPolicy.getPolicyObjectID();
    
                    // send it off to edit mode
                    bNewPolicy = true;
                    editActive = true;
                    productID = request.getParameter("productID");
                    slotID = Integer.valueOf(request.getParameter("slotID"));
                    userAction = Integer.valueOf(1);
                    break;
                }
            }
            
    
            // These display labels are looked up by key and locale on every request, whether or
            // not the matching features are present. They end up as link text, link titles and
            // script literals in the button areas and multi-slot headers.
            szGeneralPolicySettings = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENT6000_Trusted_Apps_Action_Add_Policy", localeID);
            szGeneralPolicySettingsTooltip = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENT6000_Trusted_Apps_Action_Add_Policy_Tooltip", localeID);
    
            szPolicyViewerPolicySettings = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENTERCPT6000_APP_Action_View_Policies", localeID);
            szPolicyViewerPolicySettingsTooltip = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENTERCPT6000_APP_Action_View_Policies_Tooltip", localeID);
            szPolicyViewerLocalSettings = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENTERCPT6000_APP_Action_View_Local_Rules", localeID);
            szPolicyViewerLocalSettingsTooltip = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENTERCPT6000_APP_Action_View_Local_Rules_Tooltip", localeID);
    
            szFWPolicySettings = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENTERCPT6000_FW_Action_View_Policies", localeID);
            szFWPolicySettingsTooltip = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENTERCPT6000_FW_Action_View_Policies_Tooltip", localeID);
            szFWLocalSettings = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENTERCPT6000_FW_Action_View_Local_Rules", localeID);
            szFWLocalSettingsTooltip = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENTERCPT6000_FW_Action_View_Local_Rules_Tooltip", localeID);
    
            szIPSGeneralSettings = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENT6000_IPS_Rules_Action_Add_Policy", localeID);
            szIPSGeneralSettingsTooltip = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENT6000_IPS_Rules_Action_Add_Policy", localeID);
            
            szIPSEventReportSettings = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENTERCPT6000_IPS_Action_View_Events", localeID);
            szIPSEventReportSettingsTooltip = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENTERCPT6000_IPS_Action_View_Events_Tooltip", localeID);
            szIPSPolicySettings = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENTERCPT6000_IPS_Action_View_Policies", localeID);
            szIPSPolicySettingsTooltip = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENTERCPT6000_IPS_Action_View_Policies_Tooltip", localeID);
    
            szIPSLocalSettings = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENTERCPT6000_IPS_Action_View_Local_Rules", localeID);
            szIPSLocalSettingsTooltip = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENTERCPT6000_IPS_Action_View_Local_Rules_Tooltip", localeID);
    
            szIPSRulesDesc = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENT6000_IPS_Rules_Desc", localeID);
            szGeneralPolicySettingsDesc = PolicyType.getDisplayKeyName(db, "ENTERCPT6000", "ENT6000_Trusted_Apps_Desc", localeID);
    
            // Reviewers get no copy and paste links. For everyone else the markup is built here
            // and printed unchanged into the toolbar.
            if ( !user.isReviewer() )
            {
                szCopyPastePolicyAssignments = szCopyPastePolicyAssignments + "<img src='images/px_trans.gif' height=1 width=9 border=0>";
                szCopyPastePolicyAssignments = szCopyPastePolicyAssignments + "<a href=\"javascript:fnCopyPolicies();\" id=\"linkID_CopyPolicies\"><img src=\"images/policy_copy.gif\" id=\"imgID_CopyPolicies\" align=\"absmiddle\" alt=\"" + Resource.getString("po_assignment_tooltip_copy",szLanguage) + "\" border=\"0\"> " + Resource.getString("po_assignment_copy",szLanguage) + "</a>";
                szCopyPastePolicyAssignments = szCopyPastePolicyAssignments + "<img src='images/px_trans.gif' height=1 width=9 border=0>";
                szCopyPastePolicyAssignments = szCopyPastePolicyAssignments + "<a href=\"javascript:fnPastePolicies();\" id=\"linkID_PastePolicies\"><img src=\"images/policy_paste.gif\" id=\"imgID_PastePolicies\" align=\"absmiddle\" alt=\"" + Resource.getString("po_assignment_tooltip_paste",szLanguage) + "\" border=\"0\"> " + Resource.getString("po_assignment_paste",szLanguage) + "</a>";
            }
    
            
            
            
            // Grab the list of products with policies.
            EPOProduct products[] = epoNode.getManagedProducts(db, !bShowAll);
            for (int i = 0; i < products.length; i++)
            {
                // One lookup of effective slots per product for this node. This is the list behind
                // each product's rows.
                PolicySlot slots[] = epoNode.getEffectivePolicySlots(db, products[i].getProductID());
                
                for (int k = 0; k < slots.length; k++)
                {
                                    
                    // Hidden slots produce no row at all, so they also never open a feature header
                    // or a table.
                    if ( slots[k].getHidden() )
                        continue;
                                    
                    PolicyType type = PolicyType.getById(db, slots[k].getPolicyTypeID());
    
                    
                    boolean bShowContents = false;
                    // if this feature is opened in twisty-mode, display the full category/
                    // otherwise, just the catagory name.
                    for (int j = 0; j<twistyList.length; j++)
                    {
                        // A row opens when its feature ID appears in the twisty list. For example,
                        // with twistyStates "FEAT_A;FEAT_B", rows of feature FEAT_B load their
                        // details while rows of other features stay closed.
                        if( twistyList[j].equals(type.getFeatureTextID() ))
                        {
                            bShowContents = true;
                        }
                    }
    
                    RowData row = new RowData();
                    row.szProductID = products[i].getProductID();
                    row.szProductName = products[i].getProductName();
                    row.szProductVersion = products[i].getProductVersion();
                    row.bShowContents = bShowContents;
    
                    row.m_iSlotID = slots[k].getSlotID();
                    row.m_szFeatureID = type.getFeatureTextID();
                    row.m_szFeatureName = type.getDisplayFeatureName(db, products[i].getProductID(), localeID);
                    // Only rows of open features run the per-slot queries: policy name, category,
                    // broken-inheritance count, access check and creator node. A closed feature
                    // therefore costs one type lookup and one feature-name lookup per slot.
                    if ( bShowContents )
                    {
                        row.m_bSingleton = type.getSingleton();
                        row.m_iNodeID = slots[k].getNodeID();
                        row.m_iPolicyTypeID = slots[k].getPolicyTypeID();
                        row.m_iPolicyObjectID = slots[k].getPolicyObjectID();
                        
                        // Policy ID 0 means no policy is assigned. Its name comes from the
                        // localized no-policy text instead of a lookup.
                        if( row.m_iPolicyObjectID != 0 )
                        {
                            PolicyObject policy = PolicyObject.getById( db, slots[k].getPolicyObjectID() );
                            row.m_szPolicyObjectName  =  policy.getName();
                        }
                        else
                        {
                            row.m_szPolicyObjectName = Resource.getString("po_assignment_nopolicy", szLanguage);
                        }
                        
                        PolicyType currentPolicyType = PolicyType.getById( db, row.m_iPolicyTypeID );
                        row.szCategoryName = currentPolicyType.getDisplayName( db, row.szProductID, localeID );
                        
                        // nodeID and nodeType are Integer while the slot getters are compared as
                        // ints, so Java unboxes them and compares numbers. When the assignment
                        // lives on this node, the Inherited-from column shows "--".
                        row.m_bAssignedAtThisNode = (nodeID == slots[k].getNodeID()) &&(nodeType == slots[k].getNodeType());
                        // Printed as g_iInheritPolicyId. fnOnClickInherit puts this value back
                        // into the select when Inherit is checked.
                        row.m_iInheritPolicyObjectID = slots[k].getPolicyObjectID();
                        row.m_bForceInherit = slots[k].getForceInheritance();
                        // When this count of broken-inheritance slots is greater than zero, the
                        // row gets the link to the broken-inheritance list and, subject to access,
                        // the reset icon.
                        row.iBrokenInheritanceCount = epoNode.getBrokenInheritancePolicySlots( db, slots[k].getSlotID() ).length;
                        
                        //Test to see if they have view or edit permissions
                        
                        row.m_bIsAccessible = PolicyType.isAccessible(db, user, row.m_iPolicyTypeID);
                        
                        // Only a row whose product and slot both match the request becomes
                        // editable. If editActive is set but productID came in as null, equals
                        // throws here and the error is shown.
                        if(  (editActive) 
                            &&(productID.equals( row.szProductID ) )
                            &&(slotID.intValue() == row.m_iSlotID) )
                        {
                            row.m_bEditModeActive = true;
                            row.availablePolicies = type.getAvailablePolicies(db);
                        }
                        
                        if( !row.m_bSingleton )
                        {
                            // The creator node tells whether the slot was created at this node.
                            // That decides the Created-at text, whether delete is offered and
                            // whether the Inherit box is disabled.
                            EPODirNode creatorNode = PolicySlot.getCreatorNode(db, row.m_iSlotID);
                            if ( row.m_bEditModeActive )
                            {
                                // Reloads all effective slots of the product, so the dropdown can
                                // mark policies already used by other slots.
                                row.activePolicySlots = epoNode.getEffectivePolicySlots(db, row.szProductID);
                            }
                            row.m_bSlotCreatedAtThisNode = (nodeID == creatorNode.getNodeID()) &&(nodeType == creatorNode.getNodeType());
                            row.szCreatedAtNodeName = creatorNode.getName();
                        }
                        // In edit mode, Inherited-from names the node of the previous slot up the
                        // hierarchy, or "--" when the slot was created here. Singleton rows never
                        // set m_bSlotCreatedAtThisNode, so they always take the lookup branch.
                        // Outside edit mode it names the node that holds the assignment.
                        if (row.m_bEditModeActive)
                        {
                            if( !row.m_bSlotCreatedAtThisNode )
                            {
                                PolicySlot prevSlot = epoNode.getPrevPolicySlot( db, row.m_iSlotID );
                                EPODirNode prevNode = EPODirNode.getById( db, prevSlot.getNodeID(), prevSlot.getNodeType() );
                                row.szInheritedFromNodeName = prevNode.getName();
                            }
                            else
                                row.szInheritedFromNodeName = "--";
                        }
                        else
                        {
                            EPODirNode assignedNode = EPODirNode.getById( db, slots[k].getNodeID(), slots[k].getNodeType());
                            row.szInheritedFromNodeName = assignedNode.getName();
                        }
                        
                        if( row.szCategoryName.equals( ".EPO_ENFORCE" ) )
                        {
                            row.bIsEnforceRow = true;
                            row.szCategoryName = Resource.getString("po_assignment_enforce_category", szLanguage);
                        }
                    }
                    // Every non-hidden slot is added, whether its feature is open or closed.
                    vSlots.add(row);
                }
            }
        }
    }
    catch ( java.sql.SQLException e )
    {
        log.error("PolicyAssignment.jsp caught SQLexception " + e.getMessage(), e );
        // The message is escaped because szError is printed straight into the body. A null message
        // comes back from escapeHtmlAttribute as null and is concatenated as the text "null".
        szError += "SQL EXCEPTION : " + escapeHtmlAttribute(e.getMessage()) + "<br>";
    }
    catch ( Exception e )
    {
            log.error("PolicyAssignment.jsp caught exception:" + e.getMessage(), e);
            szError += "EXCEPTION: " + escapeHtmlAttribute(e.getMessage()) + "<br>";
    }
    finally {
        // Closes the connection on every path, including when getConnection failed and db is still
        // null.
        DatabaseUtil.close(db);
    }
    
    
    // Rendering state. inTable means a multi-slot table set is open and needs its nested closing
    // tags. isFirst tracks whether a singleton table has been opened for the current feature.
    // iLastType and szLastProductId hold the previous row's values, to detect a new type table.
    // szFeatureID detects a new feature header. The three flags let each button area appear at
    // most once per page.
    Iterator itr =  vSlots.iterator();
    boolean inTable = false; 
    boolean isFirst = true;
    boolean bIPSAdded = true;
    boolean bFWAdded = true;
    boolean bAPPAdded = true;
    int iLastType = 0;
    String szLastProductId = "";
    String szFeatureID = ""; // tracks change in features..
    RowData data=null;
    
    while (itr.hasNext())
    {
        // The previous row's type and product are saved before the next row is taken, so the first
        // iteration compares against 0 and "".
        if( data != null )
        {
            iLastType = data.m_iPolicyTypeID;
            szLastProductId = data.szProductID;
        }
    
        data = (RowData)itr.next();
    
        // A product change clears iLastType and szFeatureID, so the next row always starts a new
        // header and a new type table. For example, rows (P1, F1, type 5) then (P2, F2, type 5)
        // still open a new table even though the type matches.
        if (!data.szProductID.equals(szLastProductId))
        {
            iLastType = 0;
            szProductID = data.szProductID;
            szFeatureID = "";
        }
    
        if ( szFeatureID.equals( data.m_szFeatureID ) )
        {
            //continue on
        }
        else
        {
            // When a feature changes, whatever is open is closed first: the simple tbody and table
            // of a singleton table, or the deeper nesting opened by a multi-slot table set.
            if ( (!inTable) && !isFirst)
            {
                // we're done with the table.. wrap it up.
                groupHtml.append("</tbody></table>");
                isFirst = true;
            }
            else if ( inTable )
            {       
                groupHtml.append("</tbody></table></td></tr>" + "</table></td></tr></table>" + "\n");
                inTable = false;
            }                    
                    
            // This close is skipped for the first feature after a product change, because
            // szFeatureID was just reset to empty.
            if ( !szFeatureID.equals( "" ) )
            {
                groupHtml.append("</td></tr>" + "\n");
                groupHtml.append("<!-- DONE with product -->" + "\n\n\n");
            }
                    
            szFeatureID = data.m_szFeatureID;
    
            groupHtml.append( "<!-- Header Row for " + data.szProductID + " -->" + "\n" );
            groupHtml.append( "<tr id=listHeader class=TaskTableHd>\n" );
            // add the feature header
            String szState;
            String szImage;
            String szAltText;
    
            // An open feature shows its row with the open image, and clicking passes false, so the
            // script just hides the row in the browser. A closed feature is hidden and clicking
            // passes true, which marks it open and resubmits, because closed rows were loaded
            // without details.
            if ( data.bShowContents )
            {
                szState = "";
                szImage = "images/twisty_open.gif";
                szAltText = Resource.getString("po_assignment_tooltip_closetwisty",szLanguage);
            }
            else
            {
                szState = "display:none;";
                szImage = "images/twisty_closed.gif";
                szAltText = Resource.getString("po_assignment_tooltip_opentwisty",szLanguage);
            }
            String szProductName = data.szProductName;
            szProductName += " ";
            szProductName += data.szProductVersion;
    
            // The feature name is appended only when the feature ID differs from the product ID.
            // For example, product P1 with feature P1 gets just "Name Version".
            if( !data.szProductID.equals(data.m_szFeatureID) )
                szProductName += " : " + data.m_szFeatureName;
    
            if( data.bShowContents )
            {
                groupHtml.append( "  <td class=TaskTableHdCapBoth><img class=\"ToolButton\" onclick=\"fnOnClickTwisty('" + data.m_szFeatureID + "', false);\" id=\"img_" + data.m_szFeatureID + "\" src=\"" + szImage + "\" alt=\"" + szAltText + "\" style=\"cursor:hand;\">&nbsp;" + szProductName + "</td>\n" );
            }
            else
            {
                groupHtml.append( "  <td class=TaskTableHdCapBoth><img class=\"ToolButton\" onclick=\"fnOnClickTwisty('" + data.m_szFeatureID + "', true);\" id=\"img_" + data.m_szFeatureID + "\" src=\"" + szImage + "\" alt=\"" + szAltText + "\" style=\"cursor:hand;\">&nbsp;" + szProductName + "</td>\n" );
            }
    
            groupHtml.append( "</tr>\n" );
    
            // create the table.
            groupHtml.append( "<tr class=TaskTableRow valign=\"top\" id=\"row_" + data.m_szFeatureID + "\" style=\"" + szState + "\">\n" );
    
            groupHtml.append( "     <td class=\"TaskTableTextCapRightNoCursor NoBottomBorder\">" +"\n\n" );
    
    
            // The extra button areas appear only for accessible rows with these three literal
            // feature IDs. Each link calls fnShowExtraInfo with the product, the label escaped as
            // a single-quoted script literal, and a page name made of the feature ID plus a suffix
            // such as "_Events.htm".
            if ( data.m_szFeatureID.equals( "ENTERCPT6000_IPS" ) && bIPSAdded && data.m_bIsAccessible )
            {
                //Display the IPS Button Area
                groupHtml.append("<div class=\"clsEnterceptButtonArea\">");
                groupHtml.append("    <table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr>");
                groupHtml.append("    <td width=\"15\"><img src=\"images/left_cap.gif\"></td>");
                groupHtml.append("    <td nowrap><a title=\""+szIPSEventReportSettingsTooltip+"\" href=\"javascript:fnShowExtraInfo('" + data.szProductID + "', '" + StringUtil.safeJavascriptLiteral(szIPSEventReportSettings) + "', '" + data.m_szFeatureID + "_Events.htm');\" >"+szIPSEventReportSettings+"</a></td>");
                groupHtml.append("    <td width=\"15\" align=\"center\">&nbsp;|&nbsp;</td>");
                groupHtml.append("    <td nowrap><a title=\""+szIPSPolicySettingsTooltip+"\" href=\"javascript:fnShowExtraInfo('" + data.szProductID + "', '" + StringUtil.safeJavascriptLiteral(szIPSPolicySettings) + "', '" + data.m_szFeatureID + "_Profiles.htm');\" >"+szIPSPolicySettings+"</a></td>");    
                groupHtml.append("    <td width=\"15\" align=\"center\">&nbsp;|&nbsp;</td>");
                groupHtml.append("    <td nowrap><a title=\""+szIPSLocalSettingsTooltip+"\" href=\"javascript:fnShowExtraInfo('" + data.szProductID + "', '" + StringUtil.safeJavascriptLiteral(szIPSLocalSettings) + "', '" + data.m_szFeatureID + "_Local_Rules.htm');\" >"+szIPSLocalSettings+"</a></td>");    
                groupHtml.append("    <td width=\"100%\" align=\"right\"><img src=\"images/right_cap.gif\"></td>");
                groupHtml.append("    </tr></table>");    
                groupHtml.append("</div>");
    
                bIPSAdded = false;
            }
            if ( data.m_szFeatureID.equals( "ENTERCPT6000_FW" ) && bFWAdded && data.m_bIsAccessible )
            {
                //Display the FW Button Area
                groupHtml.append("<div class=\"clsEnterceptButtonArea\">");
                groupHtml.append("    <table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr>");
                groupHtml.append("    <td width=\"15\"><img src=\"images/left_cap.gif\"></td>");
                groupHtml.append("    <td nowrap><a title=\""+szFWPolicySettingsTooltip+"\" href=\"javascript:fnShowExtraInfo('" + data.szProductID + "', '" + StringUtil.safeJavascriptLiteral(szFWPolicySettings) + "', '" + data.m_szFeatureID + "_Profiles.htm');\" >"+szFWPolicySettings+"</a></td>");    
                groupHtml.append("    <td width=\"15\" align=\"center\">&nbsp;|&nbsp;</td>");
                groupHtml.append("    <td nowrap><a title=\""+szFWLocalSettingsTooltip+"\" href=\"javascript:fnShowExtraInfo('" + data.szProductID + "', '" + StringUtil.safeJavascriptLiteral(szFWLocalSettings) + "', '" + data.m_szFeatureID + "_Local_Rules.htm');\" >"+szFWLocalSettings+"</a></td>");    
                groupHtml.append("    <td width=\"100%\" align=\"right\"><img src=\"images/right_cap.gif\"></td>");
                groupHtml.append("    </tr></table>");    
                groupHtml.append("</div>");
    
                bFWAdded = false;
            }
            if ( data.m_szFeatureID.equals( "ENTERCPT6000_APP" ) && bAPPAdded && data.m_bIsAccessible )
            {
                //Display the APP Button Area
                groupHtml.append("<div class=\"clsEnterceptButtonArea\">");
                groupHtml.append("    <table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr>");
                groupHtml.append("    <td width=\"15\"><img src=\"images/left_cap.gif\"></td>");
                groupHtml.append("    <td nowrap><a title=\""+szPolicyViewerPolicySettingsTooltip+"\" href=\"javascript:fnShowExtraInfo('" + data.szProductID + "', '" + StringUtil.safeJavascriptLiteral(szPolicyViewerPolicySettings) + "', '" + data.m_szFeatureID + "_Profiles.htm');\" >"+szPolicyViewerPolicySettings+"</a></td>");    
                groupHtml.append("    <td width=\"15\" align=\"center\">&nbsp;|&nbsp;</td>");
                groupHtml.append("    <td nowrap><a title=\""+szPolicyViewerLocalSettingsTooltip+"\" href=\"javascript:fnShowExtraInfo('" + data.szProductID + "', '" + StringUtil.safeJavascriptLiteral(szPolicyViewerLocalSettings) + "', '" + data.m_szFeatureID + "_Local_Rules.htm');\" >"+szPolicyViewerLocalSettings+"</a></td>");    
                groupHtml.append("    <td width=\"100%\" align=\"right\"><img src=\"images/right_cap.gif\"></td>");
                groupHtml.append("    </tr></table>");    
                groupHtml.append("</div>");
                
                bAPPAdded= false;
            }
        }
    
        // The dialog title text "Name Version : Category" is escaped for a single-quoted script
        // literal. View rows also append the policy name. Edit rows leave it off, because
        // fnViewPolicy appends the currently selected name itself.
        String szProductNamePrint = data.szProductName + " " + data.szProductVersion + " : " + data.szCategoryName;
        szProductNamePrint = StringUtil.safeJavascriptLiteral( szProductNamePrint );
        
        if( data.bShowContents )
        {
            if ( data.m_bEditModeActive )
            {
                // prepare the interesting values for when we need to undo changes.
                policyTypeID = data.m_iPolicyTypeID;
                initialPolicyObjectID = data.m_iPolicyObjectID;
                initialLockState = data.m_bForceInherit;
                
                if( bNewPolicy == true )
                {
                    // After a policy has been created, the page opens the editor on policyObjectID
                    // instead of the row's current policy, using the same title text and the same
                    // slot.
                    szInitializeInitialEdit = "fnViewPolicy('"+ szProductNamePrint + "', '" + szProductID + "', " + policyObjectID + ", " + data.m_iSlotID + ", false, false);";
                }
            }
            else
            {
                szProductNamePrint += " - " + StringUtil.safeJavascriptLiteral(data.m_szPolicyObjectName);
            }
    
            // ******************************************************
            // Add the rows..
            // ****************************************************** 
            if (   (inTable) && (iLastType != data.m_iPolicyTypeID) )
            {
                // if we open a new catagory before the previous table was closed, we 
                // need to make sure to clean up the cruft.        
                groupHtml.append("</tbody></table></td></tr>" + "</table></td></tr></table>" + "\n");
                inTable = false;
            }
    
            // Singleton rows of a feature share one six-column table. It is opened by the first
            // singleton row, while isFirst is true, and closed when the feature changes.
            if( data.m_bSingleton )
            {
                if(isFirst == true)
                {
                    //Display table headers
                    groupHtml.append("<table width=\"100%\"  cellspacing=\"0\" cellpadding=\"3\">" + "\n");
    
                    groupHtml.append("\t\t\t\t<thead>" + "\n");
                    groupHtml.append("\t\t\t\t<tr>" + "\n");
                    groupHtml.append("\t\t\t\t\t<td class=\"PolicyListHeaderRow\">" + Resource.getString("po_assignment_section", szLanguage) + "</td>" + "\n");
                    groupHtml.append("\t\t\t\t\t<td class=\"PolicyListHeaderRow\" width=\"175\">" + Resource.getString("po_assignment_policyname", szLanguage) + "</td>" + "\n");
                    groupHtml.append("\t\t\t\t\t<td class=\"PolicyListHeaderRow\" width=\"150\">" + Resource.getString("po_assignment_inheritedfrom", szLanguage) + "</td>" + "\n");
                    groupHtml.append("\t\t\t\t\t<td class=\"PolicyListHeaderRow\" width=\"150\">" + Resource.getString("po_assignment_inheritedby", szLanguage) + "</td>" + "\n");
                    groupHtml.append("\t\t\t\t\t<td class=\"PolicyListHeaderRow\" width=\"30\">" + Resource.getString("po_assignment_lock", szLanguage) + "</td>" + "\n");
                    groupHtml.append("\t\t\t\t\t<td class=\"PolicyListHeaderRow\" width=\"60\">" + Resource.getString("po_assignment_editrow", szLanguage) + "</td>" + "\n");
            
            
                    groupHtml.append("\t\t\t\t</tr>" + "\n");
                    groupHtml.append("\t\t\t\t</thead>" + "\n");
                    groupHtml.append("                <!-- LOOP THROUGH TYPES (catagories) -->" + "\n");
                    groupHtml.append("\t\t\t\t<tbody>" + "\n");
    
                    isFirst = false;
                }
                
                if( data.bIsEnforceRow )
                {
                    groupHtml.append("<tr style=\"background:" + bgcolor1 + ";\">");
                }
                else
                {
                    groupHtml.append("<tr>");
                }
    
                // The Inherit box starts checked when this node holds no assignment of its own,
                // and initialInheritState records that same value. For example, for a slot
                // assigned at a parent, fnOnLoad then runs fnOnClickInherit, which disables Lock
                // and selects the inherited policy. Right after a policy has been created the box
                // starts unchecked, so the new selection applies at this node.
                if ( data.m_bEditModeActive )
                {
                    // prepare the interesting values for when we need to undo changes.
    
                    inheritPolicyObjectID = data.m_iInheritPolicyObjectID;
                    
                    // linked into heirarchy.
                    initialInheritState = data.m_bAssignedAtThisNode;
                    initialInheritState = !initialInheritState;
                    boolean bInheritEnabled = !data.m_bAssignedAtThisNode;
    
                    if ( bNewPolicy == true )
                    {
                        bInheritEnabled = false;
                    }
    
                    groupHtml.append("<td class=\"policyrow\" nowrap>" + data.szCategoryName + "</td>\n" );
    
                    groupHtml.append("<td class=\"policyrow\" nowrap>" );


                    // Enforce rows get no view icon.
                    if(!data.bIsEnforceRow)
                    {
                        groupHtml.append("<img id=\"imgID_ViewPolicy\" class=\"ToolButton\" src=\"images/policy_view.gif\" onclick=\"fnViewPolicy('" + szProductNamePrint + "', '" +  szProductID + "', " + data.m_iPolicyObjectID + ", " + data.m_iSlotID + ", false, false);\" align=\"absmiddle\">" + "\n");
                    }
                    // The script finds the edit controls by fixed ids (selectID_PolicyObject,
                    // bID_Inherit, bID_Lock, btnID_Apply, btnID_Cancel), so it acts on the first
                    // element carrying each id.
                    groupHtml.append( "<select id=\"selectID_PolicyObject\" class=\"clsSelect\" onchange=\"fnOnPolicyChange("+data.m_iPolicyTypeID+");\">");
    
                    for ( int i = 0 ; i < data.availablePolicies.length; i++)
                    {                   
                            
                        groupHtml.append("<option");
    
                        // After a create or copy, the new policy is preselected. Otherwise the
                        // policy currently assigned to the slot is.
                        if ( bNewPolicy )
                        {
                            // set the value of the 'new' policy
                            if( data.availablePolicies[i].getPolicyObjectID() == policyObjectID )
                                groupHtml.append(" SELECTED");
                            }
                        else
                        {
                            if( data.availablePolicies[i].getPolicyObjectID() == data.m_iPolicyObjectID )
                                groupHtml.append(" SELECTED");                    
                        }
    
                        String szTemp = data.availablePolicies[i].getName();
                        
                        if( data.bIsEnforceRow )
                        {
                            szTemp = SessionState.filterEnforcePolicyValues( szTemp, szLanguage );
                        }
    
                        // Policies this user cannot edit are wrapped in parentheses. The script
                        // reads the leading "(" to show the view icon instead of the edit icon,
                        // and strips the parentheses for the dialog title.
                        if( !data.availablePolicies[i].isEditable(user) )
                            szTemp = new StringBuffer().append("(").append(szTemp).append(")").toString();
                        
                        groupHtml.append(" name=\"" + szTemp + "\" value=\""+ data.availablePolicies[i].getPolicyObjectID()+"\">" + szTemp );
                        
                        groupHtml.append("</option>");
                    }
    
    
            
                    // The option with value -1 makes fnOnPolicyChange open the create-policy
                    // dialog. Enforce rows do not offer it.
                    if( !data.bIsEnforceRow )
                        groupHtml.append("<option style=\"color:#0000FF;\" value=\"-1\">"+Resource.getString("po_assignment_newpolicy",szLanguage)+"</option>");
    
                    groupHtml.append("</select>" );
    
                    groupHtml.append("</td>" + "\n");                    
                    
                    //Single Slot Checkbox column
                    groupHtml.append("<td class=\"policyrow\"><input type=\"checkbox\" onclick=\"fnOnClickInherit();\" id=\"bID_Inherit\"" );
                    if ( bInheritEnabled )
                        groupHtml.append(" CHECKED");
                    groupHtml.append(">" + data.szInheritedFromNodeName + "</td>" + "\n");

                    if (((data.iBrokenInheritanceCount > 0) && (nodeType!=1) && data.m_bIsAccessible) || user.isReviewer())
                    {
                        groupHtml.append("<td class=\"policyrow\"><img id=\"imgID_ResetInherit\" src=\"images/policy_reset.gif\" onclick=\"fnResetInheritance("+data.m_iSlotID + ",'"+data.szProductID+"');\" alt=\"" + Resource.getString("po_assignment_tooltip_resetinherit",szLanguage)+"\" align=\"absmiddle\">&nbsp;" + "\n");
                    }
                    else
                    {
                        groupHtml.append("<td class=\"policyrow\"><img src=\"images/policy_reset_disabled.gif\" alt=\"" + Resource.getString("po_assignment_tooltip_cannotresetinherit",szLanguage)+"\" align=\"absmiddle\">&nbsp;" + "\n");                    
                    }
                    
                    // The broken-inheritance cell shows a link to the list when the count is above
                    // zero and nodeType is not 1, "--" when nodeType is 1, and otherwise the
                    // localized text for a count of zero.
                    if( (data.iBrokenInheritanceCount > 0) && (nodeType!=1))
                        groupHtml.append("<a id=\"linkID_ShowBrokenInheritance\" href=\"ShowBrokenInheritance.jsp?nodeID="+nodeID + "&nodeType=" + nodeType + "&slotID=" + data.m_iSlotID + "&productID=" + szProductID + "\">" + SessionState.getBrokenInheritanceText( data.iBrokenInheritanceCount, szLanguage ) + "</a>");
                    else if( nodeType==1 )
                        groupHtml.append("--");
                    else
                        groupHtml.append( SessionState.getBrokenInheritanceText( 0, szLanguage ) );
                    
                    groupHtml.append( "</td>" + "\n" );
                    groupHtml.append("<td class=\"policyrow\" align=\"center\"><input type=\"checkbox\" id=\"bID_Lock\" onclick=\"fnOnClickLock();\""  );

                    if( data.m_bForceInherit )
                        groupHtml.append(" CHECKED");
                        
                    groupHtml.append("></td>" + "\n");

                    // The row's own Edit button is shown disabled while the row is being edited.
                    groupHtml.append("<td class=\"policyrow\" align=\"center\"><input type=\"button\" class=\"clsBtn\" value=\"" + Resource.getString("po_assignment_edit",szLanguage) + "\" id=\"btnID_Edit\" disabled=\"disabled\"></td>");
                    
                    groupHtml.append("</tr>");
                    
                    //Apply button row
                    if( data.bIsEnforceRow )
                    {
                        groupHtml.append("<tr style=\"background:" + bgcolor1 + ";\">");
                    }
    
                    groupHtml.append("<td colspan=\"6\" align=\"right\">");
                    // Apply starts without a handler. fnUpdateApplyButtonState attaches fnSaveEdit
                    // once the settings differ from the initial values, or straight away for a new
                    // slot.
                    groupHtml.append("<input type=\"button\" class=\"clsBtn\" value=\"" + Resource.getString("po_assignment_apply",szLanguage) + "\" id=\"btnID_Apply\" >");
                    groupHtml.append("&nbsp;");
                    groupHtml.append("<input type=\"button\" class=\"clsBtn\" value=\"" + Resource.getString("po_assignment_cancel",szLanguage) + "\" id=\"btnID_Cancel\" onclick=\"fnCancelEdit();\">");
                    groupHtml.append("</td>");
                    groupHtml.append("</tr>");
                }
                else
                {
                    String szStyle = "";
                    
                    groupHtml.append("<td class=\"policyrow\" style=\"" + szStyle + "\" nowrap>" + data.szCategoryName + "</td>" + "\n");
    
                    // the policy name links to the policy only for accessible, non-enforce rows
                    if(  !data.bIsEnforceRow && data.m_bIsAccessible )
                    {
                        // Both links open the policy read-only. The lock flag is passed on as the
                        // last argument of fnViewPolicy.
                        if ( data.m_bForceInherit ) 
                            groupHtml.append("<td class=\"policyrow\" style=\"" + szStyle + "\"><a href=\"javascript:fnViewPolicy('" + szProductNamePrint + "', '" +  szProductID + "', " + data.m_iPolicyObjectID + ", " + data.m_iSlotID + ", true, true);\">" + data.m_szPolicyObjectName + "</a></td>" + "\n");
                        else
                            groupHtml.append("<td class=\"policyrow\" style=\"" + szStyle + "\"><a href=\"javascript:fnViewPolicy('" + szProductNamePrint + "', '" +  szProductID + "', " + data.m_iPolicyObjectID + ", " + data.m_iSlotID + ", true, false);\">" + data.m_szPolicyObjectName + "</a></td>" + "\n");
                    }
                    else
                    {
                        // Enforce rows and rows without access show the name as plain text, passed
                        // through the enforce-value filter.
                        String szPolicyObjectName = SessionState.filterEnforcePolicyValues( data.m_szPolicyObjectName, szLanguage );
                        groupHtml.append("<td class=\"policyrow\" style=\"" + szStyle + "\">" + szPolicyObjectName + "</td>\n");
                    }
                    
                    if( data.m_bAssignedAtThisNode )
                        groupHtml.append("<td class=\"policyrow\" style=\"" + szStyle + "\">" + "--</td>" + "\n");
                    else
                        groupHtml.append("<td class=\"policyrow\" style=\"" + szStyle + "\">" + data.szInheritedFromNodeName + "</td>" + "\n");
                    
                    // The reset icon is active only when broken inheritance exists, nodeType is
                    // not 1, the row is accessible and the user is not a reviewer. Clicking it
                    // asks for confirmation and then submits action 3.
                    if (((data.iBrokenInheritanceCount > 0) && (nodeType!=1) && data.m_bIsAccessible) && !user.isReviewer())
                    {
                        groupHtml.append("<td class=\"policyrow\"><img id=\"imgID_ResetInherit\" src=\"images/policy_reset.gif\" onclick=\"fnResetInheritance("+data.m_iSlotID + ",'"+data.szProductID+"');\" alt=\"" + Resource.getString("po_assignment_tooltip_resetinherit",szLanguage)+"\" align=\"absmiddle\">&nbsp;" + "\n");
                    }
                    else
                    {
                        String szImage = "src=\"images/policy_reset_disabled.gif\"";
                        String szTooltip = "";
                        // Rows without access get a fixed English tooltip. Rows that have access
                        // but cannot be reset get the localized one.
                        if( !data.m_bIsAccessible )
                        {
                            szTooltip = "You do not have access to reset inheritance.";
                        }
                        else
                        {
                            szTooltip = Resource.getString("po_assignment_tooltip_cannotresetinherit",szLanguage);
                        }
                        groupHtml.append("<td class=\"policyrow\"><img " + szImage + " alt=\"" + szTooltip + "\" align=\"absmiddle\">&nbsp;" + "\n");                    
                    }
                    
                    if( (data.iBrokenInheritanceCount > 0) && (nodeType!=1))
                        groupHtml.append("<a id=\"linkID_ShowBrokenInheritance\" href=\"ShowBrokenInheritance.jsp?nodeID="+nodeID + "&nodeType=" + nodeType + "&slotID=" + data.m_iSlotID + "&productID=" + szProductID + "\">" + SessionState.getBrokenInheritanceText( data.iBrokenInheritanceCount, szLanguage ) + "</a>");
                    else if( nodeType==1 )
                        groupHtml.append("--");
                    else
                        groupHtml.append( SessionState.getBrokenInheritanceText( 0, szLanguage ) );
                    
                    groupHtml.append( "</td>" + "\n" );
    
                    groupHtml.append("<td class=\"policyrow\" align=\"center\"><input type=\"checkbox\" DISABLED "  );
                    if( data.m_bForceInherit )
                        groupHtml.append(" CHECKED");
                    groupHtml.append("></td>" + "\n");
    
                    // The grey style is set only after the earlier cells were written, so while
                    // another row is being edited it affects only this Edit cell.
                    if ( editActive )
                        szStyle = "color:#AAAAAA;";
    
                    // A locked assignment that lives above this node cannot be edited here. For
                    // example, a policy assigned and locked at a parent gives forceInherit true
                    // and assigned-here false, so the button is disabled.
                    boolean bEditDisabled = (data.m_bForceInherit) && (!data.m_bAssignedAtThisNode);                        
                    groupHtml.append("<td class=\"policyrow\" align=\"center\" style=\"" + szStyle + "\">");
                    if( ((editActive) || (bEditDisabled)) || (!data.m_bIsAccessible) || user.isReviewer())
                    {
                        groupHtml.append("<input type=\"button\" class=\"clsBtn\" value=\"" + Resource.getString("po_assignment_edit",szLanguage) + "\" id=\"btnID_Edit_" + data.m_szFeatureID + "_" + data.szCategoryName + "\" disabled=\"disabled\">");
                    }
                    else
                    {
                        // The enabled button submits action 1 with this row's product and slot,
                        // which puts this row into edit mode on the next request.
                        groupHtml.append("<input type=\"button\" class=\"clsBtn\" value=\"" + Resource.getString("po_assignment_edit",szLanguage) + "\" id=\"btnID_Edit_"  + data.m_szFeatureID + "_" + data.szCategoryName + "\" onclick=\"fnEditRow('" + data.szProductID + "', " + data.m_iSlotID + ");\">");
                    }
                        
                    groupHtml.append("</td>");
                    
                }
                
                // end singleton
                groupHtml.append("</tr>\n");        
            }
            else{
                
                // Labels for the add-policy link. The IPS and GEN feature IDs swap in the database
                // labels fetched earlier, and for those the disabled text is the tooltip.
                String szTempPolicyName = Resource.getString("po_assignment_addslot", szLanguage);
                String szTooltip = Resource.getString("po_assignment_tooltip_addslot",szLanguage);
                String szDisabledText = Resource.getString("po_assignment_addslot_disabled",szLanguage);
                
                
                
                if(data.m_szFeatureID.equals("ENTERCPT6000_IPS"))
                {
                    szTempPolicyName= szIPSGeneralSettings; 
                    szTooltip=szIPSGeneralSettingsTooltip;
                    szDisabledText = szTooltip;
                }
                else if(data.m_szFeatureID.equals("ENTERCPT6000_GEN"))
                {
                    szTempPolicyName= szGeneralPolicySettings; 
                    szTooltip=szGeneralPolicySettingsTooltip;
                    szDisabledText = szTooltip;
                }
              
                
    
                // set when this row opens the table of its policy type
                int iRowFlag = 0;
                
                
                // A new policy type starts a nested set: an outer container table, a header with
                // the category name and add link, an optional description, and a seven-column list
                // table. Its closing tags are appended when the feature or the type changes.
                if ( data.m_iPolicyTypeID != iLastType )
                {
                    iRowFlag = 1;
                    // check to see if we need to close the previous table..
                    if (!isFirst)
                    {
                        // Closes a singleton table of the same feature that is still open.
                        groupHtml.append("</tbody></table>" + "\n");
                    }
    
                    iLastType = data.m_iPolicyTypeID;                    
                    // new policy type: set up the header.
    
                    //MultiSlot Header Row
                    groupHtml.append("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\" style=\"margin-top:10px; margin-bottom:10px;\">");
                    groupHtml.append("<tr><td class=\"multiSlotContainer\">");
    
                    groupHtml.append("<table cellspacing=\"0\" cellpadding=\"0\">" + "\n");
                    groupHtml.append("  <tr>" + "\n");
                    groupHtml.append("    <td style=\"padding-left:0px;\">" + data.szCategoryName + "</td>" + "\n");
    
                    //Config Area (Currently just the add)
                    
                    // disabled while editing or without access.
                    if( (data.m_bEditModeActive) || (!data.m_bIsAccessible) )
                        groupHtml.append("    <td style=\"color:#AAAAAA;\"><img src=\"images/policy_create_disabled.gif\" border=\"0\" align=\"absmiddle\" alt=\"" + szDisabledText + "\"> " + szTempPolicyName + "</td>" + "\n");
                    else
                        groupHtml.append("    <td style=\"padding-left:10px;\"><a href=\"javascript:fnCreateSlot(" + data.m_iPolicyTypeID + ", '" + data.szProductID + "');\"><img class=\"ToolButton\" src=\"images/policy_create.gif\" border=\"0\" align=\"absmiddle\" alt=\"" + szTooltip + "\"> " + szTempPolicyName + "</a></td>" + "\n");
                    groupHtml.append("  </tr>" + "\n");
                    groupHtml.append("</table>" + "\n");
                    
                    //Adds rule description
                    if(data.m_szFeatureID.equals("ENTERCPT6000_IPS"))
                    {
                        groupHtml.append("    <div class=\"clsEntercepInfo\">" + szIPSRulesDesc +"</div>");                            
                        
                    }
                    else if(data.m_szFeatureID.equals("ENTERCPT6000_GEN"))
                    {
                        groupHtml.append("    <div class=\"clsEntercepInfo\">" + szGeneralPolicySettingsDesc +"</div>");                                                        
                    }
                        
                    //Policy ListView
                    groupHtml.append("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">" + "\n");
                    groupHtml.append("  <tr>" + "\n");
                    groupHtml.append("    <td>" + "\n");
                    groupHtml.append("        <table width=\"100%\" cellspacing=\"0\" cellpadding=\"3\">" + "\n");
                    
                    
    
                    groupHtml.append("\t\t\t\t<thead>" + "\n");
                    groupHtml.append("\t\t\t\t<tr>" + "\n");
                    groupHtml.append("\t\t\t\t\t<td class=\"PolicyListHeaderRow\">" + Resource.getString("po_assignment_policyname", szLanguage) + "</td>" + "\n");
                    groupHtml.append("\t\t\t\t\t<td class=\"PolicyListHeaderRow\" width=\"150\">" + Resource.getString("po_assignment_createdat", szLanguage) + "</td>" + "\n");            
                    groupHtml.append("\t\t\t\t\t<td class=\"PolicyListHeaderRow\" width=\"175\">" + Resource.getString("po_assignment_inheritedfrom", szLanguage) + "</td>" + "\n");
                    groupHtml.append("\t\t\t\t\t<td class=\"PolicyListHeaderRow\" width=\"100\">" + Resource.getString("po_assignment_inheritedby", szLanguage) + "</td>" + "\n");
                    groupHtml.append("\t\t\t\t\t<td class=\"PolicyListHeaderRow\" width=\"45\">" + Resource.getString("po_assignment_delete", szLanguage) + "</td>" + "\n");
                    groupHtml.append("\t\t\t\t\t<td class=\"PolicyListHeaderRow\" width=\"30\">" + Resource.getString("po_assignment_lock", szLanguage) + "</td>" + "\n");
                    groupHtml.append("\t\t\t\t\t<td class=\"PolicyListHeaderRow\" width=\"60\">" + Resource.getString("po_assignment_editrow", szLanguage) + "</td>" + "\n");
            
                    groupHtml.append("\t\t\t\t</tr>" + "\n");
                    groupHtml.append("\t\t\t\t</thead>" + "\n");
    
    
                    groupHtml.append("             <tbody>" + "\n");
                    // Tells later rows and feature changes that these nested tables still need
                    // their closing tags.
                    inTable = true;
                    isFirst = true;
                    szLastProductId = data.szProductID;
                }
                else
                {
                    groupHtml.append("<tr>");
                }
                     
                
                if ( data.m_bEditModeActive )
                {
                    // prepare the interesting values for when we need to undo changes.
    
                    inheritPolicyObjectID = data.m_iInheritPolicyObjectID;
                    
                    // linked into heirarchy.
                    initialInheritState = data.m_bAssignedAtThisNode;
                    initialInheritState = !initialInheritState;
                    boolean bInheritEnabled = !data.m_bAssignedAtThisNode;
    
                    if (bNewPolicy)
                    {
                        bInheritEnabled = false;
                    }
                    
                    String szStyle = "";
                    if ( editActive )
                        szStyle = "color:#AAAAAA;";
    
                    groupHtml.append("<tr>");
    
                    groupHtml.append("<td class=\"policyrow\" nowrap><img id=\"imgID_ViewPolicy\" class=\"ToolButton\" src=\"images/policy_view.gif\" onclick=\"fnViewPolicy('" + szProductNamePrint + "', '" +  szProductID + "', " + data.m_iPolicyObjectID + ", " + data.m_iSlotID + ", false, false);\" align=\"absmiddle\">" + "\n");
                    groupHtml.append( "<select id=\"selectID_PolicyObject\" class=\"clsSelect\" onchange=\"fnOnPolicyChange("+data.m_iPolicyTypeID+");\">");
                    
                    // For each available policy, checks whether another slot of the product
                    // already uses it and gives that option the in-use class, which makes
                    // fnSaveEdit ask before saving. For example, while editing slot 10 (policy 3)
                    // next to slot 11 (policy 4), policy 4 is marked but policy 3 is not.
                    for ( int i = 0 ; i < data.availablePolicies.length; i++)
                    {
                        boolean bPolicyInUse = false;
                        
                        for( int j = 0; j<data.activePolicySlots.length; j++)
                        {
                            // mark policies already used by another slot
                            if(data.m_iSlotID != data.activePolicySlots[j].getSlotID())
                            {
                                if ( data.availablePolicies[i].getPolicyObjectID() == data.activePolicySlots[j].getPolicyObjectID() )
                                {
                                    bPolicyInUse = true;
                                    break;
                                }    
                            }
                        }
    
                        groupHtml.append("<option");
    
                        if ( bPolicyInUse )
                            groupHtml.append(" class=\"clsOptionPolicyInUse\"");
    
                        if ( bNewPolicy )
                        {
                            // set the value of the 'new' policy
                            if( data.availablePolicies[i].getPolicyObjectID() == policyObjectID )
                                groupHtml.append(" SELECTED");
                        }
                        else
                        {
                            if( data.availablePolicies[i].getPolicyObjectID() == data.m_iPolicyObjectID )
                                groupHtml.append(" SELECTED");                    
                        }
    
                        String szTemp = data.availablePolicies[i].getName();
                        if( !data.availablePolicies[i].isEditable(user) )
                            szTemp = new StringBuffer().append("(").append(szTemp).append(")").toString();
                        
                        groupHtml.append(" name=\"" + szTemp + "\" value=\""+ data.availablePolicies[i].getPolicyObjectID()+"\">" + szTemp );
                        
    
                        groupHtml.append("</option>");
                    }
    
    
                    // append the 'no policy' item.
                    String szSelected = "";
                    if ( data.m_iPolicyObjectID == 0 )
                        szSelected = " SELECTED";
    
                    groupHtml.append("<option style=\"color:#0000FF;\"" + szSelected + " value=\"0\">");
                    groupHtml.append(Resource.getString("po_assignment_nopolicy",szLanguage));
                    groupHtml.append("</option>");
    
                    groupHtml.append("<option style=\"color:#0000FF;\" value=\"-1\">"+Resource.getString("po_assignment_newpolicy",szLanguage)+"</option>");
    
                    groupHtml.append("</select>" );
    
                    groupHtml.append("</td>" + "\n");                    
                    
                    groupHtml.append("<td class=\"policyrow\" style=\"" + szStyle + "\">");
                    if (data.m_bSlotCreatedAtThisNode)
                        groupHtml.append("("+ Resource.getString("po_assignment_thisnode",szLanguage) + ")</td>" + "\n");
                    else
                        groupHtml.append(data.szCreatedAtNodeName +  "</td>" + "\n");
        
                    groupHtml.append("<td class=\"policyrow\">" );
                    groupHtml.append("<input type=\"checkbox\" onclick=\"fnOnClickInherit();\" id=\"bID_Inherit\""  );
                    
                    // A slot created at this node has nothing above it to inherit from, so the
                    // Inherit box is disabled.
                    if ( data.m_bSlotCreatedAtThisNode )
                        groupHtml.append(" DISABLED");
                    
                    if( bInheritEnabled )
                        groupHtml.append(" CHECKED");
                    groupHtml.append(">" + data.szInheritedFromNodeName  + "</td>" + "\n");
                    if (((data.iBrokenInheritanceCount > 0) && (nodeType!=1) && data.m_bIsAccessible) && !user.isReviewer())
                    {
                        groupHtml.append("<td class=\"policyrow\"><img id=\"imgID_ResetInherit\" src=\"images/policy_reset.gif\" onclick=\"fnResetInheritance("+data.m_iSlotID + ",'"+data.szProductID+"');\" alt=\"" + Resource.getString("po_assignment_tooltip_resetinherit",szLanguage)+"\" align=\"absmiddle\">&nbsp;" + "\n");
                    }
                    else
                    {
                        groupHtml.append("<td class=\"policyrow\"><img src=\"images/policy_reset_disabled.gif\" alt=\"" + Resource.getString("po_assignment_tooltip_cannotresetinherit",szLanguage)+"\" align=\"absmiddle\">&nbsp;" + "\n");                    
                    }
                    
                    if( (data.iBrokenInheritanceCount > 0) && (nodeType!=1))
                        groupHtml.append("<a id=\"linkID_ShowBrokenInheritance\" href=\"ShowBrokenInheritance.jsp?nodeID="+nodeID + "&nodeType=" + nodeType + "&slotID=" + data.m_iSlotID + "&productID=" + szProductID + "\">" + SessionState.getBrokenInheritanceText( data.iBrokenInheritanceCount, szLanguage ) + "</a>");
                    else if( nodeType==1 )
                        groupHtml.append("--");
                    else
                        groupHtml.append( SessionState.getBrokenInheritanceText( 0, szLanguage ) );
                    
                    groupHtml.append( "</td>" + "\n" );
    
                    if( (  data.m_bSlotCreatedAtThisNode)||( editActive  )||(!data.m_bIsAccessible))
                    {                        
                        // The tooltip explains the disabled delete: the creation-point text when
                        // the slot was created elsewhere, and the edit-active text otherwise.
                        String szDeleteText = "";
                        if( !data.m_bSlotCreatedAtThisNode )
                            szDeleteText = Resource.getString("po_assignment_tooltip_cantdeleteslot_creationpoint",szLanguage);
                        else
                            szDeleteText = Resource.getString("po_assignment_tooltip_cantdeleteslot_editactive",szLanguage);                        
                        groupHtml.append("<td class=\"policyrow\" align=\"center\"><img src=\"images/policy_instance_delete_disabled.gif\" alt=\"" + szDeleteText + "\"></td>" + "\n");
                    }
                    else
                    {
                        if(user.isReviewer())
                        {
                            groupHtml.append("<td class=\"policyrow\" align=\"center\"><img class=\"ToolButton\" src=\"images/policy_instance_delete_disabled.gif\"></td>" + "\n");
                        }
                        else
                        {
                            groupHtml.append("<td class=\"policyrow\" align=\"center\"><img class=\"ToolButton\" src=\"images/policy_instance_delete.gif\" onclick=\"fnDeleteInstance('" + data.szProductID + "', " + data.m_iSlotID + ");\" alt=\"" + Resource.getString("po_assignment_tooltip_deleteslot",szLanguage) + "\"></td>" + "\n");
                        }
                    }
    
                    groupHtml.append("<td class=\"policyrow\" align=\"center\"><input type=\"checkbox\" id=\"bID_Lock\" onclick=\"fnOnClickLock();\""  );
    
                    if( data.m_bForceInherit )
                        groupHtml.append(" CHECKED");
                        
                    groupHtml.append("></td>" + "\n");
    
    
                    groupHtml.append("<td class=\"policyrow\" align=\"center\"><input type=\"button\" class=\"clsBtn\" value=\"" + Resource.getString("po_assignment_edit",szLanguage) + "\" id=\"btnID_Edit\" disabled=\"disabled\"></td>");
                    
                    groupHtml.append("</tr>");
    
                    //Apply button row
                    groupHtml.append("<tr>");
    
                    // The Apply row spans seven columns to match the multi-slot header.
                    groupHtml.append("<td colspan=\"7\" align=\"right\">");
                    groupHtml.append("<input type=\"button\" class=\"clsBtn\" value=\"" + Resource.getString("po_assignment_apply",szLanguage) + "\" id=\"btnID_Apply\" >");
                    groupHtml.append("&nbsp;");
                    groupHtml.append("<input type=\"button\" class=\"clsBtn\" value=\"" + Resource.getString("po_assignment_cancel",szLanguage) + "\" id=\"btnID_Cancel\" onclick=\"fnCancelEdit();\">");
                    groupHtml.append("</td>");
                    groupHtml.append("</tr>");
                }
                else
                {
                    String szStyle = "";
                    if ( editActive )
                        szStyle = "color:#AAAAAA;";
    
                    groupHtml.append("<tr>\n" );
                    
                    // The name becomes a read-only view link only when the row is accessible and a
                    // policy is assigned. Rows with no policy show plain text.
                    if( (data.m_bIsAccessible)&&( data.m_iPolicyObjectID != 0 ) )
                    {
                        if (data.m_bForceInherit) 
                            groupHtml.append("<td class=\"policyrow\" style=\"" + szStyle + "\" nowrap><a href=\"javascript:fnViewPolicy('" + szProductNamePrint + "', '" +  szProductID + "', " + data.m_iPolicyObjectID + ", " + data.m_iSlotID + ", true, true);\">" + data.m_szPolicyObjectName + "</a></td>" + "\n");
                        else
                            groupHtml.append("<td class=\"policyrow\" style=\"" + szStyle + "\" nowrap><a href=\"javascript:fnViewPolicy('" + szProductNamePrint + "', '" +  szProductID + "', " + data.m_iPolicyObjectID + ", " + data.m_iSlotID + ", true, false);\">" + data.m_szPolicyObjectName + "</a></td>" + "\n");
                    }
                    else
                        groupHtml.append("<td class=\"policyrow\" style=\"" + szStyle + "\">" + data.m_szPolicyObjectName + "</td>" + "\n");
                    
                    
                    if ( data.m_bSlotCreatedAtThisNode )
                        groupHtml.append("<td class=\"policyrow\" style=\"" + szStyle + "\">" + "("+Resource.getString("po_assignment_thisnode",szLanguage)+")</td>" + "\n");
                    else
                        groupHtml.append("<td class=\"policyrow\" style=\"" + szStyle + "\">" + data.szCreatedAtNodeName + "</td>" + "\n");
        
                    if( data.m_bAssignedAtThisNode )
                        groupHtml.append("<td class=\"policyrow\" style=\"" + szStyle + "\">" + "--</td>" + "\n");
                    else
                        groupHtml.append("<td class=\"policyrow\" style=\"" + szStyle + "\">" + data.szInheritedFromNodeName + "</td>" + "\n");
                    
                    if (((data.iBrokenInheritanceCount > 0) && (nodeType!=1) && data.m_bIsAccessible) && !user.isReviewer())
                    {
                        groupHtml.append("<td class=\"policyrow\"><img id=\"imgID_ResetInherit\" src=\"images/policy_reset.gif\" onclick=\"fnResetInheritance("+data.m_iSlotID + ",'"+data.szProductID+"');\" alt=\"" + Resource.getString("po_assignment_tooltip_resetinherit",szLanguage)+"\" align=\"absmiddle\">&nbsp;" + "\n");
                    }
                    else
                    {
                        String szImage = "src=\"images/policy_reset_disabled.gif\"";
                        String szResetTooltip = "";
                        if( !data.m_bIsAccessible )
                        {
                            szResetTooltip = "You do not have access to reset inheritance.";
                        }
                        else
                        {
                            szResetTooltip = Resource.getString("po_assignment_tooltip_cannotresetinherit",szLanguage);
                        }
                        groupHtml.append("<td class=\"policyrow\"><img " + szImage + " alt=\"" + szResetTooltip + "\" align=\"absmiddle\">&nbsp;" + "\n");                    
                    }
                    
                    if( (data.iBrokenInheritanceCount > 0) && (nodeType!=1))
                        groupHtml.append("<a id=\"linkID_ShowBrokenInheritance\" href=\"ShowBrokenInheritance.jsp?nodeID="+nodeID + "&nodeType=" + nodeType + "&slotID=" + data.m_iSlotID + "&productID=" + szProductID + "\">" + SessionState.getBrokenInheritanceText( data.iBrokenInheritanceCount, szLanguage ) + "</a>");
                    else if( nodeType==1 )
                        groupHtml.append("--");
                    else
                        groupHtml.append( SessionState.getBrokenInheritanceText( 0, szLanguage ) );
                    
                    groupHtml.append( "</td>" + "\n" );
    
                    // In view mode, delete is offered only for slots created here, when nothing is
                    // being edited, with access, and not on the first row of the type. Reviewers
                    // get the disabled image without a handler.
                    if( (data.m_bSlotCreatedAtThisNode) && ( !editActive ) && (data.m_bIsAccessible) &&( iRowFlag == 0 ))
                    {
                        if(user.isReviewer())
                        {
                            groupHtml.append("<td class=\"policyrow\" align=\"center\"><img class=\"ToolButton\" src=\"images/policy_instance_delete_disabled.gif\"></td>" + "\n");
                        }
                        else
                        {
                            groupHtml.append("<td class=\"policyrow\" align=\"center\"><img class=\"ToolButton\" src=\"images/policy_instance_delete.gif\" onclick=\"fnDeleteInstance('" + data.szProductID + "', " + data.m_iSlotID + ");\" alt=\"" + Resource.getString("po_assignment_tooltip_deleteslot",szLanguage) + "\"></td>" + "\n");
                        }
                    }
                    else
                    {                        
                        String szDeleteText = "";
                        if( !data.m_bSlotCreatedAtThisNode )
                            szDeleteText = Resource.getString("po_assignment_tooltip_cantdeleteslot_creationpoint",szLanguage);
                        else
                            szDeleteText = Resource.getString("po_assignment_tooltip_cantdeleteslot_editactive",szLanguage);                        
                        
                        // The first-row tooltip replaces the other reasons. iRowFlag is cleared so
                        // later rows of the same type are judged on their own.
                        if( iRowFlag != 0 )
                        {
                            szDeleteText = Resource.getString("po_assignment_tooltip_cantdeleteslot_firstinstance",szLanguage);
                            iRowFlag=0;
                        }
                        
                        groupHtml.append("<td class=\"policyrow\" align=\"center\"><img src=\"images/policy_instance_delete_disabled.gif\" alt=\"" + szDeleteText + "\"></td>" + "\n");
                    }
    
                    groupHtml.append("<td class=\"policyrow\" align=\"center\"><input type=\"checkbox\" DISABLED");
                    if( data.m_bForceInherit )
                        groupHtml.append(" CHECKED"  );
                    groupHtml.append("></td>" + "\n");
    
                    boolean bEditDisabled = (data.m_bForceInherit) && (!data.m_bAssignedAtThisNode);                        
                    groupHtml.append("<td class=\"policyrow\" align=\"center\" style=\"" + szStyle + "\">");
                    if( ((editActive) || (bEditDisabled)) || (!data.m_bIsAccessible) || user.isReviewer())
                    {
                        groupHtml.append("<input type=\"button\" class=\"clsBtn\" value=\"" + Resource.getString("po_assignment_edit",szLanguage) + "\" id=\"btnID_Edit_" + data.m_szFeatureID + "_" + data.szCategoryName + "\" disabled=\"disabled\">");
                    }
                    else
                    {
                        groupHtml.append("<input type=\"button\" class=\"clsBtn\" value=\"" + Resource.getString("po_assignment_edit",szLanguage) + "\" id=\"btnID_Edit_" + data.m_szFeatureID + "_" + data.szCategoryName + "\" onclick=\"fnEditRow('" + szProductID + "', " + data.m_iSlotID + ");\">");    
                    }
                    groupHtml.append("</td>");
                    
                }
                
                // end multi-policy
                groupHtml.append("</tr>\n" );
    
            }
        }
    }
    
    // The finished product list, printed later inside the list table.
    String szProductsHTML = groupHtml.toString();
    
    
    out.write("\r\n\r\n\r\n        ");
    out.write("<script language=\"javascript\" src=\"console.js\">");
    out.write("</script>\r\n        ");
    // Java values are printed straight into script assignments. Booleans become true or false and
    // Integers their number, so each must stay a plain literal.
    out.write("<script language=\"JavaScript\">\r\n\r\n        var TwistyStates = new Array();\r\n        var g_dwInitialPolicyObject = 0;\r\n        var g_bEditActive = ");
    out.print( editActive );
    out.write(";\r\n\r\n        // used to detect changes (for cancelation prompt)\r\n        var g_iInitialPolicyId      = ");
    out.print( initialPolicyObjectID );
    out.write(";\r\n        var g_bInitialLockState    = ");
    out.print( initialLockState );
    out.write(";\r\n        var g_bInitialInheritState  = ");
    out.print( initialInheritState );
    out.write(";\r\n        var g_iUserAction           = ");
    out.print( userAction );
    out.write(";\r\n        var g_bNewPolicySlot        = ");
    out.print( bNewPolicySlot );
    out.write(";\r\n\r\n        var g_iInheritPolicyId = ");
    out.print( inheritPolicyObjectID );
    // With bRefresh false, a twisty click only toggles the row in the browser and reports the open
    // list through a synchronous request. With true it also resubmits the form. Clicks are ignored
    // while a request is pending.
    out.write(";\r\n        var g_iPreviousPolicyId = 0;\r\n\r\n        function fnNotImplemented()\r\n        {\r\n            alert(\"Not implemented yet.\");\r\n        }\r\n\r\n        function fnShowHelp()\r\n        {\r\n            window.external.DisplayHelp(\"Assign_policies.html\");\r\n        }\r\n\r\n        function fnShowProduct(szProductID)\r\n        {\r\n            TwistyStates[szProductID] = true;\r\n\r\n            fnUpdateTwistyStates();\r\n\r\n            setTimeout(fnSubmitForm, 250);\r\n        }\r\n\r\n        // Called when a twisty is clicked.\r\n        function fnOnClickTwisty(szKey, bRefresh)\r\n        {\r\n            if (requestPending)\r\n                return;\r\n\r\n            if (!bRefresh)\r\n            {\r\n                var eRow = document.getElementById(\"row_\" + szKey);\r\n                var eImg = document.getElementById(\"img_\" + szKey);\r\n\r\n                if ((eRow == null) || (eImg == null))\r\n                {\r\n                    return;\r\n                }\r\n\r\n                if (eRow.style.display != \"none\")\r\n                {\r\n                    eRow.style.display = \"none\";\r\n");
    out.write("                    eImg.src = \"images/twisty_closed.gif\";\r\n                    eImg.alt = \"");
    out.print( Resource.getString("po_assignment_tooltip_opentwisty",szLanguage) );
    out.write("\";\r\n                    TwistyStates[szKey] = false;\r\n                }\r\n                else\r\n                {\r\n                    eRow.style.display = \"\";\r\n                    eImg.src = \"images/twisty_open.gif\";\r\n                    eImg.alt = \"");
    out.print( Resource.getString("po_assignment_tooltip_closetwisty",szLanguage) );
    out.write("\";\r\n                    TwistyStates[szKey] = true;\r\n                }\r\n            }\r\n            else\r\n                TwistyStates[szKey] = true;\r\n\r\n            fnUpdateTwistyStates();\r\n\r\n            if(bRefresh)\r\n                fnSubmitForm();\r\n        }\r\n\r\n        function fnToggleFilter()\r\n        {\r\n            var elShowAll = document.getElementById(\"bID_ShowAll\");\r\n\r\n            var elForm = document.getElementById(\"theForm\");\r\n\r\n            elForm.showAll.value = elShowAll.checked ? 1 : 0;\r\n\r\n            fnSubmitForm();\r\n        }\r\n\r\n\r\n        function fnEditRow(szProductID, dwSlotID)\r\n        {\r\n            var elForm = document.getElementById(\"theForm\");\r\n\r\n            elForm.userAction.value = ");
    out.print( 1 );
    // Checking Inherit saves the current selection, locks out and clears Lock, and selects the
    // inherited policy. Unchecking restores the saved selection.
    out.write(";\r\n            elForm.productID.value = szProductID;\r\n            elForm.slotID.value = dwSlotID;\r\n\r\n            fnSubmitForm();\r\n        }\r\n\r\n        function fnOnClickInherit()\r\n        {\r\n            var elPolicy = document.getElementById(\"selectID_PolicyObject\");\r\n            var elLock = document.getElementById(\"bID_Lock\");\r\n\r\n            if( fnGetInherit() )\r\n            {\r\n                g_iPreviousPolicyId = elPolicy.value;\r\n                elLock.disabled = true;\r\n                elLock.checked = false;\r\n                elPolicy.value = g_iInheritPolicyId;\r\n            }\r\n            else\r\n            {\r\n                elLock.disabled = false;\r\n                elPolicy.value = g_iPreviousPolicyId;\r\n            }\r\n\r\n            fnUpdateApplyButtonState();\r\n            fnUpdateViewPolicyIcon();\r\n        }\r\n\r\n        function fnResetInheritance(iSlotID, szProductID)\r\n        {\r\n            var bConfirm = confirm(\"");
    out.print( Resource.getString("po_assignment_promptreset",szLanguage) );
    // Stores the current action number so that action 3 on the server can restore it after the
    // reset.
    out.write("\");\r\n\r\n            if(bConfirm)\r\n            {\r\n                var elForm = document.getElementById(\"theForm\");\r\n\r\n                elForm.resetProductID.value = szProductID;\r\n                elForm.resetSlotID.value = iSlotID;\r\n                elForm.lastUserAction.value = ");
    out.print( userAction );
    out.write(";\r\n                fnSetUserAction(");
    out.print( 3 );
    out.write(");\r\n\r\n                fnSubmitForm();\r\n            }\r\n        }\r\n\r\n        function fnUpdateApplyButtonState()\r\n        {\r\n            var btnApply = document.getElementById(\"btnID_Apply\");\r\n\r\n            if ( fnSettingsChanged() || ");
    out.print( bNewPolicySlot );
    // The literal printed here is bNewPolicySlot, so a new slot can be applied even unchanged.
    out.write(")\r\n            {\r\n                btnApply.disabled = false;\r\n                btnApply.onclick = fnSaveEdit;\r\n            }\r\n            else\r\n            {\r\n                btnApply.disabled = true;\r\n                btnApply.onclick = null;\r\n            }\r\n\r\n        }\r\n\r\n        function fnUpdateViewPolicyIcon()\r\n        {\r\n\r\n            if (!g_bEditActive)\r\n                return;\r\n\r\n            var elViewPolicy = document.getElementById(\"imgID_ViewPolicy\");\r\n            var elSelect = document.getElementById(\"selectID_PolicyObject\");\r\n\r\n            if(elViewPolicy == undefined)\r\n                return;\r\n\r\n            if  (   fnGetInherit() ||\r\n                    ( elSelect.options[elSelect.selectedIndex].text.charAt(0) == \"(\" ) ||\r\n                    ( elSelect.value == -1 )\r\n                )\r\n            {\r\n                elViewPolicy.src = \"images/policy_view.gif\";\r\n                elViewPolicy.alt = \"");
    out.print( Resource.getString("po_assignment_tooltip_viewpolicy",szLanguage) );
    out.write("\";\r\n            }\r\n            else\r\n            {\r\n                elViewPolicy.src = \"images/policy_edit.gif\";\r\n                elViewPolicy.alt = \"");
    out.print( Resource.getString("po_assignment_tooltip_editpolicy",szLanguage) );
    out.write("\";\r\n            }\r\n\r\n            if ( elSelect.value == 0 )\r\n            {\r\n                elViewPolicy.src = \"images/policy_view_disabled.gif\";\r\n                elViewPolicy.alt = \"\";\r\n            }\r\n        }\r\n\r\n        function fnOnClickLock()\r\n        {\r\n           fnUpdateApplyButtonState();\r\n        }\r\n\r\n        function fnOnPolicyChange(dwTypeID)\r\n        {\r\n            var elSelect = document.getElementById(\"selectID_PolicyObject\");\r\n            document.getElementById(\"bID_Inherit\").checked = false;\r\n\r\n            fnUpdateViewPolicyIcon();\r\n            fnUpdateApplyButtonState();\r\n\r\n            // is it the \"new policy\" item?\r\n            if(elSelect.value == -1)\r\n            {\r\n                fnShowCreatePolicyDialog(dwTypeID);\r\n            }\r\n        }\r\n\r\n        function fnShowCreatePolicyDialog(dwTypeID)\r\n        {\r\n            var args = new Array(-1, \"\", false);\r\n\r\n            var szDialogDef = 'dialogWidth:560px;dialogHeight:215px;status:no;help:no';\r\n\r\n            window.showModalDialog(\"DuplicatePolicyObjectDialog.jsp?type=\" + dwTypeID, args, szDialogDef);\r\n");
    // The dialog fills args with the new ID, the name and a from-default flag. true submits action
    // 5 and false action 8. If the dialog is cancelled, args[0] stays -1 and the select is reset.
    out.write("\r\n            if(args[0] != -1)\r\n            {\r\n                document.getElementById(\"btnID_Apply\").disabled   = true;\r\n                document.getElementById(\"btnID_Cancel\").disabled  = true;\r\n\r\n                var elForm = document.getElementById(\"theForm\");\r\n                elForm.policyObjectID.value = args[0];\r\n                elForm.policyObjectName.value = args[1];\r\n\r\n                if(args[2] == true)\r\n                    fnSetUserAction(");
    out.print( 5 );
    out.write(");\r\n                else\r\n                    fnSetUserAction(");
    out.print( 8 );
    out.write(");\r\n\r\n                fnSubmitForm();\r\n            }\r\n            else\r\n            {\r\n                selectID_PolicyObject.value = g_dwInitialPolicyObject; // reset the drop-down..\r\n                fnUpdateViewPolicyIcon();\r\n            }\r\n        }\r\n\r\n        function fnCreateSlot(iTypeID, szProductID)\r\n        {\r\n            fnSetUserAction(");
    out.print( 4 );
    out.write(");\r\n\r\n            var elForm = document.getElementById(\"theForm\");\r\n\r\n            elForm.productID.value      = szProductID;\r\n            elForm.policyTypeID.value   = iTypeID;\r\n\r\n            fnSubmitForm();\r\n        }\r\n\r\n        function fnConfirmCreateProfile()\r\n        {\r\n            var elForm = document.getElementById(\"theForm\");\r\n\r\n            elForm.policyObjectID.value = fnGetSelectedPolicy();\r\n\r\n            if( fnGetLock() )\r\n                    elForm.forceInherit.value = 1;\r\n                else\r\n                    elForm.forceInherit.value = 0;\r\n\r\n            fnSetUserAction(");
    out.print( 4 );
    out.write(");\r\n\r\n            fnSubmitForm();\r\n        }\r\n\r\n        function fnCancelCreateProfile()\r\n        {\r\n            var bConfirm = confirm(\"");
    out.print( Resource.getString("po_assignment_discardchanges",szLanguage) );
    out.write("\");\r\n\r\n            if(bConfirm)\r\n            {\r\n                fnSetUserAction(");
    out.print( 0 );
    out.write(");\r\n                fnSubmitForm();\r\n            }\r\n        }\r\n\r\n\r\n        function fnSaveEdit()\r\n        {\r\n            var elForm = document.getElementById(\"theForm\");\r\n\r\n            var elSelect = document.getElementById(\"selectID_PolicyObject\");\r\n            var bConfirm = true;\r\n\r\n            if(elSelect.options(elSelect.selectedIndex).className == \"clsOptionPolicyInUse\")\r\n                bConfirm = confirm(\"");
    out.print( Resource.getString("po_assignment_policyinuse",szLanguage) );
    out.write("\");\r\n\r\n            if (bConfirm)\r\n            {\r\n                if ( fnSettingsChanged() )\r\n                {\r\n                    elForm.policyObjectID.value = fnGetSelectedPolicy();\r\n\r\n                    if( fnGetInherit() )\r\n                        elForm.inherit.value = 1\r\n                    else\r\n                        elForm.inherit.value = 0;\r\n\r\n                    if( fnGetLock() )\r\n                        elForm.forceInherit.value = 1;\r\n                    else\r\n                        elForm.forceInherit.value = 0;\r\n\r\n                    fnSetUserAction(");
    out.print( 2 );
    out.write(");\r\n                }\r\n                else\r\n                {\r\n                    fnSetUserAction(");
    out.print( 0 );
    out.write(");\r\n                }\r\n\r\n                fnSubmitForm();\r\n            }\r\n        }\r\n\r\n        function fnCancelEdit()\r\n        {\r\n            var bConfirm = true;\r\n\r\n            if ( fnSettingsChanged() )\r\n            {\r\n                bConfirm = confirm(\"");
    out.print( Resource.getString("po_assignment_discardchanges",szLanguage) );
    out.write("\");\r\n            }\r\n\r\n            if(bConfirm)\r\n            {\r\n                if(!g_bNewPolicySlot)\r\n                {\r\n                    fnSetUserAction(");
    out.print( 0 );
    // For a new slot, Cancel deletes it: slotID is printed here and action 7 is submitted.
    out.write(");\r\n                }\r\n                else\r\n                {\r\n                    var elForm = document.getElementById(\"theForm\");\r\n\r\n                    elForm.deleteSlotID.value = ");
    out.print( slotID );
    out.write(";\r\n\r\n                    fnSetUserAction(");
    out.print( 7 );
    out.write(");\r\n                }\r\n\r\n                fnSubmitForm();\r\n            }\r\n        }\r\n\r\n        function fnSettingsChanged()\r\n        {\r\n            return (    (fnGetSelectedPolicy() != g_iInitialPolicyId) ||\r\n                        (fnGetLock() != g_bInitialLockState) ||\r\n                        (fnGetInherit() != g_bInitialInheritState) );\r\n        }\r\n\r\n        function fnGetInherit()\r\n        {\r\n            var elInherit = document.getElementById(\"bID_Inherit\");\r\n\r\n            return elInherit.checked;\r\n        }\r\n\r\n        function fnGetLock()\r\n        {\r\n            var elLock = document.getElementById(\"bID_Lock\");\r\n\r\n            return elLock.checked;\r\n        }\r\n\r\n        function fnGetSelectedPolicy()\r\n        {\r\n            var elPolicySelect = document.getElementById(\"selectID_PolicyObject\")\r\n\r\n            return elPolicySelect.value;\r\n        }\r\n\r\n        function fnSetUserAction(action)\r\n        {\r\n            var elForm = document.getElementById(\"theForm\");\r\n\r\n            elForm.userAction.value = action;\r\n");
    out.write("        }\r\n\r\n        function fnOnLoad()\r\n        {\r\n            window.onscroll = fnUpdateScrollY;\r\n            fnUpdatePasteStatus();\r\n\r\n            var szTemp = \"");
    // Both values are printed inside double-quoted script strings. scrollY can only contain digits
    // and a dot because of the pattern check above.
    out.print(twistyStates);
    out.write("\";\r\n            var szScrollY = \"");
    out.print(scrollY);
    out.write("\";\r\n\r\n            if(szScrollY != \"\")\r\n            {\r\n                window.scrollTo( 0, parseInt(szScrollY, 10) );\r\n            }\r\n\r\n            var szList = szTemp.split(\";\");\r\n            for(var i = 0; i ");
    out.write("< szList.length; i++)\r\n            {\r\n                if(document.getElementById(\"row_\" + szList[i]) != null)\r\n                {\r\n                    TwistyStates[szList[i]] = true;\r\n                }\r\n            }\r\n\r\n            if( (g_bEditActive) && (g_iUserAction != ");
    out.print( 6 );
    // On an edit render other than action 6, the loaded selection is recorded as the starting
    // point, and the inherit handling is applied once.
    out.write(") )\r\n            {\r\n                g_iPreviousPolicyId = fnGetSelectedPolicy();\r\n                g_dwInitialPolicyObject = fnGetSelectedPolicy();\r\n\r\n                fnOnClickInherit();\r\n            }\r\n\r\n            ");
    // Runs the optional editor-opening statement last, after the controls have been initialised.
    out.print( szInitializeInitialEdit );
    out.write("\r\n        }\r\n\r\n        function fnDeleteInstance(szProductID, dwSlotID)\r\n        {\r\n            if( confirm(\"");
    out.print( Resource.getString("po_assignment_confirmdeleteslot",szLanguage) );
    out.write("\") )\r\n            {\r\n                var elForm = document.getElementById(\"theForm\");\r\n\r\n                elForm.deleteSlotID.value = dwSlotID;\r\n\r\n                fnSetUserAction(");
    out.print( 7 );
    out.write(");\r\n                fnSubmitForm();\r\n            }\r\n        }\r\n\r\n        function fnCopyPolicies()\r\n        {\r\n            if (typeof(window.external.copyPolicyAssignments) != \"undefined\")\r\n                window.external.copyPolicyAssignments();\r\n        }\r\n\r\n        function fnPastePolicies()\r\n        {\r\n            if (typeof(window.external.pastePolicyAssignments) == \"undefined\")\r\n                return;\r\n\r\n            if( window.external.getPastePolicyAssignmentsStatus() )\r\n                window.external.pastePolicyAssignments();\r\n        }\r\n\r\n        function fnUpdatePasteStatus()\r\n        {\r\n            if (typeof(window.external.getPastePolicyAssignmentsStatus) == \"undefined\")\r\n                return;\r\n\r\n            if( window.external.getPastePolicyAssignmentsStatus() == false )\r\n            {\r\n                var elLink = document.getElementById(\"linkID_PastePolicies\");\r\n                var elImg = document.getElementById(\"imgID_PastePolicies\");\r\n\r\n                if(elImg != undefined)\r\n                    elImg.src = \"images/policy_paste_disabled.gif\";\r\n");
    out.write("\r\n                if(elLink != undefined)\r\n                {\r\n                    elLink.disabled = true;\r\n                    elLink.style.cursor = \"arrow\";\r\n                }\r\n            }\r\n        }\r\n\r\n        function fnViewPolicy(szDialogTitle, szProductID, dwPolicyID, dwSlotID, bForceReadOnly, bLocked)\r\n        {\r\n            var bReadOnly = false;\r\n            var szDisplayDialogTitle = szDialogTitle;\r\n            var dwPolicyObjectID = dwPolicyID;\r\n\r\n            if (bForceReadOnly)\r\n            {\r\n                bReadOnly = true;\r\n            }\r\n            else\r\n            {\r\n                if(g_bEditActive)\r\n                {\r\n                    var elPolicySelect = document.getElementById(\"selectID_PolicyObject\")\r\n                    var szPolicyName = elPolicySelect.options[elPolicySelect.selectedIndex].text;\r\n                    dwPolicyObjectID = elPolicySelect.value;\r\n\r\n                    // don't try to display null policies.\r\n                    if(dwPolicyObjectID == 0)\r\n                        return;\r\n");
    out.write("\r\n                    if ( fnGetInherit() )\r\n                        bReadOnly = true;\r\n\r\n                    if ( szPolicyName.charAt(0) == \"(\" )\r\n                        szPolicyName = szPolicyName.substring(1, szPolicyName.length - 1);\r\n\r\n                    szDisplayDialogTitle += \" - \" + szPolicyName;\r\n                }\r\n            }\r\n\r\n            if (typeof(window.external.editEPOPolicy) != \"undefined\")\r\n                window.external.editEPOPolicy(szDisplayDialogTitle, szProductID, dwPolicyObjectID, dwSlotID, bReadOnly, bLocked);\r\n            else\r\n                alert(\"title: \" + szDisplayDialogTitle + \"\\nProdID: \" + szProductID + \"\\nPolicyID: \" + dwPolicyObjectID + \"\\nslotID: \" + dwSlotID + \"\\nReadOnly: \" + bReadOnly + \"\\nLocked: \" + bLocked);\r\n        }\r\n\r\n        function fnShowExtraInfo(szProductID, szTitle, szURL)\r\n        {\r\n            if( typeof(window.external.editByUrl) != \"undefined\")\r\n                window.external.editByUrl(szTitle, szProductID, szURL);\r\n            else\r\n                alert(\"call window.external.editByUrl()\\n title: \" + szTitle + \"\\nProductID: \" + szProductID + \"\\nURL: \" + szURL);\r\n");
    // The open twisties are sent as a ";"-joined list of keys that are true. For example, {A:
    // true, B: false, C: true} gives "A;C".
    out.write("        }\r\n\r\n\r\n        function fnOnPolicyCatalogClick()\r\n        {\r\n            fnGotoNode(ENTRY_POLICY_CATALOG);\r\n        }\r\n\r\n\r\n        function fnSubmitForm()\r\n        {\r\n            var elForm = document.getElementById(\"theForm\");\r\n\r\n            elForm.twistyStates.value = fnGetTiwstyStateList();\r\n\r\n            elForm.submit();\r\n        }\r\n\r\n        function fnGetTiwstyStateList()\r\n        {\r\n            var szStateList = \"\";\r\n            for (itm in TwistyStates)\r\n            {\r\n                if(TwistyStates[itm] == true)\r\n                {\r\n                    if (szStateList != \"\")\r\n                        szStateList += \";\";\r\n\r\n                    szStateList += itm;\r\n                }\r\n            }\r\n\r\n            return szStateList;\r\n        }\r\n\r\n        function fnUpdateTwistyStates()\r\n        {\r\n            fnDoHTTPReq(\"/webui/UpdateTwistyStates.jsp?states=\" + fnGetTiwstyStateList() );\r\n        }\r\n\r\n        function processReqChange()\r\n        {\r\n            // doesn't need to do anything right now..\r\n");
    // The request runs synchronously, so requestPending is true only while it runs.
    out.write("        }\r\n        var requestPending = false;\r\n        var req;\r\n        function fnDoHTTPReq(url)\r\n        {\r\n            requestPending = true;\r\n            // branch for native XMLHttpRequest object\r\n            if (window.XMLHttpRequest) {\r\n                req = new XMLHttpRequest();\r\n                req.onreadystatechange = processReqChange;\r\n                req.open(\"GET\", url, false);\r\n                req.send(null);\r\n            // branch for IE/Windows ActiveX version\r\n            } else if (window.ActiveXObject) {\r\n                req = new ActiveXObject(\"Microsoft.XMLHTTP\");\r\n                if (req) {\r\n                    req.onreadystatechange = processReqChange;\r\n                    req.open(\"GET\", url, false);\r\n                    req.send();\r\n                }\r\n            }\r\n            requestPending = false;\r\n        }\r\n\r\n        function fnUpdateScrollY()\r\n        {\r\n            var elForm = document.getElementById(\"theForm\");\r\n            var o = elForm.scrollY;\r\n\r\n            if ( o != null )\r\n");
    out.write("            {\r\n                o.value = document.body.scrollTop;\r\n            }\r\n        }\r\n\r\n        function fnShowViewlet()\r\n        {\r\n            var sArgs = \"width=950,height=670,toolbar=no,status=no,resizable=yes,scrollbars=yes\";\r\n\r\n            popup = window.open(\"/html/AssignPolicies_viewlet_swf.html\", \"viewlet\", sArgs);\r\n        }\r\n\r\n        ");
    out.write("</script>\r\n    ");
    out.write("</head>\r\n\r\n\r\n");
    out.write("<body onLoad=\"fnOnLoad();\" onscroll=\"fnUpdateScrollY();\">\r\n    ");
    out.write("<!-- START TOP BLACK BAR -->\r\n\t\t");
    out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" id=\"black\">\r\n\t\t");
    out.write("<tr>\r\n\t\t");
    out.write("<td>\r\n\t\t\t");
    out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" id=\"blackText\">\r\n\t\t\t");
    out.write("<tr>\r\n\t\t\t");
    out.write("<td width=\"11\" height=\"7\">");
    out.write("</td>\r\n\t\t\t");
    out.write("</tr>\r\n\r\n\t\t\t");
    out.write("<tr align=right>\r\n\r\n\t\t\t");
    out.write("<td align=right width=\"100%\" height=\"7\">");
    out.write("<div align=right>\r\n\t\t\t&nbsp;\r\n\t\t\t");
    out.write("</div>");
    out.write("</td>\r\n\t\t\t");
    out.write("</tr>\r\n\t\t\t");
    out.write("<tr>\r\n\t\t\t");
    out.write("<td height=\"7\">");
    out.write("</td>\r\n\t\t\t");
    out.write("<td height=\"7\">");
    out.write("<img height=1 alt=Spacer src=\"px_trans.gif\" width=11 border=0>");
    out.write("</td>\r\n\t\t\t");
    out.write("<td height=\"7\">");
    out.write("</td>\r\n\t\t\t");
    out.write("<td height=\"7\">");
    out.write("</td>\r\n\t\t\t");
    out.write("</tr>\r\n\t\t\t");
    out.write("</table>\r\n\t\t");
    out.write("</td>\r\n\t\t");
    out.write("</tr>\r\n\t\t");
    out.write("</table>\r\n    ");
    out.write("<!-- END TOP BLACK BAR -->\r\n\t");
    out.write("<!-- START GRAY LINE -->\r\n\t\t");
    out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" id=\"Table2\">\r\n\t\t");
    out.write("<tr>\r\n\t\t\t");
    out.write("<td>\r\n\t\t\t");
    out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" id=\"grayLine\">\r\n\t\t\t");
    out.write("<tr>\r\n\t\t\t");
    out.write("<td>");
    out.write("</td>\r\n\t\t\t");
    out.write("</tr>\r\n\t\t\t");
    out.write("</table>\r\n\t\t");
    out.write("</td>\r\n\t\t");
    out.write("</tr>\r\n\t\t");
    out.write("</table>\r\n\t");
    out.write("<!-- END GRAY LINE -->\r\n\t");
    out.write("<!-- START BLUE MASTHEAD -->\r\n\t\t");
    out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" bgcolor=\"#336699\" width=\"100%\" id=\"Table3\">\r\n\t\t");
    out.write("<tr>\r\n\t\t");
    out.write("<td width=\"11\" bgcolor=\"#336699\" id=\"topRowSpacerLf\" class=\"\">");
    out.write("<img src=\"px_trans.gif\" alt=\"Spacer\" width=\"11\" height=\"1\" border=\"0\" />");
    out.write("</td>\r\n\r\n\t\t");
    out.write("<td bgcolor=\"#336699\">\r\n\t\t");
    out.write("<br>\r\n\t\t");
    out.write("<!-- START TAB ROW 1 -->\r\n\t\t\t");
    out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" id=\"Table4\">\r\n\t\t\t");
    out.write("<tr>\r\n\t\t\t");
    out.write("<td nowrap>");
    out.write("<span id=\"mcpage_PageTitle\" class=\"MainHeader1\">");
    out.print( szTitle );
    out.write("</span>");
    out.write("</td>\r\n\t\t\t");
    out.write("<td align=\"right\">\r\n\r\n\t\t\t");
    out.write("</td>\r\n\t\t\t");
    out.write("</tr>\r\n\t\t\t");
    out.write("</table>\r\n\t\t\t");
    out.write("<br>\r\n\t\t\t");
    out.write("<span id=\"mcpage_topRow\">\r\n\t\t\t");
    out.write("</span>\r\n\r\n\t\t");
    out.write("<!-- END TAB ROW 1 -->\r\n\r\n\t\t");
    out.write("</td>\r\n\r\n\t\t");
    out.write("<td bgcolor=\"#336699\" width=\"100%\" id=\"topRowSpacerRt\" class=\"\">");
    out.write("<img src=\"px_trans.gif\" width=\"7\" height=\"1\" border=\"0\" />");
    out.write("</td>\r\n\r\n\t\t");
    out.write("<td width=\"1\" bgcolor=\"#999999\" class=\"bottomGrayRule\">");
    out.write("<img src=\"px_trans.gif\" width=\"1\" height=\"1\" border=\"0\" />");
    out.write("</td>\r\n\r\n\t\t");
    out.write("<td width=\"170\" class=\"LogoMcAfee2\">");
    out.write("<img src=\"images/logo_McAfeeOnRed.gif\" alt=\"McAfee Security\" title=\"McAfee Security\" width=\"170\" height=\"30\" border=\"0\" />");
    out.write("</td>\r\n\t\t");
    out.write("</tr>\r\n\r\n\t\t");
    out.write("<tr>\r\n\t\t");
    out.write("<td width=\"11\" bgcolor=\"#336699\" class=\"bottomBlckRule\">");
    out.write("<img src=\"px_trans.gif\" width=\"11\" height=\"1\" border=\"0\" />");
    out.write("</td>\r\n\r\n\t\t");
    out.write("<td class=\"bottomBlckRule\" bgcolor=\"#336699\">\r\n\r\n\t\t");
    out.write("<!-- START TAB ROW 2 -->\r\n\t\t\t");
    out.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" bgcolor=\"#336699\" id=\"Table5\">\r\n\t\t\t");
    out.write("<tr>\r\n\t\t\t");
    out.write("<td>");
    out.write("<img src=\"px_trans.gif\" width=\"1\" height=\"2\" border=\"0\" />");
    out.write("</td>\r\n\t\t\t");
    out.write("</tr>\r\n\t\t\t");
    out.write("</table>\r\n\r\n\r\n\t\t");
    out.write("<!-- END TAB ROW 2 -->\r\n\r\n\t\t");
    out.write("</td>\r\n\r\n\t\t");
    out.write("<td bgcolor=\"#336699\" width=\"100%\" class=\"bottomBlckRule\">");
    out.write("<img src=\"px_trans.gif\" alt=\"Spacer\" width=\"7\" height=\"1\" border=\"0\" />");
    out.write("</td>\r\n\r\n\t\t");
    out.write("<td width=\"1\" bgcolor=\"#999999\" class=\"bottomBlckRule\">");
    out.write("<img src=\"px_trans.gif\" alt=\"Spacer\" width=\"1\" height=\"1\" border=\"0\" />");
    out.write("</td>\r\n\r\n\t\t");
    out.write("<td width=\"170\" class=\"LogoePolicy2\" bgcolor=\"#CC0033\">");
    out.write("<img src=\"images/logo_ePolicyOrchestrator.gif\" alt=\"ePolicy Orchestrator\" title=\"ePolicy Orchestrator\" width=\"170\" height=\"17\" border=\"0\" />");
    out.write("</td>\r\n\t\t");
    out.write("</tr>\r\n\t\t");
    out.write("</table>\r\n\t\t");
    out.write("<!-- END BLUE MASTHEAD -->\r\n\r\n        ");
    out.write("<table cellpadding=\"20\" cellspacing=\"0\" width=\"100%\">\r\n            ");
    out.write("<tr>\r\n                ");
    out.write("<td>\r\n\r\n                ");
    // Holds exception text that was escaped when it was collected. It is empty when loading
    // succeeded.
    out.print( szError );
    out.write("\r\n\r\n                    ");
    out.write("<div class=\"PolicyAssignmentInfoText\">\r\n                    ");
    out.print( Resource.getString("po_assignment_helptext_heading", szLanguage) );
    out.write("\r\n                        ");
    out.write("<ul>\r\n                            ");
    out.write("<li>");
    out.print( Resource.getString("po_assignment_helptext1",szLanguage) );
    out.write("</li>\r\n                            ");
    out.write("<li>");
    out.print( Resource.getString("po_assignment_helptext2",szLanguage) );
    out.write("<br>");
    out.print( Resource.getString("po_assignment_helptext3",szLanguage) );
    out.write("</li>\r\n                            ");
    out.write("<li>");
    out.print( Resource.getString("po_assignment_helptext4",szLanguage) );
    out.write("</li>\r\n                            ");
    out.write("<li>");
    out.print( Resource.getString("po_assignment_helptext5",szLanguage) );
    out.write("</li>\r\n                        ");
    out.write("</ul>\r\n                    ");
    out.write("<a href=\"javascript:fnShowViewlet();\">");
    out.print( Resource.getString("more_help", szLanguage) );
    out.write("</a>\r\n                    ");
    out.write("</div>\r\n\r\n                    ");
    out.write("<img src=\"px_trans.gif\" alt=\"Spacer\" width=\"610\" height=\"3\" border=\"0\">\r\n\r\n                    ");
    out.write("<TABLE id=\"toolbar1\" cellSpacing=0 cellPadding=0 border=0 class=\"Toolbar\" width=\"100%\">\r\n                        ");
    out.write("<TR valign=center>");
    out.write("<TD nowrap style=\"padding-left:0px; height:32px;\">\r\n\r\n                            ");
    out.write("<input type=\"checkbox\" onclick=\"fnToggleFilter();\" id=\"bID_ShowAll\" ");
    out.print( szShowAllChecked );
    out.write(">");
    out.write("<label for=\"bID_ShowAll\">");
    out.write("<b>");
    out.print( Resource.getString("po_assignment_showall",szLanguage) );
    out.write("</b>");
    out.write("</label>\r\n                            ");
    out.write("<img src='images/px_trans.gif' height=1 width=9 border=0>\r\n                            ");
    out.write("<a href=\"javascript:fnOnPolicyCatalogClick();\" id=\"linkID_PolicyCatalog\">");
    out.write("<img src=\"images/policy_catalog.gif\" align=\"absmiddle\" alt=\"");
    out.print( Resource.getString("po_assignment_tooltip_policycatalog",szLanguage) );
    out.write("\" border=\"0\"> ");
    out.print( Resource.getString("po_assignment_policycatalog",szLanguage) );
    out.write("</a>\r\n                            ");
    // Empty for reviewers. Otherwise it holds the copy and paste links built earlier.
    out.print( szCopyPastePolicyAssignments );
    out.write("\r\n                            ");
    out.write("<img src='images/px_trans.gif' height=1 width=9 border=0>\r\n                            ");
    out.write("<a href=\"javascript:fnShowHelp();\" id=\"linkID_Help\">");
    out.write("<img src=\"images/help.gif\" align=\"absmiddle\" alt=\"");
    out.print( Resource.getString("po_assignment_tooltip_help",szLanguage) );
    out.write("\" border=\"0\"> ");
    out.print( Resource.getString("po_assignment_help",szLanguage) );
    out.write("</a>\r\n\r\n                        ");
    out.write("</TD>");
    out.write("</TR>\r\n                    ");
    out.write("</TABLE>\r\n\r\n                    ");
    out.write("<img src=\"px_trans.gif\" alt=\"Spacer\" width=\"610\" height=\"3\" border=\"0\">\r\n\r\n    \t            ");
    out.write("<table id=\"list\" cellspacing=0 cellpadding=0 border=0 width=\"100%\">\r\n\r\n");
    out.write("<!-- LOOP THROUGH PRODUCTS -->\r\n\r\n\r\n\r\n");
    out.print( szProductsHTML );
    out.write("\r\n\r\n\r\n\r\n");
    out.write("<!-- DONE LOOP THROUGH PRODUCTS -->\r\n\r\n            ");
    out.write("</table>\r\n        ");
    out.write("</td>\r\n    ");
    out.write("</tr>\r\n");
    out.write("</table>\r\n\t\t");
    out.write("<!-- ");
    out.write("</div> -->\r\n\r\n        ");
    // The form resubmits to this page with GET. Its hidden fields carry the node, filter, scroll
    // position and edit state from one request to the next.
    out.write("<form name=\"theForm\" id=\"theForm\" action=\"PolicyAssignment.jsp\" method=\"get\">\r\n            ");
    out.write("<input type=\"hidden\" name=\"scrollY\"             value=\"");
    out.print( scrollY );
    out.write("\">\r\n            ");
    out.write("<input type=\"hidden\" name=\"showAll\"             value=\"");
    out.print( szShowAllValue );
    out.write("\">\r\n            ");
    out.write("<input type=\"hidden\" name=\"nodeID\"              value=\"");
    out.print( nodeID );
    out.write("\">\r\n            ");
    out.write("<input type=\"hidden\" name=\"nodeType\"            value=\"");
    out.print( nodeType );
    out.write("\">\r\n            ");
    // Defaults to 0, so plain resubmits such as twisty and filter changes only redisplay. The
    // script sets another number before each action.
    out.write("<input type=\"hidden\" name=\"userAction\"          value=\"0\">\r\n            ");
    out.write("<input type=\"hidden\" name=\"lastUserAction\"      value=\"");
    out.print( userAction );
    out.write("\">\r\n\r\n            ");
    // Prefilled with the current slotID. fnDeleteInstance overwrites it before submitting action
    // 7.
    out.write("<input type=\"hidden\" name=\"deleteSlotID\"        value=\"");
    out.print( slotID );
    out.write("\">\r\n\r\n            ");
    out.write("<input type=\"hidden\" name=\"productID\"           value=\"");
    // productID comes straight from the request, so it is escaped. A missing value returns null
    // from escapeHtmlAttribute, JspWriter prints that as "null", and the next request then carries
    // that text.
    out.print( escapeHtmlAttribute(productID) );
    out.write("\">\r\n            ");
    out.write("<input type=\"hidden\" name=\"slotID\"              value=\"");
    out.print( slotID );
    out.write("\">\r\n            ");
    out.write("<input type=\"hidden\" name=\"policyTypeID\"        value=\"");
    out.print( policyTypeID );
    out.write("\">\r\n            ");
    out.write("<input type=\"hidden\" name=\"resetProductID\"      value=\"\">\r\n            ");
    out.write("<input type=\"hidden\" name=\"resetSlotID\"         value=\"\">\r\n            ");
    out.write("<input type=\"hidden\" name=\"policyObjectID\"      value=\"\">\r\n            ");
    out.write("<input type=\"hidden\" name=\"policyObjectName\"    value=\"\">\r\n            ");
    out.write("<input type=\"hidden\" name=\"forceInherit\"        value=\"\">\r\n            ");
    out.write("<input type=\"hidden\" name=\"inherit\"             value=\"\">\r\n            ");
    out.write("<input type=\"hidden\" name=\"twistyStates\">\r\n        ");
    out.write("</form>\r\n");
    out.write("</body>\r\n");
    out.write("</html>");
        } catch( Throwable t ) {
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Returns the page context to the factory on every path, including the early return
            // after the login redirect.
            if (factory != null) factory.releasePageContext(pageContext);
        }
    }

    private static java.util.Vector _jspx_includes;

    /**
     * Replaces the five characters that are special in HTML text and quoted attributes. For
     * example, 'a<b & "c"' becomes 'a&lt;b &amp; &quot;c&quot;'. A null input returns null, and an
     * empty string returns an empty string.
     */
    private static String escapeHtmlAttribute(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each character is handled once, so existing entities are escaped again rather than
            // kept. For example, "&lt;" becomes "&amp;lt;".
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
