/*
 * Base for property pages whose header and next/previous labels are resource strings derived from
 * one key the subclass supplies; the subclass also supplies the display object.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.PropertyPageBean;
import com.zenrivio.epo.common.ui.util.PropDisplayInterface;
import com.zenrivio.epo.common.ui.util.PropSqlBuilderInterface;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.Database;

public abstract class SnowcapPropPage extends PropertyPageBean {
	public static final int INVALID_PROP = 
		-1;


	public PropSqlBuilderInterface getSqlBuilder() {
		// Passes a null user and casts the result, so a subclass's display object must also
		// implement PropSqlBuilderInterface, or this throws ClassCastException.
		return (PropSqlBuilderInterface)getPropDisplay(null);
	}

	protected String getTableHeaderText(String cid) {
		// For a base key "k" the three lookups are "k_details", "k_next" and "k_previous", each in
		// the language cid.
		return Resource.getString(
			getBaseStringKey() + "_details", cid);
	}

	protected String getNextEntryText(String cid) {
		return Resource.getString(
			getBaseStringKey() + "_next", cid);
	}

	protected String getPrevEntryText(String cid) {
		return Resource.getString(
			getBaseStringKey() + "_previous", cid);
	}


	//
	// abstract
	//

	protected abstract String getBaseStringKey();


	//
	// Utility
	//

	protected Database getMainDb() {
		return Server.getDb();
	}

	protected abstract PropDisplayInterface getPropDisplay(EpoUser user);
}
