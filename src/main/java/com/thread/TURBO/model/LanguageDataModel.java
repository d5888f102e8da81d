package com.thread.TURBO.model;

/**
 * One row of the language list; checked is the row's selection state.
 */
public class LanguageDataModel {

    public String id;
    public String languageName;
    public boolean checked;
}
