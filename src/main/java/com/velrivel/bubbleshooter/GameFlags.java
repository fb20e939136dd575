/*
 * Four static flags that GameThread sets together through setFlags and saves and restores as one
 * boolean array, in the same order.
 */
package com.velrivel.bubbleshooter;

/**
 * How the current level stands, shared by the game thread and the game-over dialog.
 */
public class GameFlags {
	// The level has ended, won or lost.
	public static boolean levelFinished = false;
	public static boolean gameOver = false;
	// The level ended with no bubble left.
	public static boolean levelCleared = false;
	// Set when a level ends; touches do nothing until restartLevel clears it.
	public static boolean awaitingRestart = false;
}
