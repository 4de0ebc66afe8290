/*
 * Resolves the UTF-8 charset once at class load and keeps it as a shared constant.
 */
package text;

import java.nio.charset.Charset;
import runtime.Checks;

public abstract class Charsets {
    public static final Charset utf8;

    static {
        Charset charset = Charset.forName("UTF-8");
        Checks.expressionNotNull(charset, "forName(...)");
        utf8 = charset;
    }
}
