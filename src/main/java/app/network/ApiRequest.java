package app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a call of the back end and hands its outcome to the caller's callback on the main thread,
 * exactly once: onNext with an answer the server gave as asked, onRefused with an answer in which
 * the server said no (an HTTP error, or IsSuccess false in the body), onError when no answer came.
 */
public class ApiRequest<T> {

    public <R> void execute(Call<R> call, Context context, final ResponseCallback<Response<R>> callback) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback<R>() {
            @Override
            public void onResponse(Call<R> call, final Response<R> response) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful() && !saidNo(response.body())) {
                            callback.onNext(response);
                        } else {
                            callback.onRefused(response);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<R> call, final Throwable t) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(t);
                    }
                });
            }
        });
    }

    // The answers that report their own outcome do it in IsSuccess.
    private static boolean saidNo(Object body) {
        JsonElement answer = new Gson().toJsonTree(body);
        return answer.isJsonObject() && answer.getAsJsonObject().has("IsSuccess")
                && !answer.getAsJsonObject().get("IsSuccess").getAsBoolean();
    }
}
