package rmc.gui.advc.protocol;

import java.io.IOException;

import rmc.gui.advc.utils.Queue;

/**
 * Queue used to send DSData objects between threads
 * 
 *  
 */
public class DSQueue extends Queue {

	public DSQueue(int nSize) {
		super(nSize);
	}
	public DSQueue(DSData dD[]) {
		super(dD);
	}
	public DSData getData() throws IOException {
		// The cast assumes only DSData objects are ever put in this queue.
		return (DSData)super.get();
	}
}
