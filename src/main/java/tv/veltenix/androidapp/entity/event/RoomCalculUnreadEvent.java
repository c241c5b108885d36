/*
 * Empty class with no fields, so only its type carries meaning.
 */
package tv.veltenix.androidapp.entity.event;

public class RoomCalculUnreadEvent {

}
