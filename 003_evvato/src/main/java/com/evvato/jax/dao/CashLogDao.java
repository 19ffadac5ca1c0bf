/*
 * Persists and lists two kinds of records through Spring Data repositories: cash-machine log rows
 * and cash transactions. Each transaction DTO is copied into a new CashTransactionEntity by
 * EntityDtoUtil before it is saved. Log rows are saved as passed in, after an id and the syncd
 * flag are set. The bean is request scoped behind a class-based proxy, so each web request works
 * on its own instance while callers hold the proxy.
 */
package com.evvato.jax.dao;

import com.evvato.jax.AppContextUtil;
import com.evvato.jax.entities.CashMachineLogs;
import com.evvato.jax.entities.CashTransactionDTO;
import com.evvato.jax.entities.CashTransactionEntity;
import com.evvato.jax.repository.CashLogRepository;
import com.evvato.jax.repository.CashTransactionRepository;
import com.evvato.utils.EntityDtoUtil;
import com.evvato.utils.UniqueID;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

@Component
@Scope(value = WebApplicationContext.SCOPE_REQUEST, proxyMode = ScopedProxyMode.TARGET_CLASS)
public class CashLogDao {

	private Logger logger = Logger.getLogger(CashLogDao.class);

	@Autowired
	CashLogRepository cashLogRepository;

	@Autowired
	private DataSource dataSource;
	
	@Autowired
	CashTransactionRepository cashTransactionRepository; 
	
	
	/**
	 * Stamps the entity with the current trace id from AppContextUtil before saving, so the row
	 * can be matched to the request that produced it; unlike insertTrnxEntity, it does not touch
	 * the status column.
	 */
	public void saveCashTransaction(CashTransactionDTO cashDTO) {
		CashTransactionEntity cashEntity = (CashTransactionEntity) EntityDtoUtil.dtoToEntity(cashDTO,
				new CashTransactionEntity());
		cashEntity.setTraceid(AppContextUtil.getTraceId());
		cashTransactionRepository.save(cashEntity);
	}
	
	
	public Iterable<CashTransactionEntity>   allCashTransaction (){
		return cashTransactionRepository.findAll();
	}
	
	public Iterable<CashMachineLogs> allCashMachineLogs() {
		return cashLogRepository.findAll();
	}

	/**
	 * An id already set is kept, so saving an object that carries an id goes to the repository
	 * with that same id; only a null id gets a fresh UniqueID. Every save writes "N" to syncd, so
	 * a row saved again is flagged "N" even if it held another value before.
	 */
	public void save(CashMachineLogs cashlog) { 
		if (cashlog.getId() == null)
			cashlog.setId(UniqueID.generate());
		cashlog.setSyncd("N");
		cashLogRepository.save(cashlog);
	}

	/**
	 * Delegates to save, so the same id and syncd rules apply.
	 */
	public void saveCashLog(CashMachineLogs cashlog) {
		save(cashlog);
	}


	/**
	 * Maps the DTO's boolean status to the text "Y" for true or "N" for false on the entity; no
	 * trace id is set here, unlike saveCashTransaction.
	 */
	public void insertTrnxEntity(CashTransactionDTO cashDTO) {
		CashTransactionEntity cashEntity = (CashTransactionEntity) EntityDtoUtil.dtoToEntity(cashDTO,
				new CashTransactionEntity());
		if (cashDTO.isStatus())
			cashEntity.setStatus("Y");
		else
			cashEntity.setStatus("N");
		cashTransactionRepository.save(cashEntity);
		
	}
	
	
	}
