/*
 * JUnit 3 tests for GenericMessageAdaptor check that a new adaptor exists, starts with no message,
 * keeps the text and timestamp set together, returns null for an unknown value name and returns a
 * value stored by name.
 */
package com.zenrivio.epo.notifications.ruleEngine.tests;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.messages.GenericMessageAdaptor;

import junit.framework.TestCase;

public class TestGenericMessageAdaptor extends TestCase {
	public TestGenericMessageAdaptor(String name) {
		super(name);
	}

	public void testCreateGenericMessageAdaptor() {
		assertNotNull("Creation of empty message adaptor object",
				new GenericMessageAdaptor());
	}

	public void testAccessGenericMessageAdaptor() {
		MessageAdaptorInterface message = new GenericMessageAdaptor();
		assertNull("Null if no message is set", message.getMessage());
		String msgText = "Hi this is the message";
		double msgTime = System.currentTimeMillis();
		message.setMessage(msgText, msgTime);
		assertEquals("Retrieve Message", msgText, message.getMessage());
		// A delta of 0.0 demands back the exact double passed to setMessage.
		assertEquals("Retrieve Message TimeStamp", msgTime, message
				.getTimeStamp(), 0.0);
		assertNull("Access an undefined component", message
				.getValue("Undefined"));
		message.setValue("NewValue", "This is a value");
		assertEquals("Retrieve a value from the adaptor", "This is a value",
				message.getValue("NewValue"));
	}

	/**
	 * Only prints the class name; it runs none of the tests.
	 */
	public static void main(String[] args) {
		System.out.print("TestGenericMessageAdaptor!" + "\n");
	}
}
