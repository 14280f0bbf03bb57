/*
 * Keeps track of the current member and that member's communities, and persists the member's id in
 * the plugin store. Startup registers the membership API handler, serializers and modvars
 * producers. It then converts the legacy `cMember` record and restores the saved current member.
 * Every change goes through `changeCurrentMember`, which updates memory and the store and tells
 * the server through `hadesChangeCurrentMember`. For a different, non-null member it also starts a
 * message sync and a paged community fetch that refreshes the communities in memory and in
 * `MembershipStore`.
 */
package galnofen.android.impl.plugins;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ApiException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.PluginException;
import galnofen.android.impl.method.MethodRouter;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BaseSystemPlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.interfaces.SystemPlugin;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.vars.ModvarsManager;
import galnofen.android.membership.ChangeCurrentMemberCallback;
import galnofen.android.membership.Community;
import galnofen.android.membership.FindMemberCommunitiesCallback;
import galnofen.android.membership.FindMemberCommunitiesCommand;
import galnofen.android.membership.Member;
import galnofen.android.membership.impl.CommunitySerializer;
import galnofen.android.membership.impl.IdentitySerializer;
import galnofen.android.membership.impl.MemberFactory;
import galnofen.android.membership.impl.MemberSerializer;
import galnofen.android.membership.impl.MembershipStore;
import galnofen.android.membership.impl.api.handlers.HadesChangeCurrentMemberApiHandler;
import galnofen.android.membership.impl.vars.CurrentMemberCommunitiesModvarsProducer;
import galnofen.android.membership.impl.vars.CurrentMemberModvarsProducer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Membership API Plugin
 */
@Plugin(preload=true, version = "5.3.0")
@ChildSafe
public class MembershipPlugin extends BaseSystemPlugin implements galnofen.android.impl.plugin.interfaces.Plugin, SystemPlugin {


    /** The Logger. */
    private static Logger LOGGER = Logger.getLogger(MembershipPlugin.class, "MEMBERSHIP");

    /** Current member persist key. */
    private static String KEY_CURRENT_MEMBER_ID = "currentMemberId";

    /**
     * Changed only through `changeCurrentMember`; null means there is no current member.
     */
    private Member currentMember = null;

    /**
     * Null while there is no current member; seeded from the store when a member becomes current
     * and replaced once community paging finishes.
     */
    private HashSet<Community> currentMemberCommunities = null;

    /**
     * Built in `init` once the serializers are registered; the migration and disk load that follow
     * depend on it.
     */
    private MembershipStore membershipStore = null;

