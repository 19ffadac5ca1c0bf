package com.evvato.jax;

import com.evvato.jax.dict.UserClient;
import com.evvato.utils.UniqueID;
import com.evvato.utils.NetworkAdapter;

import org.slf4j.MDC;

/**
 * The context of the running request or job: its trace id, the actor, and the client (this device).
 */
public final class AppContextUtil {

	private static final String TRACE_ID = "traceId";
	private static final String ACTOR_ID = "actorId";

	/**
	 * The id is created on first use and kept in the MDC, so later calls on the same thread return
	 * the same id until the MDC is cleared.
	 */
	public static String getTraceId() {
		String traceId = MDC.get(TRACE_ID);
		if (traceId == null) {
			traceId = UniqueID.generateString62();
			MDC.put(TRACE_ID, traceId);
		}
		return traceId;
	}

	/**
	 * A null actor removes the key, so the MDC never holds the text "null".
	 */
	public static void setActorId(Object actorId) {
		if (actorId == null) {
			MDC.remove(ACTOR_ID);
		} else {
			MDC.put(ACTOR_ID, actorId.toString());
		}
	}

	public static UserClient.UserDeviceClient getUserClient() {
		UserClient.UserDeviceClient client = new UserClient.UserDeviceClient();
		client.setIp(NetworkAdapter.getAddress().getLocalIp());
		return client;
	}
}
