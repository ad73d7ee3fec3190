package model;

import java.io.Serializable;

import u8.m_2;

/**
 * Every field is a String, int or Boolean, all of which are serializable.
 */
public class ListInfo implements Serializable {
	    
		public String listId;
	    public String listName;
	    public String listImagePath;
	    public int designTotal;
	    public Boolean likeList;
	    
	    public ListInfo(
	      final m_2 node
	      ) {
	        
			this.listId = node.x("listId").m();
            this.listName = node.x("listName").m();
            this.listImagePath = node.x("listImagePath").m();
            this.designTotal = node.x("designTotal").d();
            // isLikeList maps to likeList, dropping the is prefix.
            this.likeList = node.x("isLikeList").c();
			node.x("isOfflineList").c();
	        
	    }
	    
	}
