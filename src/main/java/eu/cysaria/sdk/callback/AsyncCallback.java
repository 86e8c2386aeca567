package eu.cysaria.sdk.callback;

/**
 * Callback receiving the outcome of an asynchronous operation.
 *
 * @param <T> the type of the result
 */
public interface AsyncCallback<T> {

    public void onSuccess(T result);

    public void onFailure(Throwable throwable, String message);

}
