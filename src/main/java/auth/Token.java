package auth;

import b5.f_2;

/**
 * Equality and hashing go through the token string alone.
 */
public class Token {
	private String token;

    public Token(
      final String token
      ) {
	    this.token = token;
	
    }


    @Override
    public boolean equals(
      final Object other
      ) {
        
		// instanceof is false for null, so null and non-Token arguments return false.
		if (!(other instanceof Token)) {
            return false;
        }
		Token that = (Token) other;
        return f_2.a(token, that.token);
        
    }

    @Override
    public int hashCode() {
        
		return f_2.b(token);
        
    }

    @Override
    public String toString() {
        return f_2.c(this).a("token", token).toString();
    }
}
