package com.zenrivio.epo.common.ui.util;

import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.core.db.base.DatabaseObject;

import java.lang.reflect.InvocationTargetException;

/**
 * Each PropDisplay* class determines how the information for the database object
 * of the corresponding name (e.g. Tag for PropDisplayTag). Class content
 * provides only one server for properties of one type; details views, etc., can call upon
 * a single instance of that PropDisplay to load a style, header, and property. 
 * As far as possible, there should be an one-to-one correspondence
 * between PropDisplay (sub)classes and database objects.
 */

public interface PropDisplayInterface {
	
	/**
	 * Names the DatabaseObject class served. PropDisplayBase instantiates it to read property
	 * names when no dbo is set.
	 */
	Class getDBClass(); 

	void calculateProperties() throws Exception;
	
	// Set the database object
	void setDbo(DatabaseObject dbo);
	
	/**
	 * The single-argument property getters read the dbo set through setDbo, so setDbo must be
	 * called before them.
	 */
	DatabaseObject getDbo();
	
	// get full text of column header corresponding to propertyIndex.
	String getFullHeader(int propertyIndex);
	
	String getTruncatedHeader(int columnIndex);
	
	// get truncated text of the column value specified by dbo, dboId, columnIndex;
	// the text is truncated with '&hellip' HTML code.
	String getTruncatedProperty(int columnIndex) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, IPFormatException;
	
	// get full text of the column value specified by dbo, dboId, columnIndex
	String getFullProperty(int columnIndex) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, IPFormatException;

	String getRowStyle();
	
	/**
	 * Indicates whether the propert with the given index should be displayable
	 * by an overall propery table or details view. Useful when you want to 
	 * have columns that can be rearranged but not displayed, or that are used
	 * internally by the PropDisplay subclass.
	 * @param index
	 * @return
	 */
	boolean isPropertyDisplayable(int index);
		
	int getDefaultSortCol();
	/**
	 * Values follow SortUtil: 1 is ascending and 2 is descending, which is the default in
	 * PropDisplayBase.
	 */
	int getDefaultSortOrder();
}
