package com.zenrivio.epo.common.ui.util;

/**
 * An interface for the parts of PropDisplay that require database access. Where possible,
 * this name is a bit of a misnomer, works best if the scheme is overly restrictive in 
 * that it provides only as much query capability as is allowed by the various PropDisplays.
 * 
 * 
 *
 */
public interface PropSqlBuilderInterface {
	
	Class getDBClass();
	
	String getSelectColumns();
	
	String getTableName();
	
	String getIdColumnName();
	
	/**
	 * sortOrder takes SortUtil values. PropDisplayBase returns the whole clause, including the
	 * "order by" keywords.
	 */
	String getOrderByClause(int sortCol, int sortOrder);
}
