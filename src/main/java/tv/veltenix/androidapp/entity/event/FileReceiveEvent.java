/*
 * Empty serializable class with no fields; an instance signals only by its type.
 */
package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

public class FileReceiveEvent implements Serializable {

}
