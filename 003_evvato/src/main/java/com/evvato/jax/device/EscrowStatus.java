/*
 * Device status DTO that Jackson wraps under the root name ESCROW when root-value wrapping is
 * enabled.
 */
package com.evvato.jax.device;

import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName(value = "ESCROW")
public class EscrowStatus extends DeviceStatusDTO.ADeviceStatusDTO {
	private static final long serialVersionUID = 4771651495374461041L;
}
