/*
 * A ModelException subtype that adds no state or behaviour of its own.
 */
package org.obtenex.model;

public class DateOutOfRangeException extends ModelException {

  private static final long serialVersionUID = 1661480748839526028L;

}
