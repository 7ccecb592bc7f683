/*
 * Every 10 seconds, takes a reusable DSData from the available queue and fills it as a
 * session-control heartbeat. It then puts the heartbeat on the output queue, which the output
 * thread sends. Unlike the I/O threads, the constructor does not call start, so the caller must.
 * An IOException ends the loop. An interrupt only cuts the sleep short, so the next heartbeat goes
 * out early.
 */
package rmc.gui.advc.protocol;

import java.io.IOException;

import rmc.gui.advc.utils.Trace;

/**
 * This thread queues a keep alive packet every 10 seconds
 * to keep the session alive
 *
 *
 */
public class ThreadDSSendHeartBeat extends Thread {
	private static final String TRACE_CONTEXT = "ThreadDSSendHeartbeat";

	private static final int MAX_HEARTBEAT_INTERVAL = 10000;
	DSQueue m_dsqOutput;
	DSQueueAvailable m_dsqAvailable;
	CommandControlInterface m_cmdCtrl;
	//*******************************************************************************************
	public ThreadDSSendHeartBeat( CommandControlInterface c, DSQueueAvailable dsqA, DSQueue dsqO) {

		m_dsqOutput = dsqO;
		m_dsqAvailable = dsqA;
		m_cmdCtrl = c;
		// The base priority is the one inherited from the creating thread, so this runs two levels
		// above it.
		setPriority(getPriority() + 2);
		setName("_ThreadDSSendHeartbeat");
		setDaemon(true);
	}

	//*******************************************************************************************
	public void run() {

		while (m_cmdCtrl.isRunIOQueueSet()) {
			long droppedTime = System.currentTimeMillis();
			DSData dD = null;
			Trace.logInfo(TRACE_CONTEXT, "--->Sending KeepAlive : " + droppedTime);
			try {
				dD = m_dsqAvailable.getData();

				// The available queue's getData has already cleared the header and command, so
				// only the length needs setting.
				dD.setUsedLength(8);

				DSPacketSessionControl dpSC = new DSPacketSessionControl();
				dpSC.setCmdHeartbeat(dD);

				m_dsqOutput.put(dpSC.getData());

				Thread.sleep(MAX_HEARTBEAT_INTERVAL);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		Trace.logInfo(TRACE_CONTEXT, "ThreadDSSendHeartbeat exiting!!!");
	}

	//*******************************************************************************************
}
