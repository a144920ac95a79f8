/*
 * Holds eight int values, a minimum and a maximum for each of z, r, g and b, all set by the
 * constructor and printed by toString.
 */
package com.garnorex.ldslighteffect;

import androidx.annotation.Keep;

/**
 * 用于保存Lds LUA RT中的颜色值（z 与 RGB 分量的最小/最大值）
 */
public class LdsLeLuaRTCpt {
    @Keep
    public int zmin;
    @Keep
    public int rmin;
    @Keep
    public int gmin;
    @Keep
    public int bmin;
    @Keep
    public int zmax;
    @Keep
    public int rmax;
    @Keep
    public int gmax;
    @Keep
    public int bmax;

    public LdsLeLuaRTCpt(int zmin, int rmin, int gmin, int bmin, int zmax, int rmax, int gmax, int bmax) {
        this.zmin = zmin;
        this.rmin = rmin;
        this.gmin = gmin;
        this.bmin = bmin;
        this.zmax = zmax;
        this.rmax = rmax;
        this.gmax = gmax;
        this.bmax = bmax;
    }

    @Override
    public String toString() {
        // Output has the form {zmin=0, rmin=10, ..., bmax=255}, with fields in constructor order.
        return "{" +
                "zmin=" + zmin +
                ", rmin=" + rmin +
                ", gmin=" + gmin +
                ", bmin=" + bmin +
                ", zmax=" + zmax +
                ", rmax=" + rmax +
                ", gmax=" + gmax +
                ", bmax=" + bmax +
                '}';
    }
}
