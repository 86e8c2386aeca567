/*
 * Gives each distinct string a dense integer id in first-seen order, so getStrings returns the
 * strings indexed by their ids.
 */
package eu.cysaria.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringIndex {
	private Map<String, Integer> index = new HashMap<String, Integer>();
	
	private List<String> strings = new ArrayList<String>();
	
	public int addString(String s) {
		Integer id = index.get(s);
		
		if (id == null) {
			// Ids start at 0: the first new string gets 0, the next gets 1.
			id = strings.size();
			strings.add(s);
			index.put(s, id);
		}
		
		return id;
	}
	
	public String[] getStrings() {
		return strings.toArray(new String[strings.size()]);
	}
}
