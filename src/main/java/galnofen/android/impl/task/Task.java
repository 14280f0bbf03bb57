package galnofen.android.impl.task;

/**
 * A named piece of work that runs once through execute.
 */
public abstract class Task {

    public abstract String getName();

    /**
     * Takes and returns nothing; any result leaves through the task's own fields or calls.
     */
    public abstract void execute();
}
