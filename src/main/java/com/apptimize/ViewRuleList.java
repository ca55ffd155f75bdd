/*
 * A list of rules tied to a session, starting with the single rule it is built from.
 */
package com.apptimize;

import java.util.ArrayList;

/** The path of an element the session follows without binding it. */
class ViewRuleList extends ArrayList<Rule> {
    final LogSession session;

    ViewRuleList(LogSession session, Rule rule) {
        this.session = session;
        add(rule);
    }
}
