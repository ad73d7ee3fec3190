package model;

import com.google.gson.JsonObject;

public class UserInfo {
    
    public String loginId;
    public String username;
    public String description;
    public String profileImagePath;
	
    public UserInfo(
      final JsonObject node
      ) {
        
		node.get("userId").getAsInt();
        this.loginId = node.get("loginId").getAsString();
        this.username = node.get("username").getAsString();
        // description is the only field that can be set to null, which happens when isJsonNull() is true
        // for it.
        this.description = node.get("description").isJsonNull() ? null : node.get("description").getAsString();
        this.profileImagePath = node.get("profileImagePath").getAsString();
        
    }
    
}
