package com.zaltator.protocol.data;

import java.util.List;

/**
 * The app update description fetched from ProductConfig.HTTP_URL_APP_UPDATE (read with Gson):
 * {"UpgradeTable":[{"versionCode":12,"versionName":"1.2.0","url":"http://.../app.apk",
 * "fileName":"app.apk","content":"What is new"}]}
 * VersionCheckHelper offers the first entry.
 */
public class BHUpgrateInfo {

    public List<BHUpgradeItem> UpgradeTable;

    public static class BHUpgradeItem {
        public int versionCode;
        public String versionName;
        public String url;
        public String fileName;
        public String content;
    }
}
