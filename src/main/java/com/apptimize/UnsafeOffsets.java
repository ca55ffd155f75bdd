/*
 * Reads only index 0 of art and indices 1 and 2 of the other two arrays. Each stored offset is
 * that value minus art[0]; for example, art[0] 4096 and artCompiler[1] 6144 give artCompilerOffset
 * 2048.
 */
package com.apptimize;

/**
 * Offsets of the runtime's code segments, relative to the start of the runtime library, handed to the native bridge.
 */
class UnsafeOffsets {
    final long artStart;
    final long artCompilerOffset;
    final long artCompilerOffsetX;
    final long crashReportOffset;
    final long crashReportOffsetX;

    UnsafeOffsets(long[] art, long[] artCompiler, long[] crashReport) {
        this.artStart = art[0];
        this.artCompilerOffset = artCompiler[1] - art[0];
        this.artCompilerOffsetX = artCompiler[2] - art[0];
        this.crashReportOffset = crashReport[1] - art[0];
        this.crashReportOffsetX = crashReport[2] - art[0];
    }
}
