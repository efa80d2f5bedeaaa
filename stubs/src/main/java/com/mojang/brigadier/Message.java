// Stand-in for Brigadier's Message: a piece of text carried by command exceptions.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
