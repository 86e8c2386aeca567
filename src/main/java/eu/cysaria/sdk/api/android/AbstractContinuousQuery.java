package eu.cysaria.sdk.api.android;

/**
 * <p>
 * This class describes a Continuous SPARQL query for usage in a CYSARIA sensor
 * application. An instance can be executed by
 * <code>AbstractService.executeContinuousQuery()</code>. Every time when
 * results are available, the results are propagated to this AbstractContinuousQuery.
 * Make sure to supply those results to your application.
 * </p>
 * <p>
 * The method <code>onSuccess()</code> will be called for every batch of available
 * results of the query. The <code>onFailure()</code> method will be called
 * at most once, unless the subsystem has been restarted in the meantime.
 * 
 */
public abstract class AbstractContinuousQuery extends AbstractQuery
{

	/**
	 * Stays registered after each last batch. Every completed batch of results reaches onSuccess.
	 */
	public AbstractContinuousQuery(String query)
	{
		super(query);
	}

}
