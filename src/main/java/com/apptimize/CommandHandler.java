/*
 * Interface for objects that take commands as JSON objects, with refresh and a no-argument handle
 * alongside the JSON forms.
 */
package com.apptimize;

import org.json.JSONObject;

public interface CommandHandler {
    void refresh();

    void accept(JSONObject command);

    void receive(JSONObject command);

    void handle(JSONObject command);

    void handle();

    void consume(JSONObject command);

    void update(JSONObject command);

    void process(JSONObject command);
}
