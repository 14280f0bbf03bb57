package galnofen.android.impl.vars;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import galnofen.android.impl.util.Logger;

/**
 * Gathers the sections of every registered producer into the modvars of an API call.
 */
public class ModvarsManager {

    private static final Logger LOGGER = new Logger(ModvarsManager.class);

    /**
     * Copy-on-write lets producers register while getModvars iterates.
     */
    private final CopyOnWriteArrayList<ModvarsProducer> producers = new CopyOnWriteArrayList<ModvarsProducer>();

    public void register(ModvarsProducer producer) {
        producers.add(producer);
    }

    /**
     * One section per producer under its name; a producer that fails or produces nothing is left
     * out.
     */
    public JSONObject getModvars() {
        JSONObject modvars = new JSONObject();
        for (ModvarsProducer producer : producers) {
            try {
                JSONObject section = producer.produce();
                if (section != null) {
                    // Two producers with one name, or one registered twice, leave only the last
                    // section.
                    modvars.put(producer.getName(), section);
                }
            } catch (Exception e) {
                LOGGER.w("Modvars section " + producer.getName() + " failed", e);
            }
        }
        return modvars;
    }
}
