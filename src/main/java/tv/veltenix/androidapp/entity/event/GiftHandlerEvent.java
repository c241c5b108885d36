/*
 * Empty serializable class with no fields, carrying meaning only through its type.
 */
package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

public class GiftHandlerEvent implements Serializable {

}
