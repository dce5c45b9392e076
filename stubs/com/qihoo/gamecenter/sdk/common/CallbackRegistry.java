// Stand-in for a part of the Qihoo 360 game SDK that this project does not carry.
package com.qihoo.gamecenter.sdk.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Hands callbacks across activity starts by id; id 0 is never given out. */
public class CallbackRegistry {
	private static final AtomicLong nextId = new AtomicLong();
	private static final Map<Long, IDispatcherCallback> callbacks = new ConcurrentHashMap<Long, IDispatcherCallback>();

	public static long register(IDispatcherCallback callback) {
		long id = nextId.incrementAndGet();
		if (callback != null) {
			callbacks.put(id, callback);
		}
		return id;
	}

	public static IDispatcherCallback get(long id) {
		return callbacks.get(id);
	}
}
