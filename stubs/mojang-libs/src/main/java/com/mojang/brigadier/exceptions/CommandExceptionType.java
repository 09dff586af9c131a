package com.mojang.brigadier.exceptions;

/** Stand-in for brigadier's CommandExceptionType. */
public interface CommandExceptionType {
}
