package app.media;

import com.tornemex.paxsdk.model.APXMediaOpenMode;

/** Maps each media open mode's ordinal to its switch case index. */
public final class OpenModeSwitchMap {
    /**
     * Sized by values() so every ordinal is in range; constants not set below stay 0, not a case
     * index.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[APXMediaOpenMode.values().length];

    static {
        $EnumSwitchMapping$0[APXMediaOpenMode.DOWNLOAD.ordinal()] = 1;
        $EnumSwitchMapping$0[APXMediaOpenMode.STREAM.ordinal()] = 2;
        $EnumSwitchMapping$0[APXMediaOpenMode.ALL.ordinal()] = 3;
    }
}
