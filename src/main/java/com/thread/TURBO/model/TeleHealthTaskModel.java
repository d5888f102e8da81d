package com.thread.TURBO.model;

import java.io.Serializable;

/**
 * The definition of a telehealth task, read from the task resources; travels inside a
 * TeleHealthTask.
 */
public class TeleHealthTaskModel implements Serializable {
}
