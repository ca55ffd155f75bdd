package com.apptimize;

import java.util.ArrayList;

/** The path of an element the session follows without binding it. */
class ObjectRuleList extends ArrayList<Rule> {
    final LogSession this$0;

    ObjectRuleList(LogSession session, Rule rule) {
        this.this$0 = session;
        add(rule);
    }
}
