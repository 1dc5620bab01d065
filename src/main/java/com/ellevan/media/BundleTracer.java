/*
 * Records each Bundle passed to traceBundle into one shared static recorder, but only while the
 * static enabled flag is true.
 */
package com.ellevan.media;

import android.os.Bundle;

import com.ellevan.util.BundleRecorder;

public class BundleTracer
{
    public static BundleRecorder tracer = new BundleRecorder();

    public static boolean enabled = false;

    public static void traceBundle(Bundle bundle)
    {
        if (enabled)
        {
            tracer.record(bundle);
        }
    }

}
