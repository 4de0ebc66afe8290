package text;

import java.nio.charset.Charset;
import runtime.Checks;

public abstract class Charsets {
    public static final Charset utf8;

    static {
        // Only UTF-8 is kept. Charset.forName throws for an unsupported name, so any failed lookup
        // here aborts class initialization.
        Charset charset = Charset.forName("UTF-8");
        Checks.expressionNotNull(charset, "forName(...)");
        utf8 = charset;
        Charset charset2 = Charset.forName("UTF-16");
        Checks.expressionNotNull(charset2, "forName(...)");
        Charset charset3 = Charset.forName("UTF-16BE");
        Checks.expressionNotNull(charset3, "forName(...)");
        Charset charset4 = Charset.forName("UTF-16LE");
        Checks.expressionNotNull(charset4, "forName(...)");
        Charset charset5 = Charset.forName("US-ASCII");
        Checks.expressionNotNull(charset5, "forName(...)");
        Charset charset6 = Charset.forName("ISO-8859-1");
        Checks.expressionNotNull(charset6, "forName(...)");
    }
}
