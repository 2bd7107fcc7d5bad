/*
 * Tracks a paged view over a list of externally counted items. It stores a 1-based index of the
 * first shown item, a list count and a page size, and derives the page count, current page and
 * first/previous/next/last link indexes from them, with 0 meaning a link is unavailable. Callers
 * set the list count and the index, then call computePagination or getHtml, which recomputes
 * first. getIndex and updateIndex also revalidate the index against the page count, using the
 * current page left by the previous computation. getHtml renders the summary text, a go-to-page
 * box and four image buttons that call the page's JavaScript functions.
 */
package com.zenrivio.epo.common.ui.util;

import com.zenrivio.epo.common.ui.tables.InvalidTableException;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.core.util.resource.Resource;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 *
 * This class manages the state of a pagination mechanism.
 *
 * Overview:
 * Paginated view is a commonly accepted practice, the intention being to break the user 
 * interface into manageable, bite size chunks of information. The PaginationMgr
 * class provides the framework for handling the display and user interaction of 
 * paginated information.  It is a display state object that defines what objects 
 * the page displays as well as how the information is displayed.  
 *
 */

public class PaginationMgr implements Serializable
{
    /** 
     * A copy of the log4j handle that can be used to log.
     */
    private static final Logger m_log = Logger.getLogger(PaginationMgr.class);
    
    /**
     * Default number of Items that are displayed on a page at a given time
     */
    public static final int ITEMS_PER_PAGE_DEFAULT = 15;

    /**
     * The request parameter name for the page to scroll to in the pagination mgr.
     */
    public static final String PARAM_TARGET_PAGE = "targetPage";      

    /**
     * The list position of the first displayed object
     */
    private int                 m_index = 1;

    /**
     * The total number of objects (computed externally)
     */
    private int                 m_listCount = 0;

    /**
     * The user set number of objects to display on a page. 
     */
    private int                 m_itemsPerPage = ITEMS_PER_PAGE_DEFAULT;
    
    /**
     * Whether or not to show checkboxes for each item.
     */
    private boolean             m_showCheckboxes = false;

    /**
     * The list position of the first page's first object
     */
    private int                 m_firstIndex = 0;

    /**
     * The list position of the prev page's first object
     */
    private int                 m_prevIndex = 0;

    /**
     * The list position of the next page's first object
     */
    private int                 m_nextIndex = 0;

    /**
     * The list position of the last page's first object
     */
    private int                 m_lastIndex = 0;

    /**
     * The number of the current page
     */
    private int                 m_currentPage = 0;

    /**
     * The total number of pages
     */
    private int                 m_pageCount = 0;

    
    /***************************************************************************************************************
     *                      
     *                              c o n s t r u c t o r s
     *                              
     ***************************************************************************************************************/                 
    
    /**
     * 
     * Default Constructor for class Pagination mgr.
     */ 
    public PaginationMgr ()
    {
        // There really shouldn't be any items in the list when the user first goes to 
        // to the list page (such as Machine list), but you never know.
    }     

    /**
     * 
     * Constructor for class Pagination Mgr. Sets the 
     * items per page and whether checkboxes are shown.
     * 
     * @param itemsPerPage 
     * @param showCheckboxes 
     * @throws InvalidParameterException if itemsPerPage < 1
     */ 
    public PaginationMgr (int itemsPerPage, boolean showCheckboxes) throws InvalidParameterException
    {
        // Zero and negative sizes are rejected here because every page calculation divides by this
        // value.
        if (itemsPerPage < 1)
        {
            // This exception text is a fixed English string, not a localized resource.
            throw new InvalidParameterException("Attempted to create PaginationMgr with Items per Page < 1");
        }
        
        m_itemsPerPage = itemsPerPage;
        // The index keeps its default of 1, pointing at the first item of page 1.
        m_showCheckboxes = showCheckboxes;
    }    
    
