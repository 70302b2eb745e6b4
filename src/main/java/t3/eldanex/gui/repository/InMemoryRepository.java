package t3.eldanex.gui.repository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

/**
 * Keeps entries in a ConcurrentHashMap, which rejects null keys and values, so put with either
 * null throws NullPointerException. values() and keys() return copies that callers may change
 * freely.
 */
public class InMemoryRepository implements Repository{
	protected Map entries;

	public InMemoryRepository() {
		this.entries = new ConcurrentHashMap<>();
	}

	@Override
	public void put(String key, Object entry) throws Exception {
		entries.put(key, entry);
	}

	@Override
	public void remove(String key) throws Exception {
		entries.remove(key);
	}

	@Override
	public boolean containsKey(String key) {
		return entries.containsKey(key);
	}

	@Override
	public Object get(String key) {
		return entries.get(key);
	}

	@Override
	public List values() {
		return new ArrayList<>(entries.values());
	}

	@Override
	public Set keys() {
		return new HashSet<>(entries.keySet());
	}

	/**
	 * Synchronized only against other renameKey calls. A missing old key or a taken new key is
	 * logged and the call returns with nothing changed. The move goes through put and then remove, so
	 * subclasses persist each step and a failed put leaves the old key in place.
	 */
	public synchronized void renameKey(String oldKey, String newKey) throws Exception{
		if(!entries.containsKey(oldKey)){
			Logger.error("Old key " + oldKey + " does not exist.");
			return;
		}

		if(entries.containsKey(newKey)){
			Logger.error("New key " + newKey + " exists already.");
			return;
		}

		Object entry = entries.get(oldKey);
		put(newKey, entry);
		remove(oldKey);

	}
}
