package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.core.db.EpoBranchNode;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.util.Resource;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * This class is responsible for displaying the notification log results in the UI.
 */
public class NotificationLogPropDisplay extends PropDisplay {
	
	
	/**
	 * Table name returned by getTableName.
	 */
	public static final String TABLE_NAME = "NotificationLog";

	/**
	 * DISTINCT makes a log id that appears in several result rows count only once.
	 */
	public static final String TABLE_COUNT_PHRASE = "DISTINCT NotificationLogId";
	private static final Logger m_log = Logger.getLogger(NotificationLogPropDisplay.class);
	
	public static final int MAX_LEN_AGGREGATED_FIELDS = 30;

	/**
	 * This indicates which of the NotificationLog fields might be displayed, indexed by property id.
	 */
	public static final boolean[] DISPLAYABLE_PROPERTIES = {
		false,
		true,
		true,
		true,
		false,
		true,
		true,
		true,
		false,
		true,
		false,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		false,
		false,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		false,
		false,
		true
	 };
	 	 
	 /**
	  * Constructs this class
	  */
	 public NotificationLogPropDisplay() {
		 // With no user, text is localized in the default language unless one is set later.
		 super(null);
	 }
	 
	 /**
	  * Constructs this class given an {@link EpoUser}
	  * 
	  * @param u An {@link EpoUser}
	  */
	 public NotificationLogPropDisplay(EpoUser u) {
		 super(u);
	 }
	 
	 /**
	  * Constructs this class in the given language.
	  * 
	  * @param language The language in which to localize.
	  */
	 public NotificationLogPropDisplay(String language) {
		 super(null);
		 // The language is set after the base class is built with no user.
		 setDefaultLanguage(language);
	 }
	 
	 /**
	  * Returns the truncated version of a table header. This header is the table column
	  * header at the top of the result list. This method returns the same header that
	  * would be returned by {@link #getFullHeader(int)}, except for the status column,
	  * where an icon is put in the header instead of a word.
	  * 
	  * @param propId The field identified by this id will be the header for this column
	  * @return The header - associated to either a word or a picture
	  */
	 public String getTruncatedHeader(int propId) {
		 // The header is the same no matter which database row we are presently on.
		 String headerText = getFullHeader(propId);
		 String retString = "";

		 // Property 5 is the status column. Its header becomes an icon, and the localized header
		 // text goes into alt and title so the word is still available.
		 switch(propId) {
		 	case 5:
		 		retString = new StringBuffer().append("<img border='0' src='images/Successful.gif' " +
		 			"alt='").append(headerText).append("' title='").append(headerText).append("'/>").toString();
		 		break;
		 		
		 	default:
		 		retString = headerText;		 		
		 }
	   
		 return retString;
	 }
	 
	 /**
	  * Returns the full header of a column. This header is the column name that will be present at
	  * the top of the table.
	  * 
	  * @param propId The field identified with this id will be the header for this column.
	  * @return The header
	  */
	 public String getFullHeader(int propId) {
		 // The resource key is "notificationlogpropdisplay_" plus the property name. propId must
		 // be a valid index into PROPERTY_NAMES, or the array access throws.
		 return Resource.getString(new StringBuffer().append("notificationlogpropdisplay_").append(
  		 	NotificationLog.PROPERTY_NAMES[propId]).toString(), m_lang);
	 }
	 
	 	 	 
	/**
	 * Returns the notificationTargetType associated to the notificationType of the given log.
     * This type is meant to be displayed to users.
	 * 
	 * @param log The notification log
	 * @return The notification type associated with this log.
	 */
	private String getNotTypeString(NotificationLog log) {
		String typeForDisplay;
		try {
			// The display type comes from a notification target created for the log's notification
			// type.
			typeForDisplay = Server.getNotificationTargetFactory().create(log.getNotificationType()).getTypeForDisplay(m_lang);

		} catch(Exception e) {
			// Place this error in the log
			m_log.debug(new StringBuffer().append("Can't create temporary class of type: ").append(log.getNotificationType()).toString(), e);
			// If the target cannot be created, the raw notification type string is shown instead,
			// so this method never throws.
			typeForDisplay = log.getNotificationType();
		}
		return typeForDisplay;
	}

