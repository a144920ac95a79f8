package smarthome.bean;

import android.text.TextUtils;

import com.garnorex.base.utils.AppInfoUtils;

import timber.log.Timber;

public class VersionInfo {

    private String version;
    private String way;

    public VersionInfo(String version, String way) {
        this.version = version;
        this.way = way;
    }

    public String getVersion() {
        return version;
    }

    public String getWay() {
        return way;
    }

    // True when this version is newer than the given one, or equal to it but delivered another way.
    public boolean greatThan(VersionInfo skip) {
        // A version that fails to parse is logged nowhere and stays 0, so it compares as lower
        // than any version that parses.
        long current = 0;
        long currSkip = 0;
        try {
            current = AppInfoUtils.versionToLong(getVersion());
            Timber.tag("UpgradeTag").d(" greatThan compare current:" + current + ",way:" + getWay());
        } catch (Exception e) {
        }
        try {
            currSkip = AppInfoUtils.versionToLong(skip.getVersion());
            Timber.tag("UpgradeTag").d(" greatThan compare skip:" + currSkip + ",way:" + skip.getWay());
        } catch (Exception e) {
        }
        if (current > currSkip) {
            return true;
        } else if (currSkip == current) {
            // With equal version numbers, only an identical way counts as not greater. A different
            // way still returns true.
            if (getWay().equals(skip.getWay())) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean isEmpty() {
        // A way of "none" makes the info empty even when a version is set.
        return TextUtils.isEmpty(getVersion()) || TextUtils.isEmpty(getWay()) || "none".equals(getWay());
    }

    @Override
    public String toString() {
        return "{" +
                "\"version\":\"" + version + '\"' +
                ",\"way\":\"" + way + '\"' +
                '}';
    }
}
