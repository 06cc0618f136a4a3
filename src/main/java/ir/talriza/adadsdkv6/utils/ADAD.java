package ir.talriza.adadsdkv6.utils;

public class ADAD {

    /**
     * The host app sets 1 for test mode, in which no impression is reported.
     */
    public static int testMode = 0;
}
