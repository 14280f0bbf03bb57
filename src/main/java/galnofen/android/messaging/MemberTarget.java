package galnofen.android.messaging;

import galnofen.android.App;
import galnofen.android.membership.Member;
import galnofen.android.messaging.impl.MemberAddress;

/**
 * Represent Member target for {@linkplain Message} object.
 */
public class MemberTarget extends MemberAddress<MemberTarget> implements TargetAddress, SendableAddress 
{

    /**
     * Constructs member address without install and app.
     * 
     * @param member Member object.
     */
    public MemberTarget(Member member) {
        // Install ID and app are left null, so the target is the member alone.
        super(member, null, null);
    }
   
    /**
     * Constructs member address with install and app.
     * 
     * @param member Member object.
     * @param installId install ID
     * @param app application within community.
     */
    public MemberTarget(Member member, String installId, App app) {
        // installId and app may be null, as in the single-argument constructor.
        super(member, installId, app);
    }
    
    
}
