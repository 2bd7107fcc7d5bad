/*
 * Holds the view state of a list JSP page: filters, grouping, sort column and direction, the table
 * name, count phrase and where clause. It also owns a PaginationMgr that tracks the displayed
 * window. Index, items-per-page and checkbox accessors forward to that manager, while the filter,
 * sort, group and current-page values live only here. computePagination runs a count query, either
 * assembled from tableName, countPhrase and whereClause or supplied by the caller, and hands the
 * result to the manager as its list count. A failed count is logged and leaves the previous count
 * in place.
 */
package com.zenrivio.epo.common.ui.util;

import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * This class represents an object to contain the state of an epo 
 * jsp page.
 */
public class PageState 
{
    /**
     * If the filter that was set is a custom filter.
     */
    public static final int CUSTOM_FILTER = -2;

    /**
     * The key name that will be in URL to define filter.
     */
    public static final String KEY_DEFINE_FILTER = "pagestate_define_filter";          
 
    /**
     * The key name that will be used in URL to define custom filter.
     */
    public static final String KEY_CUSTOM_FILTER = "pagestate_custom_filter";            
    
    /**
     * The logger is static, so every PageState instance logs through one category.
     */
    private static final Logger m_log = Logger.getLogger(PageState.class);
    
    /**
     * The time, site and primary filter codes start at 0. CUSTOM_FILTER (-2) is the value reserved
     * for a custom filter.
     */
    private int timeFilter = 0;
    private int siteFilter = 0;
    private int primaryFilter = 0;
    /**
     * This page number is stored here only and is separate from the current page the PaginationMgr
     * computes.
     */
    private int currentPage = 0;
    /**
     * Column and direction are stored as plain ints for callers to read back. Direction starts at
     * 1, and nothing in this class interprets either value.
     */
    private int sortColumn = 0; 
    private int groupBy = 0;
    private int sortDirection = 1;
    
    /**
     * Every PageState starts with a manager built by the default constructor: 15 items per page,
     * index 1 and no checkboxes.
     */
    private PaginationMgr paginationMgr = new PaginationMgr();
    
    /**
     * This class only stores and returns this query. Neither computePagination overload reads it.
     */
    private String listCountQuery = null;
    /**
     * The table def from which we are selecting.
     */
    private String tableName = null;
    
    /**
     * The part of the count statement to select.  Ie, count(XXX).
     */
    private String countPhrase = "*";
    /**
     * Filter string, specifies whether we are doing a free form or customized query.
     */
    private String m_searchSexpStr = null;
    /**
     * The value that is placed in the filter key.  if a filter is defined.
     */
    private String m_customFilterKey = KEY_DEFINE_FILTER;
    
    /**
     * The where clause that is being added to the select from the "free form" search.
     */
    private String whereClause = null;
    
    /**
     * The manager's getIndex first corrects the index against the current list count, so this
     * value can differ from the last one set through setdbIndex.
     */
    public Integer getdbIndex()
    {
        Integer temp = null;
        
        // The int is boxed into a new Integer on every call.
        temp = new Integer(paginationMgr.getIndex());
        
        return temp;
    }
    
    /**
     * The index is stored without any range check. A null argument throws NullPointerException
     * when it is unboxed.
     */
    public void setdbIndex(Integer dbIndex)
    {
        paginationMgr.setIndex(dbIndex.intValue());
    }

    /**
     * Checkbox and items-per-page state live in the PaginationMgr, so replacing it through
     * setPaginationMgr changes what these accessors return.
     */
    public boolean getShowCheckboxes()
    {
        return paginationMgr.getShowCheckboxes();
    }
    
    public void setShowCheckboxes(boolean showCheckboxes)
    {
        paginationMgr.setShowCheckboxes(showCheckboxes);
    }
    
    public int getItemsPerPage()
    {
        return paginationMgr.getItemsPerPage();
    }
    
    public void setItemsPerPage(int itemsPerPage)
    {
        // PaginationMgr only asserts this value is positive, so with assertions off a zero or
        // negative value is stored as is.
        paginationMgr.setItemsPerPage(itemsPerPage);
    }
    
