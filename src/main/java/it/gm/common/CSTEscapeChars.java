/*
 * Converts strings into escaped forms for several targets: HTML numeric entities, XML and
 * form-field text, URL percent-encoding, regex literals, regex replacement strings,
 * JavaScript-style backslash-u escapes and script tags. HtmlToTxt goes the other way and turns
 * numeric entities back into characters. The static charMap table is the only shared data, and no
 * method here modifies it. forHTML, forAlert and HtmlToTxt each scan it in order and stop at the
 * first match, so the order of its entries decides the output. Every method is static, builds its
 * output in a new buffer on each call, and reads the input one UTF-16 char at a time.
 */
package it.gm.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.regex.Pattern;

public final class CSTEscapeChars {

    // Characters to escape, with their numeric character code and entity name
    static final charDesc[] charMap = {new charDesc('\t', 9, ""), new charDesc('!', 33, ""), new charDesc('\"', 34, "quot"), new charDesc('\u0093', 34, "quot"),
            new charDesc('\u0094', 34, "quot"), new charDesc('#', 35, ""), new charDesc('$', 36, ""), new charDesc('%', 37, ""), new charDesc('&', 38, "amp"),
            new charDesc('\'', 39, "apos"), new charDesc('\u0092', 39, "apos"), new charDesc('(', 40, ""), new charDesc(')', 41, ""), new charDesc('*', 42, ""),
            new charDesc('+', 43, ""), new charDesc(',', 44, ""), new charDesc('-', 45, ""), new charDesc('.', 46, ""),
            new charDesc('/', 47, ""), new charDesc(':', 58, ""), new charDesc(';', 59, ""), new charDesc('<', 60, "lt"),
            new charDesc('=', 61, ""), new charDesc('>', 62, "gt"), new charDesc('?', 63, ""), new charDesc('@', 64, ""),
            new charDesc('[', 91, ""), new charDesc('\\', 92, ""), new charDesc(']', 93, ""), new charDesc('^', 94, ""),
            new charDesc('_', 95, ""), new charDesc('`', 96, ""), new charDesc('{', 123, ""), new charDesc('|', 124, ""),
            new charDesc('}', 125, ""), new charDesc('~', 126, ""), new charDesc('\u00b0', 176, "deg"), new charDesc('\u00e0', 224, "agrave"),
            new charDesc('\u00c0', 192, "Agrave"), new charDesc('\u00e1', 225, "aacute"), new charDesc('\u00c1', 193, "Aacute"), new charDesc('\u00e2', 226, "acirc"),
            new charDesc('\u00c2', 194, "Acirc"), new charDesc('\u00e4', 228, "auml"), new charDesc('\u00c4', 196, "Auml"), new charDesc('\u00e5', 229, "aring"),
            new charDesc('\u00c5', 197, "Aring"), new charDesc('\u00e6', 230, "aelig"), new charDesc('\u00c6', 198, "AElig"), new charDesc('\u00e7', 231, "ccedil"),
            new charDesc('\u00c7', 199, "Ccedil"), new charDesc('\u00e8', 232, "egrave"), new charDesc('\u00c8', 200, "Egrave"), new charDesc('\u00e9', 233, "eacute"),
            new charDesc('\u00c9', 201, "Eacute"), new charDesc('\u00ea', 234, "ecirc"), new charDesc('\u00ca', 202, "Ecirc"), new charDesc('\u00eb', 235, "euml"),
            new charDesc('\u00cb', 203, "Euml"), new charDesc('\u00ec', 236, "igrave"), new charDesc('\u00cc', 204, "Igrave"), new charDesc('\u00ed', 237, "iacute"),
            new charDesc('\u00cd', 205, "Iacute"), new charDesc('\u00ee', 238, "icirc"), new charDesc('\u00ce', 206, "Icirc"), new charDesc('\u00ef', 239, "iuml"),
            new charDesc('\u00cf', 207, "Iuml"), new charDesc('\u00f2', 242, "ograve"), new charDesc('\u00d2', 210, "Ograve"), new charDesc('\u00f3', 243, "oacute"),
            new charDesc('\u00d3', 211, "Oacute"), new charDesc('\u00f4', 244, "ocirc"), new charDesc('\u00d4', 212, "Ocirc"), new charDesc('\u00f5', 245, "otilde"),
            new charDesc('\u00d5', 213, "Otilde"), new charDesc('\u00f6', 246, "ouml"), new charDesc('\u00d6', 214, "Ouml"), new charDesc('\u00f8', 248, "oslash"),
            new charDesc('\u00d8', 216, "Oslash"), new charDesc('\u00df', 223, "szlig"), new charDesc('\u00f9', 249, "ugrave"), new charDesc('\u00d9', 217, "Ugrave"),
            new charDesc('\u00fa', 250, "uacute"), new charDesc('\u00da', 218, "Uacute"), new charDesc('\u00fb', 251, "ucirc"), new charDesc('\u00db', 219, "Ucirc"),
            new charDesc('\u00fc', 252, "uuml"), new charDesc('\u00dc', 220, "Uuml"), new charDesc('\u00ae', 174, "reg"), new charDesc('\u00a9', 169, "copy"),
            new charDesc('\u0080', 8364, "euro")};
    /**
     * Case-insensitive, so "<script>" matches too. Only the bare tag text matches; a tag with
     * attributes is left as is.
     */
    private static final Pattern SCRIPT = Pattern.compile("<SCRIPT>", Pattern.CASE_INSENSITIVE);
    private static final Pattern SCRIPT_END = Pattern.compile("</SCRIPT>", Pattern.CASE_INSENSITIVE);