	 /**
	  * Returns the truncated version of the property of a {@link NotificationLog}. Status
	  * is shown as an icon and received product families are shortened to a limited list.
	  * 
	  * @param propId The property
	  * @return The truncated property of filter
	  */
	 public String getTruncatedProperty(int propId) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, IPFormatException{
		 String retVal = null;
		 // m_dbo must already be bound to a NotificationLog. Unlike getFullProperty, this method
		 // does not check it.
		 NotificationLog log = (NotificationLog) m_dbo;
		 
		 switch(propId) {
		 	case 5:
		    {
	 			int status = log.getStatus();
	 			String suffix = "";
	 			String prefix = "<img border='0' src=";
	 			
	 			// Status -1 means in progress, 0 means success, and any other value means failure.
	 			// getStyle and getFullProperty use the same mapping.
	 			switch(status) {
	 			case -1:
	 				suffix = Resource.getString("notificationlogpropdisplay_inprogress", m_lang);
	 				prefix += "'images/InProgress.gif'";
	 				break;
	 			case 0:
	 			suffix = Resource.getString("notificationlogpropdisplay_successful", m_lang);
	 				prefix += "'images/Successful.gif'";
	 				break;
	 			default:
	 					suffix = Resource.getString("notificationlogpropdisplay_unsuccessful", m_lang);
	 					prefix += "'images/Unsuccessful.gif'";
	 			}
	 			
	 			// The localized status word is used as both alt text and tooltip.
	 			retVal = new StringBuffer().append(prefix).append(
					" alt='").append(suffix).append("' title='").append(suffix).append("'/>").toString();
		 		break;
		    }
		 	case 13:
		 	{
	 			// The list is joined with "<br>", with MAX_LIST_COUNT (5) as the limit and
	 			// "&hellip;" as the marker.
	 			retVal = StringUtil.getStringFromCollection(
	 			Resource.getLocalizedCollectionDataBundle(log.getReceivedProductFamilies(),null,m_lang),
	 			"<br>", "&hellip;", 
	 			MAX_LIST_COUNT);
	 			break;
		 	}
		 	default:
		 		// Every other column uses the full text, which is escaped and falls back to "not
		 		// available" when empty.
		 		retVal = getFullProperty(propId);
		 }
		 return retVal;
	 }
	 
	 /**
	  * Returns the full property of a field of a filter. This field is the contents
	  * of the cell corresponding to "propId" column in the returned resultset from
	  * the stored procedure. This will be either a word or a picture.
	  * 
	  * @param propId The property
	  * @return The full property of filter
	  */
	 public String getFullProperty(int propId) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, IPFormatException {
		 return getFullProperty(propId, true);
	 }
	 
