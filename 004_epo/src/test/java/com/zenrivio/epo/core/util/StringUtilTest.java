package com.zenrivio.epo.core.util;

import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Placeholder substitution and the escapes that pages and SQL rely on.
 */
public class StringUtilTest extends TestCase
{
    public StringUtilTest(String name)
    {
        super(name);
    }

    private static final StringUtil.Map VALUES = new StringUtil.Map()
    {
        public String get(String key)
        {
            if (key.equals("ServerName"))
                return "host1";
            if (key.equals("Empty"))
                return "";
            return null;
        }
    };

    public void testSubstitute()
    {
        assertEquals("CN=host1, OU=x", StringUtil.substitute("CN={ServerName}, OU=x", VALUES));
        assertEquals("{Unknown} and  {", StringUtil.substitute("{Unknown} and {Empty} {", VALUES));
        assertEquals("host1 n/a n/a", StringUtil.substitute("{ServerName} {Unknown} {Empty}", VALUES, "n/a"));
        assertEquals(Arrays.asList(new String[] { "a@host1", "n/a" }),
                     StringUtil.substitute(new java.util.Vector(Arrays.asList(new String[] { "a@{ServerName}", "{Empty}" })),
                                           VALUES, "n/a"));
    }

    public void testEscapes()
    {
        assertEquals("&lt;b&gt; &amp; &quot;x&quot; &#39;y&#39;<br>z", StringUtil.safeHtml("<b> & \"x\" 'y'\nz"));
        assertEquals("abc&hellip;", StringUtil.safeHtml("abcdef", false, 3, "&hellip;"));
        assertEquals("it\\'s \\\"a\\\" <\\/script>\\n", StringUtil.safeJavascriptLiteral("it's \"a\" </script>\n"));
        String sql = "O'Neil''s";
        assertEquals("O''Neil''''s", StringUtil.escapeSql(sql));
        assertEquals(sql, StringUtil.unescapeSql(StringUtil.escapeSql(sql)));
        assertEquals("ping host", StringUtil.removePipeCommands("ping host | rm *"));
    }

    public void testNetworkFormats()
    {
        assertEquals("/24", StringUtil.getShortNetmask("255.255.255.0"));
        assertEquals("/0", StringUtil.getShortNetmask("0.0.0.0"));
        assertEquals("", StringUtil.getShortNetmask("255.255"));
        assertEquals("00:B0:D0:F9:64:DE", StringUtil.formatMAC("00b0d0f964de"));
        assertEquals("not-a-mac", StringUtil.formatMAC("not-a-mac"));
    }
}
