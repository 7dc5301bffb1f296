/*
 * Value object for one voice command: an id from the constants below, a name, the phrases that
 * trigger it and an optional reply to speak. Fields are set only through the constructors.
 */
package com.belbetia.sdl_sync.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

public class Command {

    public static final int SEARCH_LOCATION = 1012;
    public static final int START_TIME = 1013;
    public static final int DURATION = 1014;
    public static final int BOOKINGS = 1015;
    public static final int SEARCH_PARKING_SPACES = 1016;
    public static final int SUPPORT = 1017;

    @CommandAction
    private int id;
    private String name;
    private List<String> commands;
    private String responseSpeak;

    /**
     * Arrays.asList wraps the array without copying, so the list is fixed-size (add and remove
     * throw) and later writes to the array show through; responseSpeak stays null.
     */
    public Command(@CommandAction int id, String name, String[] commandList) {
        this.id = id;
        this.name = name;
        this.commands = Arrays.asList(commandList);
    }


    public Command(@CommandAction int id, String name, String[] commandList, String responseSpeak) {
        this.id = id;
        this.name = name;
        this.commands = Arrays.asList(commandList);
        this.responseSpeak = responseSpeak;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getCommands() {
        return this.commands;
    }

    public String getResponseSpeak() {
        return responseSpeak;

    }

    /**
     * Source-only marker with no elements; it is gone after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandAction {
    }
}
