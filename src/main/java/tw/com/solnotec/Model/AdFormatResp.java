package tw.com.solnotec.Model;

import java.util.ArrayList;

/**
 * One article ad slot as the server sends it: the unit path and a list whose first string holds
 * the comma-separated sizes.
 */
public class AdFormatResp {
    private String unit;
    /**
     * Only the first element is read, as one string such as "300x250,320x100".
     */
    private ArrayList<String> size;

    public AdFormatResp(String unit, ArrayList<String> size) {
        this.unit = unit;
        this.size = size;
    }

    public String getUnit() {
        return this.unit;
    }

    public ArrayList<String> getSize() {
        return this.size;
    }
}
