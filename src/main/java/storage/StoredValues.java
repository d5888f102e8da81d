package storage;

import java.util.HashMap;

/** Named string values kept together in the preference store. */
public class StoredValues extends HashMap<String, String> {
}
