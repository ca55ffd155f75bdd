/*
 * Launcher activity whose onCreate starts the SDK with a fixed key, reads a string variable, runs
 * a two-branch code-block test that sets a button color, then records an event.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;
import com.apptimize.SdkContext;

/**
 * The app's part of the example: the launcher activity starts the SDK, reads a dynamic variable,
 * runs a code-block test and tracks an event.
 */
public class ExampleActivity extends Activity {
    static final String APP_KEY = "0a1b2c3d-1111-2222-3333-444455556666";
    static final ApptimizeVar<String> welcomeText = ApptimizeVar.create("welcome_text", String.class, "Welcome!");

    /**
     * Both fields are set in onCreate and read by ExampleTest afterward, which expects "Welcome!",
     * the default given at creation, and "blue" from baseline.
     */
    String shownText;
    public String buttonColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Apptimize.setup(getApplication(), APP_KEY);
        SdkContext apptimize = Apptimize.attributeStore;

        shownText = welcomeText.value();
        // The test expects the baseline branch to run here.
        apptimize.runTest("button_color", new ApptimizeTest() {
            @Override
            public void baseline() {
                buttonColor = "blue";
            }

            public void greenButton() {
                buttonColor = "green";
            }
        });
        apptimize.recordEvent("screen_shown");
    }
}
