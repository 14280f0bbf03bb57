package galnofen.android.impl.vars;

import org.json.JSONObject;

import galnofen.android.impl.util.Logger;

/**
 * Produces one named section of the modvars sent with each API call.
 */
public abstract class ModvarsProducer {

    protected static final Logger LOGGER = new Logger(ModvarsProducer.class);

    /**
     * The name is the key of this producer's section in the modvars.
     */
    protected abstract String getName();

    protected abstract JSONObject produce() throws Exception;
}
