package tw.com.solnotec.Enum;

/**
 * Which half of a "300x250" ad size string to read.
 */
public enum ADSizeType {
    /**
     * In "300x250", WIDTH names 300 and HEIGHT names 250.
     */
    WIDTH,
    HEIGHT
}
