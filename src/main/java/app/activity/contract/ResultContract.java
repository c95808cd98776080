package app.activity.contract;

import android.content.Context;
import android.content.Intent;

/**
 * Contract that creates an {@link Intent} for a typed input and parses the
 * returned {@code resultCode} and {@code data} Intent into a typed output.
 *
 * @param <I> the input type.
 * @param <O> the parsed output type.
 */
public abstract class ResultContract<I, O> {

    /**
     * Create an Intent to be launched for the given input.
     */
    public abstract Intent createIntent(Context context, I input);

    /**
     * Convert the returned result code and data to the output type.
     *
     * @param resultCode the result code delivered with the result.
     * @param intent     the returned result data. This may be null if no data is being returned.
     */
    public abstract O parseResult(int resultCode, Intent intent);

    /**
     * An optional method that implementers can provide to resolve the result
     * without launching the Intent.
     *
     * @param context The {@link Context} of the call.
     * @param input   The input supplied to the call.
     *
     * @return A {@link SynchronousResult} object holding the resolved result or {@code null} if the
     * contract says that it cannot be resolved early.
     */
    public SynchronousResult<O> getSynchronousResult(Context context, I input) {
        // Default is null, so the Intent is always launched unless a subclass resolves the input
        // up front.
        return null;
    }

    /**
     * A synchronous result wrapper.
     *
     * @param <T> The result type.
     * @see #getSynchronousResult(Context, Object)
     */
    public static final class SynchronousResult<T> {
        private final T value;

        /**
         * Construct a result for the call that can be delivered synchronously
         *
         * @param value The result value.
         */
        public SynchronousResult(T value) {
            // Wrapping lets a resolved result carry any value, even null, while a null wrapper
            // still means "not resolved".
            this.value = value;
        }

        /**
         * Result value.
         */
        public final T getValue() {
            return value;
        }
    }
}
