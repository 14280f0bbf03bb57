// Stand-in for the back end's member and community methods, answering from the server's data.
package galnofen.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Members are kept in the "members" collection by id; a community in "communities" lists its
 * members in "memberIds". Communities are given two to a page.
 */
class MembershipMethods {

    static final int PAGE_SIZE = 2;

    static void install(final BackendServer server) {
        server.addMethod("hadesChangeCurrentMember", new BackendServer.Method() {
            @Override
            public Object answer(JSONObject params, JSONObject request) throws Exception {
                JSONObject member = server.get("members", params.optString("newMemberId"));
                return member != null ? new JSONObject().put("member", member) : new JSONObject();
            }
        });
        server.addMethod("findMember", new BackendServer.Method() {
            @Override
            public Object answer(JSONObject params, JSONObject request) throws Exception {
                JSONObject member = server.get("members", params.getString("memberId"));
                if (member == null) {
                    throw new BackendServer.ApiError(404, "No member " + params.getString("memberId"));
                }
                return member;
            }
        });
        server.addMethod("findMemberCommunities", new BackendServer.Method() {
            @Override
            public Object answer(JSONObject params, JSONObject request) throws Exception {
                String memberId = params.getString("memberId");
                List<String> ids = new ArrayList<String>();
                for (JSONObject community : server.records("communities").values()) {
                    if (community.optJSONArray("memberIds") != null && community.getJSONArray("memberIds").toString().contains("\"" + memberId + "\"")) {
                        ids.add(community.getString("id"));
                    }
                }
                Collections.sort(ids);
                int from = params.optInt("page") * PAGE_SIZE;
                JSONArray page = new JSONArray();
                for (int i = from; i < Math.min(from + PAGE_SIZE, ids.size()); i++) {
                    page.put(server.get("communities", ids.get(i)));
                }
                return new JSONObject().put("communities", page).put("more", from + PAGE_SIZE < ids.size());
            }
        });
    }
}
