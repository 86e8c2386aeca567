package eu.cysaria.sdk.entity;

import eu.cysaria.sdk.callback.AsyncCallback;
import eu.cysaria.sdk.data.AsyncDataStorage;
import eu.cysaria.sdk.data.DataStorage;
import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.TripleFactory;
import eu.cysaria.sdk.entity.model.Entity;

import java.util.List;
import java.util.Set;

/**
 * Synchronous entity manager. Uses a synchronous data source to interact with a triple store.
 */
public class SyncEntityManager<TripleType, NodeType> {

	/**
	 * The async entity manager that powers the sync entity manager. 
	 */
	private AsyncEntityManager<TripleType, NodeType> manager;
	
	/**
	 * The sync data storage that powers the async entity manager that powers the sync entity manager. 
	 */
	private DataStorage<TripleType, NodeType> storage;
	
	/**
	 * An implementation of and async data storage that calls a synchronous data storage underneath. 
	 */
	public class SyncDataStorage<TT, NT> implements AsyncDataStorage<TT, NT> {

		/**
		 * An implementation of the synchronous data storage that are called by this asynchronous data storage.
		 */
		private final DataStorage<TT, NT> storage;

		/**
		 * Constructs the asynchronous data storage from the synchronous data storage.
		 * 
		 * @param storage the synchronous data storage to call
		 */
		public SyncDataStorage(DataStorage<TT, NT> storage) {
			this.storage = storage;
		}
		
		/**
		 * Returns the synchronous data storage being used.
		 * 
		 * @return the synchronous data storage being used
		 */
		DataStorage<TT, NT> getStorage() {
			return storage;
		}

		/**
		 * Calls the callback on the calling thread before returning, so SyncEntityManager can read
		 * the result right after each call.
		 */
		@Override
		public void executeQuery(AsyncCallback<SparqlQueryResults> result, String query) {
			try {
				// An exception thrown by onSuccess is also caught and is reported through
				// onFailure.
				result.onSuccess(storage.queryForSparqlQueryResults(query));
			} catch (Exception e) {
				result.onFailure(e, "Failure during query execution.");
			}
		}

		@Override
		public void addTriples(AsyncCallback<Void> result, List<TT> triples) {
			try {
				storage.addTriples(triples);
				result.onSuccess(null);
			} catch (Exception e) {
				result.onFailure(e, "Failed to add tripples.");
			}
		}

		@Override
		public void removeTriples(AsyncCallback<Void> result, List<TT> triples) {
			try {
				storage.removeTriples(triples);
				result.onSuccess(null);
			} catch (Exception e) {
				result.onFailure(e, "Failed to remove tripples.");
			}
		}

        @Override
        public TripleFactory<TT, NT> getRdfFactory() {
        	return storage.getTripleFactory();
        }

	}
	
	/**
	 * An utility class used to make the asynchronous calls synchronous.
	 * 
	 * @param <T> the type of result from the asynchronous calls
	 */
	private class Callback<T> implements AsyncCallback<T> {		
		/** The result if success was reported, null otherwise */
		T result;

		/** The exception if a failure was reported, null otherwise */
		Throwable exception;

		/** The failure message from the asynchronous storage provider */
		String message;
		
		@Override
		public void onFailure(Throwable throwable, String failureMessage) {
			this.exception = throwable;
			this.message = failureMessage;
		}

		@Override
		public void onSuccess(T value) {
			this.result = value;
		}
		
		/**
		 * Throws an exception with the reported failure or returns the result of the operation.
		 * @return the result of the operation
		 */
		public T getOrThrow() {
			// A reported failure wins over any result. The cause is attached afterwards because
			// only the message constructor is used.
			if (exception != null) {
				EntityException e = new EntityException(message);
				e.initCause(exception);
				throw e;
			}
			return result;			
		}
	}
	
	/**
	 * Constructs a synchronous entity manager from a synchronous data storage.
	 * 
	 * @param storage the synchronous data storage
	 */
	public SyncEntityManager(DataStorage<TripleType, NodeType> storage) {
		this.storage = storage;
		manager = new AsyncEntityManager<TripleType, NodeType>(new SyncDataStorage<TripleType, NodeType>(storage));
	}

	/**
	 * Returns the data storage used by the underlying entity manager.
	 */
	public DataStorage<TripleType, NodeType> getStorage() {
		return storage;
	}	
	
    public <T extends Entity> Set<T> findAll(Class<T> type, String[] references) {
        Callback<Set<T>> callback = new Callback<Set<T>>();
        manager.findAll(callback, type, references);
        return callback.getOrThrow();
    }
    
    
    public <T extends Entity> Set<T> findAll(Class<T> type, AbstractSelector selector, String[] references) {
        Callback<Set<T>> callback = new Callback<Set<T>>();
        manager.findAll(callback, type, selector, references);
        return callback.getOrThrow();
    }
    
	public <T extends Entity> Set<T> findAll(Class<T> type, AbstractSelector[] selectors, String[] references) {
		Callback<Set<T>> callback = new Callback<Set<T>>();
		manager.findAll(callback, type, selectors, references);
		return callback.getOrThrow();
	}
	
	public <T extends Entity> T findByIri(Class<T> type, String iri, String[] references) {
        Callback<T> callback = new Callback<T>();
        manager.findByIri(callback, type, iri, references);
        return callback.getOrThrow();
	}

	public <T extends Entity> void merge(T... entities) {
        Callback<Void> callback = new Callback<Void>();
        manager.merge(callback, entities);
        callback.getOrThrow();	    
	}
	
	public <T extends Entity> void remove(T... entities) {
        Callback<Void> callback = new Callback<Void>();
        manager.remove(callback, entities);
        callback.getOrThrow();	    
	}

	public <T extends Entity> String[] persist(T... entities) {
		Callback<String[]> callback = new Callback<String[]>();
		manager.persist(callback, entities);
		return callback.getOrThrow();
	}
	
    /**
     * Returns the synchronous storage, the same object as getStorage.
     */
    DataStorage<TripleType, NodeType> getManager() {
        return storage;
    }

}
