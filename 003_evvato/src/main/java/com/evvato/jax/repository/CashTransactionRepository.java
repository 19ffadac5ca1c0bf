package com.evvato.jax.repository;

import com.evvato.jax.entities.CashTransactionEntity;

import org.springframework.data.repository.CrudRepository;

/**
 * CashTransactionRepository extends CrudRepository to access persisted transaction information.
 */
public interface CashTransactionRepository extends CrudRepository<CashTransactionEntity, Long> {
}
