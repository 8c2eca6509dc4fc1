/*
 * Interpolator that forwards getInterpolation, getVelocity and c() to whichever stop engine was
 * configured last. Calling b selects and configures the StopLogicEngine, while d selects the
 * SpringStopEngine, creating it on first use. Until either method is called, the unconfigured
 * StopLogicEngine is current.
 */
package z;

import androidx.constraintlayout.motion.widget.MotionInterpolator;

import androidx.constraintlayout.core.motion.utils.SpringStopEngine;
import androidx.constraintlayout.core.motion.utils.StopEngine;
import androidx.constraintlayout.core.motion.utils.StopLogicEngine;

public class b_2 extends MotionInterpolator {
    public SpringStopEngine b;
    public StopLogicEngine a = new StopLogicEngine();
    public StopEngine c = this.a;

    @Override // a0.o_2
    public float getVelocity() {
        return this.c.getVelocity();
    }

    public void b(float x1, float y1, float x2, float y2, float x3, float y3) {
        this.c = this.a;
        this.a.config(x1, y1, x2, y2, x3, y3);
    }

    public boolean c() {
        return this.c.isStopped();
    }

    public void d(float x1, float y1, float x2, float y2, float ellipseDegrees, float x3, float y3, int arcCount) {
        // Created only once; later d calls reconfigure the same spring engine.
        if (this.b == null) {
            this.b = new SpringStopEngine();
        }
        this.c = this.b;
        this.b.springConfig(x1, y1, x2, y2, ellipseDegrees, x3, y3, arcCount);
    }

    @Override // a0.o_2
    public float getInterpolation(float input) {
        return this.c.getInterpolation(input);
    }
}
