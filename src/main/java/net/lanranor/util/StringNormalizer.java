package net.lanranor.util;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Folds text for searching: lower case, accents removed ("Émile" gives "emile").
 */
public class StringNormalizer {

    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
