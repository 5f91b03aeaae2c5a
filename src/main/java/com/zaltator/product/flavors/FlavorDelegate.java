package com.zaltator.product.flavors;

import com.zaltator.protocol.scanner.BHFilterItem;

/**
 * Flavor-specific product settings; ProductConfig builds one instance in its static initializer
 * and routes all lookups through it.
 */
public interface FlavorDelegate {
    /**
     * 获取当前产品型号对应的资源索引字段
     *
     * @return 过滤列表内的资源名
     */
    String getDeviceType(String deviceName);

    /**
     * 获取当前产品型号对应的DFU升级使用的广播前缀
     *
     * @return 过滤列表内的匹配名
     */
    String findDfuPrefix(String deviceName);

    /**
     * 获取当前产品的类型
     *
     * @return 当前应用的类型
     */
    String getAppTarget();

    /**
     * 获取微信App ID
     *
     * @return WeChat 的 App ID
     */
    String getAppIdForWeChat();

    /**
     * 获取 App 内置默认过滤列表，用于对设备进行过滤。
     *
     * @return 过滤列表
     */
    BHFilterItem[] defaultFilters();
}
