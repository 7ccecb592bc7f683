package rmc.gui.advc.protocol;

import java.io.IOException;

/**
 * Queue used to collect DSData objects that have been processed for reuse
 * 
 *  
 */
public class DSQueueAvailable extends DSQueue{

	public DSQueueAvailable(int nSize) {
		super(nSize);
	}
	public DSQueueAvailable(DSData dD[]) {
		super(dD);
	}
	public DSData getData() throws IOException {
		DSData dD = (DSData)super.get();
		// Buffers come back holding the header and command of their last use. Clearing them here
		// means every caller receives a reset buffer.
		dD.clearHeaderAndCommand();
		return dD;
	}
}
