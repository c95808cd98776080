/*
 * Describes the runtime-permission request as an Intent that carries the permission names, and
 * turns the reply into a map from each name to whether it was granted. getSynchronousResult lets
 * the caller skip launching the Intent. It does so when the input is empty, which gives an empty
 * map, or when every permission is already held, which gives a map of all true. Otherwise it
 * returns null, the Intent is launched, and parseResult pairs the returned names with their grant
 * codes.
 */
package app.activity.contract;

import android.content.Context;
import android.content.Intent;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.ranges.RangesKt;

import androidx.core.content.ContextCompat;

/**
 * Contract for requesting multiple permissions. The result maps each requested
 * permission to whether it was granted.
 */
public final class RequestMultiplePermissions extends ResultContract<String[], Map<String, Boolean>> {

    public static final class Companion {
        private Companion() {
        }

        public final Intent createIntent(String[] input) {
            // The permission names travel as a string-array extra under the same key that
            // parseResult reads back.
            return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                    .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
        }
    }

    public static final Companion companion = new Companion();

    @Override
    public Intent createIntent(Context context, String[] input) {
        return RequestMultiplePermissions.companion.createIntent(input);
    }

    @Override
    public SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        SynchronousResult<Map<String, Boolean>> result;
        boolean all = true;
        boolean isEmpty = input.length == 0;

        if (isEmpty) {
            return new SynchronousResult<>(MapsKt.emptyMap());
        }
        int length = input.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            // A result of 0 means granted; the loop stops at the first permission that is not
            // held, so one missing permission is enough to force a launch.
            if (ContextCompat.checkSelfPermission(context, input[i]) != 0) {
                all = false;
                break;
            }
            i++;
        }
        if (!all) {
            result = null;
        } else {
            // The capacity is at least 16, so three names still get 16; LinkedHashMap keeps input
            // order, and a name given twice becomes one key.
            Map linkedHashMap = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
            int i2 = 0;
            for (int length2 = input.length; i2 < length2; length2 = length2) {
                Pair pair = TuplesKt.to(input[i2], true);
                linkedHashMap.put(pair.getFirst(), pair.getSecond());
                i2++;
            }
            result = new SynchronousResult<>(linkedHashMap);
        }
        return result;
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // Any code other than -1 (RESULT_OK), such as a cancelled request, gives an empty map
        // rather than a map of false values.
        if (resultCode != -1) {
            return MapsKt.emptyMap();
        }
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null) {
            return MapsKt.emptyMap();
        }
        if (stringArrayExtra == null) {
            return MapsKt.emptyMap();
        }
        ArrayList arrayList = new ArrayList(intArrayExtra.length);
        for (int i : intArrayExtra) {
            // Grant code 0 becomes true; any other code becomes false.
            arrayList.add(i == 0);
        }
        // zip stops at the shorter list, so unmatched names or codes are dropped; if a name
        // repeats, toMap keeps its last value.
        return MapsKt.toMap(CollectionsKt.zip(ArraysKt.asList(stringArrayExtra), arrayList));
    }
}
