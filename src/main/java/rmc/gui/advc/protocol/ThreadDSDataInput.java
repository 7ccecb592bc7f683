/*
 * Reads DSData objects from the packet I/O on a daemon thread and puts each one on the input
 * queue. The loop runs while the command control's run flag stays set. A null read means nothing
 * was ready, so the thread sleeps 10 ms before polling again. A SocketException or any other
 * unexpected exception reports the session closing and ends the loop. An IndexOutOfBoundsException
 * only reports an I/O error, and reading carries on.
 */
package rmc.gui.advc.protocol;

import java.net.SocketException;

import rmc.gui.advc.utils.Trace;

/**
 * This thread receives data from the open socket and stores it on the input
 * queue
 * 
 *  
 */
public class ThreadDSDataInput extends Thread {
	static private final String TRACE_CONTEXT = "ThreadDSDataInput";

	DSQueue m_queueDataInput; // where to dump generated packets
	DSPacketIO m_dsDataPacketIO;
	CommandControlInterface m_cmdCtrl; // class contain global run vars
	InterfaceNotifyOnClosing m_notifyClose;

	//*******************************************************************************************
	public ThreadDSDataInput(DSQueue dsQ, DSPacketIO dsPI, CommandControlInterface c,
			InterfaceNotifyOnClosing nC) {

		m_cmdCtrl = c;
		m_notifyClose = nC;
		
		m_queueDataInput = dsQ;
		m_dsDataPacketIO = dsPI;
		setPriority(Thread.MAX_PRIORITY);
		setName("_ThreadDSDataInput");
		setDaemon(true);
		// The thread starts itself here, as the last step, so every field is assigned before run
		// reads it.
		start(); // start running
	}

	//*******************************************************************************************
	public void run() {
		Trace.logInfo(TRACE_CONTEXT, "ThreadDSDataInput starting!!!");
		while (m_cmdCtrl.isRunIOQueueSet()) {
			try {
				DSData dD = m_dsDataPacketIO.readDSData();
				if (dD != null)
					m_queueDataInput.put(dD);
				else {
					try {
						sleep(10);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			} catch (SocketException e) {
				Trace.logError(TRACE_CONTEXT, "(ThreadDSDataInput run) " + e.getMessage(), e);
				m_notifyClose.applianceSessionClosing();
				break;
			} catch (IndexOutOfBoundsException ie) {
				// report the I/O error and keep reading
				Trace.logError(TRACE_CONTEXT, "(ThreadDSDataInput run) " + ie.getMessage(), ie);
				// This catch must stay ahead of the generic Exception catch, or the error would
				// end the thread instead of letting it keep reading.
				m_notifyClose.applianceSessionIoError();
			} catch (Exception e) {
				Trace.logError(TRACE_CONTEXT, "(ThreadDSDataInput run) " + e.getMessage(), e);
				m_notifyClose.applianceSessionClosing();
				break;
			}
		}
		Trace.logInfo(TRACE_CONTEXT, "ThreadDSDataInput.exiting!!!");
	}
	//*******************************************************************************************
}
