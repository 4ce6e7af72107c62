package es.valtavia.nlel.preprocess;

import java.util.ArrayList;
import java.util.List;

public class CharNGramTokeniser {
	
	// The string is padded with '8' on both sides before cutting it into n-grams
	public static List<String> getGrams(String s, int n) {
		s = '8' + s + '8';
	    List<String> tokens = new ArrayList<String>();
	    int i = 0;
	    char[] chars = s.toCharArray();
	    String token = "";
	    // Padding yields length + 3 - n grams, e.g. "ab" with n=2 gives "8a", "ab", "b8".
	    while (chars.length - i >= n) {
	    	token = "";
	        for(int j = i; j < i + n; j++)
	        	token += chars[j];
	        i++;
	        tokens.add(token);
	    }
	    return tokens;
	}

}