    public int getTimeFilter()
    {
        return timeFilter;
    }
    
    public void setTimeFilter(int timeFilter)
    {
        this.timeFilter = timeFilter;
    }
    
    
    public int getSiteFilter()
    {
        // The site and primary filter accessors log at debug level on every read and write.
        m_log.debug("Getting the site filter as: " + this.siteFilter);
        return siteFilter;
    }
    
    public void setSiteFilter(int siteFilter)
    {
        m_log.debug("Setting the site filter to: " + siteFilter);
        this.siteFilter = siteFilter;
    }
    
    public int getPrimaryFilter()
    {
        m_log.debug("Getting the primary filter as: " + this.primaryFilter);
        return primaryFilter;
    }
    
    public void setPrimaryFilter(int primaryFilter)
    {
        m_log.debug("Setting the primary filter to: " + primaryFilter);
        this.primaryFilter = primaryFilter;
    }
    
    public int getGroupBy()
    {
        return groupBy;
    }
    
    public void setGroupBy(int groupBy)
    {
        this.groupBy = groupBy;
    }
    
    /**
     * The value returned here is the value stored by setCurrentPage, not the page the
     * PaginationMgr computes.
     */
    public int getCurrentPage()
    {
        return currentPage;
    }
    
    public void setCurrentPage(int currentPage)
    {
        this.currentPage = currentPage;
    }
    
    public int getSortColumn()
    {
        return sortColumn;
    }
    
    public void setSortColumn(int sortColumn)
    {
        this.sortColumn = sortColumn;
    }
    
    public int getSortDirection()
    {
        return sortDirection;
    }
    
    public void setSortDirection(int sortDirection)
    {
        this.sortDirection = sortDirection;
    }

    /**
     * This returns the live manager, so changes a caller makes to it affect this page state.
     */
    public PaginationMgr getPaginationMgr()
    {
        return paginationMgr;
    }
    
    public void setPaginationMgr(PaginationMgr paginationMgr)
    {
        // The swap is not checked for null, and a null manager makes every delegating accessor and
        // computePagination throw NullPointerException.
        this.paginationMgr = paginationMgr;
    }
    
    public String getListCountQuery()
    {
        return listCountQuery;
    }
    
    public void setListCountQuery(String listCountQuery)
    {
        // The query is stored for callers only, and computePagination does not use it.
        this.listCountQuery = listCountQuery;
    }
    
    /**
     * Get the sql statement that is being set into this object.  See setWhereClause.
     * @return The sql that can be used as a where clause to limit the selection.
     */
    public String getWhereClause()
    {
        // This is the raw stored text, which may or may not start with the "where" keyword.
        return whereClause;
    }
    
    /**
     * Sets a where clause statement which can be used to get a consistent
     * count and select from the table.
     * @param whereClause The where clause to set.  for example: "where firstname = 'bob'" would select
     * all entires from the table where firstname=bob.  NOTE: the string 
     * here is likely the free form search field and thus not well formed sql.
     */
    public void setWhereClause(String whereClause)
    {
        // The text is stored exactly as given and is used unchanged by
        // computePagination(Database).
        m_log.debug("Setting the where clause: " + whereClause);
        this.whereClause = whereClause;
    }
    
    /**
     * Get the search expression string that is being set into this object.  See setSearchSexpStr.
     * @return The search expression string.
     */
    public String getSearchSexpStr()
    {
        return m_searchSexpStr;
    }
    
    /**
     * Sets the search expression string and switches the filter key to the custom filter key.
     * @param whereClause The search expression string to set.
     */
    public void setSearchSexpStr(String whereClause)
    {
        // The argument holds the search expression, not SQL, despite its parameter name.
        m_log.debug("Setting search sexp str: " + whereClause);
        this.m_searchSexpStr = whereClause;
        // This switches the key one way. Nothing in this class sets it back to KEY_DEFINE_FILTER
        // once a search expression has been stored.
        m_customFilterKey = KEY_CUSTOM_FILTER;
    }
    
