/*
 * Holds callback interfaces. AppAuthFilter returns a boolean verdict for an app request and path,
 * and ClientAuthFilter returns one for a client's username and password.
 */
package com.evvato.jax.rest;

import com.evvato.jax.http.CommonHttpRequest;
import com.evvato.jax.http.CommonHttpRequest.ApiRequestDetail;

public final class AppRequestInterfaces {

	public static interface AppAuthFilter {
		public boolean filterAppRequest(ApiRequestDetail app, CommonHttpRequest request, String path);

		public default boolean isAlways() {
			return false;
		}
	}

	/**
	 * Implementing this instead of AppAuthFilter switches isAlways to true.
	 */
	public static interface AppAuthFilterAlways extends AppAuthFilter {
		public default boolean isAlways() {
			return true;
		}
	}
	
	public static interface ClientAuthFilter {
		public boolean isAuthorizedClientRequest(ApiRequestDetail app, CommonHttpRequest request,
				String userName, String password);
	}

}