    /**
     * Compute the navigation paramaters: the current page and the first, previous, next
     * and last page indexes.
     */
    public void computePagination()
    {
        // This runs first so the page count matches the current list count, and so an index past a
        // shrunken list is pulled back before the current page is derived from it.
        updatePageCountAndIndex();  // update the index and other pagination parms
        
        // A zero size can only arrive through setItemsPerPage with assertions off. The derived
        // values then keep whatever they held before.
        if (m_itemsPerPage != 0)  //otherwise... bad things... divide by 0
        {
            // Get the current page number. The index is 1 based, so it works out to 
            // be the same thing as a 1 based page number.
            m_currentPage = (m_index + m_itemsPerPage - 1) / m_itemsPerPage;
            // For example, with 15 per page, index 31 gives (31 + 14) / 15 = 3, and an index of 0
            // on an empty list gives page 0.
            m_log.debug("Setting current page to:" +  m_currentPage);
    
            //
            // Set up the previous page link
            //
            if (m_currentPage > 1 && m_currentPage <= m_pageCount)
            {
                // page 2 = 16 to 30 = prev position 1.  Page 3 = 31-45 = prev position 16
                m_prevIndex = ((m_currentPage - 2) * m_itemsPerPage) + 1;
                // The first-page link always points at item 1 when it is enabled. On page 1, and
                // on a page beyond the page count, it is disabled.
                m_firstIndex = 1;
            }
            else
            {
                // On page 1 there is no earlier page, so both backward links are 0, which
                // addPagButton renders as disabled.
                m_prevIndex = 0;
                m_firstIndex = 0;
            }
    
            //
            // Set up the next page link
            //
            if (m_currentPage >= 1 && m_currentPage < m_pageCount)
            {
                // next page from page 1 == 16
                m_nextIndex = (m_currentPage * m_itemsPerPage) + 1;      
                // With 70 items and 15 per page there are 5 pages. From page 3 the next index is
                // 46 and the last index is (5 - 1) × 15 + 1 = 61.
                m_lastIndex = ((m_pageCount - 1) * m_itemsPerPage) + 1;
            }
            else 
            {
                // On the last page, or with an empty list, both forward links are 0 and are shown
                // disabled.
                m_nextIndex = 0;
                m_lastIndex = 0;
            }
        }
        else  // avoid divide by zer0
        {
            // Only a debug message is logged, and the current page and link fields are left
            // untouched.
            m_log.debug("ItemsPerPage is zero.  Divide by zero averted.");
        }
        
    }
        

    
    /**
     * This method is responsible for viewing the state of the pagination mgr.
     * @param locale the locale that will be used for converting the message templates into translated strings.
     * @return The html representation of the pagination mgr.
     * @throws InvalidTableException This is not really thrown.
     */ 
    public String getHtml(String locale) throws InvalidTableException
    {
        // The links are recomputed on every render so the HTML reflects the latest list count and
        // index.
        computePagination();
        
        // The buffer starts at 1024 characters, which is only an initial capacity, so longer
        // markup still grows it.
        StringBuffer result = new StringBuffer(1024);
        
        // The table id and class attributes are fixed in the markup.
        result.append("<table id='machineList' cellSpacing=0 cellPadding=0 border=0 class='clsLabel' width='100%'><tr>\n");

        // Add 'Check All' links only if checkboxes are shown
        if (m_showCheckboxes)
        {
            // Both links call the page's setAllCheckboxes function with true or false. The link
            // labels come from the localized resources.
            result.append("<td>").
                append("<a href='javascript:setAllCheckboxes(true)' ").
                append("style='font-size:9px; font-weight:normal'>").
                append(Resource.getString("paginationmgr_check_all", locale)).
                append("</a> ").
                append("<img src='images/px_trans.gif' height=1 width=3 border=0></img> ").
                append("<a href='javascript:setAllCheckboxes(false)' ").
                append("style='font-size:9px; font-weight:normal'>").
                append(Resource.getString("paginationmgr_uncheck_all", locale)).
                append("</a></td>");
        }       
        
        // The item and page summary and the navigation controls share one right-aligned cell.
        result.append("<td align='right'>");
        
        // Item and Page are shown in singular if count == 1 or plural otherwise
        String itemString = m_listCount == 1  ? Resource.getString("paginationmgr_item", locale) : Resource.getString("paginationmgr_items", locale);
        // Exactly 1 picks the singular word, and every other count, including 0, picks the plural.
        String pageString = m_pageCount == 1  ? Resource.getString("paginationmgr_page", locale) : Resource.getString("paginationmgr_pages", locale);
        
        // The template receives four values in order: item count, item word, page count, page
        // word. For example: 70, items, 5, pages.
        result.append(Resource.formatString("paginationmgr_template_info", 
            new Object[] {Integer.toString(m_listCount), itemString,
            Integer.toString(m_pageCount), pageString}, locale));
        
        // With one page or none there is nothing to navigate, so the go-to box and buttons are
        // left out.
        if( m_pageCount > 1 )
        {
            // The go-to-page box calls gotoPage with the parameter name, page size, page count and
            // current page when Enter (key code 13) is pressed.
            addPagText(result, m_itemsPerPage, m_pageCount, m_currentPage);
            
            // Each button gets the index computed above, and an index of 0 produces the disabled
            // image.
            addPagButton(result, "FirstPage", Resource.getString("paginationmgr_first_page", locale), m_firstIndex);
            addPagButton(result, "PreviousPage", Resource.getString("paginationmgr_prev_page", locale), m_prevIndex);
            addPagButton(result, "NextPage", Resource.getString("paginationmgr_next_page", locale), m_nextIndex);
            addPagButton(result, "LastPage", Resource.getString("paginationmgr_last_page", locale), m_lastIndex);
        }
        else // add a filler image to maintain consistent table formatting
        {
            // A transparent 1×17 image keeps the row the same height as the 17-pixel buttons it
            // replaces.
            result.append("<img src='images/px_trans.gif' height=17 width=1 border=0 align=middle></img>\n");
        }
        
        result.append("</td></tr></table>");
        
        
        return result.toString();
    }
    
