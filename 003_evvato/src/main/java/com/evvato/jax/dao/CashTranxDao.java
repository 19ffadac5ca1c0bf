/*
 * Spring Data CRUD repository over CashTransactionDTO keyed by Long; the single finder is derived
 * from its method name and matches on the id property.
 */
package com.evvato.jax.dao;

import com.evvato.jax.entities.CashTransactionDTO;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CashTranxDao  extends CrudRepository<CashTransactionDTO , Long>{
	CashTransactionDTO findCashTransactionEntityById(Long id);

}
