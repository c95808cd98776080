package app.network;

/**
 * Receives results, intermediate items and failures for values of type T.
 */
public interface ResponseCallback<T> {

    void onSuccess(T response);

    void onError(Throwable t);

    void onNext(T t);

}
