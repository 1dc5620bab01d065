/*
 * Forwards each bundle passed to handleBundle unchanged to OctoryClient.dispatchBundle.
 */
package com.ellevan.network;

import android.os.Bundle;

import com.ellevan.util.BundleTracer;

public class OctoryActivity extends BundleTracer {
    @Override
    public void handleBundle(Bundle args) {
        OctoryClient.dispatchBundle(args);
    }
}