	 /**
	  * Returns the full property of a field of a NotificationLog. This field is the contents
	  * of the cell corresponding to "propId" column in the returned resultset from
	  * the stored procedure. This will be either a word or a picture.
	  * 
	  * @param propId The property
	  * @param addBreaks Whether to add breaks between lines
	  * @return The full property of filter
	  */
	 public String getFullProperty(int propId, boolean addBreaks)  throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, IPFormatException{
		 String retStr = null;
		 // addBreaks only picks the separator for localized lists. The raw value lists below
		 // always use ", ". A line break becomes <br> when the result is made HTML-safe at the
		 // end of this method.
		 String separator = "\n";

		 if (!addBreaks) {
			 separator = ", ";
		 }

		 // If no NotificationLog is bound, retStr stays null and ends up as the "not available"
		 // text.
		 if(m_dbo != null && (m_dbo instanceof NotificationLog)) {
			
			NotificationLog log = (NotificationLog)m_dbo;
			// Only checked when assertions are enabled.
			assert(propId > 0 && propId <= log.getNumProperties());
			 
			int status;

			switch(propId) {
				case 13:
		 			retStr = StringUtil.getStringFromCollection(
		 			Resource.getLocalizedCollectionDataBundle(log.getReceivedProductFamilies(),null,m_lang),
		 			separator);
		 			break;
				case 10:
					// Each call opens an ePO database connection to read the site path. The result
					// is "" on SQLException.
					retStr = getSiteNameFromId(log.getSiteId());
					
					break;
		 		case 14:
		 			retStr = StringUtil.getStringFromCollection(
		 			Resource.getLocalizedCollectionDataBundle(log.getReceivedEventCategories(),null,m_lang),
		 			separator);
		 			break;
		 		case 18:
		 			Collection productFamilies =
		 				log.getConfiguredProductFamilies();
		 			// If nothing is configured, show the "any" string instead of ""
		 			retStr = Resource.getString("common_any_productfamily", m_lang);
		 			if(productFamilies != null && productFamilies.size() != 0) {
			 			retStr = StringUtil.getStringFromCollection(
		 				Resource.getLocalizedCollectionDataBundle(log.getConfiguredProductFamilies(),null,m_lang),
		 				separator);
		 			}		
		 			break;
		 		case 19:
		 			Collection filters = 
		 				log.getConfiguredEventCategories();
		 			retStr = Resource.getString("common_any_eventcategory", m_lang);
		 			if(filters != null && filters.size() != 0) {
			 			retStr = StringUtil.getStringFromCollection(
		 				Resource.getLocalizedCollectionDataBundle(log.getConfiguredEventCategories(),null,m_lang),
		 				separator);
		 			}	
		 			break;

		 		case 2:
		 			// For smtp notifications the details are shown instead of the type
		 			if(log.getNotificationType().equals("smtp")) {
		 				retStr = Resource.getString(log.getNotificationDetails(), m_lang);
		 			}
		 			else {
		 				retStr = getNotTypeString(log);
		 			}
		 			break;
		 		case 31:
		 			retStr = StringUtil.getStringFromCollection(log.getEventIDs(), ", ");
		 			break;
		 		case 22:
		 			retStr = StringUtil.getStringFromCollection(log.getReceivedThreatNames(), ", ");
		 			break;
		 		case 24:
		 			retStr = StringUtil.getStringFromCollection(log.getAffectedComputerIPs(), ", ");
		 			break;
		 		case 25:
		 			retStr = StringUtil.getStringFromCollection(log.getAffectedComputerNames(), ", ");
		 			break;
		 		case 23:
		 			retStr = StringUtil.getStringFromCollection(log.getSourceComputers(), ", ");
		 			break;
		 		case 27:
		 			retStr = StringUtil.getStringFromCollection(log.getAdditionalInformation(), ", ");
		 			break;
		 		case 26:
		 			retStr = StringUtil.getStringFromCollection(log.getAffectedObjects(), ", ");
		 			break;
		 		case 32:
		 			retStr = StringUtil.getStringFromCollection(log.getEventDescriptions(), ", ");
		 			break;
		 		case 3:
		 			String recipients = log.getNotificationRecipients();		 			
		 			retStr = getNotTypeString(log);
		 			retStr = new StringBuffer().append(retStr).append(":").append(Resource.getString(log.getNotificationDetails())).toString();
		 			// The result is "type:details", or "type:details:recipients" when recipients
		 			// are set.
		 			if(recipients!=null) {
		 				retStr =  new StringBuffer().append(retStr).append(":").append(recipients).toString();
		 			}		 			
		 			break;
		 			
		 		case 5:
		 			status = log.getStatus();		 			
		 			switch(status) {
		 				case -1:
		 					retStr = Resource.getString("common_inprogress", m_lang);
		 					break;
		 				case 0:
		 					retStr = Resource.getString("common_success", m_lang);	
		 					break;
		 				default:
		 					// The failure text is formatted with the nonzero status code.
		 					retStr = Resource.formatString("common_failed", status, m_lang);		 					
		 			}
		 			break;
		 		case 7:
		 			// For example, priority 2 gives the key "common_priority_2".
		 			retStr = Resource.getString(new StringBuffer().append("common_priority_").append(((NotificationLog)m_dbo).getPriority()).toString(), m_lang);		 			
		 			break;
		 		case 6:	
		 		case 15:
		 			// Properties 6 and 15 must hold Timestamps, or this cast throws.
		 			retStr = StringUtil.formatDateTime((Timestamp) m_dbo.getProperty(propId), m_lang);
		 			break;
		 			
		 			

		 		case 11:
		 	         // Directory paths are localized before display.
		 	         retStr = super.getFullProperty(propId, addBreaks);;
		 	         retStr = EpoBranchNodePropDisplay.localizeDirectory(retStr, m_lang);
		 	         break;
		 		case 12:
		 	         retStr = super.getFullProperty(propId, addBreaks);;
		 	         retStr = EpoBranchNodePropDisplay.localizeDirectory(retStr, m_lang);		 	         
		 	         break;
		 	         
		 		case 33:
		 			retStr = log.getConfiguredThreatName(m_lang);
		 			retStr = EpoBranchNodePropDisplay.localizeDirectory(super.getFullProperty(propId, addBreaks),m_lang);
		 			break;

		 		default:
		 			// false stops the base class from escaping, so escaping happens only once, at
		 			// the end of this method.
		 			retStr = super.getFullProperty(propId, false);		 			
		 	}
		 }
		 // Null and whitespace-only values both become the localized "not available" text.
		 if(retStr == null) {
			 retStr = "";
		 }

		 /* Trim the string before checking if it's length = 0 */
		 retStr = retStr.trim();
		 
		 if (retStr.length() == 0) {
			 retStr = Resource.getString("propdisplay_not_available", m_lang); 
		 }

		/*return a HTML safe string */
		return StringUtil.safeHtml(retStr);
	 }
	 
	 
	 /**
	  * Checks whether the given property can be displayed.
	  * 
	  * @param propId Property whose displayability has to be checked.
	  * @return True if the property can be displayed.
	  */
	 public boolean isPropertyDisplayable(int propId) {
		 if(propId >= DISPLAYABLE_PROPERTIES.length) {
			 return false;
		 }
		 // Ids at or beyond the table length (34 entries, ids 0 to 33) count as not displayable.
		 return DISPLAYABLE_PROPERTIES[propId];
	 }
	 
