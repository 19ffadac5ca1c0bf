package com.evvato.jax.device;

import com.evvato.jax.rest.ARequestMetaInfo;

/**
 * Extends the request meta info with a tname string held in a plain field.
 */
public class DeviceMetaInfo extends ARequestMetaInfo {

	String tname;

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

}
