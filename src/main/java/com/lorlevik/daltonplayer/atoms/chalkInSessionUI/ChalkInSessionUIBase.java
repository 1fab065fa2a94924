/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

public abstract class ChalkInSessionUIBase {
}
