/*
 * Holds an array of Chunk slots with separate read and write positions.
 */
package unnamed;

public abstract class ChunkBuffer {
    public int readIndex;
    public Chunk[] chunks;
    public int writeIndex;
}
