/*
 * Provides a do-nothing notification target for rule engine tests: it has type "fake", no settings
 * and no validation, and when invoked it wraps the message and its substitutions in a
 * MessageAdaptorMap for RuleEngineTest.validateValues, so the test's checks run inside the
 * engine's dispatch path.
 */
package com.zenrivio.epo.notifications.ruleEngine.service.tests;

import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.rules.MessageAdaptorMap;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

public class FakeNotificationTarget extends NotificationTargetBase {
	public FakeNotificationTarget() {
		super("fake");
	}

	public String getType() {
		return "fake";
	}

	public int getNumSettings() {
		return 0;
	}

	public String[] getSettingNames() {
		return new String[0];
	}

	/**
	 * There are no settings, so every index yields null.
	 */
	public String getSettingName(int index) {
		return null;
	}

	public void validate() {
		// No validation on a dummy
	}

	/**
	 * Returns 0 once validateValues returns, leaving the log and report untouched.
	 */
	public int invoke(MessageAdaptorInterface message, Hashtable substitutions,
			NotificationLog log, StringBuffer report) {
		RuleEngineTest.validateValues(new MessageAdaptorMap(message,
				substitutions));
		return 0;
	}

	public void calculateProperties(Connection con) throws SQLException {
		// Nothing worth saving
	}
}
