package eu.cysaria.sdk.api.android;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.sdk.entity.AsyncEntityManager;
import eu.cysaria.sdk.rdf.DataUpdate;

import java.util.List;
import java.util.Set;

import mobi.ixrora.recognition.configuration.RecognitionConfiguration;

/**
 * Interface defining the functionality of the CYSARIA service that does not 
 * depend on a specific communication mechanism.
 */
public interface IService {

	/**
	 * Checks if the middleware has been started.
	 * 
	 * @return True if the middleware has been started (i.e. is available for
	 * event acquisition and data querying).
	 */
	public boolean isStarted();

	/**
	 * Adds an event detection configuration to the middleware. This
	 * configuration can then be started and stopped by the CYSARIA middleware
	 * and will trigger callbacks through broadcasts towards all CYSARIA client
	 * applications.
	 * 
	 * @param configuration
	 * The event detection configuration.
	 * 
	 * NB. This method may be ignored by the middleware if the package does not
	 * declare a need for event detection.
	 */
	public void addConfiguration(RecognitionConfiguration configuration);

	/**
	 * Removes an event detection configuration from the middleware. This
	 * configuration can then no longer be started by the CYSARIA middleware
	 * and will no longer trigger callbacks.
	 * 
	 * @param name
	 * The name of the event detection configuration.
	 * 
	 * NB. This method may be ignored by the middleware if the package does not
	 * declare a need for event detection or applies an invalid name. In any of
	 * the other cases, the removal was successful.
	 */
	public boolean removeConfiguration(String name);

	/**
	 * Retrieves the event detection configurations that have been added by the
	 * client application.
	 * 
	 * @return The set of event detection configuration names added by this
	 * application.
	 */
	public Set<String> getConfigurations();

	/**
	 * Executes one or more updates given the corresponding access control
	 * definitions. This method is exclusively for the use by the service.
	 * 
	 * @param updates
	 * The list of data updates.
	 */
	public void executeUpdate(List<DataUpdate> updates);

	/**
	 * Executes one or more updates with the corresponding receiver (configured
	 * by the service). This method is primarily for the use by the
	 * service.
	 * 
	 * @param receiver
	 * The receiver of the updates and, as such, the user on which the access
	 * control policies will be applied.
	 * @param updates
	 * The list of data updates.
	 */
	public void executeTransfer(Pseudonym receiver, List<DataUpdate> updates);

	/**
	 * Adds a certificate using a raw file resource containing the encoded RDF
	 * triples representing the certificate.
	 * 
	 * @param iri
	 * The name of the certificate, as known by the CYSARIA application. If it
	 * does not yet exist with that name, it will be created within the service.
	 * @param id
	 * The raw resource identifier referencing the triples that encode the
	 * certificate.
	 */
	public void addCertificate(String iri, int id);

	/**
	 * Adds a certificate using an encoded string containing the RDF triples
	 * representing the certificate.
	 * 
	 * @param iri
	 * The name of the certificate, as known by the CYSARIA application. If it
	 * does not yet exist with that name, it will be created within the service.
	 * @param certificate
	 * The encoded string that encodes the certificate.
	 */
	public void addCertificate(String iri, String certificate);

	/**
	 * Executes a continuous query to retrieve data from the CYSARIA storage,
	 * according to the given query and handles the results within
	 * {@link AbstractContinuousQuery#doUpdate(List)},
	 * {@link AbstractContinuousQuery#doError(Throwable)} and
	 * {@link AbstractContinuousQuery#doComplete()}.
	 * 
	 * @param query
	 * A <strong>subclass</strong> of the {@link AbstractContinuousQuery}
	 * implementing the simple callback methods.
	 * 
	 * NB. You <strong>must</strong> call {@link #addCertificate(String, int)}
	 * or {@link #addCertificate(String, String)} to make the middleware aware
	 * of the used certificate. If the middleware does not need security, you
	 * <strong>must</strong> add an empty certificate with the query name.
	 */
	public void executeContinuousQuery(AbstractContinuousQuery query);

	/**
	 * Executes a continuous query to retrieve data from the CYSARIA storage,
	 * according to the given SPARQL query and handles the results within
	 * {@link AbstractCqelsListener#doUpdate(List)}.
	 * Note: This method is experimental and may have stability issues (usually
	 * caused by invalid queries).
	 *
	 * @param query
	 * A <strong>subclass</strong> of the {@link AbstractCqelsListener}
	 * implementing the doUpdate method.
	 *
	 * NB. You <strong>must</strong> call {@link #addCertificate(String, int)}
	 * or {@link #addCertificate(String, String)} to make the middleware aware
	 * of the used certificate. If the middleware does not need security, you
	 * <strong>must</strong> add an empty certificate with the query name.
	 */
	public void executeCqelsContinuousQuery(AbstractCqelsListener query);

	/**
	 * Executes a onetime query to retrieve data from the CYSARIA storage,
	 * according to the given query and handles the results within
	 * {@link AbstractOnetimeQuery#doUpdate(List)},
	 * {@link AbstractOnetimeQuery#doError(Throwable)}.
	 * 
	 * @param query
	 * A <strong>subclass</strong> of the {@link AbstractOnetimeQuery}
	 * implementing the callback methods.
	 * 
	 * NB. You <strong>must</strong> call {@link #addCertificate(String, int)}
	 * or {@link #addCertificate(String, String)} to make the middleware aware
	 * of the used certificate. If the middleware does not need security, you
	 * <strong>must</strong> add an empty certificate with the query name.
	 */
	public void executeOnetimeQuery(AbstractOnetimeQuery query);

	/**
	 * Retrieves the entity manager.
	 * 
	 * @return An entity manager for the package.
	 * 
	 * NB. Calls to this method should be done with a slight delay (e.g. within
	 * the event callbacks), without which a subscription will not be correctly
	 * made.
	 */
	public AsyncEntityManager<?, ?> getEntityManager();

	/**
	 * Retrieves the entity manager.
	 * 
	 * @param name
	 * The name of the entity manager.
	 * 
	 * @return An entity manager for the package.
	 * 
	 * NB. Calls to this method should be done with a slight delay (e.g. within
	 * the event callbacks), without which a subscription will not be correctly
	 * made.
	 */
	public AsyncEntityManager<?, ?> getEntityManager(String name);

}
