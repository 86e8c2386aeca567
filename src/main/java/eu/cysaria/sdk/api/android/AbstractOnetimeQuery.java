package eu.cysaria.sdk.api.android;

/**
 * <p>
 * This class describes a One-time SPARQL query for usage in a CYSARIA sensor
 * application. An instance can be executed by
 * <code>AbstractService.executeOnetimeQuery()</code>. Once the query has been answered,
 * its results are propagated to this AbstractOnetimeQuery. Make sure to supply those
 * results to your application.
 * </p>
 * <p>
 * The methods <code>onSuccess()</code> may be executed once, max. Subsequent results will be
 * discarded. If something has gone wrong, the method <code>onFailure()</code> is called instead
 * of it.
 */
public abstract class AbstractOnetimeQuery extends AbstractQuery
{

	/**
	 * Dropped from the pending list after its last batch or a failure, so onSuccess runs at most
	 * once.
	 */
	public AbstractOnetimeQuery(String query)
	{
		super(query);
	}

}
