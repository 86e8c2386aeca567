/*
 * Exposes an AbstractService through Android's Binder as an IService, forwarding every call
 * unchanged to the wrapped service and returning its result. The sole exception to plain
 * forwarding is addCertificate with a raw resource id. It reads that resource through the
 * service's own Resources, turns it into a string with CertificateUtils, and then takes the same
 * path as the string overload.
 */
package eu.cysaria.sdk.api.android;

import android.os.Binder;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.sdk.api.generic.security.CertificateUtils;
import eu.cysaria.sdk.entity.AsyncEntityManager;
import eu.cysaria.sdk.rdf.DataUpdate;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import mobi.ixrora.recognition.configuration.RecognitionConfiguration;

public class ServiceBinder extends Binder implements IService {

	/**
	 * Set only by the constructor and not checked for null, so a null service fails on the first
	 * forwarded call rather than at construction.
	 */
	protected AbstractService service;

	public ServiceBinder(AbstractService service) {
		this.service = service;
	}

	@Override
	public AsyncEntityManager<?, ?> getEntityManager() {
		return service.getEntityManager();
	}

	@Override
	public AsyncEntityManager<?, ?> getEntityManager(String iri) {
		return service.getEntityManager(iri);
	}

	@Override
	public void addConfiguration(RecognitionConfiguration configuration) {
		service.addConfiguration(configuration);
	}

	@Override
	public void addCertificate(String iri, int res) {
		try {
			// The resource is looked up in the service's resources, not the caller's, so the id
			// must resolve there.
			service.addCertificate(iri, CertificateUtils.convertToString(
					service.getResources().openRawResource(res)));
		} catch (IOException e) {
			// IService.addCertificate declares no checked exception, so the IOException is wrapped
			// unchecked with its cause kept.
			throw new RuntimeException("Failed to load certificate.", e);
		}
	}

	@Override
	public void addCertificate(String iri, String certificate) {
		service.addCertificate(iri, certificate);
	}

	@Override
	public void executeOnetimeQuery(AbstractOnetimeQuery query) {
		service.executeOnetimeQuery(query);
	}

	@Override
	public void executeContinuousQuery(AbstractContinuousQuery query) {
		service.executeContinuousQuery(query);
	}

	@Override
	public void executeTransfer(Pseudonym pseudonym, List<DataUpdate> updates) {
		service.executeTransfer(pseudonym, updates);
	}

	@Override
	public void executeUpdate(List<DataUpdate> updates) {
		service.executeUpdate(updates);
	}

	@Override
	public Set<String> getConfigurations() {
		return service.getConfigurations();
	}

	@Override
	public boolean removeConfiguration(String name) {
		return service.removeConfiguration(name);
	}

	@Override
	public boolean isStarted() {
		return service.isStarted();
	}

	@Override
	public void executeCqelsContinuousQuery(AbstractCqelsListener cqelsListener) {
		service.executeCqelsContinuousQuery(cqelsListener);
	}
}
