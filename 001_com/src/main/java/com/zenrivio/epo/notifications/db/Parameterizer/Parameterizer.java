package com.zenrivio.epo.notifications.db.Parameterizer;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.util.StringUtil;

import java.sql.SQLException;
import java.util.Map;

/**
 *	An interface for conveying information to the UI which concerns the object
 *	properties that can be parameterized (i.e.: substituted into strings) or
 *	that can be used in formulating search conditions.
 *
 *	The properties are identified by index.
 */
public interface Parameterizer
{
	/**
	 *	Returns the number of properties
	 *
	 *	@return the number of properties contained herein.
	 */
	public int getNumParamProperties();


	/**
	 *	Returns the value of the property with the index provided.
	 *
	 *	@param propertyIndex index of the property
	 *	@return the corresponding property's value
	 */
	public Object getParamProperty( int propertyIndex)
		throws ParamPropertyException;
	
	/**
	 * Maps a property name to the index that every other method here takes.
	 */
	public int getParamPropertyIndex( String propertyName)
		throws ParamPropertyException;
	
	/**
	 * Gives the name for an index, the reverse of getParamPropertyIndex.
	 */
	public String getParamPropertyName( int propertyIndex)
		throws ParamPropertyException;
	
	/**
	 * This method provides a way to get a localized display name for a property.  
	 * @param propertyIndex The index of the property
	 * @param defaultString The string that will be used as a default if there is
	 * no deisplay name.
	 * @return The value defaultString if a display name does not exist for the
	 * property, the actual localized name otherwise.
	 */
	public String getParamPropertyDisplayName(int propertyIndex, String defaultString)
	throws ParamPropertyException;
	
	/**
	 * Returns the property's type code, one of the ParamPropertyTypes constants.
	 */
	public int getParamPropertyType( int propertyIndex)
		throws ParamPropertyException;
	
	/**
	 *	Indicates whether the property with the specified key is usable
	 *	in the formulation of conditions associated with rules.
	 *
	 *	This method is used so that the UI can determine whether a property should
	 *	be offered as a selectable parameter during the creation and maintenance
	 *	process of rules.
	 *
	 *	@return true if the property can be used in the formulation of conditions;
	 *			false otherwise
	 */
	public boolean useInConditions( EpoUser user, int propertyIndex)
		throws ParamPropertyException;

	/**
	 *	Indicates whether the property with the specified index is allowed to be
	 *	used in variable substitution strings sent to action objects.
	 *
	 *	@param propertyIndex Index of the property.
	 *	@return True if the property can be used in the formulation of variable
	 *			expansion strings that are sent to action objects; false otherwise
	 */
	public boolean useInSubstitutions( int propertyIndex)
		throws ParamPropertyException;

	
	/**
	 * Lists the selectable values of an enum-typed property for the given user and filter.
	 * SQLException is declared because implementations may look the values up in the database, so
	 * callers must handle both exception types.
	 */
	public Map getPossibleEnumValues( EpoUser user, int propertyIndex, String filter)
		throws ParamPropertyException, SQLException;
	
	
	/**
	 *	  This methods provides a way to get the map associated with this parameterization.
	 *
	 *	@return the map associated with this parameterization.
	 */
	public StringUtil.Map getMap();
}
