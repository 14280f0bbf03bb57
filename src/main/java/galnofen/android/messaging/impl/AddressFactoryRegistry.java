/*
 * Looks up address factories two ways: by the type string named in address JSON, and by the
 * runtime class of an address object. register fills both concurrent maps. The createJson and
 * convert methods find the factory from the address's exact class and delegate to it, with raw
 * types in place of the factory's generics. A type or class without a factory gives a
 * MessageException.
 */
package galnofen.android.messaging.impl;

import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.messaging.MessageException;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;

import org.json.JSONObject;

/**
 * Keeps the address factories by their type and by the exact classes of the addresses they make.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class AddressFactoryRegistry {

    // Lookups use these concurrent maps, so they can run while other factories register.
    private final ConcurrentHashMap<String, AddressFactory> byType = new ConcurrentHashMap<String, AddressFactory>();
    private final ConcurrentHashMap<Class<?>, AddressFactory> byClass = new ConcurrentHashMap<Class<?>, AddressFactory>();

    public void register(AddressFactory<?, ?> factory) {
        // A later factory with the same type or the same address class replaces the earlier entry
        // in that map.
        byType.put(factory.getType(), factory);
        for (Class<?> clz : factory.getSourceClass()) {
            byClass.put(clz, factory);
        }
        for (Class<?> clz : factory.getTargetClass()) {
            byClass.put(clz, factory);
        }
    }

    /**
     * The factory of the type named in address data.
     */
    public AddressFactory getAddressFactory(String type) throws MessageException {
        // The null check is needed because ConcurrentHashMap.get throws NullPointerException on a
        // null key.
        AddressFactory factory = type != null ? byType.get(type) : null;
        if (factory == null) {
            throw ExceptionManager.newException(MessageException.class, "Unknown address type " + type);
        }
        return factory;
    }

    // Overloads are chosen by the argument's static type, so an address passed as a SourceAddress
    // is serialized as a source.
    public JSONObject createJson(SourceAddress address) throws Exception {
        return getAddressFactory(address).createJsonFromSourceAddress(address);
    }

    public JSONObject createJson(TargetAddress address) throws Exception {
        return getAddressFactory(address).createJsonFromTargetAddress(address);
    }

    // The factory registered for the target's class makes the matching source, so the result has
    // the same address type.
    public SourceAddress convertToSourceAddress(TargetAddress address) throws MessageException {
        return getAddressFactory(address).convertToSourceAddress(address);
    }

    public TargetAddress convertToTargetAddress(SourceAddress address) throws MessageException {
        return getAddressFactory(address).convertToTargetAddress(address);
    }

    private AddressFactory getAddressFactory(Object address) throws MessageException {
        // Matching is by exact class, so a subclass of a registered address class finds no factory
        // unless it is registered itself; a null address is checked for the same null-key reason.
        AddressFactory factory = address != null ? byClass.get(address.getClass()) : null;
        if (factory == null) {
            throw ExceptionManager.newException(MessageException.class, "No address factory for " + address);
        }
        return factory;
    }
}
