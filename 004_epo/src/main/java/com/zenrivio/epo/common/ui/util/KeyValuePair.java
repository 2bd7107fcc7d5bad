package com.zenrivio.epo.common.ui.util;

/**
 * A key and its value, as kept in an OrderedKeyValueList.
 */
public class KeyValuePair
{
    public String key;
    public String value;

    public KeyValuePair()
    {
    }

    public KeyValuePair(String key, String value)
    {
        this.key = key;
        this.value = value;
    }
}
