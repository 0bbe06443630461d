// Stand-in for Brigadier's Message: the text of an error.
package com.mojang.brigadier;

@FunctionalInterface
public interface Message {

    String getString();
}
