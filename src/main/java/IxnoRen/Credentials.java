/*
 * An ArrayList of UriCredential entries, with no behavior of its own.
 */
package IxnoRen;

import java.util.ArrayList;

class Credentials extends ArrayList<UriCredential> {}
