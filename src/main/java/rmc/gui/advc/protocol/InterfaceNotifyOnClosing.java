package rmc.gui.advc.protocol;

//*******************************************************************************************
/**
 * Interface class to allow for entities like I/O threads to communicate with
 * higher level code.
 * 
 */
public interface InterfaceNotifyOnClosing {
	
	/**
	 * Called from the I/O threads, after which the calling thread stops.
	 */
	public void applianceSessionClosing();
	/**
	 * Called from the input thread, which keeps running afterwards.
	 */
	public void applianceSessionIoError();
}
