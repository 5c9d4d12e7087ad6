package tw.com.solnotec.Enum;

/**
 * The list's ad slots (channel objects aD0, aD5, aD10 and aD15) with the keys under which a
 * channel's ContentValues holds each slot's unit, size count and numbered widths and heights.
 */
public enum ADShowType {
    AD0("AD0"),
    AD5("AD5"),
    AD10("AD10"),
    AD15("AD15");

    private final String keyPrefix;

    ADShowType(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    public String getUnitContentKey() {
        // For AD5 this gives "AD5_UNIT"; the other keys add "_SIZE_COUNT", "_WIDTH" or "_HEIGHT"
        // to the same prefix.
        return keyPrefix + "_UNIT";
    }

    public String getSizeCountContentKey() {
        return keyPrefix + "_SIZE_COUNT";
    }

    public String getWidthContentKey() {
        return keyPrefix + "_WIDTH";
    }

    public String getHeightContentKey() {
        return keyPrefix + "_HEIGHT";
    }
}
