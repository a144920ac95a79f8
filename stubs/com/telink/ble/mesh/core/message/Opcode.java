// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.Opcode), a source
// module no registry serves. The access-layer opcodes this app and the virtual mesh use, each with
// its value from the Bluetooth Mesh Model specification (vendor ones: company 0x0211, Telink).
package com.telink.ble.mesh.core.message;

public enum Opcode {

    // Generic OnOff
    G_ONOFF_GET(0x8201),
    G_ONOFF_SET(0x8202),
    G_ONOFF_SET_NOACK(0x8203),
    G_ONOFF_STATUS(0x8204),

    // Light Lightness
    LIGHTNESS_GET(0x824B),
    LIGHTNESS_SET(0x824C),
    LIGHTNESS_SET_NOACK(0x824D),
    LIGHTNESS_STATUS(0x824E),

    // Light CTL
    LIGHT_CTL_GET(0x825D),
    LIGHT_CTL_SET(0x825E),
    LIGHT_CTL_SET_NOACK(0x825F),
    LIGHT_CTL_STATUS(0x8260),
    LIGHT_CTL_TEMP_SET(0x8264),
    LIGHT_CTL_TEMP_SET_NOACK(0x8265),
    LIGHT_CTL_TEMP_STATUS(0x8266),

    // Light HSL
    LIGHT_HSL_GET(0x826D),
    LIGHT_HSL_SET(0x8276),
    LIGHT_HSL_SET_NOACK(0x8277),
    LIGHT_HSL_STATUS(0x8278),

    // Scenes
    SCENE_GET(0x8241),
    SCENE_RECALL(0x8242),
    SCENE_RECALL_NOACK(0x8243),
    SCENE_STATUS(0x5E),
    SCENE_REG_GET(0x8244),
    SCENE_REG_STATUS(0x8245),
    SCENE_STORE(0x8246),
    SCENE_STORE_NOACK(0x8247),
    SCENE_DEL(0x829E),
    SCENE_DEL_NOACK(0x829F),

    // Time
    TIME_GET(0x8237),
    TIME_SET(0x5C),
    TIME_STATUS(0x5D),

    // Configuration: group subscription and node reset
    CFG_MODEL_SUB_ADD(0x801B),
    CFG_MODEL_SUB_DEL(0x801C),
    CFG_MODEL_SUB_STATUS(0x801F),
    CFG_SIG_MODEL_SUB_GET(0x8029),
    CFG_SIG_MODEL_SUB_LIST(0x802A),
    NODE_RESET(0x8049),
    NODE_RESET_STATUS(0x804A),

    // Vendor property model: params are the 2-byte little-endian property id, then its data
    VD_PROPERTY_GET(0xC11102),
    VD_PROPERTY_SET(0xC21102),
    VD_PROPERTY_SET_NOACK(0xC31102),
    VD_PROPERTY_STATUS(0xC41102),

    // BLOB Transfer (mesh OTA: the app sends the firmware to the distributor)
    BLOB_TRANSFER_GET(0x8300),
    BLOB_TRANSFER_START(0x8301),
    BLOB_TRANSFER_STATUS(0x8303),
    BLOB_BLOCK_START(0x8304),
    BLOB_BLOCK_GET(0x8305),
    BLOB_INFORMATION_GET(0x8306),
    BLOB_INFORMATION_STATUS(0x8307),
    BLOB_CHUNK_TRANSFER(0x66),
    BLOB_BLOCK_STATUS(0x67);

    public final int value;
    /** the opcode's description for logs: its name */
    public final String info;

    Opcode(int value) {
        this.value = value;
        this.info = name();
    }

    /** The opcode with this value, or null when the value is none of the above. */
    public static Opcode valueOf(int value) {
        for (Opcode opcode : values()) {
            if (opcode.value == value) {
                return opcode;
            }
        }
        return null;
    }
}
