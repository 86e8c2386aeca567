package eu.cysaria.sdk.api.android;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * This class describes a continuous CQELS stream query for usage in a CYSARIA
 * sensor application. An instance can be executed by
 * <code>AbstractService.executeCqelsContinuousQuery()</code>. The data of every
 * result of the query is handed to <code>onReceive()</code>.
 * </p>
 */
public abstract class AbstractCqelsListener
{
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final int id = NEXT_ID.incrementAndGet();
	private final String data;

	public AbstractCqelsListener(String query)
	{
		this.data = query;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * Returns the CQELS query text.
	 */
	public String getData()
	{
		return data;
	}

	public abstract void onReceive(String data);
}
