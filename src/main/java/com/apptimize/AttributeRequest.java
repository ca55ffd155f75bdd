/*
 * Immutable carrier of one attribute name, created by Apptimize.getUserAttribute for
 * AttributeValueTask.
 */
package com.apptimize;

// A request for the value of a user attribute (served by AttributeValueTask)
class AttributeRequest {
    final String attributeName;

    AttributeRequest(String attributeName) {
        this.attributeName = attributeName;
    }
}
