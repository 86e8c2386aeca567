/*
 * Abstract base class with only a no-argument constructor and no members.
 */
package mobi.ixrora.recognition.configuration;

public abstract class ActivationSystemConfiguration {
	
	public ActivationSystemConfiguration() {
	}
}
