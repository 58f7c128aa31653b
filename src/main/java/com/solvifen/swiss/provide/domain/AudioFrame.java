/*
 * A mutable record of one audio frame: a raw byte array paired with two long timestamps, one from
 * the device and one from the host.
 */
package com.solvifen.swiss.provide.domain;

import java.util.Arrays;

public class AudioFrame {

    private long deviceTime;


    private long hostTime;

    private byte[] frameData;


    public long getDeviceTime() {
	return deviceTime;
    }

    public byte[] getFrameData() {
	return frameData;
    }

    public long getHostTime() {
	return hostTime;
    }

    public void setDeviceTime(long deviceTime) {
	this.deviceTime = deviceTime;
    }

    /**
     * Keeps the caller's array itself, so later writes to that array show through getFrameData.
     */
    public void setFrameData(byte[] frameData) {
	this.frameData = frameData;
    }

    public void setHostTime(long hostTime) {
	this.hostTime = hostTime;
    }

    @Override
    public String toString() {
	return "AudioFrame{" +
		"deviceTime=" + deviceTime +
		", hostTime=" + hostTime +
		", frameData=" + Arrays.toString(frameData) +
		'}';
    }
}
