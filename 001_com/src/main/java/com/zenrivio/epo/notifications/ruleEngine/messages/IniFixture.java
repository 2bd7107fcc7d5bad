package com.zenrivio.epo.notifications.ruleEngine.messages;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.utility.ini.IniFile;

import org.apache.log4j.Logger;

/**
 * Map INI sections.
 */
public class IniFixture implements FixtureInterface
{
    private static final Logger m_log = Logger.getLogger(IniFixture.class);

    private static final String SOFTWARE_NAME_TAG     = "NAIStandardMIB\\SoftwareName";
    private static final String SOFTWARE_VER_TAG      = "NAIStandardMIB\\SoftwareVersion";
    public static final String TYPE_TAG              = "ini";

    /**
     * INIFixture. Map from a INI section onto markers.
     */
    public IniFixture()
    {
        super();
    }
    

    /**
     * Get a parameter by marker from the Message or an alias file.
     *
     * @param msg           retrieve the parameter from this message.
     * @param marker        the placeholder for the value to be retrieved.
     *
     * @return the parameter or null if one was not found.
     */
    public Object get(Object msg, Object marker)
    {
        // Non-IniFile messages and non-String markers yield null instead of failing.
        if (!(msg instanceof IniFile))
            return null;
        if (!(marker instanceof String))
            return null;

        IniFile iniFile = (IniFile) msg;
        String myMarker = (String) marker;
	String mySection = null;
	String myKey = null;
	// Splits at the last backslash, or at the last dot if no backslash comes after the first
	// character. "NAIStandardMIB\SoftwareName" gives section "NAIStandardMIB", key "SoftwareName";
	// "A.B\C" gives section "A.B", key "C".
	int separatorIndex = myMarker.lastIndexOf('\\');
	if (separatorIndex < 1)
	  separatorIndex = myMarker.lastIndexOf('.');  // Just in case them used dots
        if (separatorIndex >= 1 && separatorIndex <= myMarker.length())
	{
	  mySection = myMarker.substring(0,separatorIndex);
	  myKey = myMarker.substring(separatorIndex+1);
	}
	else
	{
	  // A separator at index 0, or none at all, means section "" with the whole marker as key.
	  mySection = "";
	  myKey = myMarker;
	}
        m_log.debug("Section = \"" + mySection + "\", key = \"" + myKey + "\"");
        return iniFile.getValue(mySection, myKey);
    }
    
    /**
     * Put a name-value pair into this message.
     *
     * @param msg           get the parameter from this message.
     * @param marker        the key.
     * @param parameter     the value.
     */
    public void put(Object msg, Object marker, Object parameter)
    {
        if (!(msg instanceof IniFile))
            return;
        if (!(marker instanceof String))
            return;

        IniFile iniFile = (IniFile) msg;
        String myMarker = (String) marker;
	String mySection = null;
	String myKey = null;
	int separatorIndex = myMarker.lastIndexOf('\\');
        // Unlike get, only a backslash separates here, and the split is at the first one: "A\B\C"
        // gives section "A", key "B\C".
        if (separatorIndex >= 1 && separatorIndex <= myMarker.length())
	{
	  mySection = myMarker.substring(0,myMarker.indexOf("\\"));
	  myKey = myMarker.substring(myMarker.indexOf("\\")+1);
	}
	else
	{
	  mySection = "";
	  myKey = myMarker;
	}
        iniFile.setValue(mySection, myKey, parameter);
    }

    /**
     * Get the first (main) marker in the message.
     *
     * @param msg           retrieve the marker from this message.
     *
     * @return the name of the section in the INI file.
     */
    public String getFirstMarker(MessageAdaptorInterface msg)
    {
        // This and the software version are the markers GenericMessageAdaptor uses to choose the
        // alias file.
        String marker = (String) get(msg.getMessage(), SOFTWARE_NAME_TAG);
        m_log.debug("Found first INI marker: " + marker);
        return marker;
    }

    /**
     * Get the second marker in the message.
     *
     * @param msg           retrieve the marker from this message.
     *
     * @return the name of the section in the INI file.
     */
    public String getSecondMarker(MessageAdaptorInterface msg)
    {
        String marker = (String) get(msg.getMessage(), SOFTWARE_VER_TAG);
        m_log.debug("Found second INI marker: " + marker);
        return marker;
    }

    /**
     * Return a string represenation of this message.
     * Used for debugging, arguably, oo programming is encapsulting,
     * but if you need to know the structure...
     *
     * @param msg           convert this message into a string.
     *
     * @return the message as a string.
     */
    public String toString(Object msg)
    {
        // msg must be an IniFile; unlike get, any other type throws ClassCastException.
        IniFile iniFile = (IniFile) msg;
        return iniFile.iniToString();
    }

    /**
     * Get the section from the INI file
     *   that will be used for test results.
     *
     * @return the name of a section in the INI file.
     */
    public String getTestSection()
    {
        // Fixed section name, whatever the message holds.
        return "TestResults";
    }

}
