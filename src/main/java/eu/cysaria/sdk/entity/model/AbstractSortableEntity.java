/*
 * Base for entities that wrap another entity of type T and carry an integer index annotated with a
 * predicate IRI; compareTo sorts ascending by that index.
 */
package eu.cysaria.sdk.entity.model;

public abstract class AbstractSortableEntity<T extends Entity> extends Entity implements Comparable<AbstractSortableEntity<T>> {

	@PredicateClass("http://www.gambbas-ict.eu/ont/hasIndex")
	private int index;

	public abstract T getEntity();
	
	public int getIndex() {
		return index;
	}
	
	public abstract void setEntity(T entity);
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	@Override
	public int compareTo(AbstractSortableEntity<T> o) {
		return Integer.valueOf(this.index).compareTo(Integer.valueOf(o.index));
	}
}
