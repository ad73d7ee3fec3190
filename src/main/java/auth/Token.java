/*
 * Wraps one string so that tokens compare, hash and print by that string alone. A null string is
 * allowed, and two tokens that both hold null are equal.
 */
package auth;

import java.util.Objects;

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
        
		// instanceof is false for null, so equals(null) returns false. A subclass instance still
		// passes this test.
		if (!(other instanceof Token)) {
            return false;
        }
		Token that = (Token) other;
        return Objects.equals(token, that.token);
        
    }

    @Override
    public int hashCode() {
        
		return Objects.hash(token);
        
    }

    @Override
    public String toString() {
        return "Token{token=" + token + "}";
    }
}
