/*
 * Numeric OTA failure codes, each paired with a fixed Chinese description. fromCode maps an
 * integer back to its constant. Any code without a match, including -1, resolves to ERROR_UNKNOW.
 */
package fendevex.meshota;

/**
 * js错误码
 */
public enum MeshOTAResponseJsErrorCode {
    /**
     * -1 is both this constant's own code and the fallback that fromCode returns.
     */
    ERROR_UNKNOW(-1, "未知原因"),
    ERROR_PARAM(300, "参数异常等原因未进入OTA流程"),
    ERROR_USER_CANCEL(301, "用户在传输过程中取消"),
    ERROR_START_BLOB(302, "startBlob失败"),
    ERROR_FIRMWARE_DOWNLOAD(400, "固件包下载失败"),
    ERROR_BLE_DISCONNECTED(401, "OTA 过程中 BLE 断开"),
    ERROR_FIRMWARE_TRANSFER(402, "固件传输到设备失败"),
    ERROR_VERIFY_FAILED(403, "OTA 完成后校验失败"),
    ERROR_TIMEOUT(404, "OTA 超时"),
    ERROR_LONG_BROADCAST_NOT_SUPPORTED(500, "直连设备不支持长广播"),
    ;

    private final int code; // 错误码
    private final String description; // 错误描述

    // 构造函数
    MeshOTAResponseJsErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    // 通过代码查找枚举值的静态方法
    public static MeshOTAResponseJsErrorCode fromCode(int code) {
        // Linear scan in declaration order; all codes are distinct, so at most one constant can
        // match.
        for (MeshOTAResponseJsErrorCode errorCode : MeshOTAResponseJsErrorCode.values()) {
            if (errorCode.getCode() == code) {
                return errorCode;
            }
        }
        return ERROR_UNKNOW;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "MeshOTAResponseJsErrorCode{" +
                "code=" + code +
                ", description='" + description + '\'' +
                '}';
    }
}
