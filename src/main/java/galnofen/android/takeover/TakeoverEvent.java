package galnofen.android.takeover;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * One takeover as the game asked for it: the activity it shows over, the game's event name, the
 * exceptions met on the way, and whether the user completed it (e.g. watched a video to the end).
 */
public class TakeoverEvent {

    private final Activity activity;
    private final String event;
    /**
     * Collects every exception met for this takeover; getExceptions hands out this same list, so
     * changes made through it show here.
     */
    private final List<TakeoverException> exceptions = new ArrayList<TakeoverException>();
    /**
     * Starts false; the plugin sets it when the user finished the takeover, e.g. a video watched
     * to the end.
     */
    private boolean completed;

    public TakeoverEvent(Activity activity, String event) {
        this.activity = activity;
        this.event = event;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getEvent() {
        return event;
    }

    public void addException(TakeoverException exception) {
        exceptions.add(exception);
    }

    public List<TakeoverException> getExceptions() {
        return exceptions;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
