package daily.remind.drinkwater.core.event;

/**
 * EventBus event posted when the stored update state changes: an update was found, or there is
 * none any more.
 */
public class UpdateEvent {
}
