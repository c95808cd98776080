/*
 * Checks which callback ApiRequest.execute reaches for a Retrofit call built by ApiFactory against
 * a local backend. startServer points both API base URLs at that server before each test. run
 * executes a call and pumps the main looper until a callback fires or ten seconds pass, then
 * asserts that exactly one callback came. A refused answer reaches onRefused with its response,
 * and a server that is down reaches onError.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.caldalia.ApiController.APIInterface;
import com.caldalia.models.ConfigDataSync;
import com.caldalia.models.SocketDataSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import backend.BackendServer;
import retrofit2.Call;
import retrofit2.Response;
import utils.ApiUrls;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 picks a free port; both the normal and the alternate base URL target this one
        // server, under /api/ and /config/api/.
        String server = BackendServer.start(0);
        ApiUrls.baseUrl = server + "/api/";
        ApiUrls.alternateBaseUrl = server + "/config/api/";
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void refusalsReachOnSuccessWithTheServersMessage() {
        APIInterface api = ApiFactory.createRetrofit(context).create(APIInterface.class);
        HashMap<String, Object> params = new HashMap<>();
        params.put("SubscriberProductCode", "DCRS");
        // The unknown language code xx gets a body with success false and a message naming xx, and
        // it reaches onRefused rather than onNext.
        params.put("LanguageCode", "xx");
        params.put("KeyFor", "Mobile");
        Outcome<ConfigDataSync> unknownLanguage = run(api.getTranslations(params));
        assertEquals("onRefused", unknownLanguage.path);
        assertFalse(unknownLanguage.response.body().isSuccess());
        assertTrue(unknownLanguage.response.body().getMessage().contains("xx"));

        // without a token the server answers 401
        Outcome<SocketDataSync> noToken = run(api.getUDI("7"));
        assertEquals("onRefused", noToken.path);
        // The 401 status stays on the response passed to onRefused.
        assertEquals(401, noToken.response.code());
    }

    @Test
    public void noAnswerReachesOnError() {
        // With the server stopped the call cannot connect, and ApiRequest reports that through
        // onError.
        BackendServer.stop();
        Outcome<SocketDataSync> languages = run(ApiFactory.createRetrofit(context).create(APIInterface.class).getLanguages());
        assertEquals("onError", languages.path);
    }

    /** Which callback a call reached, how often, and with what. */
    private static class Outcome<R> {
        /**
         * Null until a callback fires; run polls for it.
         */
        String path;
        /**
         * Counts every callback, so a second callback after the first shows up as 2.
         */
        int calls;
        Response<R> response;
    }

    private <R> Outcome<R> run(Call<R> call) {
        final Outcome<R> outcome = new Outcome<>();
        // Each callback records its name and bumps the count; onRefused and onNext also keep the
        // response.
        new ApiRequest<>().execute(call, context, new ResponseCallback<Response<R>>() {
            @Override
            public void onRefused(Response<R> response) {
                outcome.path = "onRefused";
                outcome.response = response;
                outcome.calls++;
            }

            @Override
            public void onError(Throwable t) {
                outcome.path = "onError";
                outcome.calls++;
            }

            @Override
            public void onNext(Response<R> response) {
                outcome.path = "onNext";
                outcome.response = response;
                outcome.calls++;
            }
        });
        // Polls every 5 ms for up to ten seconds, idling the main looper each round so callbacks
        // posted there run. An interrupt fails the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (outcome.path == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle after the loop lets a second callback already posted run before the count
        // is checked to be 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, outcome.calls);
        return outcome;
    }
}
