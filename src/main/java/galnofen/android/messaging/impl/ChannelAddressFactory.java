/*
 * Turns message address data into channel source or target addresses by asking ChannelRegulator
 * for the channel ID and reporting the outcome through a CompleteListener. It also turns such
 * addresses back into JSON by adding "channelId" to the base factory's app and install-ID object.
 * Sources and targets convert into each other with channel, install ID and app carried over.
 * ChannelSourceImpl is the concrete source type that the factory creates.
 */
package galnofen.android.messaging.impl;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.App;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.util.CompleteListener;
import galnofen.android.impl.util.regulator.CollectorListener;
import galnofen.android.messaging.Channel;
import galnofen.android.messaging.ChannelSource;
import galnofen.android.messaging.ChannelTarget;
import galnofen.android.messaging.MessageException;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;
import galnofen.android.messaging.impl.regulators.ChannelRegulator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelAddressFactory extends BaseAddressFactory<ChannelSource, ChannelTarget> implements AddressFactory<ChannelSource, ChannelTarget>
{
    /**
     * Performs every channel lookup for both address kinds; it is set once by the constructor.
     */
    private final ChannelRegulator channelRegulator;
    
    public ChannelAddressFactory(ChannelRegulator channelRegulator)
    {
        this.channelRegulator = channelRegulator;
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public String getType()
    {
        // Type string for channel addresses; the member factory returns "m".
        return "c";
    }

    /**
     * @inheritDoc
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends ChannelSource>[] getSourceClass()
    {
        // Lists ChannelSource and its nested ChannelSourceImpl, the class that the create and
        // convert methods instantiate; the cast is needed because Java cannot create a generic
        // array directly.
        return (Class<? extends ChannelSource>[]) new Class<?>[] { ChannelSource.class, ChannelSourceImpl.class};
    }

    /**
     * @inheritDoc
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends ChannelTarget>[] getTargetClass()
    {
        // Only ChannelTarget is listed, because targets are built directly from that class.
        return (Class<? extends ChannelTarget>[]) new Class<?>[] { ChannelTarget.class};
    }

    /**
     * @inheritDoc
     */
    @Override
    public void createSourceMessageAddress(final MessageAddressData data, final CompleteListener<SourceAddress, Exception> completeListener)
    {
        // Each path below ends in a single completeListener call: either an address with a null
        // exception, or a null address with an exception.
        try
        {
            // Captured as final so that the anonymous listener can compare each returned channel
            // against it.
            final String channelId = data.getChannelId();
            // The regulator answers through the CollectorListener with a list of channels and a
            // map of errors keyed by string.
            this.channelRegulator.findChannelByChannelId(data.getChannelId(), new CollectorListener<String, Channel>() {

                @Override
                public void onComplete(ArrayList<Channel> resultList,
                        HashMap<String, GalnofenException> errors)
                        {
                        // Any error entry, whatever its key, fails the lookup; the
                        // GalnofenException values are dropped and replaced by a generic "Channel
                        // not found" MessageException.
                        if (errors != null && !errors.isEmpty())
                        {
                            completeListener.onComplete(null, ExceptionManager.newException(MessageException.class, "Channel not found"));
                            return;
                        }

                        // Only a channel whose ID equals the requested one is used, and the first
                        // match wins; with no match the lookup fails with "Channel not found".
                        for(Channel channel : resultList)
                        {
                            if (channel.getChannelId().equals(channelId))
                            {
                                ChannelSource sourceAddress = new ChannelSourceImpl(channel);
                                // Passes data and the new source to the base factory's
                                // fillInAppAndInstallIdForAddress before the listener receives it.
                                fillInAppAndInstallIdForAddress(data, sourceAddress);
                                completeListener.onComplete(sourceAddress, null);
                                return;
                            }
                        }
                        // Reached when resultList is empty or holds only channels with other IDs.
                        completeListener.onComplete(null, ExceptionManager.newException(MessageException.class, "Channel not found"));
                        }
                });
        }
        catch (Exception e)
        {
            // Unlike the member factory, this passes the caught exception on as it is instead of
            // wrapping it in a MessageException.
            completeListener.onComplete(null, e);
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
            final String channelId = data.getChannelId();
            this.channelRegulator.findChannelByChannelId(data.getChannelId(), new CollectorListener<String, Channel>() {

                @Override
                public void onComplete(ArrayList<Channel> resultList,
                        HashMap<String, GalnofenException> errors)
                        {
                    // Error handling and matching mirror createSourceMessageAddress; only the type
                    // of address built on a match differs.
                    if (errors != null && !errors.isEmpty())
                    {
                        completeListener.onComplete(null, ExceptionManager.newException(MessageException.class, "Channel not found"));
                        return;
                    }
                    for(Channel channel : resultList)
                    {
                        if (channel.getChannelId().equals(channelId))
                        {
                            ChannelTarget targetAddress = new ChannelTarget(channel);
                            fillInAppAndInstallIdForAddress(data, targetAddress);
                            completeListener.onComplete(targetAddress, null);
                            return;
                        }
                    }
                    completeListener.onComplete(null, ExceptionManager.newException(MessageException.class, "Channel not found"));
                        }
                });
        }
        catch (Exception e)
        {
            completeListener.onComplete(null, e);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public JSONObject createJsonFromSourceAddress(ChannelSource sourceAddress)
            throws JSONException
            {
        // For a channel with ID "42", the result is the base app and install-ID object with
        // "channelId": "42" added.
        JSONObject outJson = createJsonWithAppAndInstallId(sourceAddress);
        outJson.put("channelId", sourceAddress.getChannel().getChannelId());
        return outJson;
            }

    /**
     * @inheritDoc
     */
    @Override
    public JSONObject createJsonFromTargetAddress(ChannelTarget targetAddress)
            throws JSONException
            {
        // Produces the same layout as createJsonFromSourceAddress.
        JSONObject outJson = createJsonWithAppAndInstallId(targetAddress);
        outJson.put("channelId", targetAddress.getChannel().getChannelId());
        return outJson;
            }

    /**
     * @inheritDoc
     */
    @Override
    public ChannelSource convertToSourceAddress(ChannelTarget targetAddress)
    {
        // Copies channel, install ID and app onto a new source.
        return new ChannelSourceImpl(targetAddress.getChannel(), 
                targetAddress.getInstallId(), 
                targetAddress.getApp());
    }

    /**
     * @inheritDoc
     */
    @Override
    public ChannelTarget convertToTargetAddress(ChannelSource sourceAddress)
    {
        // Copies channel, install ID and app onto a new target.
        return new ChannelTarget(sourceAddress.getChannel(), 
                sourceAddress.getInstallId(), 
                sourceAddress.getApp());
    }

    /**
     * Concrete ChannelSource created by this factory; it only forwards ChannelSource's two
     * constructors and adds nothing of its own.
     */
    static final class ChannelSourceImpl extends ChannelSource
    {
        protected ChannelSourceImpl(Channel channel)
        {
            super(channel);
        }
        
        protected ChannelSourceImpl(Channel channel, String installId, App app)
        {
            super(channel, installId, app);
        }
    }

}
