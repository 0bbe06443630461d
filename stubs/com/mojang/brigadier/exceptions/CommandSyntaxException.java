// Stand-in for Brigadier's CommandSyntaxException: a line that could not be run.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(Message message) {
        super(message.getString());
    }
}
