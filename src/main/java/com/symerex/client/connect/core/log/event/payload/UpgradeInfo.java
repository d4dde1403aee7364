/*
 * Public string fields describe one upgrade offered to the user, for Gson. update sets all four
 * together.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

/** An app upgrade offered to the user: device, where it was offered, target version, dismissal. */
public class UpgradeInfo extends BaseLogInfo {
    @SerializedName("device_id")
    public String DeviceId;

    @SerializedName("upgrade_source")
    public String UpgradeSource;

    @SerializedName("upgrade_version")
    public String UpgradeVersion;

    @SerializedName("upgrade_dismissed")
    public String UpgradeDismissed;

    public void update(String deviceId, String upgradeSource, String upgradeVersion, boolean dismissed) {
        DeviceId = deviceId;
        UpgradeSource = upgradeSource;
        UpgradeVersion = upgradeVersion;
        // The dismissal flag is sent as the text "yes" or "no", not as a JSON boolean. For
        // example, update with dismissed true stores "yes".
        UpgradeDismissed = dismissed ? "yes" : "no";
    }
}
