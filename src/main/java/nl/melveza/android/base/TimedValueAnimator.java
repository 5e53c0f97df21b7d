package nl.melveza.android.base;

import android.os.Handler;

/**
 * Animates between 2 floats over a given duration using listener callbacks
 * to indicate progress, start and finish
 */
///////////////////////////////////////////////////////////////////////////
public class TimedValueAnimator
///////////////////////////////////////////////////////////////////////////
{
    /*** MEMBERS ***/
    private float startValue, endValue, valueRange;
    private boolean ascending = false;
    private long startTime, durationMs;
    private boolean started = false;
    private long tickIntervalMs = 10;
    private Handler handler = null;
    private Listener listener = null;


    /**
     * Creates animator to interpolate between the 2 given values over the given duration
     * @param mStartValue   Start value
     * @param mEndValue     End value
     * @param duration      Duration
     */
    public TimedValueAnimator(float mStartValue, float mEndValue, long duration)
    {
        // reset also stamps the start time, so timing runs from construction (or the last reset),
        // not from start().
        reset(mStartValue, mEndValue, duration);
        handler = new Handler();
    }

    public void finish() { finished = true; }

    public float getEndValue() { return endValue;}

    // interpolate between given values
    public float getCurrentValue()
    {
        long elapsed;

        synchronized(lock)
        {
            elapsed = System.currentTimeMillis() - startTime;
        }

        // done?
        if (elapsed > durationMs)
        {
            finished = true;
            return endValue;
        }

        // This is an eased curve: the sine of the elapsed fraction times pi/2. For example, going
        // from 0 to 100 over 1000 ms, 500 ms elapsed gives 100 * sin(pi/4), about 70.7.
        float value =   startValue +
                (valueRange * (float)Math.sin(((double)elapsed / durationMs) * (float)(Math.PI/2)));

        // clamp
        if (ascending)
        {
            // The clamp keeps float rounding near the end from overshooting endValue, and it marks
            // the animator finished there too.
            if (value >= endValue)
            {
                value = endValue;
                finished = true;
            }
        }
        else
        {

            if (value <= endValue)
            {
                value = endValue;
                finished = true;
            }
        }

        return value;
    }


    /**
     * Resets animator to new from and to values with new duration
     * @param mStartValue Reset start value
     * @param mEndValue Reset end value
     * @param duration Reset duration
     */
    public void reset(float mStartValue, float mEndValue, long duration)
    {
        // Clearing started lets the next run report onStarted again instead of onTick.
        started = false;

        synchronized(lock)
        {
            startValue = mStartValue;
            endValue = mEndValue;
            // The direction decides which way the clamp in getCurrentValue compares. Equal start
            // and end values count as ascending.
            ascending = (startValue <= endValue);
            startTime = System.currentTimeMillis();
            durationMs = duration;
            valueRange = endValue - startValue;
            finished = false;
        }
    }


    private final Object lock = new Object();
    public interface Listener
    {
        /**
         * Implement to be notified that the animator has started
         * @param valueAnimator Animator that was started
         */
        public void onStarted(TimedValueAnimator valueAnimator);

        /**
         * Implement to get incremental updates
         * @param valueAnimator Animator for new progress
         */
        public void onTick(TimedValueAnimator valueAnimator);

        /**
         * Implement to be notified that the animator has finished
         * @param valueAnimator Animator that has finished
         */
        public void onFinished(TimedValueAnimator valueAnimator);
    };


    private Runnable tickRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // finished is set only by finish(), reset() or getCurrentValue(). If a listener never
            // calls getCurrentValue or finish, ticks keep being posted.
            boolean done = isFinished();

            // done?
            if (done)
            {
                if (listener != null)
                    listener.onFinished(TimedValueAnimator.this);
            }
            else
            {
                // first?
                if (!started)
                {
                    started = true;

                    if (listener != null)
                        listener.onStarted(TimedValueAnimator.this);
                }
                else
                {
                    if (listener != null)
                        listener.onTick(TimedValueAnimator.this);
                }

                // The runnable posts itself again every tickIntervalMs (10 ms) until finished. The
                // tick that reports onFinished does not post again.
                handler.postDelayed(this, tickIntervalMs);
            }
        }
    };


    private boolean finished = false;
    public boolean isFinished() { return finished; }


    public void setListener(Listener mListener){ listener = mListener; }


    /**
     * Starts the animator.
     */
    public void start() { setRunning(true); }
    public void setRunning(boolean run)
    {
        if (run)
        {
            // recreate handler if needed
            if (handler == null)
                handler = new Handler();

            // The first tick reports onStarted, and later ticks report onTick.
            handler.postDelayed(tickRunnable, tickIntervalMs);
        }
        else
        {
            // stop if needed
            if (handler != null)
            {
                handler.removeCallbacks(tickRunnable);
                // Dropping the handler makes the next setRunning(true) create a new one on the
                // calling thread.
                handler = null;
            }
        }
    }

}
