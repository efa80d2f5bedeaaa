// Stand-in for Brigadier's CommandExceptionType: marker for kinds of command exceptions.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
