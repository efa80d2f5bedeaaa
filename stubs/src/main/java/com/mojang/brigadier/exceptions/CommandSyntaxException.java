// Stand-in for Brigadier's CommandSyntaxException: a checked error raised while parsing or running a command.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private static final CommandExceptionType GENERIC = new CommandExceptionType() {
    };

    private final CommandExceptionType type;
    private final Message message;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        super(message.getString());
        this.type = type;
        this.message = message;
    }

    public CommandSyntaxException(Message message) {
        this(GENERIC, message);
    }

    /**
     * Returns the message only, while Brigadier also appends the position in the input when it has
     * one.
     */
    @Override
    public String getMessage() {
        return message.getString();
    }

    public CommandExceptionType getType() {
        return type;
    }
}
