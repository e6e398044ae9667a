// Stand-in for the umeng push SDK's PushAgent (no registry serves it). No push server: the enabled state, the aliases
// and the tags are kept in memory for the life of the process.
package com.umeng.message;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import android.content.Context;

public class PushAgent {
	private static final PushAgent instance = new PushAgent();

	private boolean enabled;
	private final Map<String, String> aliases = new LinkedHashMap<String, String>();
	private final TagManager tagManager = new TagManager();

	private PushAgent() {
	}

	public static PushAgent getInstance(Context context) {
		return instance;
	}

	public synchronized void enable() {
		enabled = true;
	}

	/** Binds the alias of the given type (one alias per type). */
	public synchronized boolean addAlias(String alias, String type) {
		aliases.put(type, alias);
		return true;
	}

	public TagManager getTagManager() {
		return tagManager;
	}

	/** The device's tags (the app tags it with the companies it follows). */
	public static class TagManager {
		private final Set<String> tags = new LinkedHashSet<String>();

		public synchronized void add(String... newTags) {
			tags.addAll(Arrays.asList(newTags));
		}

		public synchronized void delete(String... oldTags) {
			tags.removeAll(Arrays.asList(oldTags));
		}
	}
}
