/*
 * Builds the "currentMember" section from the plugin as an object holding the member id, e.g.
 * {"id":"m1"}.
 */
package galnofen.android.membership.impl.vars;

import galnofen.android.impl.plugins.MembershipPlugin;
import galnofen.android.impl.vars.ModvarsProducer;
import galnofen.android.membership.Member;

import org.json.JSONObject;

/**
 * Supplies the "currentMember" section: the current member's id, when there is one.
 */
public class CurrentMemberModvarsProducer extends ModvarsProducer {

    private final MembershipPlugin plugin;

    public CurrentMemberModvarsProducer(MembershipPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    protected String getName() {
        return "currentMember";
    }

    @Override
    protected JSONObject produce() throws Exception {
        Member member = plugin.getCurrentMember();
        // With no current member produce gives null instead of an object.
        return member != null ? new JSONObject().put("id", member.getMemberId()) : null;
    }
}
