package com.zenrivio.epo.notifications.ruleEngine.messages;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;

/**
 * Adaptor for messages.
 */
public interface FixtureInterface
{
    /**
     * Extension of aliases file.
     */
    public static final String FixtureExtension = ".properties";
    
    /**
     * Get a parameter by marker from the Message or an alias file.
     *
     * @param msg           retrieve the parameter from this message.
     * @param marker        the placeholder for the value to be retrieved.
     *
     * @return the parameter or null if one was not found.
     */
    public Object get(Object msg, Object marker);
    
    /**
     * Put a name-value pair into this message.
     *
     * @param msg           get the parameter from this message.
     * @param marker        the key.
     * @param parameter     the value.
     */
    public void put(Object msg, Object marker, Object parameter);

    /**
     * Get the first (main) marker in the message.
     *
     * @param sp            retrieve the marker from this message.
     *
     * @return the name of the section in the INI file.
     */
    public String getFirstMarker(MessageAdaptorInterface sp);

    /**
     * Get the second marker in the message.
     *
     * @param sp            retrieve the marker from this message.
     *
     * @return the name of the section in the INI file.
     */
    public String getSecondMarker(MessageAdaptorInterface sp);

    /**
     * Return a string represenation of this message.
     * Used for debugging, arguably, oo programming is encapsulting,
     * but if you need to know the structure...
     *
     * @param msg           convert this message into a string.
     *
     * @return the message as a string.
     */
    public String toString(Object msg);
    
    /**
     * Get the section from the INI file
     *   that will be used for test results.
     *
     * @return the name of a section in the INI file.
     */
    public String getTestSection();

}