    /**
     * compute the total number of items and the pagination info.
     *
     * @param db database that this class goes against.
     */
    public void computePagination(Database db)
    {
        // get the count of the entire list.
        String countQuery = "select count(" + this.countPhrase + ") from " + this.tableName;

        // we have to check if a where clause was added since it must be in the 
        // correct order to be used by sql.
        if (   (this.whereClause != null)
            && (this.whereClause.length() > 0) )
        {
            //check if the where clause has the where keyword
            if (this.whereClause.indexOf("where") == -1)
            {
                // The test is a case-sensitive substring search, so the keyword is added only when
                // a lower-case "where" appears nowhere in the clause.
                countQuery += " where ";
            }
            
            // With tableName "T", countPhrase "*" and clause "name='x'", the query becomes "select
            // count(*) from T where  name='x'". The doubled space is harmless to SQL. A null
            // tableName would produce the text "from null".
            countQuery += " " + this.whereClause;
        }
        
        // The finished SQL is logged at debug level before it runs.
        m_log.debug("Computing pagination with: " + countQuery);
        
        Connection con      = null;
        
        try
        {
            // The connection comes from the given Database and is released in the finally block
            // below whether or not the count succeeds.
            con = db.getConnection();
            
            // The query must yield a single integer. That integer becomes the list count, which
            // PaginationMgr turns into a page count.
            int count = DatabaseUtil.executeIntQuery(con, countQuery);
            
            m_log.debug("Setting the list count to: " + count);
            // Only the manager's list count changes here. Page numbers and link indexes are
            // recomputed when the manager next runs computePagination or getIndex.
            paginationMgr.setListCount(count);
        }
        catch (Exception e)
        {
            // Any failure, including a negative count rejected by setListCount, is only logged, so
            // the manager keeps its previous list count.
            m_log.error("Failed to compute pagination.", e);
        }
        finally
        {
            // Close runs even when getConnection threw, in which case con is still null.
            DatabaseUtil.close(con);
        }
    }
    
    /**
     * Compute pagination for most pages using the queryToCount to compute the number of
     * results for a query.
     * @param db The database object
     * @param queryToCount The query to count.
     */
    public void computePagination(Database db, String queryToCount)
    {
        
        // The caller's query is run verbatim. tableName, countPhrase and whereClause play no part
        // in this overload.
        String countQuery = queryToCount;
        
        m_log.debug("Computing pagination with: " + countQuery);
        
        Connection con      = null;
        
        try
        {
            con = db.getConnection();
            
            // As in the other overload, the single integer result becomes the manager's list
            // count. Errors are logged and the old count is kept.
            int count = DatabaseUtil.executeIntQuery(con, countQuery);
            
            m_log.debug("Setting the list count to: " + count);
            paginationMgr.setListCount(count);
        }
        catch (Exception e)
        {
            m_log.error("Failed to compute pagination.", e);
        }
        finally
        {
            DatabaseUtil.close(con);
        }
    }
    
    /**
     * The table name must be set before computePagination(Database) is called, since the count
     * query is built from it.
     */
    public String getTableName()
    {
        return tableName;
    }
    
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    /**
     * @return Returns the m_customFilterKey.
     */
    public final String getCustomFilterKey()
    {
        // This returns KEY_DEFINE_FILTER until setSearchSexpStr has been called, and
        // KEY_CUSTOM_FILTER from then on.
        return m_customFilterKey;
    }
    
    /**
     * Set the phrase after count for selecting the correct number of results.
     * @param countPhrase the phrase selected.
     */
    public void setCountPhrase(String countPhrase)
    {
        // The phrase goes between "count(" and ")", for example "distinct id" gives count(distinct
        // id). It defaults to "*".
        this.countPhrase = countPhrase;
    }
    
    /**
     * Get the count phrase used for counting the number of pages requested.
     * @return the phrase that is selected in the count.
     */
    public String getCountPhrase()
    {
        return this.countPhrase;
    }
}
