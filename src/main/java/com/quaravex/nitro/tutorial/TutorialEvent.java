/*
 * Carries a list of tutorial entries, each a map from key to value, and hands back the same list
 * object it was given.
 */
package com.quaravex.nitro.tutorial;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tutorial elements to show now.
 */
public class TutorialEvent {

    private final ArrayList<HashMap<String, Object>> tutorialsToShow;

    public TutorialEvent(ArrayList<HashMap<String, Object>> tutorialsToShow) {
        this.tutorialsToShow = tutorialsToShow;
    }

    public ArrayList<HashMap<String, Object>> getTutorialsToShow() {
        return tutorialsToShow;
    }
}
