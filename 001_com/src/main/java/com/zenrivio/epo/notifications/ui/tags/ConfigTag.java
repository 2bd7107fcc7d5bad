package com.zenrivio.epo.notifications.ui.tags;

import com.zenrivio.epo.common.ui.tags.credential.CredentialTag;
import com.zenrivio.epo.notifications.db.AlertingConfig;

/**
 * A credential tag that also carries the alerting configuration.
 */
public class ConfigTag extends CredentialTag {
    /**
     * This stays null until setconfig is called. The site tags read it only for site accounts.
     */
    protected AlertingConfig m_config = null;

    public void setconfig( AlertingConfig newConfig ) {

      // Import configuration
      m_config = newConfig;
    }


    public AlertingConfig getconfig() {

        // Return configuration
      return m_config;
    }
}
