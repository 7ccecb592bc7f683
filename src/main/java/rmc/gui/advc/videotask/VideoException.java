/*
 * Checked video exception that can hold a cause in its own field, separate from the standard
 * cause.
 */
package rmc.gui.advc.videotask;

public class VideoException extends Exception {
   private Throwable exception;

	public VideoException (String sMessage) {
		super(sMessage);
	}

   public VideoException (String sMessage, Throwable exception) {
      super(sMessage);
      this.exception = exception;
   }

	/**
	 * Null when built with the message-only constructor.
	 */
	public Throwable getChildException () {
		return this.exception;
	}
}
