package com.caldalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.caldalia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import support.AppDriver;
import translation.StringTranslator;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void startBackend() {
        AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        AppDriver.stopAll();
    }

    @Test
    @Config(qualifiers = "pl")
    public void aPhoneLanguageTheServerOffersLoadsItsTranslationsAndOpensTheWelcomeScreen() {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        WelcomeActivity welcome = AppDriver.followNext(10000);

        assertTrue(welcome.getClass() == WelcomeActivity.class);
        String next = RuntimeEnvironment.getApplication().getString(R.string.tagNext);
        assertEquals("Dalej", new StringTranslator().translate(next, welcome));
    }
}
