package tw.com.solnotec.Enum;

/**
 * The API calls whose failures ApiError reports, each with its own error codes.
 */
public enum CallApiType {
    GETCHANNELNEWS,
    GETCHANNELLIST,
    GETNEWSCONTENT,
    GETDYNAMICMENULIST,
    GETSTATICMENULIST,
    POSTNEWSSEARCH,
    POSTLOGIN
}
