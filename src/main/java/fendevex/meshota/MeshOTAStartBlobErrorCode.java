/*
 * Error codes returned by the start blob step, each paired with a description. getError maps an
 * integer back to a constant. Any unknown integer resolves to ERROR_UNKNOW, whose description
 * names a command timeout. Code and desc are public and not final.
 */
package fendevex.meshota;

//字节为start blob返回的错误码
public enum MeshOTAStartBlobErrorCode {
    ERROR_NOT_SUPPORT(1, "不支持"),
    ERROR_FORMAT(2, "格式错误"),
    ERROR_PARAM(3, "参数错误"),
    ERROR_DATA_LENGTH(4, "数据长度错误"),
    ERROR_SAME_VERSION(5, "已经是该版本"),
    ERROR_DISTRIBUTING(6, "正在分发数据"),
    ERROR_BLOB_NOT_COMPLETE(7, "还未接收到BLOB数据完成"),
    ERROR_OTHER(255, "其他错误"),
    ERROR_UNKNOW(-1, "指令超时"),
    ;

    public int code;
    public String desc;

    MeshOTAStartBlobErrorCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Scans values in declaration order; codes 1 to 7 and 255 each have a constant, and every
     * other value gives ERROR_UNKNOW.
     */
    public static MeshOTAStartBlobErrorCode getError(int code) {
        MeshOTAStartBlobErrorCode[] values = MeshOTAStartBlobErrorCode.values();
        for (MeshOTAStartBlobErrorCode value : values) {
            if (value.code == code) {
                return value;
            }
        }
        return ERROR_UNKNOW;
    }

    @Override
    public String toString() {
        return "MeshOTAErrorCode{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                '}';
    }
}
