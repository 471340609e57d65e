/*
 * Carries four app identity strings as a hit parameter set; toString renders them through
 * HitParams.format, and mergeInto copies them onto another AppInfo.
 */
package analytics;

import android.text.TextUtils;

import u5.HitParams;

import java.util.HashMap;

public final class AppInfo extends HitParams {

    public String appName;
    public String appVersion;
    public String appId;
    public String appInstallerId;

    @Override
    public final String toString() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("appName", this.appName);
        map.put("appVersion", this.appVersion);
        map.put("appId", this.appId);
        map.put("appInstallerId", this.appInstallerId);
        return HitParams.format(map);
    }

    /**
     * Only non-empty values are copied, so blanks never erase the target: an empty or null appName
     * here leaves other.appName as it was.
     */
    public final void copyInto(AppInfo other) {
        if (!TextUtils.isEmpty(this.appName)) {
            other.appName = this.appName;
        }
        if (!TextUtils.isEmpty(this.appVersion)) {
            other.appVersion = this.appVersion;
        }
        if (!TextUtils.isEmpty(this.appId)) {
            other.appId = this.appId;
        }
        if (!TextUtils.isEmpty(this.appInstallerId)) {
            other.appInstallerId = this.appInstallerId;
        }
    }

    @Override
    public final void mergeInto(HitParams target) {
        // Throws ClassCastException if target is not an AppInfo.
        copyInto((AppInfo) target);
    }
}
