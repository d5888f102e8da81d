package com.thread.TURBO.model.validic;

import java.util.ArrayList;

/**
 * The device-side apps the study lists for Validic.
 */
public class ValidicLocalAppsList extends ArrayList<ValidicLocalApp> {
}
