package model;

import u8.m_2;

public class UserInfo {
    
    public String loginId;
    public String username;
    public String description;
    public String profileImagePath;
	
    public UserInfo(
      final m_2 node
      ) {
        
		node.x("userId").d();
        this.loginId = node.x("loginId").m();
        this.username = node.x("username").m();
        // description is the only field that can be set to null, which happens when p() is true
        // for it.
        this.description = node.x("description").p() ? null : node.x("description").m();
        this.profileImagePath = node.x("profileImagePath").m();
        
    }
    
}
