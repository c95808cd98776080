package translation;

import android.content.Context;

import com.caldalia.R;
import com.caldalia.models.AutomatedTestListModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import entity.TestItem;
import io.realm.Realm;
import model.ConfigEntry;

/**
 * The app's local store, kept in the default Realm ("tests.realm", set up by App): the
 * translations the server sent for the chosen language, and the test list.
 * <p>
 * A screen's texts are English; translate looks each one up in the translations and returns it
 * unchanged when there is none. The test list holds the tests this app can run (CATALOG), renamed
 * from the server's list, and the cosmetic conditions the server sends; each test keeps its status
 * in the current run and its result.
 */
public class StringTranslator {

    // The tests this app runs: id, type, English name and description, icon.
    private static final Object[][] CATALOG = {
            {10, "Automate", "Bluetooth", "Checks that the phone has Bluetooth.", R.drawable.ic_bluetooth2},
            {27, "Manual", "Compass", "Turn the phone so the compass points north.", R.drawable.compass1},
            {30, "Manual", "Speaker", "The speaker plays the test tones.", R.drawable.ic_high_frequency},
            {31, "Manual", "Microphone", "The microphone hears the test tones.", R.drawable.ic_mic_blue_svg_128},
            {53, "Manual", "Device casing", "Check the casing for cracks and dents.", R.drawable.ic_devicecasing_svg_64},
            {57, "Manual", "Fingerprint", "Touch the fingerprint sensor.", R.drawable.fingerprint},
            {59, "Manual", "Accelerometer", "Tilt the phone to roll the ball into the targets.", R.drawable.ic_accelerometer_new},
            {60, "Manual", "Flash", "Check that the flash lights up.", R.drawable.flashimg},
            {63, "Manual", "Barometer", "Read the air pressure.", R.drawable.ic_device_condition},
            {64, "Manual", "Face detection", "Look into the front camera.", R.drawable.ic_camera_svg},
            {71, "Manual", "Speaker and Mic", "The phone plays four tones and listens for them.", R.drawable.ic_mic_blue_svg_128},
            {90, "Manual", "Capture device photos", "Take photos of the device.", R.drawable.ic_camera_svg},
            {91, "Manual", "Liquid damage", "Check the liquid damage indicator.", R.drawable.ic_liquid_damage},
            {100, "Manual", "Phone damage", "Check the screen and body for damage.", R.drawable.ic_phone_damage},
    };

    // A test whose result combines the results of two others (TestController.combineResults).
    private static final Map<Integer, Integer[]> LINKED_TESTS = new HashMap<>();

    static {
        LINKED_TESTS.put(71, new Integer[]{30, 31});
    }

    // The translations as load() read them; null until then.
    private Map<String, String> loadedTranslations;

    public String translate(String text, Context context) {
        if (text == null) {
            return null;
        }
        String translation;
        if (loadedTranslations != null) {
            translation = loadedTranslations.get(text);
        } else {
            Realm realm = Realm.getDefaultInstance();
            try {
                ConfigEntry entry = realm.where(ConfigEntry.class).equalTo("key", text).findFirst();
                translation = entry == null ? null : entry.getTranslation();
            } finally {
                realm.close();
            }
        }
        // An empty translation counts as none.
        return translation == null || translation.isEmpty() ? text : translation;
    }

