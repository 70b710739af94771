package co.melrarix.app.LegacyModules.Utils;

import android.os.Handler;
import android.os.Looper;

import co.melrarix.app.LegacyModules.Constants.TimeConstants;
import co.melrarix.app.LegacyModules.Misc.Callbacks;

import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Ticks are measured by a single background thread that polls every millisecond rather than by the
 * Timer base class.
 */
public class PausableTimer extends Timer
{
    public static final int DURATION_INFINITY = -1;

    private final static String TAG = "PausableTimer";

    private Callbacks.VoidCallback _onTick;
    private Callbacks.VoidCallback _onFinish;

    private long _tickInterval;
    private long _duration;
    private long _elapsedTime;

    private long _accumulatedIntervalTime;

    private long _lastAccumulatedIntervalTime;

    private volatile boolean _paused;

    private Future<?> _future;

    private ScheduledExecutorService _execService = Executors.newSingleThreadScheduledExecutor();

    /**
     * @param intervalMilliSeconds milliseconds between each interval
     * @param duration in millis, set to DURATION_INFINITY for an infinite execution duration
     */

    public PausableTimer(long intervalMilliSeconds, long duration)
    {
        _tickInterval = intervalMilliSeconds;
        _duration = duration;
        _elapsedTime = 0;
        _paused = false;

        initializeTimer();
    }

    private void initializeTimer()
    {
        _lastAccumulatedIntervalTime = System.currentTimeMillis();
        // A fixed delay of 1 ms means each run measures the wall-clock time since the previous
        // run.
        _future = _execService.scheduleWithFixedDelay(new Runnable()
        {
            public void run()
            {
                //handle paused case initially
                if (_paused)
                {
                    // Moving the timestamp forward while paused keeps the paused span out of the
                    // accumulated time.
                    _lastAccumulatedIntervalTime = System.currentTimeMillis();
                    return;
                }
     
                long timeDelta = System.currentTimeMillis() - _lastAccumulatedIntervalTime;
                _accumulatedIntervalTime += timeDelta;
                _lastAccumulatedIntervalTime = System.currentTimeMillis();

                if (_accumulatedIntervalTime < _tickInterval)
                    return;
                else
                    _accumulatedIntervalTime = 0;

                //run onTick (on main thread)
                Runnable task = new Runnable()
                {
                    public void run()
                    {
                        onTick();
                    }
                };

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(task);

                //check to see if the timer duration is up, and if it is call the onFinish callback
                _elapsedTime += _tickInterval;

                //if -1 is passed for the duration parameter, don't call the onFinish callback
                if (_duration > 0 && _elapsedTime >= _duration)
                {
                    // onFinish runs on the executor thread, so it can run before the last tick's
                    // callback posted to the main thread.
                    onFinish();
                    _future.cancel(false);
                }
            }
        }, 0, 1, TimeUnit.MILLISECONDS);
    }

    /**
     * used to pause the timer
     */

    public void pause()
    {
        _paused = true;
    }

    /**
     * resumes the timer if it was paused
     */

    public void play()
    {
        _paused = false;    
    }

    private void onTick()
    {
        if (_onTick != null)
            _onTick.callback();
    }

    protected void onFinish()
    {
        if (_onFinish != null)
            _onFinish.callback();
    }

    /**
     * stops the timer and releases its executor, the Timer thread and the callbacks
     */

    public void destroy()
    {
        // The executor is shut down, so a destroyed timer cannot be started again.
        _future.cancel(false);
        _execService.shutdown();
        cancel();

        _paused = false;
        _elapsedTime = 0;

        _onTick = null;
        _onFinish = null;
    }

    /**
     * Truncates: 2500 ms gives 2.
     */
    public int getElapsedTimeInSeconds()
    {
        return (int)(_elapsedTime / TimeConstants.SECOND_IN_MILLIS);
    }

    public long getElapsedTime()
    {
        return _elapsedTime;
    }

    /**
     * @return DURATION_INFINITY if the duration was set to DURATION_INFINITY
     */

    public long getRemainingTime()
    {
        return _duration > DURATION_INFINITY ? _duration - _elapsedTime : DURATION_INFINITY;
    }

    public boolean isPaused()
    {
        return _paused;
    }
	
	/**
	 * @param callback called on the main thread on every tick, may be null
	 */
	
	public void bindOnTick(Callbacks.VoidCallback callback)
	{
		_onTick = callback;
	}
	
	/**
	 * @param callback called once the duration is up, may be null
	 */
	
	public void bindOnFinish(Callbacks.VoidCallback callback)
	{
		_onFinish = callback;
	}
}
