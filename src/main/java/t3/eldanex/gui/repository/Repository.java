/*
 * Key-to-object store; put and remove declare Exception for when a backing store fails.
 */
package t3.eldanex.gui.repository;

import java.util.List;
import java.util.Set;

public interface Repository {
	void put(String key, Object entry) throws Exception;
	
	void remove(String key)throws Exception;
	
	boolean containsKey(String key);
	
	Object get(String key);
	
	List values();
	
	Set keys();
}
