package events;

/** EventBus event: the participant's session has expired. */
public class SessionExpiredEvent {
}
