/*
 * Computes a scroll position over time in two modes: a timed move started by startScroll and a
 * decelerating fling started by fling. It moves no view itself. Callers start one mode, then poll
 * computeScrollOffset each frame and read getCurrY until it returns false. The timed move shapes
 * progress with the given interpolator, or with splineFunction when that is null. The fling reads
 * progress from the splinePositions table built in the static block and keeps positions within the
 * bounds passed to fling.
 */
package com.garnolia.healthcare.views.numberpicker;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class NumberPickerScroller {

    /**
     * 0 after startScroll and 1 after fling; any other value leaves positions unchanged while time
     * remains.
     */
    private int mode;

    private int startX;
    private int startY;
    private int finalX;
    private int finalY;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    private float durationInverse;
    private float deltaX;
    private float deltaY;
    private boolean finished = true;
    private Interpolator interpolator;

    private float deceleration;
    /**
     * About 2.73; fling uses it to derive both duration and distance from the start speed.
     */
    private static float splinePower = (float)(Math.log(0.75) / Math.log(0.9));
    private float distance;
    private static float velocityThreshold = 800;
    private static float inflexionRatio = 0.4f;
    private static float inflexionComplement = 1.0f - inflexionRatio;
    private final float physicalCoefficient;
    private boolean flywheel;

    private static final float[] splinePositions;

    static {
        // Entry i holds the fraction of fling distance covered once i/100 of the fling time has
        // passed. Bisection on the curve parameter finds where the first cubic (midPos) equals
        // i/100 within 1e-5, then stores the second cubic's value at that parameter.
        splinePositions = new float[101];
        // lower bound of the bisection carries over between table entries
        float startTime = 0;
        for (int i = 0; i <= 100; i++) {
            float vs = i / 100.0f;
            float endTime = 1.0f;
            while (true) {
                float midTime = (startTime + ((endTime - startTime) / 2.0f));
                float sstart_pos_y = 1.0f - midTime;
                float middle_coef1 = 3.0f * midTime * sstart_pos_y;
                float end_coef = midTime * midTime * midTime;
                float midPos = (sstart_pos_y * inflexionRatio + inflexionComplement * midTime) * middle_coef1 + end_coef;
                if (Math.abs(midPos - vs) < 1e-05) {
                    splinePositions[i] = middle_coef1 + end_coef;
                    break;
                }
                if (midPos > vs)
                    endTime = midTime;
                else
                    startTime = midTime;
            }
        }
        // Forced to exactly 1 so the fling reaches its target at the end of the table.
        splinePositions[100] = 1.0f;
        splineScale = 8.0f;
        // The normalizer is set to 1 first so that splineFunction(1) returns its raw value; the
        // inverse then makes splineFunction(1) exactly 1.
        splineNormalizer = 1.0f;
        splineNormalizer = 1.0f / splineFunction(1.0f);
    }
    /**
     * Assigned in the static block above. An initializer added here would run after that block, in
     * textual order, and replace those values.
     */
    private static float splineScale;
    private static float splineNormalizer;

    public NumberPickerScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    public NumberPickerScroller(Context context, Interpolator interpolator, boolean flywheel) {
        this.interpolator = interpolator;
        // A density of 1.0 corresponds to 160 dots per inch, so this is the screen's pixels per
        // inch.
        final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        physicalCoefficient = ppi;
        // Uses the platform default scroll friction; the result is read only by getCurrVelocity.
        deceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }

    private float computeDeceleration(float friction) {
        return physicalCoefficient * 386.0878f * friction;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final int getCurrY() {
        return currY;
    }

    public float getCurrVelocity() {
        // distance holds the start speed set by fling. The deceleration times elapsed seconds,
        // halved, is subtracted from it, so the value only has meaning after a fling.
        return distance - (deceleration * timePassed() / 2000.0f);
    }

    public final int getStartY() {
        return startY;
    }

    public final int getFinalY() {
        return finalY;
    }

    /**
     * Returns false only when the scroll had already finished. The call that reaches the end still
     * returns true after setting the final position, so a caller polling until false always sees
     * that last position.
     */
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }
        int timePassed = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);
        // A duration of 0 never passes this test, so startScroll with duration 0, or a zero-speed
        // fling, jumps to the target on the first call.
        if (timePassed < duration) {
            switch (mode) {
                case 0: {
                    float sc = timePassed * durationInverse;
                    if (interpolator == null)
                        sc = splineFunction(sc);
                    else
                        sc = interpolator.getInterpolation(sc);
                    currX = startX + Math.round(sc * deltaX);
                    currY = startY + Math.round(sc * deltaY);
                    break;
                }
                case 1: {
                    // t stays below 1 here, so index is at most 99 and index + 1 is a valid entry.
                    // Example: t = 0.257 gives index 25 and a value 70% of the way from entry 25
                    // to entry 26.
                    float t = (float)timePassed / duration;
                    int index = (int)(100f * t);
                    float t_inf = index / 100.0f;
                    float t_sup = (index + 1) / 100.0f;
                    float d_inf = splinePositions[index];
                    float d_sup = splinePositions[index + 1];
                    float distanceCoef = d_inf + (t -t_inf)/(t_sup-t_inf)*(d_sup-d_inf);
                    currX = startX + Math.round(distanceCoef * (finalX - startX));
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);
                    currY = startY + Math.round(distanceCoef * (finalY - startY));
                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);
                    // A fling can end before its duration when rounding already puts both
                    // coordinates on their targets.
                    if (currX == finalX && currY == finalY)
                        finished = true;
                    break;
                }
                default:
                    break;
            }
        } else {
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        return true;
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mode = 0;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        durationInverse = 1.0f / this.duration;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // Continue a scroll or fling in progress
        if (flywheel && !finished) {
            // The current speed is split along the line from the old start to the old target and
            // added only if the new velocity has the same sign as that motion on both axes.
            float oldVel = getCurrVelocity();
            float dx = finalX - this.startX;
            float dy = finalY - this.startY;
            float hyp = (float)Math.sqrt(dx * dx + dy * dy);
            float ndx = dx / hyp;
            float ndy = dy / hyp;
            float oldVelX = ndx * oldVel;
            float oldVelY = ndy * oldVel;
            if (Math.signum(velocityX) == Math.signum(oldVelX) &&
                    Math.signum(velocityY) == Math.signum(oldVelY)) {
                velocityX += oldVelX;
                velocityY += oldVelY;
            }
        }
        mode = 1;
        finished = false;
        final float velocity = (float)Math.sqrt(velocityX * velocityX + velocityY * velocityY);
        distance = velocity;
        // Duration and distance depend only on the speed. Example: speed 2000 gives 0.4 * 2000 /
        // 800 = 1, whose log is 0, so the duration is 1000 ms and totalDistance is 800 px. A speed
        // of 0 gives a log of minus infinity, so both come out 0.
        duration = (int)(1000 * Math.exp(
                Math.log(inflexionRatio * velocity / velocityThreshold)
                        / (splinePower - 1.)));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        // A zero speed has no direction; 1.0 avoids dividing by zero, and because totalDistance is
        // then 0 the target stays at the start.
        final float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        final float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;
        int totalDistance = (int)(velocityThreshold
                * Math.exp(splinePower / (splinePower - 1.) * Math.log(inflexionRatio * velocity / velocityThreshold)));
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        finalX = startX + Math.round(totalDistance * coeffX);
        // Pin to minX <= finalX <= maxX
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);
        finalY = startY + Math.round(totalDistance * coeffY);
        // Pin to minY <= finalY <= maxY
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }

    static float splineFunction(float t) {
        // t is scaled by 8, and one exponential form is used below a scaled value of 1 and another
        // above it. Both give the same value at 1, so the curve has no jump, and splineNormalizer
        // makes t = 1 map to 1.
        float t_ = t * splineScale;
        float tc = t_ < 1 ? (t_ - (1.0f -(float)Math.exp(-t_))) :
                (0.36787945f +(1.0f -(float)Math.exp(1.0f - t_)) * 0.63212055f);
        return tc * splineNormalizer;
    }

    /**
     * Milliseconds since the last startScroll or fling, on the same animation clock that
     * computeScrollOffset uses.
     */
    public int timePassed() {
        return (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);
    }
}