    /**
     * this function is responsible for updating the index when a different page is moved into.
     * the return value is the value that would be returned by getIndex.
     * @param index the index that is being moved to.
     * @return the index of the first item on the page holding index
     */
    public int updateIndex(int index)
    {
        // this handles something that is past the last index of the current page
        if (index > (m_currentPage * m_itemsPerPage))
        {
            // this finds the page that the caller wants to now be on.
            m_currentPage = (index / m_itemsPerPage) + 1;
            
            // now get the first index for that page.
            m_index = (m_currentPage-1) * m_itemsPerPage + 1; // +1 since index is 1 based instead of 0
        }
            
        // this handles something that is before the current page.   
        if (   (index > 0)
            && (index <= (m_currentPage-1) * m_itemsPerPage))
        {
            // now determine which page is the index leading into.
            m_currentPage = (index / m_itemsPerPage) + 1;
            
            // now set the index to the first item on that page.
            m_index = (m_currentPage>1) ? ((m_currentPage-1)*m_itemsPerPage) + 1 : 1;
        }

        // fix the page count in case these values now don't match
        updatePageCountAndIndex();

        // The result is the first item of the page that holds index. For example, on page 1 with
        // 15 per page, index 40 sets page 40 / 15 + 1 = 3 and returns 31. On page 3, index 10 sets
        // page 1 and returns 1. An index already on the current page, or not positive, leaves
        // m_index as it was. These divisions require m_itemsPerPage above zero.
        return m_index;
    }
    
    
    /**
     * if the number of items in the list changes, the page count and current page could be
     * invalid which could cause the state of being and all buttons to be wrong.  ie if the list
     * is 70 items and we are on page 2 and then a filter is applied to the table being displayed
     * and the list of items is no longer 70 items but say 10 or 14 items 2 is greater than the number of pages
     * and trying to go backwards should yeild valid results but will not because the index is 
     * past the end of the page.
     */
    private void updatePageCountAndIndex()
    {
        // Every correction below depends on a non-zero page size, so a zero size skips them all
        // and leaves the index as it is.
        if (m_itemsPerPage != 0)
        {
            // This is a ceiling division: 70 items at 15 per page gives 84 / 15 = 5 pages, and 0
            // items gives 0 pages.
            m_pageCount  = (m_listCount + m_itemsPerPage - 1) / m_itemsPerPage;
            m_log.debug("Page count is:" +  m_pageCount);
            
            // if there are now fewer pages than the current page being displayed then make the current page
            // equal to the end of the list.  guard against going below 0;  if size is 0 then size-1 is -1 and that isn't good.
            if (m_pageCount < m_currentPage)
            {
                // m_currentPage is the page from the previous computation. If the list shrinks
                // from 70 to 40 items while on page 5, there are 3 pages and prevPage is 2.
                int prevPage = m_pageCount-1;
                m_log.debug("Past end of list, resetting previous page is:" +  prevPage);
                
                // now determine the index
                m_index = prevPage > 1? ((prevPage) * m_itemsPerPage) + 1 : 1;
                // The index becomes the start of the last page, for example 2 × 15 + 1 = 31.
                // Because of the greater-than-1 test, a page count of 1 or 2 resets the index to
                // 1.
                m_log.debug("Past end of list, resetting index to:" +  m_index);
            }
            
            // if we have gone to an empty list we have to adjust the index to indicate an invalid state.  this call
            // will set the index to 0 so we can tell later that if more then 0 rows exist and the index
            // is 0 then the list can be "flipped back" to 1.
            if (m_pageCount < 1)
            {
                m_log.debug("List is empty, resetting index to:" +  m_index);
                // An index of 0 marks an empty list, so the next check can tell when the list
                // refills.
                m_index = 0;
            }
            
            // if we have flipped from empty to not empty then the index has to be reset to the start of the list.
            if (   (m_pageCount > 0)
                && (m_index == 0))
            {
                m_log.debug("List is no longer empty, resetting index to:" +  m_index);
                // When items reappear, the marker 0 becomes 1 so the view restarts at the first
                // item.
                m_index = 1;
            }
        }
        else
        {
            // As in computePagination, a zero size is only logged.
            m_log.debug("ItemsPerpage is set to zero, divide by zero averted.");
        }
        
    }
    
    
    /**
     * Add the "go to page" text box to the html.
     * @param buffer The html string object to append to.
     * @param itemsPerPage How many items per page.
     * @param pageCount The total number of pages.
     * @param currentPage The current page that we are on.
     */        
    private void addPagText( StringBuffer buffer, int itemsPerPage, int pageCount, int currentPage )
    {
        // add text
        buffer.append(" " ).append( Resource.getString("paginationmgr_go_to_page") ).append(
            " <input type=text ").append(
            "onKeyDown='if(event.keyCode==13){gotoPage(\"" ).append(
            PARAM_TARGET_PAGE ).append(
            "\", " ).append( itemsPerPage ).append(
            ", ").append( pageCount ).append(
            ", " ).append( currentPage ).append(
            ");}' value='" ).append( currentPage ).append(
            "' onKeyPress='validatePosInt(event);' size=8 class='clsInputText' " ).append(
            "onKeyUp='blankInvalidPosNum(event);' onclick='select()' " ).append(
            "style='font-size:10px; line-height:10px; width:30px; height:15px' name='" ).append(
            PARAM_TARGET_PAGE ).append(
            "' id='" ).append( PARAM_TARGET_PAGE ).append(
            "'>" ).append(
            "</input> " );
    }
    
