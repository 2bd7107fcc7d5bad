package com.zenrivio.epo.common.ui.util;

import com.zenrivio.epo.core.ui.InvalidParameterException;

import javax.servlet.http.HttpServletRequest;

/**
 * Store the pagination state for a collection of entries whose pagination
 * parameters were set in a request. The convenience of storing the state
 * of a collection enables your code to check for the collection in a session
 * when generating the page rather than requiring subsequent requests to
 * include all of the pagination parameters (columns to sort by, start index,
 * etc.).
 * 
 *
 */
public class PaginationState {
	
	/** Constants associated with the sorting order flags. */
	public static final int ORDER_MIN = 1;
	/**
	 * ORDER_MIN and ORDER_MAX bracket the accepted orders, and setSortOrder rejects anything
	 * outside them. The values are the same as SortUtil's ORDER_ constants.
	 */
	public static final int ORDER_ASCENDING = 1;
	public static final int ORDER_DESCENDING = 2;
	public static final int ORDER_MAX = 2;
	
	/** Constants associated with the status flag. */
	public static final int STATUS_MIN = 1;
	public static final int STATUS_ANY = 1;
	public static final int STATUS_FILTER = 2;
	public static final int STATUS_ROGUE = 3;
	public static final int STATUS_EXCEPTION = 4;
	public static final int STATUS_MANAGED = 5;
	public static final int STATUS_INACTIVE = 6;
	public static final int STATUS_ALLOWED = 7;
	public static final int STATUS_QUARANTINED = 8;
	public static final int STATUS_DROPPED = 9;
	
	/**
	 * This must equal the highest STATUS_ constant, because setStatusFlags rejects anything above
	 * it. A new status needs this raised too.
	 */
	public static final int STATUS_MAX = 9;
	
	/** Constants associated with the network flag. */
	public static final int NETWORK_MIN = 1;
	public static final int NETWORK_ALL = 1;
	public static final int NETWORK_SINGLE = 2;
	/**
	 * setNetworkFlags accepts only values from NETWORK_MIN to NETWORK_MAX.
	 */
	public static final int NETWORK_MAX = 2;
	
	/** Variables to hold current state of the pagination. */
	private int m_statusFlags = STATUS_ANY;
	private int m_networkFlags = NETWORK_ALL;
	private Integer m_networkId = null;
	private String m_networkAddress = null;
	
	private int m_sortOrder = ORDER_ASCENDING;
	/**
	 * Sort columns are 1-based. setRequestAttributes rejects a sortColumn of 0 or less.
	 */
	private int m_sortCol = 1; // yeah I know, magic numbers = bad.
	private String m_searchSexpStr = null;
	
	/** The pagination manager that deals with moving our index. */
	private PaginationMgr m_pagMgr = null;
	
