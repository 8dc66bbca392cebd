/*
 * An empty public class in the org.obtenex package with no members.
 */
package org.obtenex;

public class GSky {
}
