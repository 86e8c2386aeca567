/*
 * Base of the one-time and continuous queries: holds the query text and an id assigned by the
 * service, and buffers result parts until the last one arrives.
 */
package eu.cysaria.sdk.api.android;

import eu.cysaria.sdk.data.SparqlQueryResults;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractQuery
{
	long id;
	String query;

	List<ParcelableResults> parts = new ArrayList<ParcelableResults>();

	public AbstractQuery(String query)
	{
		this.query = query;
	}

	void setId(long id)
	{
		this.id = id;
	}

	long getId()
	{
		return id;
	}

	public String getQuery()
	{
		return query;
	}

	/**
	 * Each call adds its part to parts; the part flagged last merges every buffered part into one
	 * result for onSuccess and empties the buffer, while a failure calls onFailure instead.
	 */
	public void onReceive(boolean success, ParcelableResults results, String message)
	{
		parts.add(results);

		if (!success)
			onFailure(message);
		else
		{
			if (results.isLast())
			{
				onSuccess(ParcelableResults.createResults(parts));
				parts.clear();
			}
		}
	}

	public abstract void onSuccess(SparqlQueryResults results);

	public abstract void onFailure(String message);
}