	// We always need request attributes when this object
	// is instantiated... enforce this.
	@SuppressWarnings("unused")
	private PaginationState() { }
		
	
	/** 
	 * Create a our PaginationState object.  Clients must call 
	 * setRequestAttributes before using this object.
	 * 
	 * Session Attributes required: none
	 * Request Attributes required: index, status, network, sortCol 
	 */
	public PaginationState(int sortCol, int sortOrder, int itemsPerPage, HttpServletRequest req) 
	throws InvalidParameterException, Exception
	{
		// Checked before the PaginationMgr is built, so a bad page size never creates a manager.
		if (itemsPerPage < 1) {
			throw new InvalidParameterException("Attempted to " +
					"create PaginationMgr with Items per Page < 1");
		}
		// Create our Pagination manager.
		m_pagMgr = new PaginationMgr(itemsPerPage, true);
		
		// Set the default sorting order.
		setSortCol(sortCol);
		// These setters run before the request is read. A request whose sortColumn equals sortCol
		// therefore flips this initial order rather than replacing it. A sortOrder outside 1..2
		// makes the constructor throw.
		setSortOrder(sortOrder);
		
		// Try to load values from the request into the object.
		if (req != null)
			setRequestAttributes(req);
	}
	
	
	/**
	 * Load values from HttpServletRequest parameters into ourselves.  This function
	 * <b> MUST </b> be called before providing the object to a client.
	 */
	public void setRequestAttributes(HttpServletRequest req) throws Exception 
	{
		// A parameter is applied only when it is present and non-empty, so absent ones keep the
		// values already held. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException, which leaves here uncaught.
		String pm_index = req.getParameter("index");
		
        // Attempt to retrieve statusFlags
        String pm_statusFlags = req.getParameter("statusFlags");
        // Attempt to retrieve networkFlags
        String pm_networkFlags = req.getParameter("networkFlags");
        // Attempt to retrieve network ID
        String pm_networkId = req.getParameter("subnetId");
        // Attempt to retrieve network address
        String pm_networkAddress = req.getParameter("NetworkAddress");
        // Attempt to retrieve column name for sort
        String pm_sortCol = req.getParameter("sortColumn");
		
		
		// Set our current index
		if (pm_index != null && pm_index.length() > 0) {
			m_pagMgr.setIndex(Integer.parseInt(pm_index));
		}
		
		// Set our status flags
		if (pm_statusFlags != null && pm_statusFlags.length() > 0) {
			setStatusFlags(Integer.parseInt(pm_statusFlags));
		}
		// Set our network id filter
		if (pm_networkId != null && pm_networkId.length() > 0) {
			setNetworkId(new Integer(pm_networkId));
		}
		// Set our network address filter
		if (pm_networkAddress != null && pm_networkAddress.length() > 0) {
			setNetworkAddress(pm_networkAddress);
		}
		// Set our network flags
		if (pm_networkFlags != null && pm_networkFlags.length() > 0) {
			// This comes after the id and address because NETWORK_ALL clears both. A request
			// carrying networkFlags=1 and a subnetId ends with no network id.
			setNetworkFlags(Integer.parseInt(pm_networkFlags));
		}		
		// Set our sort column
		if (pm_sortCol != null && pm_sortCol.length() > 0) {
			int sortCol = Integer.parseInt(pm_sortCol);
			
			if (sortCol <= 0) {
				throw new InvalidParameterException("An attempt was made to set an invalid sort " +
						"column, value: " + sortCol);
			} else if (sortCol == getSortCol()) {
				// Repeating the current column toggles the direction. For example, with column 3
				// ascending, sortColumn=3 gives descending and a second sortColumn=3 gives
				// ascending again. A different column keeps the current order.
				switchSortOrder();
			} else {
				setSortCol(sortCol);
			}
		}
	}
	
	
	/**
	 * Helper function. So we don't require lots of total(column) checks on the
	 * end user, we have an explicit function to flip the sortOrder.
	 * 
	 * @throws InvalidParameterException
	 */
	private void switchSortOrder() throws InvalidParameterException 
	{
		// Any order other than ascending flips to ascending.
		if (getSortOrder() == ORDER_ASCENDING)
			setSortOrder(ORDER_DESCENDING);
		else
			setSortOrder(ORDER_ASCENDING);
	}
	
	/**
	 * Pass-through to the PaginationMgr's function of the same name.
	 * 
	 * @param indexUrl The url string which provides pagination flags to the HTML.
	 * @return
	 * @throws Exception
	 */
	public String getHtml(String indexUrl) throws Exception {
		return m_pagMgr.getHtml(indexUrl);
	}

	/** Various pass-through and standard get/set methods. */
	
	public PaginationMgr getPagMgr() {
		return m_pagMgr;
	}
	
	public int getSortCol() {
		return m_sortCol;
	}

	private void setSortCol(int col) {
		m_sortCol = col;
	}
	
	public String getSearchSexpStr() {
		return m_searchSexpStr;
	}

	public void setSearchSexpStr(String searchSexp) {
		m_searchSexpStr = searchSexp;
	}

	private void setStatusFlags(int statusFlags) throws InvalidParameterException {
		if (statusFlags < STATUS_MIN || statusFlags > STATUS_MAX)
			throw new InvalidParameterException("Attempting to set illegal " +
					"machine status flag. Status Flag is: " + statusFlags);
		m_statusFlags = statusFlags;
	}
	
	public int getStatusFlags() {
		return m_statusFlags;
	}
	
	private void setNetworkFlags(int networkFlags) throws InvalidParameterException {
		if (networkFlags < NETWORK_MIN || networkFlags > NETWORK_MAX)
			throw new InvalidParameterException("Attempting to set illegal " +
					"network status flag.");
		m_networkFlags = networkFlags;
		
		// Choosing all networks discards any single-network id and address left from an earlier
		// request.
		if (m_networkFlags == NETWORK_ALL) {
			m_networkId = null;
			m_networkAddress = null;
		}
	}
	
	public int getNetworkFlags() {
		return m_networkFlags;
	}
	
	private void setNetworkAddress(String networkAddress) {
		m_networkAddress = networkAddress;
	}
	
	public String getNetworkAddress() {
		return m_networkAddress;
	}

	private void setNetworkId(Integer networkId) {
		m_networkId = networkId;
	}
	
	public Integer getNetworkId() throws Exception {
		// In single-network mode callers get either an id or an exception. In all-networks mode
		// this returns null.
		if (m_networkId == null && m_networkFlags == NETWORK_SINGLE)
			throw new Exception("No networkId specified, but network flag set to 'single'.");
		return m_networkId;
	}

	private void setSortOrder(int sortOrder) throws InvalidParameterException {
		if (sortOrder < ORDER_MIN || sortOrder > ORDER_MAX)
			throw new InvalidParameterException("Attempting to set illegal " +
					"machine ordering flag.");
		m_sortOrder = sortOrder;
	}
	
	public int getSortOrder() {
		return m_sortOrder;
	}
}
