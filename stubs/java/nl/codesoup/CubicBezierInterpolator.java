// Stand-in for codesoup's CubicBezierInterpolator (not served): CSS-style cubic-bezier timing; the byte
// constructor the code calls gives the CSS "ease" curve (0.25, 0.1, 0.25, 1).
package nl.codesoup;

import android.view.animation.Interpolator;

public class CubicBezierInterpolator implements Interpolator {
    private final double x1, y1, x2, y2;

    public CubicBezierInterpolator(byte unused) {
        x1 = 0.25;
        y1 = 0.1;
        x2 = 0.25;
        y2 = 1.0;
    }

    private static double bezier(double t, double p1, double p2) {
        double u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    @Override
    public float getInterpolation(float input) {
        // Bisection on x(t) = input, x(t) rising from 0 to 1.
        double low = 0, high = 1, t = input;
        for (int i = 0; i < 30; i++) {
            t = (low + high) / 2;
            if (bezier(t, x1, x2) < input) {
                low = t;
            } else {
                high = t;
            }
        }
        return (float) bezier(t, y1, y2);
    }
}
