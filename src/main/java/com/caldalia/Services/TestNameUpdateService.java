/*
 * Runs on the IntentService worker thread: it reads a serialized list of diagnostic entries from
 * the "jsonArray" extra and stores each entry's test name under its test ID through
 * StringTranslator.saveTestName.
 */
package com.caldalia.Services;

import android.app.IntentService;
import android.content.Intent;

import com.caldalia.models.DiagnosticListPojo;

import java.util.ArrayList;

import translation.StringTranslator;

public class TestNameUpdateService extends IntentService {
    ArrayList<DiagnosticListPojo> diagnosticList;
    private StringTranslator appStrings;

    public TestNameUpdateService(){
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            diagnosticList=(ArrayList<DiagnosticListPojo>)intent.getSerializableExtra("jsonArray");
        }catch (Exception e) {
            e.printStackTrace();
        }

        appStrings = new StringTranslator();

        // A failure saving one entry is only printed, and the loop goes on with the next entry.
        for(int i=0; i<diagnosticList.size(); ++i) {
            try {
                appStrings.saveTestName(diagnosticList.get(i).getTestID(), diagnosticList.get(i).getTestName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
