/*
 * Device status DTO that Jackson wraps under the root name IPOS when root-value wrapping is
 * enabled.
 */
package com.evvato.jax.device;

import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName(value = "IPOS")
public class IPosStatus extends DeviceStatusDTO.ADeviceStatusDTO {
	private static final long serialVersionUID = -1657553279559656504L;
}
