package host;

/** The activity that can connect the participant's Validic account. */
public interface ValidicHost {
    void connectValidic();
}
