package eu.cysaria.sdk.entity;

/**
 * Thrown if entities cannot be mapped to or from triples.
 */
public class EntityException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EntityException(String message) {
        super(message);
    }

    public EntityException(String message, Throwable cause) {
        super(message, cause);
    }

}
