package com.apptimize;

// Criteria of the engine handed over by the setup
public class UpdateQueue {
}
