package rmc.gui.advc.protocol;

import java.io.IOException;

/**
 * The purpose of this class is to send a set of commands from the client to the
 * target to control video 
 * 
 */
public class DSPacketVideoControl extends DSPacket {
	// #################################### Command ###################################
	public static final short CMD_VIDEOCONTROL_STARTLAN = 0;
	public static final short CMD_VIDEOCONTROL_STARTDIALIN = 1;
	public static final short CMD_VIDEOCONTROL_NAK = 5;
	public static final short CMD_VIDEOCONTROL_PAUSE = 7;
	public static final short CMD_VIDEOCONTROL_RESUME = 8;
	// #################################################################################
	/**
	 * Constructor
	 */
	public DSPacketVideoControl() {
	}

	/**
	 * Receive Video Control Packet
	 */
	public DSPacketVideoControl(DSData dD) throws IOException {
		super(dD, (short) 0, 8);
		// The used length is forced to 8 bytes, whatever the super constructor left.
		getData().setUsedLength(8);
	}

	/**
	 * Send Start Lan Packet
	 */
	public void setCmdStartLan(DSData dD) throws IOException {
		// Both start commands pass 4 as the last argument, while NAK, pause and resume pass 0.
		// Keep that pairing when adding a command.
		setDataAndType(dD, CMD_VIDEOCONTROL_STARTLAN, 4);
	}

	/**
	 * Send Start Dial In Packet
	 */
	public void setCmdStartDialin(DSData dD) throws IOException {
		setDataAndType(dD, CMD_VIDEOCONTROL_STARTDIALIN, 4);
	}

	/**
	 * Send NAK Packet
	 */
	public void setCmdNAK(DSData dD) throws IOException {
		setDataAndType(dD, CMD_VIDEOCONTROL_NAK, 0);
	}

	/**
	 * Send Pause Packet
	 */
	public void setCmdPause(DSData dD) throws IOException {
		setDataAndType(dD, CMD_VIDEOCONTROL_PAUSE, 0);
	}

	/**
	 * Send Resume Packet
	 */
	public void setCmdResume(DSData dD) throws IOException {
		setDataAndType(dD, CMD_VIDEOCONTROL_RESUME, 0);
	}
}
