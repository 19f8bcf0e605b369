/*
 * An ordered list of path segments, which stringToUrl joins with a "/" before each one.
 */
package pkg.zerahan.meet_zrh.parser;

import java.util.ArrayList;

public class RestUrlData extends ArrayList<String>{
}
