package galnofen.android.impl.util.parallel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import galnofen.android.impl.util.CompleteListener;

/**
 * The values of a Scatter's tasks, read by class, and their errors, kept by class. Once every task has added its value
 * or error the listener hears, with the first timeout among the errors, if any.
 */
public class Gather {

    private final ArrayList<Object> values = new ArrayList<Object>();
    private final HashMap<Class<?>, Exception> errors = new HashMap<Class<?>, Exception>();
    private final CompleteListener<Gather, TimeoutException> listener;
    private TimeoutException timeout;
    /**
     * Tasks still to report; the listener fires on the step that brings this to exactly zero.
     */
    private int pending;

    Gather(int pending, CompleteListener<Gather, TimeoutException> listener) {
        this.pending = pending;
        this.listener = listener;
    }

    /**
     * clz is not stored; getValues later picks values by their runtime class.
     */
    public <T> void add(Class<T> clz, T value) {
        synchronized (this) {
            values.add(value);
        }
        taskDone();
    }

    /**
     * Keeps the first error of the class.
     */
    public void addError(Class<?> clz, Exception exception) {
        synchronized (this) {
            // Later errors of the same class are dropped, but each still counts as a finished
            // task.
            if (!errors.containsKey(clz)) {
                errors.put(clz, exception);
            }
            // Only the first timeout is kept and handed to the listener.
            if (timeout == null && exception instanceof TimeoutException) {
                timeout = (TimeoutException) exception;
            }
        }
        taskDone();
    }

    public synchronized boolean hasError(Class<?> clz) {
        return errors.containsKey(clz);
    }

    public synchronized Exception getError(Class<?> clz) {
        return errors.get(clz);
    }

    public synchronized <T> ArrayList<T> getValues(Class<T> clz) {
        ArrayList<T> result = new ArrayList<T>();
        for (Object value : values) {
            if (clz.isInstance(value)) {
                result.add(clz.cast(value));
            }
        }
        return result;
    }

    private void taskDone() {
        synchronized (this) {
            if (--pending != 0) {
                return;
            }
        }
        // The listener runs outside the lock.
        listener.onComplete(this, timeout);
    }
}