    /**
     * Add a navigation button to the html.
     * @param buffer The html string object to append to.
     * @param name The name of the static gif image.
     * @param title The text for the alt/hover tag.
     * @param index The index that we go to when clicking on this button.
     */        
    private void addPagButton( StringBuffer buffer, String name, String title, int index )
    {
        // A 1×1 spacer precedes each 19×17 button. The title is used for both the alt and hover
        // text.
        buffer.append( "<img src='images/px_trans.gif' height=1 width=1 border=0></img>\n" ).append(
            "<img height=17 width=19 align=middle " ).append(
            "alt='" ).append( title ).append( "' " ).append(
            "title='" ).append( title ).append( "' " );
        
        // If there is an index, add the javascript click handler and make
        // the cursor a pointer. Also, if there is a valid index, enable
        // the button.
        if( index > 0 )
        {
            // A positive index enables the button: it shows name.gif and calls the page's
            // displayMore function with that index.
            buffer.append(
                "src='images/" ).append( name ).append(".gif' " ).append(
                "onclick='javascript:displayMore(" ).append( index ).append( ")' " ).append(
                "style='cursor:pointer'" );
        }
        else // this button will not take any action
        {
            // Index 0 selects the "Disabled" image of the same name, for example
            // "FirstPageDisabled.gif", with no click handler.
            buffer.append(
                "src='images/" ).append( name ).append( "Disabled.gif' " );
        }
        
        // Every button ends with a line break so the generated markup stays one element per line.
        buffer.append( "></img>\n" );
    }

