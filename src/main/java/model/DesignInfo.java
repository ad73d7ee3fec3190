package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import u8.g_2;
import u8.m_2;

import v4.app.sketchon.b2b.MainMenu;

/**
 * Built from either an org.json object or an m_2 node. Both read the same keys but differ in when
 * width and height are set.
 */
public class DesignInfo {
	  
	    public int designId;
	    public String thumbnail;
	    public String description;
	    public String uploader;
	    public int userId;
	    public String uploaderProfilePath;
	    public String filename;
	    public Boolean blind;
	    public Boolean adult;
	    public Boolean liked;
	    public Boolean designer;
	    public Boolean owner;
	    public int limit;
	    public String categoryName;
	    public String tags[];
	    public int width;
	    public int height;
	    public int likeCount;

	    public boolean ready;

	    public DesignInfo() {
	        
			ready = false;
	        
	    }

	    public DesignInfo(
	      final JSONObject node
	      )
	      throws JSONException {
	        
			// ready starts false in every constructor, and nothing here sets it true.
			ready = false;
	        // org.json getters throw JSONException on a missing or mistyped key, so any absent
	        // field aborts construction.
	        this.designId = node.getInt("designId");
	        this.thumbnail = node.getString("thumbnail");
	        this.description = node.getString("description");
	        this.uploader = node.getString("uploader");
	        this.userId = node.getInt("userId");
	        this.uploaderProfilePath = node.getString("uploaderProfilePath");
	        this.filename = node.getString("filename");
			
	        this.blind = node.getBoolean("isBlind");
	        this.adult = node.getBoolean("isAdult");
	        this.liked = node.getBoolean("isLike");
	        this.designer = node.getBoolean("isDesigner");
	        this.owner = node.getBoolean("isUploader");
	        // limit is always 100, regardless of input.
	        this.limit = 100;

			JSONArray categories = node.getJSONArray("categories");
			// Only the first category's shortName is kept. An empty array gives "" rather than
			// null.
			if(categories.length() > 0) {
				JSONObject category = categories.getJSONObject(0);
				categoryName = category.getString("shortName");
			} else {
				categoryName = "";
			}

			JSONArray tags = node.getJSONArray("tags");
			if(tags.length() > 0) {
				this.tags = new String[tags.length()];
				for(int i = 0; i < tags.length(); i++) {
					// Each tag gets a leading #, e.g. "cat" becomes "#cat". No tags gives a
					// zero-length array.
					this.tags[i] = "#" + tags.getString(i);
				}
			} else {
				this.tags = new String[0];
			}

			// The cast requires MainMenu.activity to be a MainMenu. Without pixel size, width and
			// height stay 0.
			if((((MainMenu) MainMenu.activity).usesPixelSize())) {
				this.width = node.getInt("widthPx");
				this.height = node.getInt("heightPx");
			}

			this.likeCount = node.getInt("likeCount");
			
	    }
	    
	    public DesignInfo(
	      final m_2 node
	      ) {
	        
			ready = false;
	        this.designId = node.x("designId").d();
	        this.thumbnail = node.x("thumbnail").m();
	        this.description = node.x("description").m();
	        this.uploader = node.x("uploader").m();
	        this.userId = node.x("userId").d();
	        this.uploaderProfilePath = node.x("uploaderProfilePath").m();
	        this.filename = node.x("filename").m();
			
	        this.blind = node.x("isBlind").c();
	        this.adult = node.x("isAdult").c();
	        this.liked = node.x("isLike").c();
	        this.designer = node.x("isDesigner").c();
	        this.owner = node.x("isUploader").c();
	        this.limit = 100;

			g_2 categories = node.x("categories").f();
			if(categories.size() > 0) {
				m_2 category = categories.w(0).i();
				categoryName = category.x("shortName").m();
			} else {
				categoryName = "";
			}

			g_2 tags = node.x("tags").f();
			if(tags.size() > 0) {
				this.tags = new String[tags.size()];
				for(int i = 0; i < tags.size(); i++) {
					this.tags[i] = "#" + tags.w(i).m();
				}
			} else {
				this.tags = new String[0];
			}

			// Unlike the JSONObject constructor, this one always reads widthPx and heightPx.
			this.width = node.x("widthPx").d();
			this.height = node.x("heightPx").d();

			this.likeCount = node.x("likeCount").d();
	        
	    }
	    
	}
