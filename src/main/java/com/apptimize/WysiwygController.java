/*
 * Routes command-handler calls onto three session actions. accept, handle(JSONObject) and update
 * queue the command to run with an activity. receive and consume pass it to applyJson. refresh and
 * the no-argument handle rebind everything through refreshAll.
 */
package com.apptimize;

import org.json.JSONObject;

/** The dashboard editor's commands on the bound views. */
class WysiwygController implements CommandHandler {
    final LogSession session;

    WysiwygController(LogSession session, AccessMarker marker) {
        this.session = session;
    }

    /** Binds the model's changes again and sends the result. */
    @Override
    public void refresh() {
        session.refreshAll();
    }

    /** Shows the editor's changes on the activity in front. */
    @Override
    public void accept(JSONObject command) {
        // The command is wrapped together with this controller and queued with postWithActivity,
        // not applied during this call.
        session.taskQueue.postWithActivity(new WysiwygActivityCallback(this, command));
    }

    /** An image the loader asked the dashboard for. */
    @Override
    public void receive(JSONObject command) {
        session.applyJson(command);
    }

    @Override
    public void handle(JSONObject command) {
        accept(command);
    }

    /** Ends the editor's preview: back to the model's changes. */
    @Override
    public void handle() {
        refresh();
    }

    @Override
    public void consume(JSONObject command) {
        receive(command);
    }

    @Override
    public void update(JSONObject command) {
        accept(command);
    }

    /** Sends the bindings of the activity in front. */
    @Override
    public void process(JSONObject command) {
        // Queues the activity forwarding first, then schedules the binding sync; the command
        // itself is never read.
        session.taskQueue.postWithActivity(new ActivityForwarder(session));
        session.bindingSync.schedule();
    }
}