    /**
     * gets the VALID index that should be used to retrieve elements from the list.  the index is first
     * corrected against the current page count.
     * @return The VALID index that can be used for retrieval of elements from the list.
     */
    public int getIndex()
    {
        // always check first that the index is valid before returning it.
        updatePageCountAndIndex();
            
        // This getter has side effects. It recomputes the page count and may move the index back
        // for a shrunken list or between 0 and 1 for an empty or refilled list.
        return m_index;
    }

    /**
     * sets the VALID index that should be used to retrieve elements from the list.  
     * @param index  the VALID index that should be used to retrieve elements from the list.
     */
    public void setIndex(int index)
    {
        // The index is stored without a range check or a current-page update. The next getIndex or
        // computePagination corrects it only in the cases handled by updatePageCountAndIndex.
        m_index = index;
    }

    /**
     * Gets the number of items per page.
     *
     * @return     The item count per page
     */
    public int getItemsPerPage()
    {
        return m_itemsPerPage;
    }

    /**
     * Sets the number of items per page.
     *
     * @param  itemsPerPage the item count per page to set.
     */
    public void setItemsPerPage(int itemsPerPage)
    {
        // This check only runs with assertions enabled. Otherwise any value is stored, and the
        // non-zero guards elsewhere handle 0.
        assert(itemsPerPage > 0);
        
        // The page count and links are not updated here. They change on the next
        // computePagination, getIndex or updateIndex.
        m_itemsPerPage = itemsPerPage;
    }

    /**
     * Get whether or not to show the checkboxes on each page listing.
     * @return the flag value.
     */
    public boolean getShowCheckboxes()
    {
        return m_showCheckboxes;
    }

    /**
     * Sets whether or not to show the checkboxes on an object listing.
     * @param showCheckboxes the flag value.
     */
    public void setShowCheckboxes(boolean showCheckboxes)
    {
        m_showCheckboxes = showCheckboxes;
    }

    /**
     * Get the total number of items for the pagination object.
     * @return The number of items
     */
    public int getListCount()
    {
        return m_listCount;
    }

    /**
     * sets the total number of items in the pagination list;
     * @param listCount The number of objects in the pagination list.
     * @throws InvalidParameterException if listCount < 0
     */
    public void setListCount(int listCount) throws InvalidParameterException
    {
        // A negative count is rejected, so the ceiling division in updatePageCountAndIndex always
        // works on a non-negative count.
        if (listCount < 0)
        {
            throw new InvalidParameterException("List count set to " + listCount);
        }
        
        // Setting the count does not recompute pages or indexes. That happens on the next
        // computePagination, getIndex or updateIndex.
        m_listCount = listCount;
        m_log.debug("Setting list count to:" + m_listCount);
    }

    /**
     * Get the index of the first page's first object
     * @return The first page's index, or 0 if there is no link to it
     */
    public int getFirstIndex()
    {
        // This and the three getters below return values from the last computePagination run,
        // where 0 means the link is unavailable.
        return m_firstIndex;
    }

    /**
     * Get the index of the previous page's first object.
     * @return the previous page's index, or 0 if there is no previous page
     */
    public int getPrevIndex()
    {
        return m_prevIndex;
    }

    /**
     * Get the index of the next page's first object.
     * @return The next page's index, or 0 if there is no next page
     */
    public int getNextIndex()
    {
        return m_nextIndex;
    }

    /**
     * Get the index of the last page's first object.
     * @return the last page's index, or 0 if there is no link to it
     */
    public int getLastIndex()
    {
        return m_lastIndex;
    }

    /**
     * Get the currentPage of the pagination mgr.
     * @return the current page of the pagination mgr.
     */
    public int getCurrentPage()
    {
        // This is the page derived by the last computePagination or updateIndex run, and it is 0
        // for an empty list.
        return m_currentPage;
    }
}
