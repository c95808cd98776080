/*
 * Error handler that rethrows each ErrorException it receives unchanged, so the failure reaches
 * the code awaiting the result.
 */
package app.call.adapter;

import kotlin.coroutines.Continuation;

import errors.ErrorException;
import errors.ErrorHandler;

public final class ThrowingAdapter<T> implements ErrorHandler<T> {

    @Override
    public Object handle(ErrorException exception, Continuation<? super T> continuation) throws ErrorException {
        throw exception;
    }
}
