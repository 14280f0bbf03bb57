package galnofen.android.messaging;

import galnofen.android.App;
import galnofen.android.membership.Member;
import galnofen.android.messaging.impl.MemberAddress;

/**
 * Represent Member source for {@linkplain Message} object; made by the member address factory.
 */
public abstract class MemberSource extends MemberAddress<MemberSource> implements SourceAddress {

    protected MemberSource(Member member) {
        // Both the install id and the app start as null.
        super(member, null, null);
    }

    protected MemberSource(Member member, String installId, App app) {
        super(member, installId, app);
    }
}
