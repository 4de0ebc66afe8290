/*
 * Empty abstract class declaring no fields or methods of its own.
 */
package uk.valravio.lidar;

public abstract class AbstractNote {
}
