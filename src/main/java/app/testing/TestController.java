/*
 * Runs device tests by id through one shared controller and collects their results. startTest
 * looks up the test's model in the StringTranslator repository. Automated tests then run after a
 * delay on the main thread. Manual ids are marked not available, have linked results rewritten, or
 * are handed to TestFlow for the fingerprint, flash and barometer tests. Results come back through
 * onSensorData and recordResult, which update the repository and pass the updated model to
 * Observable observers. Context, settings, repository, flow and listener are static and filled by
 * getInstance, so getInstance must run before any other method.
 */
package app.testing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.caldalia.activities.MainActivity;
import com.caldalia.models.AutomatedTestListModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import app.barometer.CompassTestFragment;

import app.listeners.FingerprintListener;
import app.listeners.TestResultListener;

import utils.AppLogger;
import utils.AppSettings;
import translation.StringTranslator;
import app.flow.TestFlow;

public class TestController extends Observable implements TestResultListener,FingerprintListener
{
 /**
  * Id of the most recent test whose result arrived through onSensorData or recordResult.
  */
 int lastTestId;
    /**
     * Created once by the private constructor; every pause, resume, restart, cancel and reset call
     * acts on this single instance.
     */
    static TestFlow flow;
    private static TestController instance;
    private static Context context;
    private static String logTag = "TestController";
    private static AppSettings settings;
    private static StringTranslator repository;
    private  AutomatedTestListModel currentModel;
   /**
    * Ids that have reported at least once, kept free of duplicates by a contains check before each
    * add; some linked or paired ids are never added.
    */
   public static ArrayList<Integer> reportedTests = new ArrayList<>();

   /**
    * Receives every onMessage call, so it must be set by an earlier getInstance call before
    * TestFlow sends a message.
    */
   static FingerprintListener listener;
   private static Object listenerOwner;

    // Combines the results of two linked tests into one result
    public  int combineResults (int val1, int val2) {
        if(val1==1 && val2==1){
            return 1;
        }
        else if(val1==1 && val2==-2 || val1==-2 && val2==1){
            return 1;
        }
        else {
            return 0;
        }
    }

