/*
 * Final class with no members, so it cannot be subclassed.
 */
package uk.valravio.lidar;

public final class AppConfig {
}
