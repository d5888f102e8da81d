package com.thread.TURBO.model;

import java.io.Serializable;
import java.util.List;

/**
 * The definition of a telehealth task, read from the task resources; travels inside a
 * TeleHealthTask.
 */
public class TeleHealthTaskModel implements Serializable {

    /** The visit types the participant may book: "Telehealth", "In-person", "Homevisit", "Phonecall". */
    public List<String> visitTypes;
}
