package galnofen.android.impl.util.parallel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

import galnofen.android.impl.util.CompleteListener;

/**
 * Starts tasks side by side on the timer's thread; each adds its one value or error to a shared
 * Gather, and the listener hears once all are in.
 */
public class Scatter {

    /**
     * One piece of work: it adds exactly one value or error to the gather.
     */
    public interface Task {
        public void execute(Gather gather);
    }

    private final Timer timer;
    private final ArrayList<Task> tasks = new ArrayList<Task>();

    public Scatter(Timer timer) {
        this.timer = timer;
    }

    public void add(Task task) {
        tasks.add(task);
    }

    /**
     * Starts every task; with none, the listener hears at once with an empty gather.
     */
    public void execute(CompleteListener<Gather, TimeoutException> listener) {
        // The gather expects exactly one add or addError per task; with fewer, the listener never
        // hears.
        final Gather gather = new Gather(tasks.size(), listener);
        if (tasks.isEmpty()) {
            // No task would ever report, so the listener is called here, on the caller's thread.
            listener.onComplete(gather, null);
            return;
        }
        for (final Task task : tasks) {
            // Delay 0; tasks still run one after another, since a Timer has a single thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    task.execute(gather);
                }
            }, 0);
        }
    }
}
