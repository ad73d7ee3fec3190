package model;

import u8.m_2;

/**
 * All three fields are read unconditionally from the same node.
 */
public class SearchItem {
		
		public String keyword;
	    public String thumbnail;
	    public String type;
		
		public SearchItem(
	      final m_2 node
	      ) {
	        
			this.keyword = node.x("keyword").m();
            this.thumbnail = node.x("thumbnail").m();
            this.type = node.x("type").m();
	        
	    }
	}
