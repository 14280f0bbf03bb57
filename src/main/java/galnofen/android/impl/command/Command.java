package galnofen.android.impl.command;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.impl.GalnofenInternal;

/**
 * A call that answers its callback once it is done; with invokeAllCallbacks set, the callbacks on
 * the default and system channels hear the answer too.
 */
public abstract class Command<C extends Callback> {

    protected final GalnofenInternal galnofen;
    private C callback;
    /**
     * True by default, so answers reach the channels' callbacks unless this is turned off.
     */
    private boolean invokeAllCallbacks = true;
    private CallbackContext callbackContext;

    protected Command(GalnofenInternal galnofen) {
        this.galnofen = galnofen;
    }

    /**
     * The setters return this so they can be chained before execute.
     */
    public Command<C> setCallback(C callback) {
        this.callback = callback;
        return this;
    }

    public Command<C> setInvokeAllCallbacks(boolean invokeAllCallbacks) {
        this.invokeAllCallbacks = invokeAllCallbacks;
        return this;
    }

    public Command<C> setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        return this;
    }

    protected C getCallback() {
        return callback;
    }

    protected boolean isInvokeAllCallbacks() {
        return invokeAllCallbacks;
    }

    protected CallbackContext getCallbackContext() {
        return callbackContext;
    }

    /**
     * The proxy that answers: the given callback, and the channels' callbacks when asked for.
     */
    protected C answer(Class<C> clz) {
        // A new proxy on each call that reads callback and invokeAllCallbacks now, so set them
        // first. With no callback and the flag off, the answer reaches nobody.
        return galnofen.getGalnofenServices().getCallbackCenter().getCallbackOnDefaultAndSystemChannel(clz, callback, invokeAllCallbacks);
    }

    public abstract void execute();
}
