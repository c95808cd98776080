package errors;

import kotlin.coroutines.Continuation;

/**
 * Decides what a suspended call yields when it fails: a value to resume with, or the error rethrown.
 */
public interface ErrorHandler<T> {

    Object handle(ErrorException exception, Continuation<? super T> continuation) throws ErrorException;
}
