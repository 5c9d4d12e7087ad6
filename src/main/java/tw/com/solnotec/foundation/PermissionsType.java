package tw.com.solnotec.foundation;

/**
 * Runtime permissions the app asks for, each with the request code its result comes back under.
 */
public enum PermissionsType {
    /**
     * The tests pass 1001 to onRequestPermissionsResult by hand, so changing this code breaks that
     * match.
     */
    NOTIFICATION("android.permission.POST_NOTIFICATIONS", 1001);

    private final String permissionStr;
    private final int permissionCode;

    PermissionsType(String permissionStr, int permissionCode) {
        this.permissionStr = permissionStr;
        this.permissionCode = permissionCode;
    }

    public String getPermissionStr() {
        return this.permissionStr;
    }

    public int getPermissionCode() {
        return this.permissionCode;
    }
}
