package mobi.ixrora.recognition.configuration;

public abstract class ActivationSystemConfiguration extends Object {
	
	public ActivationSystemConfiguration() {
	}
}
