package com.evvato.jax.manager;

import com.evvato.jax.config.CashFlowConstant;
import com.evvato.jax.dict.ResponseCodeESCROW;
import com.evvato.jax.dict.payg.CashTrnxModel;
import com.evvato.jax.dict.payg.KIOSKDenomination;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashInDTO;
import com.evvato.jax.ibsResponse.KioskIbsProcessCashOutDTO;
import com.evvato.jax.ibsResponse.KioskIbsStatusDTO;
import com.evvato.jax.kiosk.KioskCashMachineModel;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

/**
 * Response handlers that update a cash transaction model after kiosk machine
 * and IBS calls.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class IbsKioskValidationCalls {


	public void machineStatusResponse(KioskIbsStatusDTO kioskIbsStatusDTO,KioskCashMachineModel cashMachineModel,
			CashTrnxModel cashTrnxModel) {
		if(kioskIbsStatusDTO != null && cashMachineModel != null && cashTrnxModel != null){
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			cashTrnxModel.setBagRef(kioskIbsStatusDTO.getBagSessionID());
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.NO_CASH_ENTERED.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PROCESS.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.TRUE);
		}
		
	}

	public void machineStatusFailedResponse(KioskCashMachineModel cashMachineModel,
			CashTrnxModel cashTrnxModel) {
		if(cashMachineModel != null && cashTrnxModel != null){
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.NO_CASH_ENTERED.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.CONNECTION_FAIL_MACHINE.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.FALSE);
		}
		
	}
	
	public void acceptCashFailedResponse(KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		if(cashMachineModel != null && cashTrnxModel != null){
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.FAIL_ACCEPT_MONEY.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.CONNECTION_FAIL_MACHINE.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.FALSE);
		}		
	}

	public void dispenseCashFailedResponse(KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		if(cashMachineModel != null && cashTrnxModel != null){
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PROCESS.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_FAIL.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
			cashTrnxModel.setStatus(Boolean.TRUE);
		}
		
	}

	public void dispenseFcCashFailedResponse(KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		if(cashMachineModel != null && cashTrnxModel != null){
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.FAIL_ACCEPT_MONEY.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.PAYMENT_NOT_CAPTURED.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.CONNECTION_FAIL_MACHINE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_FAIL.name());
			cashTrnxModel.setStatus(Boolean.FALSE);
		}
		
	}

	public void acceptCashInResponse(KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO,KioskCashMachineModel cashMachineModel,CashTrnxModel cashTrnxModel) {
		if(kioskIbsProcessCashInDTO != null && cashMachineModel != null && cashTrnxModel != null){
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			cashTrnxModel.setBagRef(kioskIbsProcessCashInDTO.getBagSessionID());
			cashTrnxModel.setCollected(kioskIbsProcessCashInDTO.getAmountAccepted());
			cashTrnxModel.setDeposited(kioskIbsProcessCashInDTO.getAmountAccepted());
			cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
			cashTrnxModel.setPendingAmount(BigDecimal.ZERO.toString());
			BigDecimal refundAmount = BigDecimal.ZERO;
			BigDecimal pendingAmount = BigDecimal.ZERO;
			if(!isEmptyString(kioskIbsProcessCashInDTO.getAmountAccepted()) && !isEmptyString(cashMachineModel.getAmount())){
				if(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).compareTo(new BigDecimal(cashMachineModel.getAmount())) > 0){
					refundAmount = new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()).subtract(new BigDecimal(cashMachineModel.getAmount()));
					cashTrnxModel.setRefunded(refundAmount.toString());	
				}
				else if(new BigDecimal(cashMachineModel.getAmount()).compareTo(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted())) > 0){
					pendingAmount = new BigDecimal(cashMachineModel.getAmount()).subtract(new BigDecimal(kioskIbsProcessCashInDTO.getAmountAccepted()));
					cashTrnxModel.setPendingAmount(pendingAmount.toString());
				}
			}			
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PROCESS.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.TRUE);
			
			if(kioskIbsProcessCashInDTO.getLstKioskDenomination()!=null && kioskIbsProcessCashInDTO.getLstKioskDenomination().size()!=0){
				String moneydesc = null;
				List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
				cashTrnxModel.setLstTotalKIOSKDenomination(lstDenomination);
				for(KIOSKDenomination kioskDenomination : lstDenomination){
					
					if(moneydesc!= null){
						moneydesc = moneydesc +" And "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
					else{
						moneydesc = "LC IN : "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
				}
				if(cashTrnxModel.getMoneyDesc()!= null){
					cashTrnxModel.setMoneyDesc(cashTrnxModel.getMoneyDesc()+" "+moneydesc);
				}
				else{
					cashTrnxModel.setMoneyDesc(moneydesc);
				}
				
				
			}
			
			
		}
		
	}


	public void acceptCashOutResponse(KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO,
			KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		if(kioskIbsProcessCashOutDTO != null && cashMachineModel != null && cashTrnxModel != null){			
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_DONE.name());
			if(kioskIbsProcessCashOutDTO.getLstKioskDenomination()!=null && kioskIbsProcessCashOutDTO.getLstKioskDenomination().size()!=0){
				String moneydesc = null;
				List<KIOSKDenomination> lstDenomination = fetchDispenserDenominationDetails(kioskIbsProcessCashOutDTO.getLstKioskDenomination());
				cashTrnxModel.setLstTotalRefundKIOSKDenomination(lstDenomination);
				for(KIOSKDenomination kioskDenomination : lstDenomination){
					
					if(moneydesc!= null){
						moneydesc = moneydesc +" And "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
					else{
						moneydesc = "LC OUT : "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
				}
				
				if(cashTrnxModel.getMoneyDesc()!= null){
					cashTrnxModel.setMoneyDesc(cashTrnxModel.getMoneyDesc()+" "+moneydesc);
				}
				else{
					cashTrnxModel.setMoneyDesc(moneydesc);
				}
			}
		}		
	}

	public void acceptCashFcOutResponse(KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO,
			KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		if(kioskIbsProcessCashOutDTO != null && cashMachineModel != null && cashTrnxModel != null){			
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_DONE.name());
			if(kioskIbsProcessCashOutDTO.getLstKioskDenomination()!=null && kioskIbsProcessCashOutDTO.getLstKioskDenomination().size()!=0){
				String moneydesc = null;
				List<KIOSKDenomination> lstDenomination = fetchDispenserDenominationDetails(kioskIbsProcessCashOutDTO.getLstKioskDenomination());
				cashTrnxModel.setLstTotalFcSaleKIOSKDenomination(lstDenomination);
				for(KIOSKDenomination kioskDenomination : lstDenomination){
					
					if(moneydesc!= null){
						moneydesc = moneydesc +" And "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
					else{
						moneydesc = "FC OUT : "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
				}
				if(cashTrnxModel.getMoneyDesc()!= null){
					cashTrnxModel.setMoneyDesc(cashTrnxModel.getMoneyDesc()+" "+moneydesc);
				}
				else{
					cashTrnxModel.setMoneyDesc(moneydesc);
				}
			}
		}		
	}

	public void cancelCashInResponse(KioskIbsProcessCashOutDTO kioskIbsProcessCashOutDTO,
			KioskCashMachineModel cashMachineModel, CashTrnxModel cashTrnxModel) {
		if(kioskIbsProcessCashOutDTO != null && cashMachineModel != null && cashTrnxModel != null){			
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.MONEY_REJECTED_LESSER_AMOUNT.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PROCESS.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.ESCROW_WORKING.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.TRUE);
			if(kioskIbsProcessCashOutDTO.getLstKioskDenomination()!=null && kioskIbsProcessCashOutDTO.getLstKioskDenomination().size()!=0){
				String moneydesc = null;
				List<KIOSKDenomination> lstDenomination = fetchDispenserDenominationDetails(kioskIbsProcessCashOutDTO.getLstKioskDenomination());
				cashTrnxModel.setLstTotalRefundKIOSKDenomination(lstDenomination);
				for(KIOSKDenomination kioskDenomination : lstDenomination){
					
					if(moneydesc!= null){
						moneydesc = moneydesc +" And "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
					else{
						moneydesc = "LC OUT : "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
				}
				if(cashTrnxModel.getMoneyDesc()!= null){
					cashTrnxModel.setMoneyDesc(cashTrnxModel.getMoneyDesc()+" "+moneydesc);
				}
				else{
					cashTrnxModel.setMoneyDesc(moneydesc);
				}
			}
		}		
	}

	public void stopCashInResponse(KioskIbsProcessCashInDTO kioskIbsProcessCashInDTO,KioskCashMachineModel cashMachineModel,CashTrnxModel cashTrnxModel) {
		if(kioskIbsProcessCashInDTO != null && cashMachineModel != null && cashTrnxModel != null){
			cashTrnxModel.setCreatedDate(CashFlowConstant.dateAndTimeFormate.format(new Date()));			
			cashTrnxModel.setBagRef(kioskIbsProcessCashInDTO.getBagSessionID());
			cashTrnxModel.setRefunded(BigDecimal.ZERO.toString());
			cashTrnxModel.setMoneyStatus(ResponseCodeESCROW.ACCEPT_MONEY.name());
			cashTrnxModel.setTrnxStatus(ResponseCodeESCROW.CASH_PAYMENT_PROCESS.name());
			cashTrnxModel.setMachineStatus(ResponseCodeESCROW.LESSER_NOTES.name());
			cashTrnxModel.setRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setForeignRefundStatus(ResponseCodeESCROW.REFUND_NOT_DONE.name());
			cashTrnxModel.setStatus(Boolean.TRUE);
			if(kioskIbsProcessCashInDTO.getLstKioskDenomination()!=null && kioskIbsProcessCashInDTO.getLstKioskDenomination().size()!=0){
				String moneydesc = null;
				List<KIOSKDenomination> lstDenomination = fetchDenominationDetails(kioskIbsProcessCashInDTO.getLstKioskDenomination());
				cashTrnxModel.setLstTotalKIOSKDenomination(lstDenomination);
				BigDecimal collectedAmount = BigDecimal.ZERO;
				for(KIOSKDenomination kioskDenomination : lstDenomination){
					collectedAmount = collectedAmount.add(kioskDenomination.getTotalAmount());
					if(moneydesc!= null){
						moneydesc = moneydesc +" And "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
					else{
						moneydesc = "LC IN : "+String.valueOf(kioskDenomination.getDenomination())+" * "+String.valueOf(kioskDenomination.getNumberOfNotes());
					}
				}
				
				cashTrnxModel.setCollected(collectedAmount.toString());
				cashTrnxModel.setDeposited(collectedAmount.toString());
				
				cashTrnxModel.setMoneyDesc(moneydesc);								
			}
		}				
	}
}
