package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import junit.framework.TestCase;

/**
 * getservertime.do: the server's time for agents and other servers.
 */
public class GetServerTimeTest extends TestCase
{
    public GetServerTimeTest(String name)
    {
        super(name);
    }

    /**
     * The answer is the GMT time now as yyyyMMddHHmmss and nothing else.
     */
    public void testGmtTime() throws Exception
    {
        long before = System.currentTimeMillis() / 1000 * 1000;
        MockResponse response = new MockResponse();
        new GetServerTime().execute(new MockRequest(), response);
        long after = System.currentTimeMillis();

        String text = response.getText();
        assertTrue(text, text.matches("\\d{14}"));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long time = format.parse(text).getTime();
        assertTrue(text, time >= before && time <= after);
    }
}
