package com.mojang.brigadier;

/** Stand-in for brigadier's Message: text that a command error or feedback carries. */
public interface Message {
	String getString();
}
