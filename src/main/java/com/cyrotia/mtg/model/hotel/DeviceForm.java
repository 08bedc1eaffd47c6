package com.cyrotia.mtg.model.hotel;

/**
 * Registration request of an anonymous device, sent with the device's id.
 */
public class DeviceForm {

	private String deviceId;

	public DeviceForm(String deviceId) {
		this.deviceId = deviceId;
	}
}
