/*
 * Holds one OTA notify from a device and decodes its state byte. The status value read from (0, 2)
 * selects success for 0, in progress for 1 or failure for 2. The value read from (2, 4) supplies
 * the progress step while the OTA is running. getProgress and toString are built on these
 * decoders.
 */
package fendevex.meshota;

import fendevex.ctrl.CmdCtrl;

public class MeshOtaNotifyBean {
    public String mac;
    public int meshAddress;
    public String response;
    public byte state;

    public String getDesc() {
        int stateprogress = CmdCtrl.getValueByBitPosition(state, 2, 4);
        StringBuilder result = new StringBuilder();
        result.append("0x0b notify response value state:")
                .append(Byte.toUnsignedInt(state)).append(",")
                .append("stateprogress:").append(stateprogress).append(")");
        return result.toString();
    }
    /**
     * 获取进度百分比：成功为100，升级中为50加上进度位的值乘以5，其他为-1
     */
    public int getProgress() {
        // Success is checked first, then in progress; any other status, failure included, falls
        // through to -1.
        if (isOtaSuccess()) {
            return 100;//完成
        } else if (isOtaIng()) {
            int stateprogress = CmdCtrl.getValueByBitPosition(state, 2, 4);
            // Equivalent to step * 5 + 50, so step 4 gives 70 and step 0 gives 50.
            return stateprogress * 10 / 2 + 50;
        } else {
            return -1;//未知原因
        }
    }
    /**
     * 状态位: 0代表升级成功 1代表升级中 2代表升级失败
     */
    public boolean isOtaFailed() {
        int result = CmdCtrl.getValueByBitPosition(state, 0, 2);
        return result == 2;
    }


    public boolean isOtaIng() {
        int result = CmdCtrl.getValueByBitPosition(state, 0, 2);
        return result == 1;
    }

    public boolean isOtaSuccess() {
        int result = CmdCtrl.getValueByBitPosition(state, 0, 2);
        return result == 0;
    }

    @Override
    public String toString() {
        return "MeshOtaNotifyBean{" +
                "mac='" + mac + '\'' +
                ", response=" + response +
                ", state=" + state +
                ", isSuccess=" + isOtaSuccess() +
                ", isOtaIng=" + isOtaIng() +
                ", isOtaFailed=" + isOtaFailed() +
                ", getProgress=" + getProgress() +
                ", getDesc=" + getDesc() +
                '}';
    }
}
