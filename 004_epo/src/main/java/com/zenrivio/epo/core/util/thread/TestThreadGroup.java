/*
 * Runs a set of TestThread workers behind one shared Stoplight: the constructor starts every
 * thread, and each blocks until start releases them together; requestStop asks them to quit and
 * join waits for all of them to end.
 */
package com.zenrivio.epo.core.util.thread;

public class TestThreadGroup {
  public TestThreadGroup(int howMany, TestThread prototype, String namePrefix)
      throws CloneNotSupportedException {
    this(makeThreadArray(howMany, prototype), namePrefix);
  }

  public TestThreadGroup(TestThread[] threadObjs, String namePrefix) {
    m_threads = new Thread[threadObjs.length];
    for (int i = 0; i < m_threads.length; i++) {
      // Threads are named namePrefix0, namePrefix1, and so on.
      String name = namePrefix + i;
      TestThread runnable = threadObjs[i];
      runnable.setStoplight(m_stoplight);
      m_threads[i] = new Thread(runnable, name);
      // The thread runs now but waits in waitToStart, so no doTask call happens before start.
      m_threads[i].start();
    }
  }

  public void start() {
    m_stoplight.okToStart();
  }

  public void requestStop() {
    m_stoplight.requestStop();
  }

  public void join() {
    try {
      for (int i = 0; i < m_threads.length; i++) {
        m_threads[i].join();
      }
    } catch (InterruptedException ex) {
    }
  }

  private static TestThread[] makeThreadArray(int howMany, TestThread prototype)
      throws CloneNotSupportedException {
    TestThread result[] = new TestThread[howMany];
    for (int i = 0; i < howMany; i++) {
      result[i] = (TestThread) prototype.clone();
    }

    return result;
  }

  private Thread m_threads[];
  private Stoplight m_stoplight = new Stoplight();
}
