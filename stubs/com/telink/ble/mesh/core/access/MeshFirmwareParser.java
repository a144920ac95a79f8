// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.access.MeshFirmwareParser), a
// source module no registry serves: splits a firmware image into the blocks and chunks of a BLOB
// transfer (Mesh Model spec, BLOB Transfer model) and walks through them: the current block, the
// chunk last taken from it, and the share of all chunks sent. Members keep the fork's minified names.
package com.telink.ble.mesh.core.access;

public class MeshFirmwareParser {

    private byte[] firmware = new byte[0];
    private int blockSize = 1;
    private int chunkSize = 1;
    /** the current block, -1 before the first */
    private int blockIndex = -1;
    /** the chunk of the current block last taken, -1 before its first */
    private int chunkIndex = -1;
    /** percent of all chunks sent, -1 before the first */
    private int progress = -1;

    /** Starts over with firmware, in blocks of blockSize bytes and chunks of chunkSize bytes. */
    public void o(byte[] firmware, int blockSize, int chunkSize) {
        this.firmware = firmware;
        this.blockSize = blockSize;
        this.chunkSize = chunkSize;
        blockIndex = -1;
        chunkIndex = -1;
        progress = -1;
    }

    /** Chunk chunkNumber of the current block; null when the block has no such chunk. */
    public byte[] a(int chunkNumber) {
        if (blockIndex < 0 || chunkNumber < 0 || chunkNumber >= chunkCount(blockIndex)) {
            return null;
        }
        int start = blockIndex * blockSize + chunkNumber * chunkSize;
        int end = Math.min(Math.min(start + chunkSize, (blockIndex + 1) * blockSize), firmware.length);
        byte[] chunk = new byte[end - start];
        System.arraycopy(firmware, start, chunk, 0, chunk.length);
        return chunk;
    }

    /** the current block number */
    public int b() {
        return blockIndex;
    }

    /** the number of the chunk last taken with m() */
    public int c() {
        return chunkIndex;
    }

    /** block size */
    public int d() {
        return blockSize;
    }

    /** chunk size */
    public int e() {
        return chunkSize;
    }

    /** firmware size */
    public int g() {
        return firmware.length;
    }

    /** percent of all chunks sent, as last worked out by q() */
    public int h() {
        return progress;
    }

    /** block count */
    public int i() {
        return (firmware.length + blockSize - 1) / blockSize;
    }

    /** chunk count of all blocks */
    public int j() {
        int count = 0;
        for (int block = 0; block < i(); block++) {
            count += chunkCount(block);
        }
        return count;
    }

    /** Whether a block follows the current one. */
    public boolean k() {
        return blockIndex + 1 < i();
    }

    /** Moves to the next block, before its first chunk. */
    public void l() {
        blockIndex++;
        chunkIndex = -1;
    }

    /** The next chunk of the current block; null once all were taken. */
    public byte[] m() {
        byte[] chunk = a(chunkIndex + 1);
        if (chunk != null) {
            chunkIndex++;
        }
        return chunk;
    }

    /** Back to the start of the current block: its chunks are taken again. */
    public void p() {
        chunkIndex = -1;
    }

    /** Works out the progress again; true when it changed. */
    public boolean q() {
        int total = j();
        if (total == 0) {
            return false;
        }
        int sent = chunkIndex + 1;
        for (int block = 0; block < blockIndex; block++) {
            sent += chunkCount(block);
        }
        int now = sent * 100 / total;
        if (now == progress) {
            return false;
        }
        progress = now;
        return true;
    }

    private int chunkCount(int block) {
        int size = Math.min(blockSize, firmware.length - block * blockSize);
        return (size + chunkSize - 1) / chunkSize;
    }
}
