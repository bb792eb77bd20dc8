/*
 * Both tracing hooks are empty, so every trace call does nothing.
 */
package com.garletra.reverselookup.util;

public class Trace {
	public static void traceInput(String message) {
	}
	
	public static void traceMessage(String message) {
	}
}
