package galnofen.android.messaging.impl;

import galnofen.android.impl.util.CompleteListener;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the source and target addresses of one address type from their data and JSON, and turns
 * them into JSON and into each other.
 */
public interface AddressFactory<S extends SourceAddress, T extends TargetAddress> {

    /**
     * The type named in the address JSON, unique among the factories.
     */
    public String getType();

    /**
     * The exact classes of the sources this factory makes.
     */
    public Class<? extends S>[] getSourceClass();

    /**
     * The exact classes of the targets this factory makes.
     */
    public Class<? extends T>[] getTargetClass();

    /**
     * Resolves the data into a source; the listener gets it, or a MessageException.
     */
    public void createSourceMessageAddress(MessageAddressData data, CompleteListener<SourceAddress, Exception> completeListener);

    /**
     * Resolves the data into a target; the listener gets it, or a MessageException.
     */
    public void createTargetMessageAddress(MessageAddressData data, CompleteListener<TargetAddress, Exception> completeListener);

    /**
     * Through the registry this is only called with an address of one of this factory's source
     * classes.
     */
    public JSONObject createJsonFromSourceAddress(S sourceAddress) throws JSONException;

    public JSONObject createJsonFromTargetAddress(T targetAddress) throws JSONException;

    /**
     * The current user's source of this type, or null when there is none.
     */
    public SourceAddress createCurrentUserSourceAddress(MessagingEventContext eventContext);

    /**
     * The result must be of a class some registered factory lists, or later lookups for it throw.
     */
    public S convertToSourceAddress(T targetAddress);

    public T convertToTargetAddress(S sourceAddress);
}
