/*
 * Supplies a fixed "agent" JSON object naming the library, its platform and its version. The
 * object is built once in the constructor and returned on every produce call.
 */
package galnofen.android.impl.vars;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentModvarsProducer extends ModvarsProducer {
  private final JSONObject agent;

  public AgentModvarsProducer() {
    super();
    agent = new JSONObject();
    
    // init vars
    try {
      agent.put("name", "galnofen");
      agent.put("platform", "android");
      agent.put("ver", "5.3.0");
    } catch (JSONException e) {
      LOGGER.e(e);
    }
  }

  @Override
  protected String getName() {
    return "agent";
  }

  @Override
  protected JSONObject produce() throws Exception {
    // The same instance is returned each time, so a caller that changes it changes later results
    // too.
    return agent;
  }

}
