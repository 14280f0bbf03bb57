// Stand-in for the back end's channel, app, message sync and acknowledgment methods, answering from the server's data.
package galnofen.backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Channels are kept in "channels" and apps in "apps" by id; messages and acknowledgments in
 * "messages" by id; a member's messaging data in "messaging" by member id, listing its message
 * ids in "messageIds". A sent acknowledgment is kept in "acknowledgments" under a new id.
 */
class MessagingMethods {

    static void install(final BackendServer server) {
        server.addMethod("findChannel", new BackendServer.Method() {
            @Override
            public Object answer(JSONObject params, JSONObject request) throws Exception {
                return find(server, "channels", params.optString("channelId"));
            }
        });
        server.addMethod("findApp", new BackendServer.Method() {
            @Override
            public Object answer(JSONObject params, JSONObject request) throws Exception {
                return find(server, "apps", params.optString("appId"));
            }
        });
        server.addMethod("syncMessages", new BackendServer.Method() {
            @Override
            public Object answer(JSONObject params, JSONObject request) throws Exception {
                JSONArray ids = find(server, "messaging", params.optString("memberId")).optJSONArray("messageIds");
                JSONArray messages = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    messages.put(find(server, "messages", ids.getString(i)));
                }
                return new JSONObject().put("messages", messages);
            }
        });
        server.addMethod("sendAcknowledgment", new BackendServer.Method() {
            @Override
            public Object answer(JSONObject params, JSONObject request) throws Exception {
                find(server, "messages", params.optString("acknowledgedMessageId"));
                String id = "ack" + (server.records("acknowledgments").size() + 1);
                JSONObject acknowledgment = new JSONObject(params.toString()).put("id", id);
                server.put("acknowledgments", id, acknowledgment);
                return acknowledgment;
            }
        });
    }

    /** The record of the collection with the id; an unknown id answers a 404 error. */
    private static JSONObject find(BackendServer server, String collection, String id) throws BackendServer.ApiError {
        JSONObject record = server.get(collection, id);
        if (record == null) {
            throw new BackendServer.ApiError(404, "No " + collection + " record " + id);
        }
        return record;
    }
}
