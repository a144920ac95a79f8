package com.garnorex.lua;

/**
 * The sync-mode counterpart of {@link AudioFrameBatch}: audio frames that each carry the pts at which
 * the lights play them (RhyLuaUDPDevice.setFullRhythmWithPTS).
 */
public class RhythmWithPts {
}
