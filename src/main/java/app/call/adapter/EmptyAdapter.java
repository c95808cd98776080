/*
 * Error handler that swallows each ErrorException and hands back null instead of throwing it.
 */
package app.call.adapter;

import kotlin.coroutines.Continuation;

import errors.ErrorException;
import errors.ErrorHandler;

public final class EmptyAdapter<T> implements ErrorHandler<T> {

    @Override
    public Object handle(ErrorException exception, Continuation<? super T> continuation) {
        return null;
    }
}
