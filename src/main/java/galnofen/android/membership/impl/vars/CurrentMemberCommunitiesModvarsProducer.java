/*
 * Builds the "currentMemberCommunities" section from the plugin as {"ids": [...]}, with the ids in
 * the order the plugin's collection gives them.
 */
package galnofen.android.membership.impl.vars;

import java.util.Collection;

import galnofen.android.impl.plugins.MembershipPlugin;
import galnofen.android.impl.vars.ModvarsProducer;
import galnofen.android.membership.Community;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Supplies the "currentMemberCommunities" section: the ids of the current member's communities, while there is a current member.
 */
public class CurrentMemberCommunitiesModvarsProducer extends ModvarsProducer {

    private final MembershipPlugin plugin;

    public CurrentMemberCommunitiesModvarsProducer(MembershipPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    protected String getName() {
        return "currentMemberCommunities";
    }

    @Override
    protected JSONObject produce() throws Exception {
        Collection<Community> communities = plugin.getCurrentMemberCommunities();
        // Gives null, not a section, when the community collection or the current member is
        // missing; an empty collection with a current member gives {"ids":[]}.
        if (communities == null || plugin.getCurrentMember() == null) {
            return null;
        }
        JSONArray ids = new JSONArray();
        for (Community community : communities) {
            // For example, communities "c1" and "c2" yield {"ids":["c1","c2"]}.
            ids.put(community.getCommunityId());
        }
        return new JSONObject().put("ids", ids);
    }
}
