/*
 * Holds one design's listing data. Either of the two parsing constructors fills it from JSON, or
 * the no-argument constructor leaves it empty. Both parsing constructors require every key they
 * read, set limit to 100, keep only the first category's short name and prefix each tag with "#".
 * Every constructor sets ready to false. None of them assigns scale or filePath, so those keep
 * their default values.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import v4.app.sketchon.b2b.MainMenu;

/**
 * Built from either an org.json object or a Gson JsonObject node. Both read the same keys but differ in when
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
	    public int scale;
	    public String filePath;

	    public DesignInfo() {
	        
			ready = false;
	        
	    }

	    public DesignInfo(
	      final JSONObject node
	      )
	      throws JSONException {
	        
			ready = false;
	        // org.json getters throw JSONException when a key is missing or cannot be converted,
	        // so a partial node stops construction here.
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
	        // limit is not read from the node. It is always set to 100.
	        this.limit = 100;

			JSONArray categories = node.getJSONArray("categories");
			// Only the first category is used. An empty array gives an empty name, not null.
			if(categories.length() > 0) {
				JSONObject category = categories.getJSONObject(0);
				categoryName = category.getString("shortName");
			} else {
				categoryName = "";
			}

			JSONArray tags = node.getJSONArray("tags");
			if(tags.length() > 0) {
				// Example: the tags ["red","logo"] become {"#red","#logo"}. An empty array gives a
				// zero-length array, not null.
				this.tags = new String[tags.length()];
				for(int i = 0; i < tags.length(); i++) {
					this.tags[i] = "#" + tags.getString(i);
				}
			} else {
				this.tags = new String[0];
			}

			// The cast requires MainMenu.mainMenuActivity to be a MainMenu. Without pixel size, width and
			// height stay 0.
			if((((MainMenu) MainMenu.mainMenuActivity).usesPixelSize())) {
				this.width = node.getInt("widthPx");
				this.height = node.getInt("heightPx");
			}

			this.likeCount = node.getInt("likeCount");
			
	    }
	    
	    public DesignInfo(
	      final JsonObject node
	      ) {
	        
			ready = false;
	        // Gson's get returns null for a missing key, so the chained getAs call then throws
	        // NullPointerException. A key whose value is a JSON null throws from its getAs call
	        // instead.
	        this.designId = node.get("designId").getAsInt();
	        this.thumbnail = node.get("thumbnail").getAsString();
	        this.description = node.get("description").getAsString();
	        this.uploader = node.get("uploader").getAsString();
	        this.userId = node.get("userId").getAsInt();
	        this.uploaderProfilePath = node.get("uploaderProfilePath").getAsString();
	        this.filename = node.get("filename").getAsString();
			
	        this.blind = node.get("isBlind").getAsBoolean();
	        this.adult = node.get("isAdult").getAsBoolean();
	        this.liked = node.get("isLike").getAsBoolean();
	        this.designer = node.get("isDesigner").getAsBoolean();
	        this.owner = node.get("isUploader").getAsBoolean();
	        this.limit = 100;

			JsonArray categories = node.get("categories").getAsJsonArray();
			if(categories.size() > 0) {
				// getAsJsonObject throws if the first category entry is not a JSON object.
				JsonObject category = categories.get(0).getAsJsonObject();
				categoryName = category.get("shortName").getAsString();
			} else {
				categoryName = "";
			}

			JsonArray tags = node.get("tags").getAsJsonArray();
			if(tags.size() > 0) {
				this.tags = new String[tags.size()];
				for(int i = 0; i < tags.size(); i++) {
					this.tags[i] = "#" + tags.get(i).getAsString();
				}
			} else {
				this.tags = new String[0];
			}

			// In this constructor, widthPx and heightPx are read on every call, whatever the state
			// of MainMenu.
			this.width = node.get("widthPx").getAsInt();
			this.height = node.get("heightPx").getAsInt();

			this.likeCount = node.get("likeCount").getAsInt();
	        
	    }
	    
	}
