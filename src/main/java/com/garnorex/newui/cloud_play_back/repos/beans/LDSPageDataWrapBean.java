package com.garnorex.newui.cloud_play_back.repos.beans;

/**
 * One page of the cloud's playback records, as the cloud playback view is handed it; nothing reads its
 * content yet.
 */
public class LDSPageDataWrapBean extends LDSBaseBean {
}
