/*
 * Empty class with no fields or methods, holding no state.
 */
package net.lorrinex.droidlauncher.remote;

public class Placeholder {
}
