/*
 * Declares operations to save card data for a device registration id, fetch it by duuid (may be
 * interrupted), and send a sac to an employee.
 */
package com.evvato.jax.adapter;

import com.evvato.jax.device.CardData;

public interface IDeviceConnecter {
	public void saveCardDetailsByTerminal(String deviceRegId, CardData cardData);
	public CardData getCardDetailsByTerminal(String duuid, Boolean isCardDetailsRequired, Boolean isIncludePinDetails) throws InterruptedException;
	public void sendSACtoEmployee(String employeeId, String sac);
}
