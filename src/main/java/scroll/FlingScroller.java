/*
 * Computes the 0-to-1 progress of an auto-scroll. There is one ramp-up phase from startTime and an
 * optional ramp-down phase from stopTime.
 */
package scroll;

/**
 * Scroll speed over time, as a value from 0 to 1 that the auto-scroll frame turns into a speed
 * factor. Times are animation clock milliseconds; a stopTime of -1 means no stop is set.
 */
public final class FlingScroller {
    public long startTime;
    public long deltaTime;
    public long stopTime = -1L;
    public float stopValue;
    public int rampUpDuration;
    public int rampDownDuration;
    public float velocity;

    /**
     * 0 before the start, rising to 0.5 over rampUpDuration while no stop is set (or before it),
     * then from 1 - stopValue to 1 over rampDownDuration after stopTime.
     */
    public float getValueAt(long currentTime) {
        if (currentTime < startTime) {
            return 0F;
        }
        // A stopTime of 0 counts as set; only negative values mean no stop.
        if (stopTime < 0 || currentTime < stopTime) {
            // Example: with rampUpDuration 500, 100 ms after the start gives 0.5 x 0.2 = 0.1, and
            // from 500 ms on the value stays at 0.5.
            return 0.5F * fraction(currentTime - startTime, rampUpDuration);
        }
        // Example: with stopValue 0.5 and rampDownDuration 500, 250 ms after the stop gives 1 -
        // 0.5 + 0.5 x 0.5 = 0.75, and from 500 ms on the value is 1.
        return 1F - stopValue + stopValue * fraction(currentTime - stopTime, rampDownDuration);
    }

    private static float fraction(long elapsed, int duration) {
        // Caps at 1. A duration of 0 therefore returns 1 without dividing by zero, since elapsed
        // is never negative here.
        return elapsed >= duration ? 1F : elapsed / (float) duration;
    }
}
