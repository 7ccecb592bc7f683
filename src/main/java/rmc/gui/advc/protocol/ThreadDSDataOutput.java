/*
 * Drains the output queue on a daemon thread, writing each DSData through the packet I/O, then
 * blocks in waitForData until more arrives. The outer loop repeats while the command control's run
 * flag is set. Any exception from the queue or the write reports the session closing and ends the
 * thread.
 */
package rmc.gui.advc.protocol;

import rmc.gui.advc.utils.Trace;

//*******************************************************************************************
/**
 * This thread takes data from the output queue and writes it through the packet I/O
 * 
 *  
 */
public class ThreadDSDataOutput extends Thread {
	static final String TRACE_CONTEXT = "ThreadDSDataOutput";

	CommandControlInterface m_cmdCtrl; // class contain global run vars
	InterfaceNotifyOnClosing m_notifyClose;

	DSQueue m_queueDataOutput; // where to dump generated packets
	DSPacketIO m_dsDataPacketIO;


	//*******************************************************************************************
	public ThreadDSDataOutput(DSQueue dsQ, DSPacketIO dsPI, CommandControlInterface c, 
			InterfaceNotifyOnClosing nC) {

		m_cmdCtrl = c;
		m_notifyClose = nC;
		m_queueDataOutput = dsQ;
		m_dsDataPacketIO = dsPI;
		setPriority(Thread.MAX_PRIORITY);
		setName("_ThreadDSDataOutput");
		setDaemon(true);
		// The thread starts as the constructor's last step, after the queue and I/O fields are
		// assigned.
		start(); // start running
	}

	//*******************************************************************************************
	public void run() {

		Trace.logInfo(TRACE_CONTEXT, "ThreadDSDataOutput starting!!!");
		int loopCount = 0;
		while (m_cmdCtrl.isRunIOQueueSet()) {
			try {
				// The queue is emptied fully before waiting, so packets queued during a write are
				// sent in the same pass.
				while (m_queueDataOutput.hasData()) {
					DSData dD = m_queueDataOutput.getData();
					m_dsDataPacketIO.writeDSData(dD);
				}
				m_queueDataOutput.waitForData(); 
			} catch (Exception e) {
				Trace.logInfo(TRACE_CONTEXT, "(ThreadDSDataOutput run) " + e.getMessage());
				m_notifyClose.applianceSessionClosing();
				break;
			}
		}
		Trace.logInfo(TRACE_CONTEXT, "ThreadDSDataOutput exiting!!!");

	}
	//*******************************************************************************************
}
