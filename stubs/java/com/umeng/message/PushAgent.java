// Stand-in for the umeng push SDK's PushAgent (no registry serves it). No push server: the enabled state, the aliases
// and the tags are kept in memory for the life of the process.
package com.umeng.message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	private boolean enabled;
	private final Map<String, String> aliases = new LinkedHashMap<String, String>();
	private final TagManager tagManager = new TagManager();

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public synchronized void enable() {
		enabled = true;
	}

	public synchronized void disable() {
		enabled = false;
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	/** Binds the alias of the given type (one alias per type); true when it was stored. */
	public synchronized boolean addAlias(String alias, String type) {
		if (alias == null || alias.length() == 0 || type == null) {
			return false;
		}
		aliases.put(type, alias);
		return true;
	}

	public synchronized String getAlias(String type) {
		return aliases.get(type);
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

		public synchronized List<String> list() {
			return new ArrayList<String>(tags);
		}
	}
}
