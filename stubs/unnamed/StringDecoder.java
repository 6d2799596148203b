/*
 * Stand-in for the app's hidden-string decoder. It decodes nothing: decode(key) gives a placeholder
 * made from the key's digits alone, so one key always gives the same text and two keys give two texts.
 */
package unnamed;

public class StringDecoder {

    public static String decode(long key) {
        return "str" + key;
    }
}
