/*
 * Spring Data repository for cash machine log records, with one derived query that returns every
 * log whose syncd equals the argument.
 */
package com.evvato.jax.repository;

import com.evvato.jax.entities.CashMachineLogs;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface CashLogRepository extends CrudRepository<CashMachineLogs, Serializable> {

	public List<CashMachineLogs> findBySyncd(String syncd);

}
