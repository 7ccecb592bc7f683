package rmc.gui.advc.protocol;

/**
 * Queue used to send DSData objects between keyboard/mouse thread and I/O 
 *  
 */
public class DSQueueKMOutput extends DSQueue{
	DSQueue m_dsqAvail;
	
	public DSQueueKMOutput(int nSize, DSQueue dsqAvail) {
		super(nSize);
		m_dsqAvail = dsqAvail;
	}
	public DSQueueKMOutput(DSData dD[]) {
		super(dD);
	}
	// When the queue is nearly full, the new data is returned to the available queue instead
	public void put( java.lang.Object dD ) {
		// Two slots are always kept free, so size 10 accepts only while fewer than 8 are used.
		// Without an available queue, the overflow is dropped.
		if (getUsedElements() < (getSize() - 2))
			super.put(dD);
		else {
			if (m_dsqAvail != null)
				m_dsqAvail.put(dD);
		}
	}
}
