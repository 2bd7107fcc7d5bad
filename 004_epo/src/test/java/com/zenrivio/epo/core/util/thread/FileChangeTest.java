package com.zenrivio.epo.core.util.thread;

import java.io.File;

import junit.framework.TestCase;

/**
 * FileBiff tells each listener when its file changes.
 */
public class FileChangeTest extends TestCase
{
    public FileChangeTest(String name)
    {
        super(name);
    }

    /**
     * Watchers registered at the same moment are all kept, and a change to each file reaches every
     * listener of that file.
     */
    public void testTwoFilesChange() throws Exception
    {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        File file1 = new File(dir, "fileChangeTest.txt");
        File file2 = new File(dir, "fileChangeTest2.txt");
        file1.createNewFile();
        file2.createNewFile();
        long now = System.currentTimeMillis();
        file1.setLastModified(now - 10000);
        file2.setLastModified(now - 10000);

        boolean[] changed1 = { false };
        boolean[] changed2 = { false, false };
        Thread cur = Thread.currentThread();
        FileBiff biff = new FileBiff(50);
        try
        {
            biff.addChangeListener(file1.getPath(), new ChangeFlagListener(changed1, cur));
            FileChangeListener both = new TwoFileChangeListener(changed2, cur);
            biff.addChangeListener(file1.getPath(), both);
            biff.addChangeListener(file2.getPath(), both);
            file1.setLastModified(now);
            file2.setLastModified(now);
            for (int ii = 0; ii < 100 && !(changed1[0] && changed2[0] && changed2[1]); ++ii)
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                    // a listener woke us
                }
            }
            assertTrue(changed1[0]);
            assertTrue(changed2[0]);
            assertTrue(changed2[1]);
        }
        finally
        {
            biff.shutdown();
            Thread.interrupted();
            file1.delete();
            file2.delete();
        }
    }

    /**
     * A listener removed while its watcher waits for the next check hears of no later change.
     */
    public void testRemovedListenerHearsNothing() throws Exception
    {
        File file = new File(System.getProperty("java.io.tmpdir"), "fileChangeTest3.txt");
        file.createNewFile();
        long now = System.currentTimeMillis();
        file.setLastModified(now - 10000);

        boolean[] changed = { false };
        FileBiff biff = new FileBiff(50);
        try
        {
            FileChangeListener listener = new ChangeFlagListener(changed, Thread.currentThread());
            biff.addChangeListener(file.getPath(), 300, listener);
            Thread.sleep(100);
            biff.removeChangeListener(file.getPath(), listener);
            file.setLastModified(now);
            try
            {
                Thread.sleep(600);
            }
            catch (InterruptedException e)
            {
                // the listener woke us
            }
            assertFalse(changed[0]);
        }
        finally
        {
            biff.shutdown();
            Thread.interrupted();
            file.delete();
        }
    }
}
