package eu.cysaria.data.user;

import eu.cysaria.sdk.entity.model.Entity;
import eu.cysaria.sdk.entity.model.OntologyClass;
import eu.cysaria.sdk.entity.model.PredicateClass;

import java.util.Set;

/**
 * 
 * This class is the model class from node type context.
 * 
 *
 */
@OntologyClass(value="http://www.cysaria-ict.eu/ont/wolfgang/context")
public class Context extends Entity implements Comparable<Context>
{
	/**
	 * This method is only neccessary for inner nodes. This nodes have to create brand new nodes with
	 * <blank node> as iri, this is the only method to set the iri. 
	 */
	@Override
	public void setIri(String iri)
	{
		super.setIri(iri);
	}

	/**
	 * The name is also the text form of a context and the key for hashing and sorting.
	 */
	@PredicateClass("http://www.cysaria-ict.eu/ont/wolfgang/name")
	private String contextName;
	@PredicateClass("http://www.cysaria-ict.eu/ont/wolfgang/consistsOf")
	private Set<Context> contextList;
	@PredicateClass("http://www.cysaria-ict.eu/ont/wolfgang/class")
	private String contextClass;
	@PredicateClass("http://www.cysaria-ict.eu/ont/wolfgang/javaClass")
	private String javaClass;

	public String getContextName()
	{
		return contextName;
	}

	public void setContextName(String context)
	{
		this.contextName = context;
	}

	public Set<Context> getContextList()
	{
		return contextList;
	}

	public void setContextList(Set<Context> contextList)
	{
		this.contextList = contextList;
	}

	/**
	 * Contexts with the same name share a hash bucket, whatever their IRI.
	 */
	@Override
	public int hashCode()
	{
		return contextName.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof Context))
			return false;
		else
		{
			Context compare = (Context) obj;
			// The hash comparison is only a quick reject. Two contexts are equal only if their
			// names hash alike and their IRIs are equal.
			return (compare.hashCode() == hashCode()) ? compare.getIri().equals(getIri()) : false;
		}
	}

	@Override
	public String toString()
	{
		return this.getContextName();
	}

	public String getContextClass() {
		return contextClass;
	}

	public void setContextClass(String contextClass) {
		this.contextClass = contextClass;
	}

	public String getJavaClass() {
		return javaClass;
	}

	public void setJavaClass(String javaClass) {
		this.javaClass = javaClass;
	}

	/**
	 * Orders contexts by name, and a null argument sorts first. Two contexts with the same name
	 * but different IRIs compare as 0 yet are not equal.
	 */
	@Override
	public int compareTo(Context o)
	{
		if (o == null)
			return 1;
		else
			return toString().compareTo(o.toString());
	}
}
