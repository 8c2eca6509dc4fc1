package z;

import a0.o_2;

import v.k_2;
import v.m_2;
import v.n_2;

/**
 * Forwards every call to whichever of its two delegates was set up most recently.
 */
public class b_2 extends o_2 {
    public k_2 b;
    public n_2 a = new n_2();
    /**
     * Starts on the n_2 delegate, so calls made before b or d use a.
     */
    public m_2 c = this.a;

    @Override // a0.o_2
    public float a() {
        return this.c.b();
    }

    public void b(float x1, float y1, float x2, float y2, float x3, float y3) {
        this.c = this.a;
        this.a.d(x1, y1, x2, y2, x3, y3);
    }

    public boolean c() {
        return this.c.a();
    }

    /**
     * The k_2 delegate is created lazily, on the first call only, and is reused and reset by later
     * calls.
     */
    public void d(float x1, float y1, float x2, float y2, float ellipseDegrees, float x3, float y3, int arcCount) {
        if (this.b == null) {
            this.b = new k_2();
        }
        this.c = this.b;
        this.b.d(x1, y1, x2, y2, ellipseDegrees, x3, y3, arcCount);
    }

    @Override // a0.o_2
    public float getInterpolation(float input) {
        return this.c.getInterpolation(input);
    }
}
