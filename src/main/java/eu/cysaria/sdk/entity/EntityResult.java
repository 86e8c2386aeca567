/*
 * Holds the entities built while reading query solutions. The cache indexes each instance by its
 * exact class and IRI so that later rows reuse the same object, and the results set keeps only the
 * entities marked as top-level. EntityTree fills both through putEntity and returns getResults.
 */
package eu.cysaria.sdk.entity;

import eu.cysaria.sdk.entity.model.Entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EntityResult {

  final Map<Class<? extends Entity>, Map<String, Entity>> cache = new HashMap<Class<? extends Entity>, Map<String, Entity>>();
  final Set<Entity> results = new HashSet<Entity>();
  
  /**
   * The lookup uses the exact class key, so an entity stored under a subclass is not found under
   * its superclass.
   */
  public <T extends Entity> Entity getEntity(Class<T> type, String iri) {
    Map<String, Entity> map = cache.get(type);
    if (map != null) {
      return map.get(iri);
    }
    return null;
  }
  
  public <T extends Entity> void putEntity(Class<T> type, String iri, Entity entity, boolean result) {
    Map<String, Entity> map = cache.get(type);
    if (map == null) {
      map = new HashMap<String, Entity>();
      cache.put(type, map);
    }
    map.put(iri, entity);
    if (result) {
      results.add(entity);
    }
  }
  
  public Set<Entity> getResults() {
    return results;
  }
  
}
