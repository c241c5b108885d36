/*
 * Empty class with no fields, so an instance carries meaning only through its type.
 */
package tv.veltenix.androidapp.entity.event;

public class ConversationDialogNotifyEvent {

}
