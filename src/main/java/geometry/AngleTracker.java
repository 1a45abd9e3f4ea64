package geometry;

/**
 * Holds an angle in degrees, taken at the start of a gesture, to measure later turns against.
 */
public class AngleTracker {
    private float angle;

    public void set(float angle) {
        this.angle = angle;
    }

    /**
     * The turn from start to angle, taken the short way round: from 170 to -170 is +20, not -340.
     */
    public static float angleDelta(AngleTracker start, float angle) {
        float delta = (angle - start.angle) % 360f;
        if (delta > 180f) {
            delta -= 360f;
        } else if (delta <= -180f) {
            delta += 360f;
        }
        return delta;
    }
}