	 /**
	  * Returns the default column to be sorted. Note in actuality this is the second copy
	  * of the default column to sort. The first is stored in the "sort" parameter of the
	  * web page.
	  * 
	  * @return The default column to be sorted by
	  */
	 public int getDefaultSortCol(){
		 // Property 6 is one of the two timestamp columns formatted in getFullProperty.
		 return 6;
	 }
	 
	 /**
	  * Returns the order by clause with which the results of the webpage have to be sorted.
	  * 
	  * @param sortCol The column to be sorted by
	  * @param sortDir The direction - ASC or DESC
	  * @return The order by clause for the stored procedure
	  */
	 public String getOrderByClause(int sortCol, int sortDir) {
		// sortDir 1 means ascending and 2 means descending. These are checked only when assertions
		// are enabled.
		assert(sortCol > 0 
			&& sortCol <= NotificationLog.NUM_PROPERTIES);
		assert (sortDir == 1 
			|| sortDir == 2);
		
		 switch(sortCol) {
		 	case 13:
		 		sortCol = 13;
		 		break;
		 	case 14:
		 		sortCol = 14;
		 		break;
		 	case 18:
		 		sortCol = 18;
		 		break;
		 	case 19:
		 		sortCol = 19;
		 		break;
		 	case 22:
		 		sortCol = 22;
		 		break;
		 	case 24:
		 		sortCol = 24;
		 		break;
		 	case 25:
		 		sortCol = 25;
		 		break;
		 	case 31:
		 		sortCol = 31;
		 		break;
		 }

		 // The base class emits the column number itself. For example, sortCol 6 with sortDir 2
		 // gives "order by 6 desc". An SQL ORDER BY number is a position in the select list.
		 return super.getOrderByClause(sortCol, sortDir);
	 }
	 
	 /**
	  * Returns the name of the table to be displayed in the resultset for static view (not ASP 
	  * view). Set the first column as it expects.
	  * 
	  * @return The name of the table
	  */
	 public String getTableName() {
		 return TABLE_NAME;
	 }
	 
	 /**
	  * Returns the identifier column that uniquely identifies a row's contents in the table
	  * 
	  * @return The identifier column name 
	  */
	 public String getIdColumnName() {
		 // Property 1 names the column that uniquely identifies a log.
		 return NotificationLog.PROPERTY_NAMES[1];
	 }
	 
	 /**
	  * Returns the columns that are to be selected from table.
	  * 
	  * @return The columns ( comma separated )
	  */
	 public String getSelectColumns() {
		 // With "*", ORDER BY positions follow the table's column order.
		 return "*";
	 }

	 /**
	  * Used to calculate properties from the webpage. Does nothing here.
	  * 
	  * @param epoMasterCnn Connection to ePO database 
	  * @param alertingCnn Connection to alerting database
	  */
	 public void calculateProperties(Connection epoMasterCnn, Connection alertingCnn)  throws Exception {
	}
	
	/**
	 * Gets the style that this row is to be rendered in
	 * 
	 * @return The style
	 */
	public String getRowStyle() {
		return RowStyle.getStyleString(getStyle());
	}
	
	/**
	 * Returns the style based on the status of the log 
	 * 
	 * @return The style of the row
	 */
	private int getStyle() {
		// m_dbo must be a NotificationLog. In-progress rows get style 3, successful rows 1, and
		// failed rows 2.
		int status = ((NotificationLog)m_dbo).getStatus();
		int style;
		
		switch(status) {
		case -1:
			style = 3;
			break;
		case 0:
			style = 1;	// The default
			break;
		default:
			style = 2;
		}
		
		return style;		
	}
	
	/**
	 * Gets the database object bound to this object.
	 * 
	 * @return The bound database object class
	 */	
	public Class getDBClass() {
		return NotificationLog.class;
	}

	/**
	 * Given a site Id, returns the full site path associated with it.
	 * 
	 * @param epoSiteId The Id of a site.
	 * @return The site path, or "" if it could not be read.
	 */
	private String getSiteNameFromId(long epoSiteId) {
		String siteLoc = "";
		Connection epoMasterCnn = null;
		
		try {
			// Any SQLException is logged and "" is returned, which getFullProperty then shows as
			// "not available".
			epoMasterCnn = Server.getEpoDb().getConnection();
			siteLoc = EpoBranchNode.getAncestryAsString(epoMasterCnn, epoSiteId);		  
		} catch(SQLException e) {
			m_log.error("", e);
	    } finally {
			DatabaseUtil.close(epoMasterCnn);
	    }
	    return siteLoc; 
   }
	

}
