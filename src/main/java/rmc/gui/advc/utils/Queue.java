package rmc.gui.advc.utils;

import java.io.IOException;

/**
 * Class: Queue
 * Base class: none
 * <P>
 * <P>
 * This class defines a queue of objects.  The queue deals with objects.  The
 * client user of the queue must cast the objects returned from the
 * queue.   A get method is provided to try to block and get the next
 * available object if one exists in the queue.
 */
public class Queue {
    /**
     * Maximum amount of time to wait for a notify if it never comes
     */
    private final static int MAX_WAIT_TIME = 50;
    /**
     * Queue array of objects
     */
    private Object m_list[];
    /**
     * Index into the queue where next object will be placed in the
     * queue
     */
    private int m_nHead;
    /**
     * Index into the queue where next object will be taken out of the
     * queue
     */
    private int m_nTail;
    /**
     * The maximum number of objects that the typed array can hold
     */
    private int m_nElements;
    /**
     * The number of elements in the queue that refer to data objects.
     */
    private int m_nUsedElements;

    /**
     * Constructor: Queue
     * Class: Queue
     * <p/>
     * <p/>
     * Creates an object queue that can hold the amount of objects
     * specified.
     *
     * @param nMaxElements - The maximum number of elements that the
     *                     array can hold.
     */
    public Queue(int nMaxElements) {
        try {
            m_list = new Object[nMaxElements];
        } catch (NegativeArraySizeException e) {
            e.printStackTrace();
            m_list = new Object[0];
        }
        m_nHead = 0;
        m_nTail = 0;
        m_nElements = nMaxElements;
        m_nUsedElements = 0;
    }

    /**
     * Constructor: Queue
     * Class: Queue
     * <p/>
     * <p/>
     * Creates an object queue that can hold the amount of objects in
     * the array that is passed in as a parameter.
     *
     * @param list - The object array to load into the queue
     */
    public Queue(Object list[]) {
        // The queue works on its own copy of the array and starts full. The head has wrapped back
        // to 0, so head and tail are equal.
        m_list = new Object[list.length];
        m_nHead = 0;
        m_nTail = 0;
        m_nElements = list.length;
        m_nUsedElements = list.length;
        System.arraycopy(list, 0, m_list, 0, list.length);
    }

    /**
     * Method: put
     * Class: Queue
     * <p/>
     * <p/>
     * Put a passed in object reference in the queue after the last
     * object that was put in the queue.  This method will wait until
     * there is room in the queue to put the object if necessary.
     *
     * @param object - the data object to be put in the queue
     */
    public void put(Object object) {
        // Keeps retrying until space frees up. Each failed attempt logs and waits up to
        // MAX_WAIT_TIME, so a queue that no one empties blocks here forever.
        boolean bDone = false;
        while (!bDone) {
            try {
                // put itself is not synchronized, so the lock is released between attempts and
                // consumers can take items meanwhile.
                putObject(object);
                bDone = true;
            } catch (IOException e) {
                Trace.logError("Queue", e.getMessage(), e);
                waitForData();
            }
        }
    }

    /**
     * Method: getSize
     * Class: Queue
     * <p/>
     * <p/>
     * Returns the maximum number of elements the queue is capable of
     * holding.
     *
     * @return - the maximum number of elements that can be in the queue
     */
    final synchronized public int getSize() {
        return m_nElements;
    }

    /**
     * Method: getUsedElements
     * Class: Queue
     * <p/>
     * <p/>
     * Returns the number of data elements in the object queue
     *
     * @return - how many elements referencing object data are in the
     *         queue
     */
    final synchronized public int getUsedElements() {
        return m_nUsedElements;
    }

    /**
     * Method: getObject
     * Class: Queue
     * <p/>
     * <p/>
     * Returns the next data object reference in the queue.  The data
     * object is removed from the tail of the queue.  If no data is in
     * the queue then a null reference is returned.
     *
     * @return a reference to the next data in the queue
     */
    private synchronized Object getObject() {
        // A null return means empty, so get() keeps waiting past a null that was stored.
        Object object = null;
        if (m_nUsedElements > 0) {
            object = m_list[m_nTail];
            // Clears the slot so the queue no longer holds a reference to the removed object.
            m_list[m_nTail] = null;
            m_nUsedElements--;
            m_nTail++;
            // This is a ring buffer in which head equals tail both when empty and when full.
            // m_nUsedElements is what tells the two cases apart.
            if (m_nTail >= m_nElements) {
                m_nTail = 0;
            }
            // Wakes producers that are waiting for room.
            notifyAll();
        }

        return object;
    }

    /**
     * Method: putObject
     * Class: Queue
     * <p/>
     * <p/>
     * Put a passed in object reference in the queue after the last
     * object that was put in the queue.
     *
     * @param object - the data object to be put in the queue
     */
    private synchronized void putObject(Object object) throws IOException {
        if (m_nUsedElements < m_nElements) {
            m_list[m_nHead] = object;
            m_nUsedElements++;
            m_nHead++;
            if (m_nHead >= m_nElements) {
                m_nHead = 0;
            }
            // Wakes consumers that are waiting for data.
            notifyAll();
        } else {
            throw new IOException("Put in Queue failed.  No more room in the queue");
        }
    }

    /**
     * Method: getAvailableSpace
     * Class: Queue
     * <p/>
     * <p/>
     * Determine how much buffer space is available in the queue.
     *
     * @return - the number of elements that the queue can hold before it
     *         must be cleared.
     */
    public synchronized int getAvailableSpace() {
        return (m_nElements - m_nUsedElements);
    }

    /**
     * Method: get
     * Class: Queue
     * <p/>
     * <p/>
     * Returns the next data object reference in the queue.  The data
     * object is removed from the tail of the queue.  This method will
     * wait if no object is available. Note that the user of this
     * method must cast the object to the appropriate object type.
     *
     * @return a reference to the next data in the queue
     */
    public Object get() {
        Object object;
        // This loop polls. The timed wait means a notify that fires before the wait begins only
        // delays it by MAX_WAIT_TIME.
        while ((object = getObject()) == null) {
            waitForData();
        }
        return object;
    }

    /**
     * Method: hasData
     * Class: Queue
     * <p/>
     * <p/>
     * Determines if the queue contains data.  Returns true if the
     * queue contains a data object.
     *
     * @return <code>true</code> if queue contains data, <code>false</code>
     *         otherwise
     */
    public synchronized boolean hasData() {
        return m_nUsedElements > 0;
    }

    /**
     * Method: waitForData
     * Class: Queue
     * <p/>
     * <p/>
     * Waits up to MAX_WAIT_TIME milliseconds for the queue to change.
     */
    public synchronized void waitForData() {
        try {
            // wait releases the monitor so put and get can proceed. An interrupt is swallowed and
            // the caller's loop just retries.
            wait(MAX_WAIT_TIME);
        } catch (InterruptedException e) {
        }
    }
}
