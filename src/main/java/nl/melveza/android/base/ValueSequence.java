package nl.melveza.android.base;

import java.util.ArrayList;

/**
 * Utility class to interpolate between multiple values over non-linear curves.
 */
///////////////////////////////////////////////////////////////////////////
public class ValueSequence
///////////////////////////////////////////////////////////////////////////
{
    private long startTime;
    private long duration;
    private ArrayList<Segment> segments = null;
    private boolean active = false;
    private boolean finished = false;
    private Listener listener = null;

    /**
     * All segments share one duration and one start time. Each index is interpolated on its own
     * from these.
     */
    public ValueSequence(long mDuration)
    {
        segments = new ArrayList<>();
        duration = mDuration;
    }

    /**
     * Factory method to create a new ValueSequence with 2 interpolators
     * @param start1     New start value 1
     * @param end1       New end value 1
     * @param start2     New start value 2
     * @param end2       New end value 2
     * @param duration   New duration
     * @return             New ValueSequence
     */
    public static ValueSequence create(float start1, float end1, float start2, float end2, long duration)
    {
        ValueSequence sequence = new ValueSequence(duration);
        sequence.addSegment(start1, end1);
        sequence.addSegment(start2, end2);
        return sequence;
    }

    /**
     * Restarts the given sequence with 2 interpolators and new duration
     * @param sequence Sequence to restart
     * @param start1     New start value 1
     * @param end1       New end value 1
     * @param start2     New start value 2
     * @param end2       New end value 2
     * @param duration   New duration
     */
    public static void restart(ValueSequence sequence, float start1, float end1, float start2, float end2, long duration)
    {
        // restart does not touch startTime, so start() must be called again before values move.
        sequence.clear();
        sequence.setDuration(duration);
        sequence.addSegment(start1, end1);
        sequence.addSegment(start2, end2);
    }


    private class Segment
    {
        float start, end, delta;
        boolean ascending = false;
    }

    public void addSegment(float start, float end)
    {
        Segment segment = new Segment();
        segment.end = end;
        segment.start = start;
        segment.delta = end-start;
        segment.ascending = (segment.start<=segment.end);
        segments.add(segment);
    }


    public interface Listener
    {
        /**
         * Implement to be notified that the sequence has started
         * @param sequence ValueSequence that has started
         */
        public void onStarted(ValueSequence sequence);

        /**
         * Implement to be notified that the sequence has finished
         * @param sequence ValueSequence that has finished
         */
        public void onFinished(ValueSequence sequence);
    }

    public void finish() { finished = true; }

    // interpolate between given values
    public Integer getValue(int index)
    {
        Segment segment;

        // An index outside the segment list yields null instead of throwing.
        try { segment = segments.get(index); } catch(IndexOutOfBoundsException e) { return null; }
        if (segment == null) return null;

        // already done?
        long now = System.currentTimeMillis();
        long elapsed = now - startTime;
        // Once the sequence is finished or past its duration, every segment returns its rounded
        // end value. The listener hears onFinished only once.
        if (elapsed >= duration || finished)
        {
            if (!finished)
            {
                finished = true;

                // notify
                if (listener != null)
                    listener.onFinished(this);
            }

            return Math.round(segment.end);
        }

        // This uses the same sine easing as TimedValueAnimator. For example, a segment from 0 to
        // 200 over 400 ms gives round(200 * sin(pi/4)) = 141 at 200 ms.
        float sin =   segment.start +
                (segment.delta * (float)Math.sin(((double)elapsed / duration) * (float)(Math.PI/2)));

        return Math.round(sin);
    }


    // reset
    public void clear()
    {
        segments.clear();
        active = false;
        finished = false;
    }
    public void setListener(Listener mListener){ listener = mListener; }
    /**
     * Resets duration
     * @param mDuration Duration
     */
    public void setDuration(long mDuration) { duration = mDuration; }

    // start sequence
    public void start()
    {
        // Call this before getValue. While startTime is still 0, the elapsed time exceeds any
        // duration, so getValue returns end values and finishes at once.
        startTime = System.currentTimeMillis();

        // notify listener if needed
        if (listener != null)
            listener.onStarted(this);
    }

}