    @Override
    public void init() {
        getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new HadesChangeCurrentMemberApiHandler());
        SerializerManager serializerManager = getGalnofenServices().getSerializerManager();
        serializerManager.register(new MemberSerializer());
        serializerManager.register(new CommunitySerializer());
        serializerManager.register(new IdentitySerializer());
        membershipStore = new MembershipStore(serializerManager, getGalnofenServices().getStore());
        // A failure to register the modvars producers is only logged; init goes on to migrate and
        // load.
        try {
            ModvarsManager mvm = getGalnofenServices().getModvarsManager();
            mvm.register(new CurrentMemberModvarsProducer(this));
            mvm.register(new CurrentMemberCommunitiesModvarsProducer(this));
        } catch(Exception ex) {
            LOGGER.e(ExceptionManager.newException(PluginException.class, "Error loading plugin for Membership Module"));
        }
        // Migration runs before the load so that an id moved from the legacy record is found by
        // `loadCurrentMemberFromDisk`.
        migratingData500();
        loadCurrentMemberFromDisk();
    }

    /**
     * Converts the legacy `cMember` JSON into the current scheme: its id goes under
     * `currentMemberId` and the member into the store. The old key is removed before the id is
     * read, so a record without an `id` is dropped and the failure is only logged.
     */
    private void migratingData500() {
        // remove the old current member data impl
        try {
            if (has("cMember")) {
                JSONObject cm = new JSONObject(get("cMember"));
                remove("cMember");
                String memId = cm.getString("id");
                save(KEY_CURRENT_MEMBER_ID, memId);
                membershipStore.upsertMember(MemberFactory.generateMember(cm));
            }
        } catch (Exception e) {
            LOGGER.d("Failed migrating member" , e);
        }
    }

    /**
     * Errors from saving or upserting are logged, not thrown.
     */
    private void persistCurrentMember(Member currentmember) {
        try {
            save(KEY_CURRENT_MEMBER_ID, currentmember.getMemberId());
            membershipStore.upsertMember(currentmember);
        } catch (Exception e) {
            LOGGER.d(e);
        }
    }

    /**
     * Restores the saved member with no caller callback or context, but still notifies the
     * callback center.
     */
    private void loadCurrentMemberFromDisk() {
        try {
            if (has(KEY_CURRENT_MEMBER_ID)) {
                Member m = membershipStore.getMember(get(KEY_CURRENT_MEMBER_ID));
                changeCurrentMember(m, null, null, true);
            }
        } catch (Exception e) {
            LOGGER.w("Failed loading current Member from disk", e);
        }
    }

    private void clearPersistentCurrentMember() {
        remove(KEY_CURRENT_MEMBER_ID);
    }

    /**
     * Three cases. If both members are null, only the callback fires. A null new member clears the
     * communities and the saved id and tells the server the old id. Otherwise the member is
     * persisted every time, but the server call, community seeding, message sync and community
     * fetch run only when it differs from the old member. The callback receives
     * `this.currentMember` after the fetch has been started.
     */
    public synchronized void changeCurrentMember(Member newMember, ChangeCurrentMemberCallback changeCurrentMemberCallback, CallbackContext callbackContext, boolean alsoInvokeCallbackCenter)
    throws JSONException, ApiException {
        Member oldMember = this.currentMember;
        this.currentMember = newMember;
        final ChangeCurrentMemberCallback cb = getCallbackCenter().getCallbackOnDefaultAndSystemChannel(
                ChangeCurrentMemberCallback.class, changeCurrentMemberCallback, alsoInvokeCallbackCenter);

        if (oldMember == null && newMember == null) {
            // case: reading from disk and no current Member
        } else if (newMember == null) { // when current member is cleared
            this.currentMember = null;
            currentMemberCommunities = null;
            clearPersistentCurrentMember();
            this.currentMemberChangeApi(oldMember, newMember);
        } else {
            setCurrentMemberInternal(newMember);
            // Re-setting an equal member only re-persists it, so no server call and no new fetch
            // happen.
            if (oldMember == null || !oldMember.equals(newMember)) {
                this.currentMemberChangeApi(oldMember, newMember);
                // Seeded from stored relationships, so `getCurrentMemberCommunities` has data
                // while the fetch runs.
                currentMemberCommunities = new HashSet<Community>(membershipStore.getMemberCommunities(newMember.getMemberId()));
                // Collects only the fetched pages; it becomes the authoritative set after the last
                // page.
                final HashSet<Community> finalCurrentMemberCommunities = new HashSet<Community>();
                // issue sync message
                MethodRouter.route("syncMessages", null, getGalnofenServices().getMethodHandlerRegistry());
                // get all member communities
                currentMember
                .findCommunities()
                .setInvokeAllCallbacks(false) // only the given callback
                .setCallback(new FindMemberCommunitiesCallback(){
                    @Override
                    public void onFindMemberCommunities(ArrayList<Community> newCommunities, FindMemberCommunitiesCommand more,
                            CallbackContext callbackContext, GalnofenException e) {
                        // Pages add to both sets; on the last page the live set becomes only the
                        // fetched ones and the stored relationships are rewritten. The live set is
                        // touched only while this member is still current. A failed page leaves
                        // the seeded set, and the next page still runs.
                        if (e == null) {
                            boolean stillCurrent = newMember.equals(currentMember);
                            if (stillCurrent) {
                                currentMemberCommunities.addAll(newCommunities);
                            }
                            finalCurrentMemberCommunities.addAll(newCommunities);
                            if (more == null) {
                                if (stillCurrent) {
                                    currentMemberCommunities = finalCurrentMemberCommunities;
                                }
                                // The stored relationships are rewritten even if another member
                                // has since become current. For example, pages [A, B] then [C]
                                // with no further page leave exactly A, B and C stored.
                                membershipStore.removeAllCommunityRelationshipsForMember(newMember.getMemberId());
                                for (Community c : finalCurrentMemberCommunities) {
                                    membershipStore.upsertMemberCommunityRelationship(newMember.getMemberId(), c.getCommunityId());
                                }
                            }
                        }
                        if (more != null) {
                            more.execute();
                        }
                    }
                }).execute();
            }
        }
        cb.onChangeCurrentMember(this.currentMember, callbackContext, null);
    }

    /**
     * Sends only the ids that exist, so moving from member m1 to none sends only `oldMemberId`. If
     * both are null, the params are empty and no API call is made.
     */
    private void currentMemberChangeApi(Member oldMember, Member newMember) throws ApiException, JSONException {
        JSONObject param = new JSONObject();
        if (newMember != null) {
            param.put("newMemberId", newMember.getMemberId());
        }
        if (oldMember != null) {
            param.put("oldMemberId", oldMember.getMemberId());
        }
        if (param.length() > 0) {
            getApiManager().execute("hadesChangeCurrentMember", param);
        }
    }

    /**
     * The saved id is removed before persisting, so if persisting fails (which is only logged) no
     * id remains saved.
     */
    private void setCurrentMemberInternal(Member currentMember) {
        clearPersistentCurrentMember();
        persistCurrentMember(currentMember);
    }

    public Member getCurrentMember() {
        return currentMember;
    }

    /**
     * Returns the live set itself, which is null while there is no current member.
     */
    public Collection<Community> getCurrentMemberCommunities() {
        return currentMemberCommunities;
    }

    /**
     * The plugin declares no default envars.
     */
    @Override
    public JSONObject getDefaultEnvars() throws JSONException {
        return null;
    }
}
