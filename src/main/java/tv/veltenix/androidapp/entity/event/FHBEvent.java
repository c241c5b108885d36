/*
 * Empty serializable class with no fields; only its type carries any meaning.
 */
package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

public class FHBEvent implements Serializable {

}
