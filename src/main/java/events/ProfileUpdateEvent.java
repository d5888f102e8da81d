package events;

/** EventBus event: the participant's profile has changed. */
public class ProfileUpdateEvent {
}
