/*
 * Reads one list's id, name, image path, design total and like-list flag from a Gson object. Every
 * key read here, including isOfflineList, must be present, or the constructor throws.
 */
package model;

import java.io.Serializable;

import com.google.gson.JsonObject;

public class ListInfo implements Serializable {
	    
		public String listId;
	    public String listName;
	    public String listImagePath;
	    public int designTotal;
	    public Boolean likeList;
	    public boolean hidden;
	    
	    public ListInfo(
	      final JsonObject node
	      ) {
	        
			this.listId = node.get("listId").getAsString();
            this.listName = node.get("listName").getAsString();
            this.listImagePath = node.get("listImagePath").getAsString();
            this.designTotal = node.get("designTotal").getAsInt();
            // Both likeList, which is boxed, and hidden, which is primitive, take the same
            // isLikeList value.
            this.hidden = this.likeList = node.get("isLikeList").getAsBoolean();
			node.get("isOfflineList").getAsBoolean();
	        
	    }
	    
	}
