/*
 * Holds one decoder's settings as final fields, each set once by the constructor and never
 * changed.
 */
package unnamed;

/**
 * A platform decoder chosen by name.
 */
public final class CodecDecoder implements AudioDecoder {
    public final String name;
    public final boolean byName;
    public final int flags;

    public CodecDecoder(String name, boolean byName, int flags) {
        this.name = name;
        this.byName = byName;
        this.flags = flags;
    }
}
