/*
 * Server-choice marker type: it declares no methods and only adds Serializable.
 */
package nl.tudelft.pedestrians.choices;

import java.io.Serializable;

public interface ServerChoiceInterface extends Serializable {
	
}