    public void saveTranslation(final ConfigEntry entry) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(r -> r.insertOrUpdate(entry));
        } finally {
            realm.close();
        }
        if (loadedTranslations != null) {
            loadedTranslations.put(entry.getKey(), entry.getTranslation());
        }
    }

    /**
     * Reads every stored translation, so this translator's lookups need no further reads.
     */
    public void load() {
        Map<String, String> translations = new HashMap<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            for (ConfigEntry entry : realm.where(ConfigEntry.class).findAll()) {
                translations.put(entry.getKey(), entry.getTranslation());
            }
        } finally {
            realm.close();
        }
        loadedTranslations = translations;
    }

    /**
     * Adds a test to the list, or replaces the stored test with the same id.
     */
    public void insertTest(final TestItem testItem) {
        Realm realm = openTests();
        try {
            realm.executeTransaction(r -> r.insertOrUpdate(testItem));
        } finally {
            realm.close();
        }
    }

    /**
     * Gives a known test the name the server's list uses; ids the list doesn't hold are left out.
     */
    public void saveTestName(final int testId, final String name) {
        Realm realm = openTests();
        try {
            realm.executeTransaction(r -> {
                TestItem item = r.where(TestItem.class).equalTo("testId", testId).findFirst();
                if (item != null) {
                    item.setName(name);
                }
            });
        } finally {
            realm.close();
        }
    }

    public AutomatedTestListModel getTest(int testId) {
        Realm realm = openTests();
        try {
            TestItem item = realm.where(TestItem.class).equalTo("testId", testId).findFirst();
            return item == null ? null : toModel(item, null);
        } finally {
            realm.close();
        }
    }

    /**
     * Stores a test's result and returns the test as it now stands, or null for an unknown id.
     */
    public AutomatedTestListModel updateTestResult(final int testId, final int result) {
        Realm realm = openTests();
        try {
            final TestItem[] updated = new TestItem[1];
            realm.executeTransaction(r -> {
                updated[0] = r.where(TestItem.class).equalTo("testId", testId).findFirst();
                if (updated[0] != null) {
                    updated[0].setResult(result);
                }
            });
            return updated[0] == null ? null : toModel(updated[0], null);
        } finally {
            realm.close();
        }
    }

    public void updateTestStatus(final int testId, final int status) {
        Realm realm = openTests();
        try {
            realm.executeTransaction(r -> {
                TestItem item = r.where(TestItem.class).equalTo("testId", testId).findFirst();
                if (item != null) {
                    item.setStatus(status);
                }
            });
        } finally {
            realm.close();
        }
    }

    /**
     * The two tests whose results make up this test's result; empty for a test that stands alone.
     */
    public ArrayList<Integer> getLinkedTestIds(int testId) {
        Integer[] linked = LINKED_TESTS.get(testId);
        return linked == null ? new ArrayList<Integer>() : new ArrayList<>(Arrays.asList(linked));
    }

    /**
     * The tests taking part in the current run (status 1).
     */
    public ArrayList<AutomatedTestListModel> getRunningTests() {
        Realm realm = openTests();
        try {
            ArrayList<AutomatedTestListModel> tests = new ArrayList<>();
            for (TestItem item : realm.where(TestItem.class).equalTo("status", 1).findAll()) {
                tests.add(toModel(item, null));
            }
            return tests;
        } finally {
            realm.close();
        }
    }

    /**
     * The cosmetic conditions the server sent, for the seller to choose from.
     */
    public ArrayList<AutomatedTestListModel> getCosmeticTests() {
        Realm realm = openTests();
        try {
            ArrayList<AutomatedTestListModel> tests = new ArrayList<>();
            for (TestItem item : realm.where(TestItem.class).equalTo("testType", "Cosmetic").findAll()) {
                tests.add(toModel(item, null));
            }
            return tests;
        } finally {
            realm.close();
        }
    }

    /**
     * The stored tests with the given ids, in the order of the ids, names and descriptions
     * translated. Ids the list doesn't hold are left out.
     */
    public ArrayList<AutomatedTestListModel> getTestsByIds(Integer[] testIds, Context context) {
        return getTestsByType(testIds, null, context);
    }

    /**
     * As getTestsByIds, keeping only the tests of the given types (all types when types is null).
     */
    public ArrayList<AutomatedTestListModel> getTestsByType(Integer[] testIds, String[] types, Context context) {
        Realm realm = openTests();
        try {
            ArrayList<AutomatedTestListModel> tests = new ArrayList<>();
            for (Integer testId : testIds) {
                if (testId == null) {
                    continue;
                }
                TestItem item = realm.where(TestItem.class).equalTo("testId", testId).findFirst();
                if (item != null && (types == null || Arrays.asList(types).contains(item.getTestType()))) {
                    tests.add(toModel(item, context));
                }
            }
            return tests;
        } finally {
            realm.close();
        }
    }

    /**
     * The tests of the list that are of the given types, each as stored now (with its current
     * result), names and descriptions translated.
     */
    public ArrayList<AutomatedTestListModel> getTests(List<AutomatedTestListModel> testList, String[] types, Context context) {
        ArrayList<AutomatedTestListModel> tests = new ArrayList<>();
        for (AutomatedTestListModel test : testList) {
            if (Arrays.asList(types).contains(test.getTest_type())) {
                AutomatedTestListModel stored = getTest(test.getTest_id());
                tests.add(stored == null ? test : translated(stored, context));
            }
        }
        return tests;
    }

    public int countTests(List<AutomatedTestListModel> testList, String[] types) {
        int count = 0;
        for (AutomatedTestListModel test : testList) {
            if (Arrays.asList(types).contains(test.getTest_type())) {
                count++;
            }
        }
        return count;
    }

    /**
     * How many tests of the list, of the given types, have passed (stored result 1).
     */
    public int countPassed(List<AutomatedTestListModel> testList, String[] types) {
        int count = 0;
        for (AutomatedTestListModel test : testList) {
            if (Arrays.asList(types).contains(test.getTest_type())) {
                AutomatedTestListModel stored = getTest(test.getTest_id());
                if ((stored == null ? test : stored).getResult() == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Opens the store with the catalog's tests in it: a catalog test not yet stored is added, not
     * taking part in a run and without a result.
     */
    private Realm openTests() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            for (Object[] test : CATALOG) {
                if (r.where(TestItem.class).equalTo("testId", (Integer) test[0]).findFirst() == null) {
                    TestItem item = new TestItem();
                    item.setTestId((Integer) test[0]);
                    item.setTestType((String) test[1]);
                    item.setName((String) test[2]);
                    item.setDescription((String) test[3]);
                    r.insertOrUpdate(item);
                }
            }
        });
        return realm;
    }

    private AutomatedTestListModel toModel(TestItem item, Context context) {
        AutomatedTestListModel model = new AutomatedTestListModel(item.getTestId(), item.getName(), item.getDescription(), item.getTestType(), item.getResult(), iconOf(item.getTestId()));
        return context == null ? model : translated(model, context);
    }

    private AutomatedTestListModel translated(AutomatedTestListModel test, Context context) {
        AutomatedTestListModel model = new AutomatedTestListModel(test.getTest_id(), translate(test.getName(), context), translate(test.getTestDes(), context), test.getTest_type(), test.getResult(), test.getResource());
        model.setSensorValue(test.getSensorValue());
        return model;
    }

    private static int iconOf(int testId) {
        for (Object[] test : CATALOG) {
            if ((Integer) test[0] == testId) {
                return (Integer) test[4];
            }
        }
        return R.drawable.ic_device_condition;
    }
}
