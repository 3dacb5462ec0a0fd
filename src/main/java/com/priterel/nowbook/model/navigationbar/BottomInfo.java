package com.priterel.nowbook.model.navigationbar;

import android.content.Context;

import com.priterel.nowbook.utils.FileUtil;
import com.priterel.nowbook.utils.JsonUtil;

import java.io.Serializable;
import java.util.List;

/** The web bundle's config.json: its version and the bottom tabs. */
public class BottomInfo implements Serializable {
    public int htmlVersion;
    public List<MenuInfo> tabs;

    /**
     * The config.json bundled in the assets (local_bundle/). Links stay relative; ClientUtils.parseUrl
     * resolves them against the bundle. Null if it cannot be read.
     */
    public static BottomInfo fetchData(Context context) {
        BottomInfo info = JsonUtil.fromJson(FileUtil.readAssetText(context, "local_bundle/config.json"), BottomInfo.class);
        if (info != null && info.tabs != null) {
            for (MenuInfo tab : info.tabs) {
                tab.isLocalIcon = true;
            }
        }
        return info;
    }
}
