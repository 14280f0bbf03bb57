package galnofen.android.impl.ui.resource;

/**
 * A named resource given as bytes.
 */
public interface Resource {

    /**
     * Together, name and bytes describe the resource; no encoding is implied.
     */
    public String getName();

    public byte[] getBytes();
}
