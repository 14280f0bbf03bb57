/*
 * Turns message address data into member source or target addresses by asking MemberRegulator for
 * the member ID and reporting the outcome through a CompleteListener. It also turns such addresses
 * back into JSON by adding "memberId" to the base factory's app and install-ID object. It can
 * build a source for the current member from Members.getCurrent. Sources and targets convert into
 * each other with member, install ID and app carried over, and MemberSourceImpl is the concrete
 * source type that the factory creates.
 */
package galnofen.android.messaging.impl;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.App;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.util.CompleteListener;
import galnofen.android.impl.util.regulator.CollectorListener;
import galnofen.android.membership.Member;
import galnofen.android.membership.Members;
import galnofen.android.membership.impl.MemberRegulator;
import galnofen.android.messaging.MemberSource;
import galnofen.android.messaging.MemberTarget;
import galnofen.android.messaging.MessageException;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberAddressFactory extends BaseAddressFactory<MemberSource, MemberTarget> implements AddressFactory<MemberSource, MemberTarget>
{
    /**
     * Performs every member lookup; it is set once by the constructor.
     */
    private final MemberRegulator regulator;
    
    public MemberAddressFactory(MemberRegulator regulator)
    {
        this.regulator = regulator;   
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public String getType()
    {
        // Type string for member addresses; the channel factory returns "c".
        return "m";
    }

    /**
     * @inheritDoc
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends MemberSource>[] getSourceClass()
    {
        // Lists MemberSource and its nested MemberSourceImpl, the class this factory instantiates;
        // the cast works around Java's ban on generic array creation.
        return (Class<? extends MemberSource>[]) new Class<?>[] { MemberSource.class, MemberSourceImpl.class};
    }

    /**
     * @inheritDoc
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends MemberTarget>[] getTargetClass()
    {
        // Only MemberTarget is listed, because targets are built directly from that public class.
        return (Class<? extends MemberTarget>[]) new Class<?>[] { MemberTarget.class};
    }

    /**
     * @inheritDoc
     */
    @Override
    public void createSourceMessageAddress(final MessageAddressData data, final CompleteListener<SourceAddress, Exception> completeListener)
    {
        try
        {
            // Read once and captured as final for the comparison inside the listener.
            final String memberId = data.getMemberId();
            // Results arrive through the CollectorListener as a member list plus an error map
            // keyed by string.
            this.regulator.findMemberByMemberId(memberId, new CollectorListener<String, Member>() {

                @Override
                public void onComplete(ArrayList<Member> resultList,
                        HashMap<String, GalnofenException> errors)
                {
                    // Any error entry fails the lookup with "Member not found"; the specific
                    // GalnofenException values are not passed on.
                    if (errors != null && !errors.isEmpty())
                    {
                        completeListener.onComplete(null, ExceptionManager.newException(MessageException.class, "Member not found"));
                        return;
                    }

                    // Only a member whose ID equals the requested one is used, and the first match
                    // wins; with no match the lookup fails with "Member not found".
                    for(Member member : resultList)
                    {
                        if (member.getMemberId().equals(memberId))
                        {
                            // Built with a null install ID and app, then passed with data to
                            // fillInAppAndInstallIdForAddress before the listener receives it.
                            MemberSource memberSource = new MemberSourceImpl(member, null, null);
                            fillInAppAndInstallIdForAddress(data, memberSource);
                            completeListener.onComplete(memberSource, null);
                            return;
                        }
                    }
                    // Reached when resultList is empty or when no member in it has the requested
                    // ID.
                    completeListener.onComplete(null, ExceptionManager.newException(MessageException.class, "Member not found"));
                }
            });
        }
        catch (Exception e)
        {
            // Exceptions thrown before or while starting the lookup are wrapped in a
            // MessageException, unlike in the channel factory, which passes them on unchanged.
            completeListener.onComplete(null, ExceptionManager.newException(MessageException.class, e));
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void createTargetMessageAddress(final MessageAddressData data, final CompleteListener<TargetAddress, Exception> completeListener)
    {
        try
        {
            final String memberId = data.getMemberId();
            this.regulator.findMemberByMemberId(memberId, new CollectorListener<String, Member>() {

                @Override
                public void onComplete(ArrayList<Member> resultList,
                        HashMap<String, GalnofenException> errors)
                {
                    // Same error handling and matching as createSourceMessageAddress; a match
                    // becomes a MemberTarget instead of a MemberSourceImpl.
                    if (errors != null && !errors.isEmpty())
                    {
                        completeListener.onComplete(null, ExceptionManager.newException(MessageException.class, "Member not found"));
                        return;
                    }

                    for(Member member : resultList)
                    {
                        if (member.getMemberId().equals(memberId))
                        {
                            MemberTarget memberTarget = new MemberTarget(member, null, null);
                            fillInAppAndInstallIdForAddress(data, memberTarget);
                            completeListener.onComplete(memberTarget, null);
                            return;
                        }
                    }
                    completeListener.onComplete(null, ExceptionManager.newException(MessageException.class, "Member not found"));
                }
            });
        }
        catch (Exception e)
        {
            // Wrapped the same way as in the source path.
            completeListener.onComplete(null, ExceptionManager.newException(MessageException.class, e));
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public JSONObject createJsonFromSourceAddress(MemberSource sourceAddress)
            throws JSONException
            {
        // For a member with ID "7", the result is the base app and install-ID object with
        // "memberId": "7" added.
        JSONObject outJson = createJsonWithAppAndInstallId(sourceAddress);
        outJson.put("memberId", sourceAddress.getMember().getMemberId());
        return outJson;
            }

    /**
     * @inheritDoc
     */
    @Override
    public JSONObject createJsonFromTargetAddress(MemberTarget targetAddress)
            throws JSONException
            {
        // Same JSON layout as a member source.
        JSONObject outJson = createJsonWithAppAndInstallId(targetAddress);
        outJson.put("memberId", targetAddress.getMember().getMemberId());
        return outJson;
            }

    /**
     * @inheritDoc
     */
    @Override
    public SourceAddress createCurrentUserSourceAddress(MessagingEventContext eventContext)
    {
        // The result depends only on Members.getCurrent: with no current member the method returns
        // null, so callers must handle a missing source.
        Member currentMember = Members.getCurrent();
        if (currentMember != null)
        {
            // The current-user source carries no install ID or app.
            return new MemberSourceImpl(currentMember, null, null);
        }
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public MemberSource convertToSourceAddress(MemberTarget targetAddress)
    {
        // Copies member, install ID and app onto a new MemberSourceImpl; nothing is looked up
        // again.
        return new MemberSourceImpl(targetAddress.getMember(), 
                targetAddress.getInstallId(), 
                targetAddress.getApp());

    }

    /**
     * @inheritDoc
     */
    @Override
    public MemberTarget convertToTargetAddress(MemberSource sourceAddress)
    {
        // Copies member, install ID and app onto a new MemberTarget.
        return new MemberTarget(sourceAddress.getMember(), 
                sourceAddress.getInstallId(), 
                sourceAddress.getApp());
    }
    
    /**
     * Concrete MemberSource created by this factory; it only forwards MemberSource's two
     * constructors.
     */
    static final class MemberSourceImpl extends MemberSource
    {
        protected MemberSourceImpl(Member member)
        {
            super(member);
        }
        
        protected MemberSourceImpl(Member member, String installId, App app)
        {
            super(member, installId, app);
        }
    }

}
