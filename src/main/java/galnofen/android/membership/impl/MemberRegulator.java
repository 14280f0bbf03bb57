/*
 * Resolves members by id through the ApiObjectCacheRegulator base. For cache misses it first
 * reports local candidates: store copies when the device is known to be offline, plus the current
 * member. It then runs one server lookup per id the collector still lists as missing. The network
 * status and current member are pushed in through callbacks. Each member passed to report(Member)
 * is also upserted into the MembershipStore.
 */
package galnofen.android.membership.impl;

import java.util.ArrayList;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.NetworkStatus;
import galnofen.android.impl.UpdateNetworkStatusCallback;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.cache.ObjectCache;
import galnofen.android.impl.util.regulator.ApiObjectCacheRegulator;
import galnofen.android.impl.util.regulator.Collector;
import galnofen.android.impl.util.regulator.CollectorListener;
import galnofen.android.membership.ChangeCurrentMemberCallback;
import galnofen.android.membership.Member;

public class MemberRegulator extends ApiObjectCacheRegulator<String, Member> implements
	ChangeCurrentMemberCallback,
	UpdateNetworkStatusCallback {
  
  private final MembershipStore membershipStore;
  private NetworkStatus networkStatus;
  private Member currentMember; 

  public MemberRegulator(ObjectCache objectCache, ApiManager apiManager, MembershipStore store) {
    super(apiManager, objectCache, Member.class);
    membershipStore = store;
  }

  /**
   * Wraps the single id in a list of one, so it goes through the same list-based regulation as
   * batch requests.
   */
  public final void findMemberByMemberId(String memberId, CollectorListener<String, Member> listener) throws Exception {
    ArrayList<String> ids = new ArrayList<String>(1);
    ids.add(memberId);
    this.regulatesApi(ids, listener);
  }


  @Override
  public String getKey(Member obj) {
    return obj.getMemberId();
  }
  
  @Override
  public void onChangeCurrentMember(Member to, CallbackContext callbackContext, GalnofenException e) {
    this.currentMember = to;
  }


  @Override
  public void execute(ArrayList<String> keysMissing,
      Collector<String, Member> collector) throws Exception {
    ArrayList<Member> members = new ArrayList<Member>();
    
    // The store is consulted only when a status is known and it is offline. A null status is
    // treated as online. For example, offline with missing ids "a" and "b" and only "a" stored,
    // only "a" is found here.
    if(networkStatus != null && !networkStatus.isOnline()){
      for(String memberId : keysMissing){
        Member member = membershipStore.getMember(memberId);
        if(member != null)
          members.add(member);
      }
    }
    
    // The current member is added whatever its id, even when it was not among the missing keys.
    if(currentMember != null)
      members.add(currentMember);
    
    /*
     * Report offline members
     */
    report(members);
    
    /*
     * Find for online member
     */
    for(String id : collector.getListOfKeysMissing()){
      // The collector is read after the local report. Each id it still lists as missing gets its
      // own command, whose callback reports the result back here.
      new FindOneMemberCommand(GalnofenInternal.getInstance(), id)
        .setCallback(new InternalFindMemberCallback(this, id))
        .execute();
    }
  }

  @Override
  public void onUpdateNetworkStatus(NetworkStatus networkStatus) {
    this.networkStatus = networkStatus;
  }
  
  @Override
  public synchronized void report(Member obj) {
    membershipStore.upsertMember(obj);
    super.report(obj);
  }

  private static class InternalFindMemberCallback implements 
    FindOneMemberCallback {
    private final MemberRegulator memberRegulator;
    private final String id;
    
    private InternalFindMemberCallback(MemberRegulator regulator, String memberId) {
      this.memberRegulator = regulator;
      this.id = memberId;
    }
    
    @Override
    public void onFindOneMember(Member member, CallbackContext context,
        GalnofenException exception) {
      // On success the member is reported. On failure the error is filed under the id kept from
      // construction.
      if(exception == null){
        memberRegulator.report(member);
      }else{
        memberRegulator.reportError(this.id, exception);
      }
    }
  }
}
