/*
 * Adapts an AbstractService to the asynchronous storage interface: inserts and deletes become
 * update lists passed to executeUpdate, and queries run as one-time queries whose results are
 * forwarded to the caller's callback. With a null iri it works on local storage; with an iri,
 * queries are rewritten to target that SERVICE endpoint and writes are refused. Every operation
 * first fails if the service is not started.
 */
package eu.cysaria.sdk.api.android;

import eu.cysaria.sdk.callback.AsyncCallback;
import eu.cysaria.sdk.data.AsyncDataStorage;
import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.TripleFactory;
import eu.cysaria.sdk.entity.EntityException;
import eu.cysaria.sdk.rdf.DataFactory;
import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DataStorage implements AsyncDataStorage<DataTriple, DataNode>
{
	private AbstractService service;
	private String iri;

	public DataStorage(AbstractService service)
	{
		this(service, null);
	}

	public DataStorage(AbstractService service, String iri)
	{
		this.service = service;
		this.iri = iri;
	}

	@Override
	public TripleFactory<DataTriple, DataNode> getRdfFactory()
	{
		return new DataFactory();
	}

	@Override
	public void addTriples(AsyncCallback<Void> result, List<DataTriple> triples)
	{
		// The started check comes first, so a stopped service fails even when an iri is set.
		if (!service.isStarted())
			result.onFailure(new EntityException("Service not started."), "Service not started.");
		else if (iri != null)
			result.onFailure(new EntityException("Remote insertion not supported, yet."), "Remote insertion not supported, yet.");
		else
		{
			ArrayList<DataUpdate> updates = new ArrayList<>();

			for (DataTriple triple : triples)
				updates.add(new DataUpdate(DataUpdate.UpdateType.INSERT, triple));

			service.executeUpdate(updates);
			// Success is reported as soon as the updates are handed to executeUpdate; no
			// confirmation of the write is awaited.
			result.onSuccess(null);
		}
	}

	@Override
	public void executeQuery(final AsyncCallback<SparqlQueryResults> callback, String query)
	{
		if (!service.isStarted())
			callback.onFailure(new EntityException("Service not started."), "Service not started.");
		else
		{
			if (iri != null)
			{
				// Finds the first WHERE followed by optional whitespace and an opening brace,
				// ignoring case.
				Matcher where = Pattern.compile("WHERE\\s*\\{", Pattern.CASE_INSENSITIVE).matcher(query);
				int index = where.find() ? where.start() : -1;
				// Points just past the last closing brace, taken to close the WHERE block.
				int end = query.lastIndexOf('}') + 1;

				// Rejects a query with no WHERE block, or whose last closing brace comes before
				// it.
				if (index == -1 || end < index)
				{
					callback.onFailure(new EntityException("Failed to rewrite query."), "Failed to rewrite query.");
					return;
				}

				// Keeps the five letters of WHERE and wraps the block in a SERVICE clause; with
				// iri urn:a, SELECT ?s WHERE { ?s ?p ?o } becomes SELECT ?s WHERE{ SERVICE <urn:a>
				// { ?s ?p ?o }}.
				query = query.substring(0, index + 5) + "{ SERVICE <" + iri + "> " + query.substring(index + 5, end) + "}" + query.substring(end);
			}

			// The anonymous query passes results to the caller's callback and wraps failure
			// messages in an EntityException.
			service.executeOnetimeQuery(new AbstractOnetimeQuery(query)
			{
				@Override
				public void onSuccess(SparqlQueryResults results)
				{
					callback.onSuccess(results);
				}

				@Override
				public void onFailure(String message)
				{
					callback.onFailure(new EntityException(message), message);
				}
			});
		}
	}

	@Override
	public void removeTriples(AsyncCallback<Void> result, List<DataTriple> triples)
	{
		if (!service.isStarted())
			result.onFailure(new EntityException("Service not started."), "Service not started.");
		else if (iri != null)
			result.onFailure(new EntityException("Remote deletion not supported, yet."), "Remote deletion not supported, yet.");
		else
		{
			ArrayList<DataUpdate> updates = new ArrayList<>();

			for (DataTriple triple : triples)
				updates.add(new DataUpdate(DataUpdate.UpdateType.DELETE, triple));

			service.executeUpdate(updates);
			result.onSuccess(null);
		}
	}

}
