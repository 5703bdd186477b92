/*
 * Checks PathTokenizer's splitting: dots separate names, an index keeps its brackets, a quoted
 * bracket name loses its quotes, and ".." is its own token.
 */
package IxnoRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class PathTokenizerTest
{
  @Test
  void tokenizesDotsBracketsAndQuotedNames()
  {
    PathTokenizer tokenizer = new PathTokenizer();
    tokenizer.setPath("a.b[0]['c d']..e");
    List<String> tokens = new ArrayList<String>();
    while (tokenizer.hasMoreTokens()) {
      tokens.add(tokenizer.nextToken());
    }
    assertEquals(List.of("a", "b", "[0]", "c d", "..", "e"), tokens);
    // After the last token nextToken gives null instead of throwing.
    assertNull(tokenizer.nextToken());
  }
}
