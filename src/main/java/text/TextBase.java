/*
 * Empty abstract type whose only role is inheriting from Checks.
 */
package text;

import runtime.Checks;

public abstract class TextBase extends Checks {
}
