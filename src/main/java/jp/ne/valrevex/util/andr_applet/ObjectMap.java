package jp.ne.valrevex.util.andr_applet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * MIDP の Hashtable とかを作るか。
 */

public class ObjectMap {
  /**
   * Every single call is synchronized; iteration in keys() is not.
   */
  private Map map = Collections.synchronizedMap(new HashMap());

  /**
   * Hashtable#clear 相当
   * 
   */
  public void clear() {
    map.clear();
  }
  
  /**
   * Hashtable#containsKey 相当
   * 
   * @param key
   * @return
   */
  public boolean containsKey(Object key) {
    return map.containsKey(key);
  }
  
  /**
   * Hashtable#get 相当
   * 
   * @param key
   * @return
   */
  public Object get(Object key) {
    return map.get(key);
  }
  
  /**
   * Hashtable#keys 相当
   * 
   * @return
   */
  public Object[] keys() {
    int size = map.size();
    Object[] keys = new Object[size];
    Iterator it = map.entrySet().iterator();
    // The bound on i guards against the map growing between size() and the walk.
    for (int i = 0; it.hasNext() && i < size; i++) {
        Map.Entry entry = (Map.Entry)it.next();
        keys[i] = entry.getKey();
    }
    return keys;
  }
  
  /**
   * Hashtable#put 相当
   * 
   * @param key
   * @param obj
   */
  public void put(Object key, Object obj) {
    map.put(key, obj);
  }
}
