/*
 * Breaks a path into tokens once in setPath, then hands them out one at a time through nextToken
 * while hasMoreTokens is true.
 */
package IxnoRen;

import java.util.Vector;

class PathTokenizer
{
  private Vector<String> tokens = null;
  private int index = 0;
  
  public void setPath(String path)
  {
    this.tokens = tokenize(path);
    // A new path discards any unread tokens from the previous one.
    this.index = 0;
  }
  
  public String nextToken()
  {
    if ((this.tokens != null) && (hasMoreTokens())) {
      return this.tokens.get(this.index++);
    }
    // Returns null once every token is consumed, or before setPath has run.
    return null;
  }
  
  public boolean hasMoreTokens()
  {
    return (this.tokens != null) && (this.index < this.tokens.size());
  }
  
  // Splits a path on '.' and '[...]'; a double dot yields "..", and a quoted
  // bracket segment ['name'] yields the name without brackets and quotes.
  private static Vector<String> tokenize(String path)
  {
    Vector<String> tokens = new Vector();
    int pos = 0;
    int len = path.length();
    
    // Any start value other than '.' or a quote works; it only keeps the first character from
    // being treated as following a dot or a quote.
    char lastChar = '0';
    if (len <= 0) {
      return tokens;
    }
    for (int i = 0; i < len; i++)
    {
      char c = path.charAt(i);
      switch (c)
      {
      case '.': 
        if (lastChar == '.') {
          // For "a..b" the second dot adds "..", giving "a", "..", "b".
          tokens.add("..");
        } else if (i - pos > 0) {
          tokens.add(TextUtil.substring(path, pos, i));
        }
        pos = i + 1;
        break;
      case ']': 
        if (lastChar == '\'') {
          tokens.add(TextUtil.substring(path, pos + 2, i - 1));
        } else {
          // Without a quote the brackets stay in the token: "a.b[0]" gives "a", "b", "[0]".
          tokens.add(TextUtil.substring(path, pos, i + 1));
        }
        pos = i + 1;
        break;
      case '[': 
        if (i - pos > 0) {
          tokens.add(TextUtil.substring(path, pos, i));
        }
        pos = i;
      }
      lastChar = c;
    }
    if (pos < len) {
      // Text after the last separator becomes the final token.
      tokens.add(TextUtil.substring(path, pos));
    }
    return tokens;
  }
}
