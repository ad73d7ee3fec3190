// Stand-in for Firebase Performance's Trace: records nothing.
package com.google.firebase.perf.metrics;

public class Trace {
    public Trace() {
    }

    public void start() {
    }
}
