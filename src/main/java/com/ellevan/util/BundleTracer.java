package com.ellevan.util;

import android.os.Bundle;

/**
 * Receives each bundle that a BundleRecorder records.
 */
public abstract class BundleTracer {
    public abstract void handleBundle(Bundle bundle);
}
