/*
 * Maps a permission node of the ontology to a Java entity: context and scope are bound to
 * predicate IRIs, while user is linked through the relation named permissions.
 */
package eu.cysaria.data.user;

import eu.cysaria.sdk.entity.model.Entity;
import eu.cysaria.sdk.entity.model.OntologyClass;
import eu.cysaria.sdk.entity.model.PredicateClass;
import eu.cysaria.sdk.entity.model.Relation;

@OntologyClass("http://www.cysaria-ict.eu/ont/marcus/permission")
public class Permission extends Entity
{
	@Relation(mappedBy="permissions")
	private User user;

	@PredicateClass("http://www.cysaria-ict.eu/ont/marcus/grantsTo")
	private Context context;

	/**
	 * Stored under the hasLevel predicate; as a plain int, an unset level reads as 0.
	 */
	@PredicateClass("http://www.cysaria-ict.eu/ont/marcus/hasLevel")
	private int scope;

	public User getUser()
	{
		return user;
	}

	public void setUser(User user)
	{
		this.user = user;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public int getScope()
	{
		return scope;
	}

	public void setScope(int scope)
	{
		this.scope = scope;
	}
}
