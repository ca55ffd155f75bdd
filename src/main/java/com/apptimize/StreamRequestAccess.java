package com.apptimize;

final class StreamRequestAccess {
    private StreamRequestAccess() {
    }
}
