package com.zenrivio.epo.common.ui.util;

import com.zenrivio.epo.core.db.EpoUser;

/**
 * An interface to be implemented by a class that can create instances of 
 * a supported subclass of PropDisplayInterface.
 * 
 *
 */
public interface PropDisplayFactoryInterface {
	
	/**
	 * 
	 * @param clazz The class for which you require a corresponding PropertyDisplay
	 * @param user The current user of the user interface
	 * @return An object of a subclass of PropertyDisplay. The subclass name
	 * should be the same as the clazz parameter and be in the same package as this
	 * class with the name PropDisplay<name of clazz>.
	 */
	PropDisplayInterface createPropDisplay(Class clazz, EpoUser user) throws Exception;
	
	/**
	 * Builds the SQL side for clazz. Unlike createPropDisplay it takes no user.
	 */
	PropSqlBuilderInterface createSqlBuilder(Class clazz) throws Exception;
}
