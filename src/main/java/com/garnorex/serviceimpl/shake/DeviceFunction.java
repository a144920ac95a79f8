/*
 * Enum of device features, each paired with a fixed Chinese display label returned by getFunction.
 */
package com.garnorex.serviceimpl.shake;

public enum DeviceFunction {
    FUNCTION_BATTERY_RECORD("获取充放电记录"),
    FUNCTION_PRIVATE_GROUP_CONTROL("自定义组控");
    private String function;

    public String getFunction() {
        return function;
    }

    DeviceFunction(String function) {
        this.function = function;
    }
}
