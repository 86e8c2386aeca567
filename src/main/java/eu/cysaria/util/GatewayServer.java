package eu.cysaria.util;

/**
 * A list of known Cysaria Gateway servers.
 * 
 */
public enum GatewayServer {
	/**
	 * The default gateway
	 */
	DEFAULT_DUISBURG((byte) 203, (byte) 0, (byte) 113, (byte) 10, (short) 20002),
	
	/**
	 * Gateway to be used for testing on the local machine
	 */
	LOCALHOST((byte) 127, (byte) 0, (byte) 0, (byte) 1, (short) 20002),
	
	/**
	 * Gateway for testing
	 */
	LONDON_NUIG_TEST((byte) 203, (byte) 0, (byte) 113, (byte) 20, (short) 20002);
	
	private byte[] ipAddress_;
	private short port_;
	
	private GatewayServer(byte octet1, byte octet2, byte octet3, byte octet4, short port) {
		// Java bytes are signed, so octets above 127 are stored negative; 203 is held as -53. Mask
		// with 0xFF to read them back.
		ipAddress_ = new byte[] { octet1, octet2, octet3, octet4 };
		port_ = port;
	}
	
	/**
	 * Get the IP adress of the server
	 */
	public byte[] ipAddress() {
		// Returns the shared array of the constant, so callers must not modify it.
		return ipAddress_;
	}
	
	/**
	 * Get the port the server is available at
	 */
	public short port() {
		return port_;
	}
}
