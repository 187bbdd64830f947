package uaf.asm.client;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements caching data structure that is used to store key IDs.
 */
public final class KeyIdCache
{
	/**
	 * Maps an app ID to its list of key IDs. The map is concurrent, so it can be read and written
	 * from several threads.
	 */
	public final ConcurrentHashMap entries = new ConcurrentHashMap();



	/**
	 * Initializes an instance that is used to store key IDs.
	 */
	public KeyIdCache() {}

	/**
	 * Initializes an instance that is used to store key IDs with data.
	 *
	 * @param appId is the key under which the key IDs are stored.
	 * @param keyIds is a list of key IDs.
	 */
	public KeyIdCache(String appId, ArrayList keyIds)
	{
		// A null appId or keyIds throws here, because ConcurrentHashMap rejects null keys and
		// values.
		entries.put(appId, keyIds);
	}
}
