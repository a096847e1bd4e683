/*
 * Empty marker posted on the default EventBus when an Admob gift box dialog is dismissed.
 */
package daily.remind.luckad;

public class AdDismissEvent {
}
