/*
 * Builds ExampleActivity under Robolectric, waits for the first GET to reach the test server,
 * prints SDK state and request counts, then checks the activity's fields.
 */
package com.apptimize.example;

import static org.junit.Assert.assertEquals;

import com.apptimize.Apptimize;
import com.apptimize.SdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the example app under Robolectric against the backend stand-in and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest extends SdkTestBase {
    // SdkTestBase names the backend stand-in as the SDK's host in the app's manifest meta-data.

    @Test
    public void runExample() throws Exception {
        // setup() drives the activity through its lifecycle, so onCreate, and with it SDK setup,
        // has run before the wait starts.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Blocks until the server has recorded at least one GET, so the prints below follow at
        // least one SDK request.
        waitFor(() -> !server.received("GET").isEmpty());
        System.out.println("SDK running:           " + (Apptimize.attributeStore != null));
        System.out.println("welcome_text variable: " + activity.shownText);
        System.out.println("button_color test ran: " + activity.buttonColor);
        System.out.println("test infos:            " + Apptimize.attributeStore.getTestInfos());
        System.out.println("metadata requests:     " + server.received("GET").size());
        // results go up only to the upload URLs named in parsed metadata; none here
        System.out.println("uploads:               " + server.received("POST").size());
        // Expected values are the variable's default from create and the baseline branch's color.
        assertEquals("Welcome!", activity.shownText);
        assertEquals("blue", activity.buttonColor);
    }
}
