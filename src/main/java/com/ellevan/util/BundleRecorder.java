package com.ellevan.util;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each recorded bundle to every tracer added to it.
 */
public class BundleRecorder {
    private final List<BundleTracer> tracers = new CopyOnWriteArrayList<BundleTracer>();

    public void addTracer(BundleTracer tracer) {
        tracers.add(tracer);
    }

    public void record(Bundle bundle) {
        for (BundleTracer tracer : tracers) {
            tracer.handleBundle(bundle);
        }
    }
}
