/*
 * Checks web form email addresses against one regular expression. validateEmailAddress throws a
 * localized InvalidParameterException when the address does not match. isValidEmail calls it and
 * turns the outcome into a boolean. The two public arrays hold sample addresses labelled good and
 * bad.
 */
package com.zenrivio.epo.common.ui.util;

import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.core.util.resource.Resource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validates email parameters submitted via Epo's web
 * interface.
 */
public class EmailParamUtil
{

    /**
     * These are sample addresses listed as valid. Neither method in this class reads these arrays.
     */
    public static final String m_goodEmails[] =
    {
        "a@b.com", "dog@foo"
    };

    /**
     * These are sample addresses listed as invalid. Neither method in this class reads these
     * arrays.
     */
    public static final String m_badEmails[] =
    {
        "bob.com", "Bob@Dog@Foo.com", "@foo.com", "/someuser@corp.example",
        "Bob01234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789@corp.example"
    };

    /**
     * Returns true if the email address specified in the parameter 'email' is valid, false otherwise.
     * @param email The email address to be validated.
     * @param locale the locale that will be used for converting the message templates into translated strings.
     * @return true if the email address is well formed.
     */
    public static final boolean isValidEmail(String email, String locale)
    {
        // A mismatch becomes false here, but a null email makes Pattern.matcher throw
        // NullPointerException, which this catch does not handle.
        try
        {
            validateEmailAddress(email, locale);
            return true;
        }
        catch (InvalidParameterException e)
        {
            return false;
        }
    }

    /**
     * Checks the email address specified in the parameter 'email' and throws an exception if it is not valid.
     * @param email The email address to be validated.
     * @param locale the locale that will be used for converting the message templates into translated strings.
     * @throws InvalidParameterException if the email address is malformed.
     */
    public static final void validateEmailAddress(String email, String locale) throws InvalidParameterException 
    {
        // The whole string must be one or more letters, digits, '_', '-' or '.' on each side of a single "@".
        // Example valid emails: "a@b.com", "dog@foo"
        // Example non-valid emails: "bob.com", "@foo.com", "Bob@Dog@Foo.com"
        Pattern p = Pattern.compile("([a-zA-Z0-9_\\-\\.])+@([a-zA-Z0-9_\\-\\.])+");
        Matcher m = p.matcher(email);

        if (!m.matches())
        {
            // The message comes from the localized template key with the rejected address filled
            // in, so callers can show it to the user as is.
            throw new InvalidParameterException(Resource.formatString("emailparamutil_template_invalid_email", email, locale));
        }
    }

}
