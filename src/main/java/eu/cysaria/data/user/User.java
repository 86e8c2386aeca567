/*
 * Entity whose class and permissions field are bound to ontology IRIs by annotations; the
 * permission set is stored as given and is null until set.
 */
package eu.cysaria.data.user;

import eu.cysaria.sdk.entity.model.Entity;
import eu.cysaria.sdk.entity.model.OntologyClass;
import eu.cysaria.sdk.entity.model.PredicateClass;

import java.util.Set;

@OntologyClass("http://www.cysaria-ict.eu/ont/marcus/user")
public class User extends Entity
{
	@PredicateClass("http://www.cysaria-ict.eu/ont/marcus/hasPermission")
	private Set<Permission> permissions;

	public Set<Permission> getPermissions()
	{
		return permissions;
	}

	public void setPermissions(Set<Permission> permissions)
	{
		this.permissions = permissions;
	}
}
