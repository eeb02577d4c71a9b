package com.lansaria.ttf2.engine;

/**
 * Part of the engine stand-in (stubs/native/ttf2.c, built into libttf2): reads what it was told. It binds to
 * that library once TapTheFrog2Activity has loaded it.
 */
public class Engine {
	/** The calls received since the last take, one per line, oldest first; then forgets them. */
	public static native String takeCalls();
}
