/*
 * Copies the keyword, thumbnail and type strings from a Gson object. If a key is missing, get
 * returns null and the getAsString call throws.
 */
package model;

import com.google.gson.JsonObject;

public class SearchItem {
		
		public String keyword;
	    public String thumbnail;
	    public String type;
		
		public SearchItem(
	      final JsonObject node
	      ) {
	        
			this.keyword = node.get("keyword").getAsString();
            this.thumbnail = node.get("thumbnail").getAsString();
            this.type = node.get("type").getAsString();
	        
	    }
	}
