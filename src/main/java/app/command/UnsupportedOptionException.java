package app.command;

import java.nio.file.Path;

import app.utils.Option;

public class UnsupportedOptionException extends CommandException {
    public final Option option;

    UnsupportedOptionException(Option option, Path executable) {
        super("Option " + option + " is not supported by " + executable);
        this.option = option ;
    }
}
