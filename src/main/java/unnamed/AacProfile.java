/*
 * Lists the three AAC profile kinds an EncoderConfig can carry.
 */
package unnamed;

public enum AacProfile {
    AacLc, AacEld, AacHe
}
