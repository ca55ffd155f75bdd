/*
 * A list of rules tied to its session, starting with the one rule given.
 */
package com.apptimize;

import java.util.ArrayList;

/** The path of an element the session follows without binding it. */
class ObjectRuleList extends ArrayList<Rule> {
    final LogSession session;

    ObjectRuleList(LogSession session, Rule rule) {
        this.session = session;
        add(rule);
    }
}
