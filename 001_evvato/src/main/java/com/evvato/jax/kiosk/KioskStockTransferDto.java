/*
 * Pairs a BigDecimal denomination with a BigDecimal transfer stock quantity in a plain bean.
 * Neither value is checked, so either may be null or negative.
 */
package com.evvato.jax.kiosk;

import java.math.BigDecimal;

public class KioskStockTransferDto {

	private BigDecimal denomination;
	private BigDecimal transferStock;

	public BigDecimal getDenomination() {
		return denomination;
	}

	public void setDenomination(BigDecimal denomination) {
		this.denomination = denomination;
	}

	public BigDecimal getTransferStock() {
		return transferStock;
	}

	public void setTransferStock(BigDecimal transferStock) {
		this.transferStock = transferStock;
	}

}
