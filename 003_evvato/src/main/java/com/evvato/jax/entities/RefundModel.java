/*
 * Reports a refund's outcome. boRefund is false until set, and the denomination list is stored and
 * returned as given with no copy, so it is null until set and later changes to the passed list
 * show through.
 */
package com.evvato.jax.entities;

import com.evvato.jax.dict.payg.KIOSKDenomination;
import java.util.List;

/**
 * Outcome of a refund dispensed by the escrow machine.
 */
public class RefundModel {

	private boolean boRefund;
	private List<KIOSKDenomination> lstTotalRefundKIOSKDenomination;

	public boolean isBoRefund() {
		return boRefund;
	}

	public void setBoRefund(boolean boRefund) {
		this.boRefund = boRefund;
	}

	public List<KIOSKDenomination> getLstTotalRefundKIOSKDenomination() {
		return lstTotalRefundKIOSKDenomination;
	}

	public void setLstTotalRefundKIOSKDenomination(List<KIOSKDenomination> lstTotalRefundKIOSKDenomination) {
		this.lstTotalRefundKIOSKDenomination = lstTotalRefundKIOSKDenomination;
	}

}
