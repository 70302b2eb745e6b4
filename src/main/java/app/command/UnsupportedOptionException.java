/*
 * Signals that an executable does not accept an option, exposing the rejected option through a
 * public field.
 */
package app.command;

import java.nio.file.Path;

import app.utils.ToolOption;

public class UnsupportedOptionException extends CommandException {
    public final ToolOption option;

    UnsupportedOptionException(ToolOption option, Path executable) {
        super("ToolOption " + option + " is not supported by " + executable);
        this.option = option ;
    }
}
