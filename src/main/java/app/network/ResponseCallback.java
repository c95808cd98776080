package app.network;

/**
 * Receives the outcome of a call of the back end: onNext the answer the server gave as asked,
 * onRefused an answer in which it said no, onError the failure when no answer came.
 */
public interface ResponseCallback<T> {

    void onRefused(T response);

    void onError(Throwable t);

    void onNext(T t);

}
