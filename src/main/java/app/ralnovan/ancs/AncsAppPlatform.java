package app.ralnovan.ancs;

/**
 * The apps the notification filter knows. Each has its filter flag (the bit in the ancs mask, as
 * CircleChecker shows them; apps not listed count as {@link #Other}), its type for the band's
 * message frame (BHUartService: 0 = the band's default type) and its message type for the K6
 * watch (2..13, 13 = other).
 * <p>
 * Band types are the project's own convention: the index of the app's filter bit, except that
 * 10 and 11 (the band's call-ringing / call-removed operations 0x0A / 0x0B) move to 13 and 14.
 */
public enum AncsAppPlatform {
    Other(null, 1, 0, 13),
    Alipay("com.eg.android.AlipayGphone", 16, 4, 9),
    DingDing("com.alibaba.android.rimet", 32, 5, 10),
    Facebook("com.facebook.katana", 64, 6, 2),
    Twitter("com.twitter.android", 128, 7, 3),
    WhatsApp("com.whatsapp", 256, 8, 4),
    Line("jp.naver.line.android", 512, 9, 5),
    LinkedIn("com.linkedin.android", 1024, 13, 6),
    Skype("com.skype.raider", 2048, 14, 7),
    Instagram("com.instagram.android", 4096, 12, 8);

    /**
     * All filter flags: every app on.
     */
    public static final int ALL_FLAGS = 1 | 16 | 32 | 64 | 128 | 256 | 512 | 1024 | 2048 | 4096;

    private final String mPackageName;
    private final int mFlag;
    private final int mBandType;
    private final int mWatchType;

    AncsAppPlatform(String packageName, int flag, int bandType, int watchType) {
        mPackageName = packageName;
        mFlag = flag;
        mBandType = bandType;
        mWatchType = watchType;
    }

    /**
     * Null for {@link #Other}.
     */
    public String getPackageName() {
        return mPackageName;
    }

    public int getFlag() {
        return mFlag;
    }

    /**
     * The platform of a package; {@link #Other} for unknown or null packages.
     */
    public static AncsAppPlatform fromPackageName(String packageName) {
        if (packageName != null) {
            for (AncsAppPlatform platform : values()) {
                if (packageName.equals(platform.mPackageName)) {
                    return platform;
                }
            }
        }
        return Other;
    }

    /**
     * Message type for the band: 0 (the band's default) for unknown apps.
     */
    public static int getAppType(String packageName) {
        return fromPackageName(packageName).mBandType;
    }

    /**
     * Message type for the K6 watch: 13 (other) for unknown apps.
     */
    public static int S_getAppType(String packageName) {
        return fromPackageName(packageName).mWatchType;
    }
}