    private static void addCharEntity(int aAsciiCode, StringBuffer aStringBuf) {
        // Pads the code to at least three digits: 9 gives "&#009;", 38 gives "&#038;", and 8364
        // stays "&#8364;".
        String cIntStr = aAsciiCode <= 9 ? "00" : aAsciiCode <= 99 ? "0" : "";
        aStringBuf.append("&#" + (cIntStr + String.valueOf(aAsciiCode)) + ";");
    }

    private static void addCharPercent(int aAsciiCode, StringBuffer aStringBuf) {
        String cIntStr = Integer.toHexString(aAsciiCode);
        if (cIntStr.length() < 4) {
            cIntStr = "0000".substring(cIntStr.length()) + cIntStr;
        }
        aStringBuf.append("\\u" + cIntStr);
    }

    /**
     * Backslash-escapes regex metacharacters so the fragment matches literally inside a larger
     * pattern; for example, "a.b*" gives "a\.b\*". Characters with no branch, such as letters,
     * pass through unchanged. An empty string gives an empty result because current() already
     * returns DONE.
     */
    public static String forRegex(String aRegexFragment) {
        StringBuffer result = new StringBuffer();
        StringCharacterIterator iterator = new StringCharacterIterator(aRegexFragment);
        for (char character = iterator.current(); character != CharacterIterator.DONE; character = iterator.next()) {
            if (character == '.') {
                result.append("\\.");
            } else if (character == '\\') {
                result.append("\\\\");
            } else if (character == '?') {
                result.append("\\?");
            } else if (character == '*') {
                result.append("\\*");
            } else if (character == '+') {
                result.append("\\+");
            } else if (character == '&') {
                result.append("\\&");
            } else if (character == ':') {
                result.append("\\:");
            } else if (character == '{') {
                result.append("\\{");
            } else if (character == '}') {
                result.append("\\}");
            } else if (character == '[') {
                result.append("\\[");
            } else if (character == ']') {
                result.append("\\]");
            } else if (character == '(') {
                result.append("\\(");
            } else if (character == ')') {
                result.append("\\)");
            } else if (character == '^') {
                result.append("\\^");
            } else if (character == '$') {
                result.append("\\$");
            } else if (character == '|') {
                result.append("\\|");
            } else {
                result.append(character);
            }
        }
        return result.toString();
    }

    public static String forHrefAmpersand(String aURL) {
        // The first argument is a regex, but "&" has no special meaning there. This is not
        // idempotent: "&amp;" becomes "&amp;amp;".
        return aURL.replaceAll("&", "&amp;");
    }

