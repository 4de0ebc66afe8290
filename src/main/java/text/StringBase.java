package text;

/**
 * Declares no members of its own.
 */
public abstract class StringBase extends TextBase {
}
