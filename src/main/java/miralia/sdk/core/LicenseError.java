package miralia.sdk.core;

/**
 * Codes run from 3001 to 3006 in declaration order. Use the stored code, not ordinal(), which
 * starts at 0.
 */
public enum LicenseError
{
    NoSubscription(3001),
    MaxDevices(3002),
    UserNotLicensed(3003),
    MaxUserDevices(3004),
    ProductNotLicensed(3005),
    LicenseExpired(3006);

    private final int code;

    private LicenseError(int code)
    {
        this.code = code;
    }
}
