package ir.talriza.adadsdkv6.utils;

/**
 * Turns the message of a failed ad request into the code that onAdFailedToLoad passes on. The
 * server names its reason in the "Cause" header; code 0 is BannerAdView's, for a banner image
 * that failed.
 */
public class ErrorCodeMapper {
    /** Cause "no-fill": the server has no ad for the request. */
    public static final int NO_FILL = 1;
    /** Any other message, null included: no answer, or an error status, from the server. */
    public static final int REQUEST_FAILED = 2;

    public int toErrorCode(String message) {
        if ("no-fill".equals(message))
            return NO_FILL;
        return REQUEST_FAILED;
    }
}
