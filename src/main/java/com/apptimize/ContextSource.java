package com.apptimize;

public enum ContextSource {
    LOCAL,
    REMOTE
}
