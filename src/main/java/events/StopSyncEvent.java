package events;

/** EventBus event: the running sync must stop. */
public class StopSyncEvent {
}
