package eu.cysaria.sdk.api.android;

import eu.cysaria.sdk.api.generic.sparql.QueryFactory;
import eu.cysaria.sdk.api.generic.sparql.model.ComposedQueryPattern;
import eu.cysaria.sdk.api.generic.sparql.model.Iri;
import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;
import eu.cysaria.sdk.api.generic.sparql.model.ServicePattern;

import java.util.List;

import org.pelsarix.yasoop.parser.ParseException;

/**
 * Turns a query with one SERVICE pattern into one query that runs that pattern against many
 * receivers.
 */
public class DistributedQueryFactory
{

	private final QueryFactory queryFactory = new QueryFactory();

	public DistributedQueryFactory()
	{

	}

	/**
	 * Constructs a distributed query from a regular query with a list of
	 * receivers. One query pattern of the regular query will be the template for
	 * a distributed query. In the distributed query, the template is replicated
	 * for every receiver. The query pattern will be sent to the receivers.
	 * 
	 * 
	 * @param receiverIris
	 *            iris of the receivers
	 * @param queryAsText
	 *            a SPARQL query
	 * @return a SPARQL query with multiple service patterns
	 * @throws ParseException
	 */
	public String constructDistributedQueryFromReceiverList(List<String> receiverIris, String queryAsText)
			throws ParseException
	{
		SelectQuery query = queryFactory.parseQuery(queryAsText);

		// Only the first remote part is used. A query without one makes next() throw.
		ServicePattern remoteQueryPatternPart = getRemoteQueryPatternPart(query);
		ComposedQueryPattern remoteQueryPattern = remoteQueryPatternPart.getQueryPattern();
		ComposedQueryPattern totalQueryPattern = query.getQueryPattern();

		// Adds one SERVICE pattern per receiver, each with the same template. Example: three
		// receivers give three SERVICE blocks.
		for (String receiver : receiverIris)
		{
			ServicePattern remotePart = constructRemotePart(remoteQueryPattern, receiver);
			totalQueryPattern.add(remotePart);
		}
		// The original SERVICE pattern is removed only after the copies are added. With an empty
		// receiver list, no remote part remains.
		removeOriginalRemotePart(query, remoteQueryPatternPart);

		return query.asSparqlString();
	}

	private ServicePattern getRemoteQueryPatternPart(SelectQuery query)
	{
		// TODO multiple remote patterns?
		return query.getQueryPattern().getRemoteParts().iterator().next();
	}

	/**
	 * The template is set by reference. The endpoint is the only thing that differs between
	 * receivers.
	 */
	private ServicePattern constructRemotePart(ComposedQueryPattern remoteQueryPattern, String receiver)
	{
		ServicePattern service = new ServicePattern();
		service.setQueryPattern(remoteQueryPattern);
		service.setEndPoint(new Iri(receiver));
		return service;
	}

	private void removeOriginalRemotePart(SelectQuery query, ServicePattern remoteQueryPatternPart)
	{
		query.getQueryPattern().removeRemotePart(remoteQueryPatternPart);
	}
}
