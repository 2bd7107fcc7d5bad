/*
 * Contract for an object that exposes its parameters as properties addressed by integer index,
 * each with a value, a name, a localized display name, a type code from ParamPropertyTypes and
 * flags for where it may be used. Lookups by index or by display name report failures as
 * ParamPropertyException.
 */
package com.zenrivio.epo.compliance.db.Parameterizer;

import com.zenrivio.epo.core.util.StringUtil;

public interface Parameterizer
{
    public int getNumParamProperties();
    public Object getParamProperty( int idx )
    	throws ParamPropertyException;
    public int getParamPropertyIndex( String memberDisplayName )
    	throws ParamPropertyException;
    public String getParamPropertyName( int idx )
    	throws ParamPropertyException;
    public String getParamPropertyDisplayName(
    	int idx,
    	String currentLocale )
    	throws ParamPropertyException;
    public int getParamPropertyType( int idx )
    	throws ParamPropertyException;
    public boolean useInConditions( int idx )
    	throws ParamPropertyException;
    public boolean useInSubstitutions( int idx )
    	throws ParamPropertyException;
    public String[] getPossibleEnumValues(
    	int idx,
    	String currentLocale )
    	throws ParamPropertyException;
	public StringUtil.Map getMap();
}