    /**
     * Encodes with URLEncoder in UTF-8 using form-style encoding, so a space becomes "+". The
     * checked UnsupportedEncodingException is rethrown unchecked so that callers need no try
     * block; every Java platform must support UTF-8.
     */
    public static String forURL____OLD(String aURL) {
        try {
            return URLEncoder.encode(aURL, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("UTF-8 not supported", ex);
        }
    }

    /**
     * Percent-encodes one char at a time. Safe ASCII passes unchanged, and an unsafe char up to
     * 255 becomes a single "%XX" of its char value. Anything above 255 is sent through
     * forURL____OLD.
     */
    public static String forURL(String aURLFragment) {
        StringBuilder result = new StringBuilder();
        for (char character : aURLFragment.toCharArray()) {
            if (character > 255) {
                // Beyond two hex digits: the UTF-8 bytes, each as "%XX" ("\u20ac" gives "%E2%82%AC").
                result.append(forURL____OLD(String.valueOf(character)));
            } else if (isUnsafe(character)) {
                // Two hex digits come from the char value. A space (32) gives 32/16 = 2 and 32%16
                // = 0, so "%20". The char 'é' (233) gives 14 and 9, so "%E9".
                result.append('%');
                result.append(toHex(character / 16));
                result.append(toHex(character % 16));
            } else {
                result.append(character);
            }
        }
        return result.toString();
    }

    /**
     * Flags every char above 128, plus the space and the listed punctuation. Letters, digits and
     * other ASCII such as '-', '.' and '~' count as safe.
     */
    private static boolean isUnsafe(char aChar) {
        if (aChar > 128 || aChar < 0 || " %$&+,/:;=?@<>#%".indexOf(aChar) >= 0) {
            return true;
        }
        return false;
    }

    private static char toHex(int aArgument) {
        // Upper-case hex: 10 maps to 'A'.
        return (char) (aArgument < 10 ? '0' + aArgument : 'A' + aArgument - 10);
    }

    /**
     * Escapes the five markup characters for XML text or attributes, writing the apostrophe as the
     * numeric "&#039;". Line feeds and carriage returns are dropped, so "a\r\nb" gives "ab".
     */
    public static String forXML(String input) {
        StringBuffer result = new StringBuffer();
        StringCharacterIterator iterator = new StringCharacterIterator(input);
        for (char character = iterator.current(); character != CharacterIterator.DONE; character = iterator.next()) {
            // A '\n' fails this test and falls through with nothing appended.
            if (character != '\n') {
                if (character != '\r') {
                    if (character == '<') {
                        result.append("&lt;");
                    } else if (character == '>') {
                        result.append("&gt;");
                    } else if (character == '\"') {
                        result.append("&quot;");
                    } else if (character == '\'') {
                        result.append("&#039;");
                    } else if (character == '&') {
                        result.append("&amp;");
                    } else {
                        result.append(character);
                    }
                } else {
                    continue;
                }
            }
        }
        return result.toString();
    }

    /**
     * Escapes only the angle brackets and leaves '&' alone. So "<b>&amp;" gives "&lt;b&gt;&amp;",
     * and existing entities are not escaped a second time.
     */
    public static String toDisableTags(String input) {
        StringBuffer result = new StringBuffer();
        StringCharacterIterator iterator = new StringCharacterIterator(input);
        for (char character = iterator.current(); character != CharacterIterator.DONE; character = iterator.next()) {
            if (character == '<') {
                result.append("&lt;");
            } else if (character == '>') {
                result.append("&gt;");
            } else {
                result.append(character);
            }
        }
        return result.toString();
    }

    /**
     * Decodes only numeric entities found in charMap, decimal or hexadecimal ("&#xE8;"). After
     * '&', the next character is consumed. If it is '#', digits are gathered up to ';'. Otherwise
     * the '&' and that character are kept, so named entities like "&amp;" stay as they are.
     */
    public static String HtmlToTxt(String aText) {
        StringBuffer result = new StringBuffer();
        // These three variables form a small parser: one flag for just after '&', one for inside
        // "&#...", and the text gathered so far. At most one of the two flags is true at any time.
        boolean cEntity_foundAmpersand = false;
        boolean cEntity_parsingNumericCode = false;
        String cEntity_content = "";
        StringCharacterIterator iterator = new StringCharacterIterator(aText);
        char character = iterator.current();
        while (character != CharacterIterator.DONE) {
            if (cEntity_foundAmpersand) {
                if (character == '#') {
                    cEntity_parsingNumericCode = true;
                    cEntity_foundAmpersand = false;
                } else {
                    // The character after '&' is written out along with it and is never looked at
                    // again. So in "&&#39;", the second '&' cannot start an entity, and "#39;" is
                    // copied as plain text.
                    result.append('&').append(character);
                    cEntity_parsingNumericCode = false;
                    cEntity_foundAmpersand = false;
                }
            } else if (cEntity_parsingNumericCode) {
                if (character == ';') {
                    // "&#;" or non-digits before ';' match no entry, so the entity is dropped.
                    int n = -1;
                    try {
                        // A leading x or X selects hex, so "x27" and "39" both give 39. Content
                        // that cannot be parsed, or that overflows an int, leaves n at -1.
                        n = cEntity_content.matches("[xX].+") ? Integer.parseInt(cEntity_content.substring(1), 16) : Integer.parseInt(cEntity_content);
                    } catch (NumberFormatException e) {
                    }
                    // The first entry with that number wins. So 34 yields the straight double
                    // quote and 39 yields the straight apostrophe, because those entries come
                    // before the others that share the same numbers.
                    for (charDesc item : charMap) {
                        if (item.n == n) {
                            result.append(item.c);
                            break;
                        }
                    }
                    cEntity_content = "";
                    cEntity_parsingNumericCode = false;
                    cEntity_foundAmpersand = false;
                } else {
                    // Every character up to ';' is collected, including spaces or another '&'.
                    // Whether it was a number is only decided when the ';' arrives.
                    cEntity_content = cEntity_content + character;
                }
            } else if (character == '&') {
                cEntity_foundAmpersand = true;
            } else {
                result.append(character);
            }
            // An unterminated "&#12" at the end of the text is dropped, since its digits are only
            // emitted at ';'.
            character = iterator.next();
        }
        return result.toString();
    }

    /**
     * Carriage returns are dropped here rather than turned into line breaks, and line feeds are
     * always dropped.
     */
    public static String forHTML(String aText) {
        return forHTML(aText, false);
    }

    public static String forHTMLConCR2BR(String aText) {
        return forHTML(aText, true);
    }

    /**
     * Each charMap character is written as a padded numeric entity, for example '&' gives "&#038;"
     * and '\t' gives "&#009;". A '\r' becomes "<br />" only when conCrToBR is set, and '\n' is
     * always dropped, so "a\r\nb" gives "a<br />b" or "ab".
     */
    static String forHTML(String aText, boolean conCrToBR) {
        boolean foundChar;
        StringBuffer aStringBuf = new StringBuffer();
        StringCharacterIterator iterator = new StringCharacterIterator(aText);
        for (char character = iterator.current(); character != CharacterIterator.DONE; character = iterator.next()) {
            // Scans charMap in order for each input char; the first entry with the same character
            // decides the output.
            int i = 0;
            while (true) {
                if (i >= charMap.length) {
                    foundChar = false;
                    break;
                }
                if (character == charMap[i].c) {
                    // Numbered entries go through addCharEntity, so 'é' (233) gives "&#233;" and
                    // '<' (60) gives "&#060;".
                    if (charMap[i].n > 0) {
                        addCharEntity(charMap[i].n, aStringBuf);
                    } else {
                        aStringBuf.append("&" + charMap[i].code + ";");
                    }
                    foundChar = true;
                    break;
                } else {
                    i++;
                }
            }
            // Characters that are not in charMap, such as letters, digits and the space, are
            // copied unchanged. The two line-break characters are the exception.
            if (!foundChar) {
                if (character == '\r') {
                    if (conCrToBR) {
                        aStringBuf.append("<br />");
                    }
                } else if (character != '\n') {
                    aStringBuf.append(character);
                }
            }
        }
        return aStringBuf.toString();
    }

    public static String forTextField(String aText) {
        StringBuffer aStringBuf = new StringBuffer();
        StringCharacterIterator iterator = new StringCharacterIterator(aText);
        for (char character = iterator.current(); character != CharacterIterator.DONE; character = iterator.next()) {
            if (character != '\"') {
                if (character == '<') {
                    aStringBuf.append("&lt;");
                } else if (character == '>') {
                    aStringBuf.append("&gt;");
                } else if (character == '&') {
                    aStringBuf.append("&amp;");
                } else if (character == '\u0093') {
                    aStringBuf.append("&quot;");
                } else if (character == '\u0094') {
                    aStringBuf.append("&quot;");
                } else if (character == '\u0092') {
                    aStringBuf.append("&apos;");
                } else {
                    aStringBuf.append(character);
                }
            } else {
                aStringBuf.append("&quot;");
            }
        }
        return aStringBuf.toString();
    }

    public static String forAlert(String aText) {
        StringBuffer aStringBuf = new StringBuffer();
        StringCharacterIterator iterator = new StringCharacterIterator(aText);
        for (char character = iterator.current(); character != CharacterIterator.DONE; character = iterator.next()) {
            if (character == '\n') {
                aStringBuf.append("\\n");
            } else if (character != '\r') {
                boolean cAsciiFound = false;
                int i = 0;
                while (true) {
                    if (i >= charMap.length) {
                        break;
                    } else if (character == charMap[i].c && charMap[i].n > 0) {
                        addCharPercent(charMap[i].n, aStringBuf);
                        cAsciiFound = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (!cAsciiFound) {
                    aStringBuf.append(character);
                }
            }
        }
        return aStringBuf.toString();
    }

    /**
     * Escapes backslash and dollar so the string is taken literally as the replacement in Matcher
     * or String.replaceAll; for example, "a$1" gives "a\$1". Input that contains neither character
     * is returned as the same instance.
     */
    public static String quoteReplacement(String s) {
        if (s.indexOf('\\') == -1 && s.indexOf('$') == -1) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '$') {
                sb.append("\\$");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String forReplacementString(String aStr) {
        return quoteReplacement(aStr);
    }

    public static String forScriptTagsOnly(String aStr) {
        // The opening tag is replaced first. Its replacement "&lt;SCRIPT>" cannot match the
        // closing pattern, so the second pass only sees original closing tags. Only '<' is
        // escaped.
        return SCRIPT_END.matcher(SCRIPT.matcher(aStr).replaceAll("&lt;SCRIPT>")).replaceAll("&lt;/SCRIPT>");
    }

    /**
     * The private constructor stops instances from being made, so the class is used only through
     * its static methods.
     */
    private CSTEscapeChars() {
    }
}
