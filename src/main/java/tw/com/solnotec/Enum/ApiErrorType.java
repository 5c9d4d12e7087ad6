package tw.com.solnotec.Enum;

/**
 * Kinds of failed API call, as ApiRequest maps them from Volley's errors.
 */
public enum ApiErrorType {
    NO_NETWORK,
    API_RESP_ERROR,
    UNKNOWN,
    TIME_OUT
}
