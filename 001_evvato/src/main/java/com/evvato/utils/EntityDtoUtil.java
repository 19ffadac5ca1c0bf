package com.evvato.utils;

import org.springframework.beans.BeanUtils;

public final class EntityDtoUtil {

	/**
	 * Copies the properties of the dto that the entity has under the same name; returns the entity.
	 */
	public static Object dtoToEntity(Object dto, Object entity) {
		// Null values in the dto overwrite the entity's values too.
		BeanUtils.copyProperties(dto, entity);
		return entity;
	}
}
