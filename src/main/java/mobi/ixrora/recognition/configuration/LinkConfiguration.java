/*
 * Describes a directed connection from a port on one named component to a port on another. A port
 * whose name contains a dot is treated as dynamic. The text before the first dot is its prefix and
 * the text after it is its suffix; both are null for a port with no dot. All four strings must be
 * non-null, and equality and hashing use all four.
 */
package mobi.ixrora.recognition.configuration;

public final class LinkConfiguration {

	/**
	 * Only the first occurrence splits a port, so "a.b.c" gives prefix "a" and suffix "b.c".
	 */
	public static final char DYNAMIC_DELIMITER = '.';
	
	private String sourceComponent;
	private String sourcePort;
	private String targetComponent;
	private String targetPort;
	
	public LinkConfiguration(String sourceComponent, String sourcePort, String targetComponent, String targetPort) {
		super();
		if (sourceComponent == null || sourcePort == null || targetComponent == null || targetPort == null) {
			throw new NullPointerException("Link requires non-null source and target definitions.");
		}
		this.sourceComponent = sourceComponent;
		this.sourcePort = sourcePort;
		this.targetComponent = targetComponent;
		this.targetPort = targetPort;
	}

	public String getSourceComponent() {
		return sourceComponent;
	}

	public String getTargetComponent() {
		return targetComponent;
	}

	public String getSourcePort() {
		return sourcePort;
	}

	public String getTargetPort() { 
		return targetPort;
	}

	/**
	 * Returns null when the source port has no dot; for example, "audio.left" gives "audio".
	 */
	public String getSourcePrefix() {
		return getPortPrefix(sourcePort);
	}
	
	public String getSourceSuffix() {
		return getPortSuffix(sourcePort);
	}
	
	public String getTargetPrefix() {
		return getPortPrefix(targetPort);
	}
	
	public String getTargetSuffix() {
		return getPortSuffix(targetPort);
	}
	
	public boolean isTargetDynamic() {
		return targetPort.indexOf(DYNAMIC_DELIMITER) != -1;
	}
	
	public boolean isSourceDynamic() {
		return sourcePort.indexOf(DYNAMIC_DELIMITER) != -1;
	}
	
	private static boolean isDynamicPort(String port) {
		return port.indexOf(DYNAMIC_DELIMITER) != -1;
	}
	
	private static String getPortSuffix(String port) {
		String suffix = null;
		if (isDynamicPort(port)) {
			// A trailing dot, as in "in.", yields an empty suffix rather than null.
			suffix = port.substring(port.indexOf(DYNAMIC_DELIMITER) + 1, port.length());
		}
		return suffix;
	}

	private static String getPortPrefix(String port) {
		String prefix = null;
		if (isDynamicPort(port)) {
			prefix = port.substring(0, port.indexOf(DYNAMIC_DELIMITER));
		}
		return prefix;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null ||  getClass() != obj.getClass()) {
			return false;
		}
		LinkConfiguration l = (LinkConfiguration)obj;
		// Direction matters: a link with source and target swapped is not equal to this one.
		return this.sourceComponent.equals(l.sourceComponent) && this.targetComponent.equals(l.targetComponent) && this.sourcePort.equals(l.sourcePort) && this.targetPort.equals(l.targetPort); 
	}

	@Override
	public int hashCode() {
		// XOR is symmetric, so a link and its reverse hash alike; equals still tells them apart.
		return this.sourceComponent.hashCode() ^ this.targetComponent.hashCode() ^ this.sourcePort.hashCode() ^ this.targetPort.hashCode(); 
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("SOURCE (COMPONENT(");
		b.append(this.sourceComponent);
		b.append(") PORT(");
		b.append(this.sourcePort);
		b.append(")) TARGET (COMPONENT(");
		b.append(this.targetComponent);
		b.append(") PORT(");
		b.append(this.targetPort);
		b.append("))");
		return b.toString();
	}
}