    private TestController(Context context){

        // Passes this controller twice, so TestFlow can report results and messages back to it.
        flow = new TestFlow(context,this,this);
    }
    /**
     * The context is replaced on every call, while the instance and repository are built only on
     * the first call. The listener changes only when params[0] implements FingerprintListener, so
     * any other first argument keeps the previous listener.
     */
    public static TestController getInstance(Context baseContext, Object... params){
        context = baseContext;

        if (params.length > 0) {
            listenerOwner = params[0];
            if(listenerOwner instanceof FingerprintListener){
                listener = (FingerprintListener)listenerOwner;
            }
        }
        if(instance==null){
            instance = new TestController(context);
            repository=new StringTranslator();
        }

        // Settings are fetched again on every call, so they follow the latest context.
        settings = AppSettings.getInstance(context);
        return instance;
    }
    boolean enabled=false;
    List<Integer>     testIds =  new ArrayList<Integer>();
    @TargetApi(Build.VERSION_CODES.M)
    public void startTest(final int testId){
        try{
             // contains below compares boxed Integer values with equals against this list.
             testIds = Arrays.asList(MainActivity.testIds);
             if(testIds.contains(testId)){
                currentModel=repository.getTest(testId);
                if(currentModel!=null){
                    switch (currentModel.getTest_type()){
                        case "Automate":
                      // The runnable runs 1500 ms after startTest returns, so the surrounding try
                      // does not cover it. The cast needs the last context given to getInstance to
                      // be an Activity.
                      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                          @Override
                          public void run()
                          {
                              AppSettings.runAutomatedTest((Activity) context, context,testId,TestController.this );
                          }
                      },1500);
                            break;
                        // Manual ids not listed below, and test types other than these two
                        // strings, leave the test untouched.
                        case "Manual":

                            switch (testId){
                                case 17:
                                    flow.markNotAvailable(testId);
                                    break;
                                case 22:
                                    flow.markNotAvailable(testId);
                                    break;
                                case 25:
                                    flow.markNotAvailable(testId);
                                    break;
                                case 38:
                                    flow.markNotAvailable(testId);
                                    break;
                                case 42:
                                    flow.markNotAvailable(testId);
                                    break;
                                case 43:
                                    flow.markNotAvailable(testId);
                                    break;
                                case 54:
                                    flow.markNotAvailable(testId);
                                    break;
                                case 55:{
                                    // Only the repository gets the -3 results for 44 and 45;
                                    // nothing is saved to AppSettings.
                                    repository.updateTestResult(44, -3);
                                    repository.updateTestResult(45, -3);
                                    break;
                                }
                                case 56:{
                                    // Both linked tests get -1, stored in AppSettings under their
                                    // "MMR_" keys and also in the repository.
                                    AppSettings.getInstance(context).saveResult(context,"MMR_36", -1);
                                    AppSettings.getInstance(context).saveResult(context,"MMR_35", -1);
                                    repository.updateTestResult(36, -1);
                                    repository.updateTestResult(35, -1);
                                    break;
                                }
                                case 57:
                                    flow.startFingerprintTest(testId);
                                    break;
                                case 60:
                                    flow.startFlashTest(testId);
                                    break;
                                case 63:
                                    flow.startBarometerTest(testId);
                                    break;
                                case 68:
                                    flow.markNotAvailable(testId);
                                    break;
                            }
                            break;
                    }
                }
            } else {
                // Tests that are not available on this device are saved as skipped
                AppSettings.getInstance(context).saveResult(context,"MMR_" + testId, -2);
            }
        }catch (Exception e){e.printStackTrace();}

    }

    public void startCompassTest(int testId,CompassTestFragment compassTestFragment){
        flow.startCompassTest(testId,compassTestFragment);
    }

    public void stopListening() {
        flow.stopListening();
    }


    @Override
    public void onSensorData(boolean status, String data,int testId) {
        try{
            // The inner if/else is the body of this if, and both of its branches add the id. So
            // every id except these five is recorded once, whatever the status.
            if(testId!=36 &&
                    testId!=35 &&
                    testId!=20 &&
                    testId!=19 &&
                    testId!=30)
                if(status==true){
                    if(!reportedTests.contains(testId))
                        reportedTests.add(testId);
                }
                else if(status==false){
                    if(!reportedTests.contains(testId))
                        reportedTests.add(testId);
                }
            lastTestId = testId;
            ArrayList<Integer> test = repository.getLinkedTestIds(testId);
            // A non-empty list must hold at least two ids. In that case status and data are
            // ignored and the combined result of the two linked tests is stored under testId. For
            // example, linked results 1 and -2 store 1.
            if(test!=null && test.size()>0){
                AutomatedTestListModel test1 = repository.getTest(test.get(0));
                AutomatedTestListModel test2 = repository.getTest(test.get(1));
                int testVal = combineResults(test1.getResult(),test2.getResult());
                currentModel = repository.updateTestResult(testId,testVal);
                setChanged();
                notifyObservers(currentModel);
            }else {
                // The status becomes 1 or 0, and the raw data string is kept as both the sensor
                // value and the azimuth. Unlike recordResult, nothing is saved to AppSettings
                // here.
                currentModel = repository.updateTestResult(testId, status?1:0);
                currentModel.setSensorValue(data);
                currentModel.setmAzimuth(data);
                setChanged();
                notifyObservers(currentModel);
            }

        }catch (Exception e){
            // Any failure, including a missing model or a short linked list, is only logged, and
            // observers are not notified.
            AppLogger.log(logTag,e.getMessage());
        }
    }

    public void recordResult(int status, int testId) {
        try {
            // This list excludes more ids than onSensorData does: 44, 45 and 31 are also never
            // added to reportedTests.
            if (testId != 36 &&
                    testId != 35 &&
                    testId != 20 &&
                    testId != 19 &&
                    testId != 44 &&
                    testId != 45 &&
                    testId != 30 &&
                    testId != 31)
                if (!reportedTests.contains(testId))
                    reportedTests.add(testId);
            lastTestId = testId;
            ArrayList<Integer> test = repository.getLinkedTestIds(testId);
            if (test != null && test.size() > 0) {
                AutomatedTestListModel test1 = repository.getTest(test.get(0));
                AutomatedTestListModel test2 = repository.getTest(test.get(1));
                int testVal = combineResults(test1.getResult(), test2.getResult());
                currentModel = repository.updateTestResult(testId, testVal);
                // The combined value, not the incoming status, is what gets saved for a linked
                // test.
                AppSettings.getInstance(context).saveResult(context, "MMR_" + testId, testVal);
                setChanged();
                notifyObservers(currentModel);
            } else {


                // The status is saved to AppSettings before the repository update. So if the
                // update fails, the saved value stays while observers are not notified.
                AppSettings.getInstance(context).saveResult(context, "MMR_" + testId, status);
                currentModel = repository.updateTestResult(testId, status);
                currentModel.setResult(status);
                setChanged();
                notifyObservers(currentModel);
            }
        }catch (Exception e){
            AppLogger.log(logTag,e.getMessage());
        }
    }

    public void pauseAll() {
        flow.pauseAll();
    }

    public void resumeAll() {
        flow.resumeAll();
    }


    @Override
    public void onMessage(int code, CharSequence message) {
        // Forwards TestFlow's message unchanged to whichever listener getInstance last stored.
        listener.onMessage(code,message);
    }

    public void runStep(int testId) {
                // Maps manual step ids to flow actions: 42 and 25 resume, 68 and 38 restart, 17
                // pauses and 22 resets. Any other id does nothing.
                switch (testId){
                                    case 42:
                                        flow.resumeAll();
                                        break;
                                    case 68:{
                                        flow.restartAll();

                                        break;
                                    }

                                    case 25:
                                        flow.resumeAll();
                                        break;
                                    case 17:
                                        flow.pauseAll();
                                        break;
                                    case 22:
                                        flow.resetAll();
                                        break;
                                    case 38:
                                        flow.restartAll();
                                        break;
                }

    }

    /**
     * These delegates act on the static flow, so they affect every caller that shares the
     * singleton.
     */
    public void restartAll() {
        flow.restartAll();
    }

    public void cancelAll() {
        flow.cancelAll();
    }

    public void resetAll() {
        flow.resetAll();
    }
}
